/*
 * Shows the signed-in user's account summary: name with an agent marker, package level, balance,
 * commission, remaining traffic and service end date. onCreateView inflates the layout and looks
 * up the views. onActivityCreated observes the activity-scoped client data and fills the views on
 * every non-null update. The refresh menu item fetches nothing itself; it sends a message to the
 * activity asking it to reload user data.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.Utils;

public class UserFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UserFragment";

    private View root;
    private MainActivity mainActivity;
    private DataModel dataModel;

    private TextView tx_userName,tx_userLevel;
    private TextView tx_userPoints,tx_userBalance,tx_userCommission;
    private TextView tx_serviceDate, tx_serviceData;
    private Button btn_back;


    @Override
    public void onClick(View view) {
        int id = view.getId();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        root = inflater.inflate(R.layout.fragment_user_free, container, false);
        tx_userName = root.findViewById(R.id.user_text_userName);
        tx_userLevel = root.findViewById(R.id.user_text_userLevel);
        tx_userBalance = root.findViewById(R.id.user_text_userBalance);
        tx_userCommission = root.findViewById(R.id.user_text_userCommission);
        tx_serviceDate = root.findViewById(R.id.user_text_serviceDate);
        tx_serviceData = root.findViewById(R.id.user_text_serviceData);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 绑定数据
        dataModel.getClientData().observe(this, userBean -> {
            // A null user leaves the values already on screen unchanged.
            if (userBean != null) {
                // Service type 0 maps to base, 1 to pro and 2 to biz; any other value keeps the
                // free label.
                int level = R.string.text_package_free;
                if (userBean.getServiceType() == 1){
                    level = R.string.text_package_pro;
                } else if (userBean.getServiceType() == 2) {
                    level = R.string.text_package_biz;
                } else if (userBean.getServiceType() == 0) {
                    level = R.string.text_package_base;
                }
                // An isAgent value of 2 appends the agent label, as "name - " followed by that
                // text.
                tx_userName.setText(userBean.getUserName() + (userBean.getIsAgent() == 2 ? " - " + getString(R.string.text_account_agent) : ""));
                tx_userLevel.setText(getString(level));
                tx_userBalance.setText(G.FormatDouble(null,userBean.getUserBalance()));
                tx_userCommission.setText(G.FormatDouble(null, userBean.getUserCommission()));

                // Remaining traffic is the service quota minus the used data, formatted by
                // Utils.toTraffic. For example, a quota of 100 with 30 used gives toTraffic(70).
                String data = Utils.toTraffic(userBean.getServiceData() - userBean.getUseData());
                tx_serviceData.setText(data);
                tx_serviceDate.setText(userBean.getServiceEndDate());
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Uses the shared general_main menu and shows its action_3 item as a refresh entry.
        inflater.inflate(R.menu.general_main, menu);
        MenuItem itemRefresh = menu.findItem(R.id.action_3);
        itemRefresh.setTitle(getString(R.string.text_subscribe_refresh));
        itemRefresh.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_3) {
            // Asks the activity, through TIMER_CHECK_INFO_REQUEST, to reload user data. This
            // fragment holds no request logic of its own.
            if (!G.isFastClick())
                MessageUtil.sendMsg2UI(mainActivity, AppConfig.TIMER_CHECK_INFO_REQUEST,"Refresh");
        }
        return false;
    }
}
