/*
 * Runs the home screen of a VPN client: a connect button, a messages badge and version item in the
 * action bar, and a four-page tabbed pager whose child pages send every row click back to this
 * fragment's onClick. Clicks are checked against login and connection state read from the
 * activity-scoped DataModel, then lead to MainActivity navigation, a picker or the connect flow.
 * Connecting runs on a worker thread that tests node speed, picks a node, asks the server through
 * apiCall.ConnectAvailable and enqueues the returned call, so onResponse or onFailure finishes the
 * job on an OkHttp thread. Status and errors from any thread go through sendHandle and
 * sendMessage, which keep at most one SweetAlert dialog open. Picker choices edit the user's setup
 * in place and repost the client LiveData, which the settings page observes to refresh its labels
 * and save the setup locally.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.billingclient.api.BillingClient;
import com.google.android.material.tabs.TabLayout;
import com.stripe.android.ApiResultCallback;
import com.stripe.android.PaymentIntentResult;
import com.stripe.android.model.PaymentIntent;
import com.stripe.android.model.StripeIntent;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.SetupBean;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.custom.widget.BadgeActionProvider;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.Utils;
import com.valrevio.cloudpn.util.apiCall;

import im.crisp.client.ChatActivity;
import im.crisp.client.Crisp;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Acts as the OkHttp callback for the connect request, the click listener for its own button and
 * for all child-page rows, the badge click listener for the messages item, the dialog cancel
 * listener that aborts the pending call, and the select listener of the proxy-mode picker.
 */
public class HomeFragment extends Fragment implements Callback, View.OnClickListener, BadgeActionProvider.OnClickListener, DialogInterface.OnCancelListener, OptionsPickerView.OnOptionsSelectListener {
    private static final String TAG = "HomeFragment";

    private Button connBtn;
    private MainActivity mainActivity;
    /**
     * Result of the most recent ConnectAvailable request; onCancel cancels the Call it holds.
     */
    private ResultData resultData;
    /**
     * Pager pages and their tab titles are parallel lists: the title at index i labels the
     * fragment at index i.
     */
    private List<Fragment> listFragment;
    private List<String> listTitle;
    private ViewPager home_vp;
    private Service_tab_Adapter tab_adapter;
    private TabLayout home_tab;
    private TextView home_login, home_package;
    //自定义消息提示框
    private SweetAlertDialog pDialog;
    /**
     * Kept because showBatteryOnSetup asks this page whether the exemption is granted and hides
     * its battery row.
     */
    private HomeLinkFragment homeLinkFM;
    /**
     * Scratch bundle that callers fill with "msg" and optional "content", "return" or "cancel"
     * keys before sendHandle; sendMessage replaces it with a fresh bundle after each message.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Mirrors the connStatus LiveData through the observer in onActivityCreated; onClick and
     * Btn_Connect_Click branch on it.
     */
    private boolean isConn = false;
    private BadgeActionProvider mActionProvider;
    private DataModel dataModel;
    /**
     * Index-based pickers: picker index 0 is global and 1 bypasses China; pickerStay index i means
     * i * 60 minutes, and 0 means no auto-disconnect.
     */
    private OptionsPickerView picker, pickerStay;
    private BillingClient billingClient;

    /**
     * Builds the four pager pages in tab order: usage and settings, other, FAQ, donate. Each child
     * page gets this fragment as its row click listener, so all their rows end in onClick.
     */
    private void initTabLayout(View v) {
        // Saved to a field, unlike the other three pages, because showBatteryOnSetup calls into it
        // later.
        homeLinkFM = HomeLinkFragment.newInstance(this);
        HomeOtherFragment homeOtherFM = HomeOtherFragment.newInstance(this);
        HomeSetingFragment homeSetingFM = HomeSetingFragment.newInstance(this);
        HomeDonateFragment homeDonateFM = HomeDonateFragment.newInstance(this);

        listFragment = new ArrayList<>();
        listTitle = new ArrayList<>();

        listFragment.add(homeSetingFM);
        listTitle.add(getString(R.string.text_home_usage));

        listFragment.add(homeOtherFM);
        listTitle.add(getString(R.string.text_home_other));

        listFragment.add(homeLinkFM);
        listTitle.add(getString(R.string.text_home_faq));

        listFragment.add(homeDonateFM);
        listTitle.add(getString(R.string.text_donate));

        // Uses the child fragment manager because the pages are nested inside this fragment.
        tab_adapter = new Service_tab_Adapter(getChildFragmentManager(), listFragment, listTitle);
        home_vp.setAdapter(tab_adapter);
        // The TabLayout builds its tabs from the pager adapter's page titles, so the adapter must
        // be set on the pager first.
        home_tab.setupWithViewPager(home_vp);
    }

