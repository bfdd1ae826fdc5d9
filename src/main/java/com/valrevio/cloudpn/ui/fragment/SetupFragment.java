/*
 * Runs the proxy settings screen, with a picker for the proxy mode, a row that opens per-app
 * selection, and a row that asks the system to exempt the app from battery optimisation. The
 * settings come from the client data in the activity-scoped DataModel. Its observer mirrors them
 * into the labels and the picker, then saves the setup as JSON in local storage under a per-user
 * key. Choosing a mode changes the same UserBean and posts it again, so the observer runs once
 * more and refreshes both the label and the stored copy.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.SetupBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.AppProxyManager;
import com.valrevio.cloudpn.util.G;

import java.util.ArrayList;
import java.util.List;

public class SetupFragment extends Fragment implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener {
    private static final String TAG = "SetupFragment";
    private LinearLayout setup_proxyApps, setup_proxyModel, setup_battery;
    private View root;
    private TextView tx_proxyApps, tx_proxyModel;
    private DataModel dataModel;
    private MainActivity mainActivity;
    private OptionsPickerView picker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity = (MainActivity) getActivity();

        // Scoped to the activity, so this fragment shares one DataModel instance with the other
        // fragments hosted by MainActivity.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        root = inflater.inflate(R.layout.fragment_setup, container, false);
        //初始化自定义picker
        picker = new OptionsPickerView<>(mainActivity);
        picker.setCancelable(true);
        picker.setTitle("选择代理模式");
        picker.setCancelText("取消");
        picker.setSubmitText("确定");
        picker.setOnOptionsSelectListener(this);
        // List order fixes the option index: 0 is global and 1 is smart split, matching the
        // proxyModel values the observer handles and onOptionsSelect stores.
        ArrayList<String> item = new ArrayList<>();
        item.add("全局");
        item.add("智能分流");
        picker.setPicker(item);


        tx_proxyApps = root.findViewById(R.id.setup_text_proxyApps);
        tx_proxyModel = root.findViewById(R.id.setup_text_proxyModel);
        setup_proxyModel = root.findViewById(R.id.setup_item_proxyModel);
        setup_proxyApps = root.findViewById(R.id.setup_item_proxyApps);
        setup_battery = root.findViewById(R.id.setup_item_battery);
        setup_proxyModel.setOnClickListener(this);
        setup_proxyApps.setOnClickListener(this);
        setup_battery.setOnClickListener(this);

        // Checked only when the view is created, so the battery row stays visible after the user
        // grants the exemption until the view is rebuilt.
        if (hasIgnored())
            ((LinearLayout) setup_battery.getParent()).setVisibility(View.GONE);
        if (!AppProxyManager.isLollipopOrAbove)
            ((LinearLayout) setup_proxyApps.getParent()).setVisibility(View.GONE);

        dataModel.getClientData().observe(getViewLifecycleOwner(), user -> {
            if (user != null && user.getUserSetup() != null) {
                SetupBean setupBean = user.getUserSetup();
                picker.setSelectOptions(setupBean.getProxyModel());

                // A proxyModel other than 0 or 1 leaves the label as it was.
                switch (setupBean.getProxyModel()) {
                    case 0:
                        tx_proxyModel.setText("全局");
                        break;
                    case 1:
                        tx_proxyModel.setText("智能分流");
                        break;
                }
                if (setupBean.getProxyApps().size() > 0) {
                    tx_proxyApps.setText(getString(R.string.text_proxy_apps));
                } else {
                    tx_proxyApps.setText(getString(R.string.text_proxy_apps_null));
                }

                // The key is "apps_" plus the user name, so each user keeps a separate copy. It is
                // rewritten on every client-data change, including one triggered from the picker.
                G.setLocalData(mainActivity, "apps_" + setupBean.getUserName(), JSON.toJSONString(user.getUserSetup()));
            }

        });

        return root;
    }

    private void showProxyModelOnSetup() {
        picker.show();
    }

    private void showProxyAppsOnSetup() {
        mainActivity.GotoFragment(R.id.nav_appsManage);
    }

    private void showBatteryOnSetup() {
        // The request is only sent on API 23 and above when no exemption is held yet; otherwise a
        // tap does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasIgnored()) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + AppConfig.instance.getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * isIgnoringBatteryOptimizations exists only from API 23. Below that this returns false, which
     * keeps the row visible, while showBatteryOnSetup ignores the tap.
     */
    private boolean hasIgnored() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                ? false
                : ((PowerManager) mainActivity.getSystemService(Context.POWER_SERVICE))
                .isIgnoringBatteryOptimizations(AppConfig.instance.getPackageName());
    }

    @Override
    public void onClick(View v) {

        // Returns without acting whenever G.isFastClick() reports true.
        if (G.isFastClick()) {
            return;
        }

        switch (v.getId()) {
            case R.id.setup_item_proxyModel:
                showProxyModelOnSetup();
                break;
            case R.id.setup_item_proxyApps:
                showProxyAppsOnSetup();
                break;
            case R.id.setup_item_battery:
                showBatteryOnSetup();
                break;
        }
    }

    @Override
    public void onOptionsSelect(int options1, int options2, int options3) {
        UserBean user = dataModel.getClientData().getValue();
        // Signed out, there is no setup to change.
        if (user == null || user.getUserSetup() == null) return;
        // options1 is the index in the single-column list, so 1 selects smart split. The bean is
        // changed in place and reposted so the observer re-renders and saves it.
        user.getUserSetup().setProxyModel(options1);
        ((MutableLiveData<UserBean>) dataModel.getClientData()).postValue(user);
    }
}
