/*
 * Holds shared UI state as LiveData that screens can observe. It covers connection status, a
 * selected index, config, user, the node, service and point lists, a browser URL, a referral sum,
 * an online count, node clients and two subscription JSON objects. Each value sits in a private
 * MutableLiveData and is handed out through a getter typed as LiveData, so callers observe through
 * that type and cannot set through it. The constructor seeds every holder, so new observers
 * receive a value immediately.
 */
package com.valrevio.cloudpn.ui.model;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.ConfigBean;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.PointBean;
import com.valrevio.cloudpn.bean.table.ServiceBean;
import com.valrevio.cloudpn.bean.table.UserBean;

import java.util.ArrayList;
import java.util.List;

public class DataModel extends ViewModel {
    private MutableLiveData<Integer> selectIndex = new MutableLiveData<Integer>();
    private MutableLiveData<Boolean> connStatus = new MutableLiveData<Boolean>();
    private MutableLiveData<ConfigBean> configData = new MutableLiveData<ConfigBean>();
    private MutableLiveData<UserBean> clientData = new MutableLiveData<UserBean>();
    private MutableLiveData<List<NodeBean>> SocksList = new MutableLiveData<List<NodeBean>>();
    private MutableLiveData<List<ServiceBean>> ServiceList = new MutableLiveData<List<ServiceBean>>();
    private MutableLiveData<List<PointBean>> PointList = new MutableLiveData<List<PointBean>>();
    private MutableLiveData<String> browserURL = new MutableLiveData<String>();


    /**
     * The holders from here down are declared without values and created in the constructor,
     * before any getter can run.
     */
    private MutableLiveData<String> referralSum;

    private MutableLiveData<Integer> CurrentOnline;

    public LiveData<Integer> getCurrentOnline() {
        return CurrentOnline;
    }

    private MutableLiveData<List<JSONObject>> nodeClients;

    public LiveData<List<JSONObject>> getNodeClients() {
        return nodeClients;
    }

    private MutableLiveData<JSONObject> freeSubscribe;

    public LiveData<JSONObject> getFreeSubscribe() {
        return freeSubscribe;
    }

    private MutableLiveData<JSONObject> baseSubscribe;

    public LiveData<JSONObject> getBaseSubscribe() {
        return baseSubscribe;
    }

    /**
     * MutableLiveData.setValue must be called on the main thread, so this model has to be
     * constructed there.
     */
    public DataModel(){
        // Starts at -1, below any list position.
        this.selectIndex.setValue(-1);
        this.connStatus.setValue(false);
        this.configData.setValue(new ConfigBean());
        // User and the three lists start null rather than empty, so observers must handle null.
        this.clientData.setValue(null);
        this.SocksList.setValue(null);
        this.ServiceList.setValue(null);
        this.PointList.setValue(null);
        this.browserURL.setValue("");

        referralSum = new MutableLiveData<>();
        // Starts as "-" rather than a number.
        referralSum.setValue("-");

        CurrentOnline = new MutableLiveData<>();
        CurrentOnline.setValue(0);


        nodeClients = new MutableLiveData<>();
        // Unlike the other lists, node clients start as an empty list, never null.
        nodeClients.setValue(new ArrayList<>());

        freeSubscribe = new MutableLiveData<>();
        // Both subscription objects stay null until something sets them.
        freeSubscribe.setValue(null);
        baseSubscribe = new MutableLiveData<>();
        baseSubscribe.setValue(null);


    }

    public LiveData<String> getReferralSum() {
        return referralSum;
    }




    public LiveData<ConfigBean> getConfigData() {
        return configData;
    }
    public LiveData<UserBean> getClientData() {
        return clientData;
    }
    public LiveData<List<NodeBean>> getSocksList(){
        return this.SocksList;
    }
     public LiveData<List<ServiceBean>> getServiceList(){ return this.ServiceList; }
    public LiveData<List<PointBean>> getPointList(){return this.PointList;}
    public LiveData<Boolean> getConnStatus(){
        return this.connStatus;
    }
    public LiveData<Integer> getSelectIndex(){
        return this.selectIndex;
    }

    public LiveData<String> getBrowserURL() {
        return browserURL;
    }

}
