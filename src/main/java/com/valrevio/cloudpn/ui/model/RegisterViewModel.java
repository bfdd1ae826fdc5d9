/*
 * Keeps registration screen state: userAvailable starts false and vcodeWait starts at 0, each in a
 * private MutableLiveData exposed as read-only LiveData.
 */
package com.valrevio.cloudpn.ui.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class RegisterViewModel extends ViewModel {
    private MutableLiveData<Boolean> userAvailable = new MutableLiveData<Boolean>();
    private MutableLiveData<Integer> vcodeWait;
    public RegisterViewModel(){
        this.userAvailable.setValue(false);
        vcodeWait = new MutableLiveData<>();
        vcodeWait.setValue(0);
    }
    public LiveData<Boolean> getUserAvailable(){
        return this.userAvailable;
    }
    public LiveData<Integer> getVcodeWait(){
        return this.vcodeWait;
    }
}