    /**
     * Must run on the UI thread; sendHandle arranges that. msg.what picks the output: 0 is a toast
     * of "msg", 1 an error dialog, 2 a success dialog, 3 a progress dialog with a cancel button, 4
     * a warning dialog. Any other value shows nothing but still resets mBundle.
     */
    public void sendMessage(Message msg) {
        Log.d(TAG, "sendMessage: " + msg.what);
        Bundle bundle = msg.getData();
        switch (msg.what) {
            case 0:
                Toast.makeText(mainActivity, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                break;
            case 1:
            case 4:
                // One branch serves two codes: what 1 gives ERROR_TYPE and what 4 gives
                // WARNING_TYPE; the rest of the setup is shared.
                pDialog = new SweetAlertDialog(mainActivity, msg.what == 1 ? SweetAlertDialog.ERROR_TYPE : SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // A "return" key set to true makes OK also navigate up, leaving this
                            // screen after the alert.
                            if (bundle.containsKey("return") && bundle.getBoolean("return")) {
                                //返回
                                mainActivity.onSupportNavigateUp();
                            }
                        })
                        .setCancelable(false);
                // The body text is optional; without a "content" key only the title shows.
                if (bundle.containsKey("content"))
                    pDialog.setContentText(bundle.getString("content"));
                pDialog.show();
                break;
            case 2:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            if (bundle.containsKey("return") && bundle.getBoolean("return")) {
                                //返回
                                mainActivity.onSupportNavigateUp();
                            }
                        })
                        .setCancelable(false);
                if (bundle.containsKey("content"))
                    pDialog.setContentText(bundle.getString("content"));
                pDialog.show();
                break;
            case 3:
                // A progress dialog has no confirm button. It closes only through its cancel
                // button or when the next sendHandle dismisses it before showing its own message.
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // Cancelling here goes through onCancel, which cancels the call held
                            // in resultData.
                            if (bundle.containsKey("cancel") && bundle.getBoolean("cancel")) {
                                //断开请求
                                onCancel(null);
                            }
                        })
                        .setCancelable(false);
                if (bundle.containsKey("content"))
                    pDialog.setContentText(bundle.getString("content"));
                pDialog.show();
                break;
        }
        // A fresh bundle keeps keys such as "content" or "return" from this message out of the
        // next one built in mBundle.
        mBundle = new Bundle();
    }

    /**
     * Posts the message to the UI thread, which closes the dialog then showing so only one is
     * visible. That lets the connect thread and the OkHttp callbacks use it.
     */
    private void sendHandle(Bundle bundle, int type) {
        Message msg = new Message();
        // A copy, so refilling the bundle for the next message leaves this one as it was.
        msg.setData(new Bundle(bundle));
        msg.what = type;
        // On the UI thread, a dialog posted just before this one already shows.
        mainActivity.runOnUiThread(() -> {
            if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
            sendMessage(msg);
        });
    }

    /**
     * Checks run in order. First, items that need a login are refused when no user is loaded:
     * while connected a warning asks to disconnect first, otherwise the login screen opens.
     * Second, items that change connection settings are refused while connected. Only then is the
     * id dispatched. Example: tapping the stay item while logged out and connected shows the
     * disconnect-first-login warning and stops there.
     */
    @Override
    public void onClick(View v) {
        // Taps that G.isFastClick reports as too quick are dropped before any check.
        if (G.isFastClick()) return;
        // The line item is not in this list, so a line can be chosen without a login.
        if (dataModel.getClientData().getValue() == null && (
                v.getId() == R.id.home_points_item || v.getId() == R.id.home_stay_item || v.getId() == R.id.home_apps_item ||
                        v.getId() == R.id.home_mode_item || v.getId() == R.id.home_subscribe_item ||
                        v.getId() == R.id.home_donateJoin_item || v.getId() == R.id.home_donateList_item
        )) {
            if (isConn) {
                mBundle.putString("msg", getString(R.string.please_disconnect_first));
                mBundle.putString("content", getString(R.string.please_disconnect_first_login));
                sendHandle(mBundle, 4);
            } else {
                mainActivity.GotoFragment(R.id.nav_login);
            }
            return;
        } else if (isConn && (
                v.getId() == R.id.home_line_item || v.getId() == R.id.home_stay_item || v.getId() == R.id.home_apps_item ||
                        v.getId() == R.id.home_mode_item
        )) {
            // Line, stay, apps and mode items change how the VPN connects, so they are refused
            // while a connection is up.
            mBundle.putString("msg", getString(R.string.please_disconnect_first));
            mBundle.putString("content", getString(R.string.please_disconnect_first_setup));
            sendHandle(mBundle, 4);
            return;
        }
        // Items reaching this switch have passed both checks above.
        switch (v.getId()) {
            case R.id.home_donateGift_item:
                mainActivity.GotoFragment(R.id.nav_donateGift);
                break;
            case R.id.home_donateAbout_item:
                mainActivity.GotoFragment(R.id.nav_donateAbout);
                break;
            case R.id.home_donateJoin_item:
                mainActivity.GotoFragment(R.id.nav_donate);
                break;
            case R.id.home_donateList_item:
                mainActivity.GotoFragment(R.id.nav_donationList);
                break;
            case R.id.home_points_item:
                mainActivity.GotoFragment(R.id.nav_points);
                break;
            case R.id.home_subscribe_item:
                mainActivity.GotoFragment(R.id.nav_subscribe);
                break;
            case R.id.home_stay_item:
                showProxyMinuteOnSetup();
                break;
            case R.id.home_apps_item:
                showProxyAppsOnSetup();
                break;
            case R.id.home_battery_item:
                showBatteryOnSetup();
                break;
            case R.id.home_mode_item:
                showProxyModeOnSetup();
                break;
            case R.id.home_chat_item:
                // With no Crisp id configured, chat falls back to a web page: the URL is posted to
                // the shared browserURL LiveData and the chat screen reads it from there.
                if (G.isEmptyOrNull(AppConfig.instance.getCrispId())) {
                    ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getChatPage());
                    mainActivity.GotoFragment(R.id.nav_chat);
                } else {
                    // The Crisp SDK is configured on every tap; the nickname and email are passed
                    // only when a user is logged in.
                    Crisp.configure(mainActivity, AppConfig.instance.getCrispId());
                    Intent intent = new Intent(mainActivity, ChatActivity.class);
                    if (dataModel.getClientData().getValue() != null) {
                        UserBean user = dataModel.getClientData().getValue();
                        Crisp.setUserNickname(user.getUserName());
                        Crisp.setUserEmail(user.getUserEmail());
                    }
                    mainActivity.startActivity(intent);
                }
                break;
            case R.id.home_faqs_item:
                ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getFaqUrl());
                mainActivity.GotoFragment(R.id.nav_faqs);
                break;
            case R.id.home_telegram_item:
                // The Telegram row does nothing when no channel is configured, while the web row
                // below shows a maintenance warning in that case.
                if (!G.isEmptyOrNull(AppConfig.instance.getTelegramChannel()))
                    mainActivity.launchAppDetail(mainActivity, AppConfig.instance.getTelegramChannel(), "org.telegram.messenger", true); // 打开电报频道
                break;
            case R.id.home_web_item:
                if (!G.isEmptyOrNull(AppConfig.instance.getHomePage()))
                    mainActivity.launchAppDetail(mainActivity, AppConfig.instance.getHomePage(), "", false); // 打开官方首页
                else {
                    mBundle.putString("msg", getString(R.string.other_maintenance));
                    sendHandle(mBundle, 4);
                }
                break;
            // Each platform usage page follows the same pattern: post that platform's URL to
            // browserURL, then navigate to the page that shows it.
            case R.id.home_windows_item:
                ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getUsageWin());
                mainActivity.GotoFragment(R.id.nav_windows);
                break;
            case R.id.home_macos_item:
                ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getUsageMacOS());
                mainActivity.GotoFragment(R.id.nav_macos);
                break;
            case R.id.home_ios_item:
                ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getUsageIOS());
                mainActivity.GotoFragment(R.id.nav_ios);
                break;
            case R.id.home_line_item:
                Btn_Line_Click(v);
                break;
            case R.id.home_button_connect:
                Btn_Connect_Click(v);
                break;
            default:
                break;
        }
    }

    /**
     * Called by the messages badge. The view id is ignored: the message list opens for a logged-in
     * user, otherwise the login screen.
     */
    @Override
    public void onClick(int viewId) {
        if (G.isFastClick()) return;
        if (dataModel.getClientData().getValue() != null) {
            mainActivity.GotoFragment(R.id.nav_message);
        } else {
            mainActivity.GotoFragment(R.id.nav_login);
        }
    }

    /**
     * Opens the line selection screen; the chosen index comes back through
     * DataModel.getSelectIndex.
     */
    public void Btn_Line_Click(View view) {
        mainActivity.GotoFragment(R.id.nav_line);
    }

    /**
     * Toggles the connection. When disconnected, a progress dialog shows and a worker thread runs
     * the connect flow. When connected, StartVPNService is called with false, the same method
     * onResponse calls with true once a node is ready.
     */
    public void Btn_Connect_Click(View view) {
        if (!isConn) {
            //启动 VPN
            mBundle.putString("msg", getString(R.string.detect_node_status));
            sendHandle(mBundle, 3);
            // Runs off the UI thread because the speed test and the five-second wait would
            // otherwise freeze the screen.
            new Thread(() -> {
                try {
                    // 测试节点可用性
                    Utils.testSpeed(AppConfig.instance.getSocksList());
                    // Waits a fixed 5000 ms after the speed test before a node is chosen. The
                    // finally block runs processNodeLogin even if this sleep is interrupted.
                    TimeUnit.MILLISECONDS.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    //验证节点是否有效
                    processNodeLogin();
                }
            }).start();
        } else {
            mainActivity.StartVPNService(false);
        }
    }

    /**
     * Runs on the connect worker thread and ends in one of four ways: no usable node, a node that
     * needs a login while none is loaded, a refused ConnectAvailable result, or an enqueued call
     * whose reply reaches onResponse or onFailure. The first three replace the progress dialog
     * with an error.
     */
    private void processNodeLogin() {
        String msgInfo = "";
        //验证节点是否有效
        boolean checked = checkNodeAvailable();
        if (checked) {
            // Service type -1 is the only case that passes without a user. Such a node goes on to
            // request authorization with empty credentials.
            if (dataModel.getClientData().getValue() == null && AppConfig.instance.getProxy().getNode().getServiceType() != -1) { //非公共节点需要登录
                mBundle.putString("msg", getString(R.string.error_requesting));
                mBundle.putString("content", getString(R.string.please_login_operation));
                sendHandle(mBundle, 1);
                return;
            } else {
                mBundle.putString("msg", getString(R.string.check_node_authorization));
                sendHandle(mBundle, 3);
                // Credentials default to empty strings when no config data is loaded.
                String userName = "", userPwd = "";
                if (dataModel.getConfigData().getValue() != null) {
                    userName = dataModel.getConfigData().getValue().getUserName();
                    userPwd = dataModel.getConfigData().getValue().getUserPwd();
                }
                // 向服务器准备节点服务链接
                resultData = apiCall.ConnectAvailable(userName, userPwd, 0);
                if (resultData.getCode() != 0) {
                    msgInfo = resultData.getMsg();
                } else {
                    // The call runs asynchronously with this fragment as callback. The early
                    // return keeps the progress dialog up until the reply arrives.
                    resultData.getCall().enqueue(HomeFragment.this);
                    return;
                }
            }
        } else {
            msgInfo = getString(R.string.no_nodes_available);
        }
        // An empty message from the server shows no error dialog, so the progress dialog stays up.
        if (!msgInfo.equals("")) {
            mBundle.putString("msg", msgInfo);
            sendHandle(mBundle, 1);
        }
    }

    /**
     * Picks the node to connect to and stores it on AppConfig's proxy, which onResponse later
     * fills with server details. An index of 0 or less (automatic or none) lets Utils.canUseVIP
     * choose from the socks list for the current user. A larger index is shifted by one because
     * index 0 means automatic: index 3 selects socksList.get(2). When no node results, it returns
     * false and the proxy's node is left unchanged.
     */
    private boolean checkNodeAvailable() {
        NodeBean nodeBean = null;
        int index = dataModel.getSelectIndex().getValue();
        if (index <= 0) { //线路为自动选择或未选择
            nodeBean = Utils.canUseVIP(dataModel.getClientData().getValue(), dataModel.getSocksList().getValue(), false);
        } else { //其他线路自定义选择
            nodeBean = dataModel.getSocksList().getValue().get(index - 1);
        }
        if (nodeBean != null) AppConfig.instance.getProxy().setNode(nodeBean);
        return nodeBean != null;
    }

    /**
     * Switches the button's label, circular background and top icon between the connected and
     * disconnected looks.
     */
    private void setConnectStatus(boolean isConnected) {
        String s = isConnected ? getString(R.string.btn_connected) : getString(R.string.btn_disconnected);
        Drawable btn = isConnected ? getResources().getDrawable(R.drawable.circle_connect) : getResources().getDrawable(R.drawable.circle_disconnect);
        Drawable drawable = isConnected ? getResources().getDrawable(R.drawable.ic_connected_48dp) : getResources().getDrawable(R.drawable.ic_touch_app_white_48dp);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set first;
        // without them the icon would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        connBtn.setCompoundDrawables(null, drawable, null, null);
        connBtn.setText(s);
        connBtn.setBackground(btn);
    }

    /**
     * Inflates the layout, turns on this fragment's options menu, finds the header and pager
     * views, builds both pickers and then the tabs. The order of each picker's entries is
     * significant because only the chosen index is stored.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        //获取Activity
        mainActivity = (MainActivity) getActivity();
        connBtn = root.findViewById(R.id.home_button_connect);
        connBtn.setOnClickListener(this);
        home_login = root.findViewById(R.id.home_text_login);
        home_package = root.findViewById(R.id.home_text_package);
        home_tab = root.findViewById(R.id.home_tab);
        home_vp = root.findViewById(R.id.home_vp);
        //创建PickerView
        picker = new OptionsPickerView<String>(mainActivity);
        picker.setCancelable(true);
        picker.setTitle(getString(R.string.picker_text));
        picker.setCancelText(getString(R.string.btn_close));
        picker.setSubmitText(getString(R.string.btn_ok));
        // The mode picker reports to this fragment's onOptionsSelect, while the stay picker below
        // uses a method reference to onStayOptionsSelect, so each picker writes a different setup
        // field.
        picker.setOnOptionsSelectListener(this);
        ArrayList<String> proxys = new ArrayList<>();
        // Index 0 is global and index 1 bypasses China, which matches HomeSetingFragment's label
        // switch and onResponse treating model 0 as global.
        proxys.add(getString(R.string.text_proxy_model_global));
        proxys.add(getString(R.string.text_proxy_model_bypass_china));
        picker.setPicker(proxys);
        //停留自动断开
        pickerStay = new OptionsPickerView<String>(mainActivity);
        pickerStay.setCancelable(true);
        pickerStay.setTitle(getString(R.string.picker_text));
        pickerStay.setCancelText(getString(R.string.btn_close));
        pickerStay.setSubmitText(getString(R.string.btn_ok));
        pickerStay.setOnOptionsSelectListener(this::onStayOptionsSelect);
        ArrayList<String> stays = new ArrayList<>();
        // Four entries mapped by onStayOptionsSelect to 0, 60, 120 and 180 minutes.
        stays.add(getString(R.string.text_proxy_stay_continued));
        stays.add(getString(R.string.text_proxy_stay_null));
        stays.add(getString(R.string.text_proxy_stay_two));
        stays.add(getString(R.string.text_proxy_stay_three));
        pickerStay.setPicker(stays);
        //TabLayout
        initTabLayout(root);
        return root;
    }

    /**
     * Shows the messages and version items. The version title is struck through when
     * MainActivity.versionInfo reports a greater latestVersion. The messages item's action
     * provider gets this fragment as its click listener, and its icon and unread badge are filled
     * in shortly afterwards.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.main, menu);
        MenuItem messagesItem = menu.findItem(R.id.action_messages);
        messagesItem.setVisible(true);
        MenuItem versionItem = menu.findItem(R.id.action_version);
        versionItem.setVisible(true);
        // The version name is compared as a double: with "2.1" here, a latestVersion of 2.2
        // strikes the title and 2.1 leaves it plain.
        double ver = Double.parseDouble(AppConfig.instance.getVersionName());
        if (MainActivity.versionInfo != null && MainActivity.versionInfo.getDoubleValue("latestVersion") > ver) {
            versionItem.setTitle(Html.fromHtml("<strike>V" + AppConfig.instance.getVersionName() + "</strike>"));
        } else {
            versionItem.setTitle("V" + AppConfig.instance.getVersionName());
        }
        //绑定ActionBar点击事件
        mActionProvider = (BadgeActionProvider) MenuItemCompat.getActionProvider(messagesItem);
        // The id 0 given here is ignored by onClick(int).
        mActionProvider.setOnClickListener(0, this);
        //刷新标题栏信息
        super.onCreateOptionsMenu(menu, inflater);
        // Fills the badge 100 ms later from a short-lived thread, posting the work back to the UI
        // thread.
        new Thread(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(100);
                // Icon and count are set on the UI thread. If the first attempt throws, the catch
                // waits another 100 ms and posts one more attempt.
                mainActivity.runOnUiThread(() -> {
                    try {
                        mActionProvider.setIcon(R.drawable.ic_action_notifications);
                        mActionProvider.setBadge(getNewMsg());
                    } catch (Exception e) {
                        // 失败时稍后重试一次
                        try {
                            TimeUnit.MILLISECONDS.sleep(100);
                        } catch (InterruptedException ie) {
                            ie.printStackTrace();
                        } finally {
                            mainActivity.runOnUiThread(() -> {
                                mActionProvider.setIcon(R.drawable.ic_action_notifications);
                                mActionProvider.setBadge(getNewMsg());
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Handles only the version item: with a newer version known, MainActivity shows its version
     * information; otherwise it runs an update check. Returning false leaves the event unconsumed
     * so other menu handlers still see it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_version:
                // A tap that G.isFastClick reports as too quick is ignored.
                if (G.isFastClick()) return false;
                double ver = Double.parseDouble(AppConfig.instance.getVersionName());
                if (MainActivity.versionInfo != null && MainActivity.versionInfo.getDoubleValue("latestVersion") > ver) {
                    // 弹出版本信息
                    mainActivity.showNewVersionOrNotices(false);
                } else {
                    mainActivity.checkUpdate();
                }
                break;
        }
        return false;
    }

    /**
     * Gets the activity-scoped DataModel, the same instance MainActivity and HomeSetingFragment
     * read. onClick depends on it being set here. Both observers are tied to the view lifecycle,
     * so they stop when the view is destroyed.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        // Every connection-status change updates isConn and the button's look together.
        dataModel.getConnStatus().observe(getViewLifecycleOwner(), (status) -> {
            isConn = status;
            setConnectStatus(isConn);
        });
        // Fills the package line from the emoji_package template by replacing {countDown} and
        // {traffic}. It also refreshes the unread badge and moves both pickers to the user's saved
        // choices.
        dataModel.getClientData().observe(getViewLifecycleOwner(), (user) -> {
            String packageInfo = getString(R.string.emoji_package);
            if (user != null) {
                home_login.setText(getString(R.string.emoji_online) + user.getUserName());
                // A countdown of "Expire" or "失效" counts as expired and shows traffic as "0b".
                // Otherwise remaining traffic is serviceData minus useData, formatted by
                // Utils.toTraffic.
                boolean isExpire = user.getCountDown().equals("Expire") || user.getCountDown().equals("失效");
                packageInfo = packageInfo.replace("{countDown}", user.getCountDown());
                packageInfo = isExpire ? packageInfo.replace("{traffic}", "0b") : packageInfo.replace("{traffic}", Utils.toTraffic(user.getServiceData() - user.getUseData()));
                if (mActionProvider != null) mActionProvider.setBadge(getNewMsg());
                if (user.getUserSetup() != null) {
                    SetupBean setup = user.getUserSetup();
                    picker.setSelectOptions(setup.getProxyModel());
                    // The stay picker index is minutes / 60, so 180 minutes preselects index 3. A
                    // value of 0 leaves the picker where it was.
                    if (setup.getProxyMinute() > 0)
                        pickerStay.setSelectOptions(setup.getProxyMinute() / 60);
                }
            } else {
                // Logged out, the package line is hidden and receives the unfilled template.
                home_package.setVisibility(View.GONE);
            }
            home_package.setText(packageInfo);
        });
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Counts unread messages of type 2 for the logged-in user and returns 0 when logged out.
     * Example: messages (type 2, read 0), (type 2, read 1) and (type 1, read 0) give 1.
     */
    private int getNewMsg() {
        int count = 0;
        if (dataModel.getClientData().getValue() != null) {
            List<MessageItem> list = dataModel.getClientData().getValue().getUserMessage().getMessages();
            for (MessageItem m : list) {
                if (m.getMsgType() == 2 && m.getRead() == 0) count++;
            }
        }
        return count;
    }

    /**
     * On Android 6.0 and up, while the app is not yet exempt, opens the system request to ignore
     * battery optimizations for this package. It hides the battery row right after launching the
     * request, without waiting for the user's answer.
     */
    private void showBatteryOnSetup() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !homeLinkFM.hasIgnored()) {//判断是否开启
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + AppConfig.instance.getPackageName()));
            startActivity(intent);
            homeLinkFM.setBatteryFinish();
        }
    }

    //设置代理模式
    private void showProxyModeOnSetup() {
        picker.show();
    }

    //设置代理停留指定分钟
    private void showProxyMinuteOnSetup() {
        pickerStay.show();
    }

    //设置分应用代理应用
    private void showProxyAppsOnSetup() {
        mainActivity.GotoFragment(R.id.nav_appsManage);
    }

    /**
     * Cancels the pending connect call when one is held. OkHttp reports a cancelled enqueued call
     * through onFailure, so the network-exception error follows.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (resultData.getCall() != null) resultData.getCall().cancel();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is closed before the fragment is destroyed.
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Mode picker result: index 0 global, 1 bypass. It is reached only through the mode item,
     * which onClick lets through only with a logged-in user, so user is set. The setup is edited
     * in place and the same object reposted so observers refresh; HomeSetingFragment's observer
     * also saves it.
     */
    @Override
    public void onOptionsSelect(int options1, int options2, int options3) {
        UserBean user = dataModel.getClientData().getValue();
        user.getUserSetup().setProxyModel(options1);
        ((MutableLiveData) dataModel.getClientData()).postValue(user);
    }

    /**
     * Stay picker result: index 0 stores 0 minutes (stay connected), any other index i stores i *
     * 60, so index 2 stores 120. Like the mode picker, it is reached only with a logged-in user.
     */
    public void onStayOptionsSelect(int options1, int options2, int options3) {
        UserBean user = dataModel.getClientData().getValue();
        if (options1 == 0) user.getUserSetup().setProxyMinute(0);
        else user.getUserSetup().setProxyMinute(options1 * 60);
        ((MutableLiveData) dataModel.getClientData()).postValue(user);
    }

    /**
     * Called on an OkHttp thread for network errors and for calls cancelled through onCancel.
     * sendHandle moves the error dialog to the UI thread.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        mBundle.putString("msg", getString(R.string.error_requesting));
        mBundle.putString("content", getString(R.string.network_exception));
        sendHandle(mBundle, 1);
    }

    /**
     * Called on an OkHttp thread. A success body with code 0 completes the node's websocket
     * details, applies proxy mode and auto-disconnect time, and starts the VPN. A code other than
     * 0 shows the server's msg, a parse error shows processing_failed, and a non-2xx status shows
     * request_failed with the code, such as "503".
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String msgInfo = "";
        if (response.isSuccessful()) {
            try {
                // Reading the body as a string consumes it and closes it.
                String body = response.body().string();
                JSONObject data = JSON.parseObject(body);
                int flag = data.getIntValue("code");
                if (flag == 0) { //连接端口
                    // The progress dialog is closed before the VPN is started.
                    pDialog.dismiss();
                    //解析链接数据
                    if (data.containsKey("data")) {
                        // The data field is decrypted and parsed as JSON. A full node object
                        // copies its five websocket fields onto the current node and keeps its
                        // other fields.
                        body = data.getString("data");
                        //判断是否为完整节点数据
                        NodeBean node = null;
                        try {
                            body = EncryptUtil.decrypt(body);
                            JSONObject nodeJson = JSON.parseObject(body);
                            if (nodeJson.containsKey("nodeWsid")) {
                                NodeBean current = AppConfig.instance.getProxy().getNode();
                                node = nodeJson.toJavaObject(NodeBean.class);
                                current.setNodeWsid(node.getNodeWsid());
                                current.setNodeWsip(node.getNodeWsip());
                                current.setNodeWsPort(node.getNodeWsPort());
                                current.setNodeWsDomain(node.getNodeWsDomain());
                                current.setNodeWspath(node.getNodeWspath());
                            }
                        } catch (Exception e) {
                            // 无法解析时按原始数据处理
                        }
                        // Without a parsed node, the whole data string becomes nodeWsid. It is the
                        // decrypted text if decryption worked, otherwise the raw text.
                        if (node == null)
                            AppConfig.instance.getProxy().getNode().setNodeWsid(body);
                    }
                    // Defaults used when AppConfig holds no user: model 1, which is not global,
                    // and 60 minutes.
                    int model = 1;
                    int minute = 60;
                    if (AppConfig.instance.getUserData() != null) {
                        model = AppConfig.instance.getUserData().getUserSetup().getProxyModel();
                        minute = AppConfig.instance.getUserData().getUserSetup().getProxyMinute();
                    }
                    // Only model 0 turns on global proxying; any other value bypasses.
                    AppConfig.instance.getProxy().setGlobalProxy(model == 0, minute);
                    //启动VPN
                    mainActivity.StartVPNService(true);
                    return;
                }
                msgInfo = data.getString("msg");
            } catch (Exception e) {
                e.printStackTrace();
                msgInfo = getString(R.string.processing_failed);
            }
        } else {
            msgInfo = getString(R.string.request_failed) + " " + response.code();
            // The error path closes the response explicitly, since its body is never read.
            response.close();
        }
        if (!msgInfo.equals("")) {
            mBundle.putString("msg", msgInfo);
            sendHandle(mBundle, 1);
        }
    }

    //链接节点Fragment
    public static class HomeLinkFragment extends Fragment {

        /**
         * One shared instance lives in this static field. newInstance reuses it and only swaps in
         * the new click listener, and the rows are wired to this static instance's listener.
         */
        private static HomeLinkFragment fragment;
        private DataModel dataModel;
        private View.OnClickListener listener;
        private View lContent, lLoading;
        private Observable<String> observable;
        private Observer<String> observer;
        private LinearLayout telegram_item;
        private LinearLayout faqs_item;
        private LinearLayout battery_item;
        private View battery_line;
        private LinearLayout chat_item;
        private LinearLayout web_item;

        public static HomeLinkFragment newInstance(View.OnClickListener listener) {
            if (fragment == null) {
                fragment = new HomeLinkFragment();
            }
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A recreated activity restores its own instance, which becomes the one kept.
            fragment = this;
        }

        /**
         * Hides the battery row and its divider. It needs onCreateView to have run, since both
         * views are found there.
         */
        public void setBatteryFinish() {
            battery_line.setVisibility(View.GONE);
            battery_item.setVisibility(View.GONE);
        }

        /**
         * Asks PowerManager whether this package is exempt from battery optimizations; below
         * Android 6.0 it returns false. It needs the fragment attached to an activity.
         */
        public boolean hasIgnored() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                return pm.isIgnoringBatteryOptimizations(AppConfig.instance.getPackageName());
            } else {
                return false;
            }
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState
        ) {
            View root = inflater.inflate(R.layout.fragment_home_link, container, false);
            telegram_item = root.findViewById(R.id.home_telegram_item);
            telegram_item.setOnClickListener(fragment.listener);
            faqs_item = root.findViewById(R.id.home_faqs_item);
            faqs_item.setOnClickListener(fragment.listener);
            //如果Android>=6.0系统才有电池优化
            battery_item = root.findViewById(R.id.home_battery_item);
            battery_item.setOnClickListener(fragment.listener);
            battery_line = root.findViewById(R.id.home_battery_line);
            chat_item = root.findViewById(R.id.home_chat_item);
            chat_item.setOnClickListener(fragment.listener);
            web_item = root.findViewById(R.id.home_web_item);
            web_item.setOnClickListener(fragment.listener);
            lLoading = root.findViewById(R.id.conn_bar_loading);
            lContent = root.findViewById(R.id.conn_content);
            // The row shows from Android 6.0, where the exemption can be asked for.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasIgnored()) {
                battery_line.setVisibility(View.VISIBLE);
                battery_item.setVisibility(View.VISIBLE);
            }
            // Only onComplete does work: it shows the content view and fades out the loading view,
            // hiding it when the fade ends. With 1 ms durations the swap is effectively instant.
            observer = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    lContent.setAlpha(0F);
                    lContent.setVisibility(View.VISIBLE);
                    lContent.animate().alpha(1f).setDuration(1);
                    lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            };
            // Completes at once with no items; subscribeOn and observeOn move onComplete to a
            // later pass on the main thread. Nothing runs until onActivityCreated subscribes.
            observable = Observable.<String>create(emitter -> emitter.onComplete()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Subscribes after onCreateView has created both the observer and the observable.
            observable.subscribe(observer);
            super.onActivityCreated(savedInstanceState);
        }

    }

    //其他Fragment
    public static class HomeOtherFragment extends Fragment {

        /**
         * Same single shared instance as the link page, but with no onCreate that makes a restored
         * instance the shared one.
         */
        private static HomeOtherFragment fragment;
        private DataModel dataModel;
        private View.OnClickListener listener;
        private View lContent, lLoading;
        private Observable<String> observable;
        private Observer<String> observer;
        private LinearLayout subscribe_item;
        private LinearLayout windows_item;
        private LinearLayout macos_item;
        private LinearLayout ios_item;

        public static HomeOtherFragment newInstance(View.OnClickListener listener) {
            if (fragment == null) {
                fragment = new HomeOtherFragment();
            }
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState
        ) {
            View root = inflater.inflate(R.layout.fragment_home_other, container, false);
            subscribe_item = root.findViewById(R.id.home_subscribe_item);
            // The subscribe, Windows, macOS and iOS rows all report to the shared listener.
            subscribe_item.setOnClickListener(fragment.listener);
            windows_item = root.findViewById(R.id.home_windows_item);
            windows_item.setOnClickListener(fragment.listener);
            macos_item = root.findViewById(R.id.home_macos_item);
            macos_item.setOnClickListener(fragment.listener);
            ios_item = root.findViewById(R.id.home_ios_item);
            ios_item.setOnClickListener(fragment.listener);
            lLoading = root.findViewById(R.id.conn_bar_loading);
            lContent = root.findViewById(R.id.conn_content);
            // Same loading-to-content swap as the link page, using this page's own views.
            observer = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    lContent.setAlpha(0F);
                    lContent.setVisibility(View.VISIBLE);
                    lContent.animate().alpha(1f).setDuration(1);
                    lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            };
            // Completes immediately; onComplete is delivered on the main thread after
            // subscription.
            observable = Observable.<String>create(emitter -> emitter.onComplete()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Starts the swap once the view exists.
            observable.subscribe(observer);
            super.onActivityCreated(savedInstanceState);
        }

    }

    //设置Fragment
    public static class HomeSetingFragment extends Fragment {

        /**
         * Same single shared instance and listener swap as the other pages.
         */
        private static HomeSetingFragment fragment;
        private MainActivity mainActivity;
        private DataModel dataModel;
        private View.OnClickListener listener;
        private LinearLayout points_item;
        private LinearLayout line_item;
        private LinearLayout mode_item;
        private LinearLayout apps_item;
        private LinearLayout stay_item;
        private TextView line_text, mode_text, apps_text, stay_text;
        private View lContent, lLoading;
        private Observable<String> observable;
        private Observer<String> observer;

        public static HomeSetingFragment newInstance(View.OnClickListener listener) {
            if (fragment == null) {
                fragment = new HomeSetingFragment();
            }
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState
        ) {
            // Taken here because onActivityCreated needs it to reach the activity-scoped
            // DataModel.
            mainActivity = (MainActivity) getActivity();
            View root = inflater.inflate(R.layout.fragment_home_seting, container, false);
            // 积分
            points_item = root.findViewById(R.id.home_points_item);
            points_item.setOnClickListener(fragment.listener);
            // 线路管理
            line_item = root.findViewById(R.id.home_line_item);
            line_item.setOnClickListener(fragment.listener);
            // 分应用模式
            mode_item = root.findViewById(R.id.home_mode_item);
            mode_item.setOnClickListener(fragment.listener);
            // 代理应用
            apps_item = root.findViewById(R.id.home_apps_item);
            apps_item.setOnClickListener(fragment.listener);
            // 自动断开
            stay_item = root.findViewById(R.id.home_stay_item);
            stay_item.setOnClickListener(fragment.listener);
            line_text = root.findViewById(R.id.home_line_text);
            mode_text = root.findViewById(R.id.home_mode_text);
            apps_text = root.findViewById(R.id.home_apps_text);
            stay_text = root.findViewById(R.id.home_stay_text);
            // This page's loading and content views use their own seting ids.
            lLoading = root.findViewById(R.id.seting_bar_loading);
            lContent = root.findViewById(R.id.seting_content);
            observer = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    lContent.setAlpha(0F);
                    lContent.setVisibility(View.VISIBLE);
                    lContent.animate().alpha(1f).setDuration(1);
                    lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            };
            observable = Observable.<String>create(emitter -> emitter.onComplete()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Reads the same DataModel instance as HomeFragment, so its observers see changes made
            // by the pickers and by line selection.
            dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
            // An index of null or -1 shows the no-line text and 0 shows automatic. Any other index
            // shows node index - 1 with its type coloured by service type: 0 #01aaed, 1 #ff5722, 2
            // #ffb800, anything else #c2c2c2. Example: index 2 with service type 1 shows "name
            // (type)" with the type in #ff5722.
            dataModel.getSelectIndex().observe(getViewLifecycleOwner(), (index) -> {
                if (index != null && index != -1) {
                    if (index != 0) {
                        NodeBean node = dataModel.getSocksList().getValue().get(index - 1);
                        String color;
                        switch (node.getServiceType()) {
                            case 0:
                                color = "#01aaed";
                                break;
                            case 1:
                                color = "#ff5722";
                                break;
                            case 2:
                                color = "#ffb800";
                                break;
                            default:
                                color = "#c2c2c2";
                                break;
                        }
                        String s = node.getNodeName() + " (<font color='" + color + "'>" + node.getNodeType() + "</font>)";
                        line_text.setText(Html.fromHtml(s));
                    } else {
                        line_text.setText(getString(R.string.text_line_auto));
                    }
                } else {
                    line_text.setText(getString(R.string.text_line_null));
                }
            });
            // Refreshes the mode, stay and apps labels from the user's setup and then saves the
            // setup. Because it runs on every client-data post, picker edits in HomeFragment are
            // saved through here.
            dataModel.getClientData().observe(getViewLifecycleOwner(), (user) -> {
                if (user != null && user.getUserSetup() != null) {
                    SetupBean setup = user.getUserSetup();
                    //刷新代理模式UI
                    switch (setup.getProxyModel()) {
                        case 0:
                            mode_text.setText(getString(R.string.text_proxy_model_global));
                            break;
                        case 1:
                            mode_text.setText(getString(R.string.text_proxy_model_bypass_china));
                            break;
                        default:
                            break;
                    }
                    //刷新代理时间
                    if (setup.getProxyMinute() > 0) {
                        // Whole hours only: 120 minutes shows "2 小时" when the language is "zh",
                        // otherwise "2 hours".
                        int n = setup.getProxyMinute() / 60;
                        stay_text.setText(n + (AppConfig.instance.getLanguage().equals("zh") ? " 小时" : " hours"));
                    } else stay_text.setText(getString(R.string.text_proxy_stay_continued));
                    //刷新代理应用
                    if (setup.getProxyApps().size() > 0) {
                        apps_text.setText(getString(R.string.text_proxy_apps_complete));
                    } else {
                        apps_text.setText(getString(R.string.text_proxy_apps_null));
                    }
                    // The setup is saved as JSON under "apps_" plus the setup's user name.
                    String sdata = JSON.toJSONString(user.getUserSetup());
                    G.setLocalData(mainActivity, "apps_" + setup.getUserName(), sdata);
                }
            });
            // Starts the loading-to-content swap after both observers are registered.
            observable.subscribe(observer);
            super.onActivityCreated(savedInstanceState);
        }

    }

    // 捐赠Fragment
    public static class HomeDonateFragment extends Fragment {

        /**
         * Same single shared instance and listener swap as the other pages.
         */
        private static HomeDonateFragment fragment;

        private View.OnClickListener listener;
        private LinearLayout donateList_item;
        private LinearLayout donateJoin_item;
        private LinearLayout donateAbout_item;
        private LinearLayout donateGift_item;

        private Observable<String> observable;
        private Observer<String> observer;
        private View lContent, lLoading;

        public static HomeDonateFragment newInstance(View.OnClickListener listener) {
            if (fragment == null) {
                fragment = new HomeDonateFragment();
            }
            fragment.listener = listener;
            return fragment;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater, ViewGroup container,
                Bundle savedInstanceState
        ) {
            View root = inflater.inflate(R.layout.fragment_home_donate, container, false);
            donateAbout_item = root.findViewById(R.id.home_donateAbout_item);
            // The about, list, join and gift rows all report to the shared listener; in onClick,
            // list and join need a login.
            donateAbout_item.setOnClickListener(fragment.listener);
            donateList_item = root.findViewById(R.id.home_donateList_item);
            donateList_item.setOnClickListener(fragment.listener);
            donateJoin_item = root.findViewById(R.id.home_donateJoin_item);
            donateJoin_item.setOnClickListener(fragment.listener);
            donateGift_item = root.findViewById(R.id.home_donateGift_item);
            donateGift_item.setOnClickListener(fragment.listener);
            lLoading = root.findViewById(R.id.donate_bar_loading);
            lContent = root.findViewById(R.id.donate_content);
            // Same loading-to-content swap, using the donate page's views.
            observer = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String value) {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {
                    lContent.setAlpha(0F);
                    lContent.setVisibility(View.VISIBLE);
                    lContent.animate().alpha(1f).setDuration(1);
                    lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            lLoading.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            };
            // Completes immediately; onComplete is delivered on the main thread.
            observable = Observable.<String>create(emitter -> emitter.onComplete()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            return root;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // Starts the swap once the view exists.
            observable.subscribe(observer);
            super.onActivityCreated(savedInstanceState);
        }

    }

    /**
     * Logs the result of confirming a Stripe payment intent. Being a static class, it holds no
     * reference to the fragment.
     */
    private static final class PaymentResultCallback
            implements ApiResultCallback<PaymentIntentResult> {

        @Override
        public void onSuccess(@NonNull PaymentIntentResult result) {
            PaymentIntent paymentIntent = result.getIntent();
            StripeIntent.Status status = paymentIntent.getStatus();
            // Only the Succeeded status is logged as success; any other status is logged as failed
            // or cancelled.
            if (status == StripeIntent.Status.Succeeded) {
                // Payment completed successfully
                Log.d(TAG, "onSuccess: " + status.getCode());
            } else {
                // Payment failed or was cancelled
                Log.d(TAG, "failed/cancelled: " + status.getCode());
            }
        }

        @Override
        public void onError(@NonNull Exception e) {
            // Payment request failed
            Log.e(TAG, "onError: ", e);
        }
    }

}
