/*
 * Lets fragments change an index and reach the main activity, the shared DataModel, LineFragment
 * and a selected-node ImageView through one holder.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.widget.ImageView;

import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;

interface indexListener {
    void changeIndex(int n);
    MainActivity getMainActivity();
    DataModel getDataModel();
    LineFragment getLineFragment();
    ImageView getSelectNode();
    void setSelectNode(ImageView selectNode);
}
