/*
 * Runs the app's main screen: a navigation drawer, a NavController host and one shared DataModel
 * that the drawer header observes. onCreate loads cached version info, server links, the base node
 * list and config into AppConfig.instance and DataModel. Each onStart then shows upgrade, notice,
 * account or rating dialogs. A broadcast receiver registered in onStart and removed in onDestroy
 * turns service state keys into the static isRunning flag and connection status. The same receiver
 * runs a connection test after a start and a two-minute alarm loop that refreshes the user's data.
 * All dialogs share the single pDialog slot, and connecting goes StartVPNService →
 * VpnService.prepare → onActivityResult → startV2Ray.
 */
package com.valrevio.cloudpn.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.github.jjobes.htmldialog.HtmlDialog;
import com.github.jjobes.htmldialog.HtmlDialogListener;
import com.google.android.material.navigation.NavigationView;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ConfigBean;
import com.valrevio.cloudpn.bean.MessageBean;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.AppProxyManager;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.Utils;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.valrevio.cloudpn.util.EncryptUtil.decrypt;
import static com.valrevio.cloudpn.util.G.WriteLogcat;
import static com.valrevio.cloudpn.util.G.getConfigData;
import static com.valrevio.cloudpn.util.G.getLocalData;
import static com.valrevio.cloudpn.util.G.getStrToDate;
import static com.valrevio.cloudpn.util.G.isEmptyOrNull;
import static com.valrevio.cloudpn.util.G.setComment;
import static com.valrevio.cloudpn.util.G.setConfigData;
import static com.valrevio.cloudpn.util.G.setLocalData;
import static com.valrevio.cloudpn.util.MessageUtil.sendMsg2Service;
import static com.valrevio.cloudpn.util.MessageUtil.sendMsg2UI;
import static com.valrevio.cloudpn.util.Utils.isAvailablePackage;

/**
 * Implements the click listener for the two drawer header buttons and the cancel listener that
 * cancels whichever HTTP call resultData currently holds.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = "MainActivity";

    /**
     * Request code for the VPN consent screen started in StartVPNService; onActivityResult starts
     * the service only for this code with RESULT_OK.
     */
    private static final int REQUEST_CODE_VPN_PREPARE = 0;

    /**
     * Static, so it outlives activity recreation. The receiver sets and clears it from service
     * broadcasts, and StartVPNService clears it when stopping. It gates login navigation, the
     * rating prompt, logout cleanup and the auto-login redirect.
     */
    public static boolean isRunning = false;
    /**
     * In this class it is only ever reset to false, each time startV2Ray starts the service.
     */
    public static boolean waitDisconnect = false;
    /**
     * Server version object read for the keys minVersion, latestVersion, urlFile, urlFlag and
     * urlStore. It is restored from the local "versionInfo" cache and replaced by checkUpdate and
     * by the periodic user-info refresh.
     */
    public static JSONObject versionInfo;

    /**
     * Filled by checkUpdate and sorted with MessageItem's createTime comparator; showNotices walks
     * it one item per dialog.
     */
    public static List<MessageItem> notices;
    /**
     * Never changes here, so the notice sequence always starts at the first sorted notice.
     */
    private int noticeIndex = 0;

    private AppBarConfiguration mAppBarConfiguration;
    private NavController navController;
    private DataModel dataModel;
    /**
     * Single dialog slot shared by every flow; CreateDialog dismisses whatever is showing before
     * storing the new dialog here, so a newer dialog replaces an older one.
     */
    private SweetAlertDialog pDialog;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private Button btn_login;
    private Button btn_logout_register;
    private TextView tv_userName;
    private TextView tv_service;
    /**
     * Holds the most recent request wrapper from checkUpdate or TestConnect, whose call onCancel
     * cancels.
     */
    private ResultData resultData;

    /**
     * True only until the end of the first onStart, so notices and the account check appear once
     * per activity instance and later starts may show the rating prompt instead.
     */
    private boolean firstShow = true;
    /**
     * Counts failed connection tests since the last successful start; TestConnect passes 5 +
     * retryTest * 5 to the request, that is 5, 10 and 15 across its three attempts.
     */
    int retryTest = 0;

    /**
     * Order matters: loadBaseNodes must run before loadConfig, because loadConfig posts
     * AppConfig's socks list, which loadBaseNodes fills when it is empty; startObserve must follow
     * the view lookups it writes into.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        WriteLogcat(this,TAG, "onCreate: ");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The DataModel is scoped to this activity, so the same instance survives configuration
        // changes and already holds its live data when onCreate runs again.
        dataModel = ViewModelProviders.of(this).get(DataModel.class);

        setSupportActionBar(findViewById(R.id.toolbar));

        TextView tv_softVersion = findViewById(R.id.main_softVersion);
        tv_softVersion.setText(AppConfig.instance.getAppName() + "  V" + AppConfig.instance.getVersionName());

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        btn_login=headerView.findViewById(R.id.nav_button_login);
        btn_login.setOnClickListener(this);
        btn_logout_register =headerView.findViewById(R.id.nav_button_logout_register);
        btn_logout_register.setOnClickListener(this);
        tv_userName=headerView.findViewById(R.id.nav_text_userName);
        tv_service=headerView.findViewById(R.id.nav_text_service);

        // The listener returns false for every item, so NavigationView never marks the tapped item
        // as selected; selection is left to the navigated destination.
        navigationView.setNavigationItemSelectedListener(item -> {
            // Login, logcat, terms, privacy and about open without an account; update and comment
            // run actions instead of navigating; every other destination needs a logged-in user.
            switch (item.getItemId()){
                case R.id.nav_login:
                case R.id.nav_logcat:
                case R.id.nav_terms:
                case R.id.nav_privacy:
                case R.id.nav_about:
                    // The browser screen shows the page last posted, so the drawer posts its own.
                    if (item.getItemId() == R.id.nav_terms) ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getTermsServiceUrl());
                    if (item.getItemId() == R.id.nav_privacy) ((MutableLiveData) dataModel.getBrowserURL()).postValue(AppConfig.instance.getPrivacyUrl());
                    GotoFragment(item.getItemId());
                    break;
                case R.id.nav_update:
                    checkUpdate();
                    break;
                case R.id.nav_comment:
                    // The rating dialog is only built when the service runs, no comment is
                    // recorded yet and the store app is installed; each other combination opens
                    // the store page directly.
                    if (isRunning){
                        if (!G.isComment(getApplicationContext()))
                            if (AppConfig.instance.isPlayStoreInstalled()){
                                CreateDialog(SweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.support_cloudPN) + " " + getString(R.string.app_name), false, null);
                                pDialog.setCustomImage(R.mipmap.ic_launcher);
                                pDialog.setCancelButton(R.string.btn_next_time, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    // The "next time" button makes the same setComment call that
                                    // openPlayStore makes after a successful launch.
                                    G.setComment(getApplicationContext());
                                });
                                String info = getString(R.string.support_play_comment).replace("{newline}","<br>");
                                pDialog.setContentText(info);
                                pDialog.setConfirmButton(R.string.btn_ok, sweetAlertDialog -> {
                                    sweetAlertDialog.dismiss();
                                    openPlayStore();
                                });
                                pDialog.show();
                            }else {
                                openPlayStore();
                            }
                        else {
                            openPlayStore();
                        }
                    }else{
                        openPlayStore();
                    }
                    break;
                default:
                    // With no client data posted the user is not logged in, so the requested
                    // destination is swapped for the login screen.
                    if (dataModel.getClientData().getValue() != null){
                        GotoFragment(item.getItemId());
                    }else{
                        GotoFragment(R.id.nav_login);
                    }
                    break;
            }
            // Runs for every item, including the ones that only showed a dialog.
            drawer.closeDrawers();
            return false;
        });

        // Created at most once per process on Lollipop and above; the null check on Instance
        // prevents a second construction when the activity is recreated.
        if (AppProxyManager.isLollipopOrAbove && AppProxyManager.Instance == null) new AppProxyManager(getApplicationContext());

        loadVersion();

        loadBaseNodes();

        loadConfig();

        startObserve();

        initNavigation();
    }

    /**
     * Only nav_home is top-level, so every other destination shows an Up arrow in the action bar,
     * while the home destination shows the drawer toggle because the drawer layout is attached.
     */
    private void initNavigation(){
        mAppBarConfiguration = new AppBarConfiguration.Builder(R.id.nav_home).setDrawerLayout(drawer).build();

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupActionBarWithNavController(this, navController, mAppBarConfiguration);
    }

    /**
     * Runs each time client data is posted. The logcat and service drawer items are hidden first,
     * so only serviceType 2 (business) leaves them visible, and a later change to a lower tier or
     * to logout hides them again.
     */
    private void startObserve(){
        dataModel.getClientData().observe(this, userBean -> {
            navigationView.getMenu().findItem(R.id.nav_logcat).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_service).setVisible(false);
            if (userBean != null){
                tv_userName.setText(userBean.getUserName());
                btn_logout_register.setText(getString(R.string.text_menu_logout));
                btn_login.setVisibility(View.INVISIBLE);
                // Tier mapping: 2 business, 1 pro, 0 base, -1 free; any other value leaves the
                // previous service text in place.
                switch (dataModel.getClientData().getValue().getServiceType()){
                    case 2:
                        tv_service.setText(getString(R.string.text_package_biz));
                        navigationView.getMenu().findItem(R.id.nav_logcat).setVisible(true);
                        navigationView.getMenu().findItem(R.id.nav_service).setVisible(true);
                        break;
                    case 1:
                        tv_service.setText(getString(R.string.text_package_pro));
                        break;
                    case 0:
                        tv_service.setText(getString(R.string.text_package_base));
                        break;
                    case -1:
                        tv_service.setText(getString(R.string.text_package_free));
                        break;
                    default:
                        break;
                }
            }else {
                // Anonymous state: the login button reappears and the second button switches to
                // the sign-up text, which onClick reads to decide what the button does.
                tv_userName.setText(getString(R.string.text_account_anonymous));
                tv_service.setText("-");
                btn_logout_register.setText(getString(R.string.text_menu_sign_up));
                btn_login.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Seeds the node list and selected index only while the DataModel's list is still null, so a
     * retained model keeps its current list. When it seeds, it also passes the list to
     * Utils.testSpeed. Config data is posted on every call.
     */
    private void loadConfig(){
        WriteLogcat(getApplicationContext(),TAG, "loadConfig: dataModel.SocksList=" + (dataModel.getSocksList().getValue() == null));
        if (dataModel.getSocksList().getValue() == null){
            WriteLogcat(this,TAG, "onCreate: instance.SocksList=" + (AppConfig.instance.getSocksList() != null && AppConfig.instance.getSocksList().size() > 0));
            if (AppConfig.instance.getSocksList() != null && AppConfig.instance.getSocksList().size() > 0){
                ((MutableLiveData) dataModel.getSocksList()).postValue(AppConfig.instance.getSocksList());
                ((MutableLiveData) dataModel.getSelectIndex()).postValue(AppConfig.instance.getSelectIndex());
                Utils.testSpeed(AppConfig.instance.getSocksList());
            }
        }

        ((MutableLiveData) dataModel.getConfigData()).postValue(getConfigData(this));
    }

    /**
     * versionInfo is static, so the cache is only read when a previous instance has not already
     * loaded it. The six link and channel values are copied into AppConfig only when cached and
     * non-empty; otherwise AppConfig keeps its current values.
     */
    private void loadVersion() {
        WriteLogcat(getApplicationContext(), TAG, "loadVersion: versionInfo=" + (versionInfo != null));
        String info;
        if (versionInfo == null) {
            info = getLocalData(getApplicationContext(), "versionInfo");
            if (!isEmptyOrNull(info)) versionInfo = JSON.parseObject(info);
        }

        info = getLocalData(getApplicationContext(), "TelegramChannel");
        if (!isEmptyOrNull(info)) AppConfig.instance.setTelegramChannel(info);
        info = getLocalData(getApplicationContext(), "ChatPage");
        if (!isEmptyOrNull(info)) AppConfig.instance.setChatPage(info);
        info = getLocalData(getApplicationContext(), "CrispId");
        if (!isEmptyOrNull(info)) AppConfig.instance.setCrispId(info);
        info = getLocalData(getApplicationContext(), "homePage");
        if (!isEmptyOrNull(info)) AppConfig.instance.setHomePage(info);
        info = getLocalData(getApplicationContext(), "SubscribePage");
        if (!isEmptyOrNull(info)) AppConfig.instance.setSubscribePage(info);
        info = getLocalData(getApplicationContext(), "SubscribeType");
        if (!isEmptyOrNull(info)) AppConfig.instance.setSubscribeType(info);
    }

    /**
     * When AppConfig has no nodes, it takes the list cached under "baseNodes" and selects index 0.
     * The selection becomes -1 when that list is empty.
     */
    private void loadBaseNodes(){
        boolean needBaseNodes = AppConfig.instance.getSocksList() == null || AppConfig.instance.getSocksList().size() == 0;
        WriteLogcat(getApplicationContext(),TAG, "loadBaseNodes: needBaseNodes=" + needBaseNodes);
        if (needBaseNodes){
            List<NodeBean> beanList = JSON.parseArray(getLocalData(this, "baseNodes"), NodeBean.class);
            AppConfig.instance.setSocksList(beanList);
            AppConfig.instance.setSelectIndex(beanList.size() > 0 ? 0 : -1);
        }
    }

    /**
     * Chooses one of three outcomes: an upgrade dialog, the first-show notice and account flow, or
     * a rating prompt. Example: version 1.2 with min 1.3 and latest 1.5 gives a forced "please
     * upgrade 1.5"; version 1.4 gives an optional upgrade; version 1.5 shows no upgrade dialog.
     */
    public void showNewVersionOrNotices(boolean first){
        WriteLogcat(getApplicationContext(),TAG, "showNewVersionOrNotices: canExit=" + first);
        String info = "";
        String info2 = "";
        double latest = 0d, current = 0d;
        boolean forceExit = false;
        if (versionInfo != null){
            // Version names must parse as decimal numbers, or Double.parseDouble throws
            // NumberFormatException; they are compared as doubles.
            current = Double.parseDouble(AppConfig.instance.getVersionName());
            double min = versionInfo.getDoubleValue("minVersion");
            latest = versionInfo.getDoubleValue("latestVersion");
            forceExit = current < min;
            if (forceExit){
                info = getString(R.string.please_upgrade) + latest;
            }else {
                if (current < latest) {
                    info = getString(R.string.have_upgrade);
                    info2 = getString(R.string.please_upgrade_wait);
                }
            }
            // Forced exit only applies on the first show; on later starts a below-minimum version
            // gets an ordinary OK dialog, whose confirm leads to showUpdate because latest exceeds
            // current.
            forceExit = first && forceExit;
        }

        if (!info.equals("")){
            double finalCurrent = current;
            String finalInfo = info;
            String finalInfo2 = info2;
            double finalLatest = latest;
            boolean finalForceExit = forceExit;
            // Captured before the UI-thread block, because onStart sets the field to false right
            // after this method returns and the confirm callback runs later.
            boolean firstShow = this.firstShow;
            runOnUiThread(() -> {
                CloseDialog();
                pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(finalInfo)
                        .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            if (finalForceExit){
                                // Forced path: with a download URL, a non-cancelable install
                                // dialog replaces this one; without it, System.exit(0) ends the
                                // process.
                                if (versionInfo.containsKey("urlFile") && !isEmptyOrNull(versionInfo.getString("urlFile"))){
                                    CreateDialog(SweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.download_upgrade_start), false, null);
                                    pDialog.setCustomImage(R.mipmap.ic_launcher);
                                    pDialog.setContentText(getString(R.string.please_upgrade_wait));
                                    // A null package lets any app that handles the URL open it.
                                    pDialog.setConfirmButton(R.string.btn_install, sweetAlertDialog1 -> launchAppDetail(getApplicationContext(), versionInfo.getString("urlFile"), null, false)).show();
                                }else {
                                    System.exit(0);
                                }
                            }else if (firstShow) {
                                // Notices
                                if (notices != null && notices.size() > 0){
                                    showNotices(noticeIndex);
                                }else {
                                    checkHaveAccount();
                                }
                            }else if (versionInfo != null && finalLatest > finalCurrent) {
                                // Upgrade
                                showUpdate();
                            }
                        }).setCancelable(false);
                if (!isEmptyOrNull(finalInfo2)) pDialog.setContentText(finalInfo2);
                pDialog.show();
            });
        }else if (firstShow){
            if (notices != null && notices.size() > 0){
                showNotices(noticeIndex);
            }else {
                checkHaveAccount();
            }
        }else {
            Log.d(TAG, "showNewVersionOrNotices: Running:" + isRunning);
            // Later shows offer rating only while connected, after the counter from getUseSecond
            // passes AppConfig's comment threshold, and when isComment and isCanComment allow it;
            // without the store app nothing is shown.
            if (isRunning && G.getUseSecond(getApplicationContext()) > AppConfig.instance.getCommentSecond() && !G.isComment(getApplicationContext()) && G.isCanComment(getApplicationContext())){
                if (AppConfig.instance.isPlayStoreInstalled()){
                    CreateDialog(SweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.support_cloudPN) + " " + getString(R.string.app_name), false, null);
                    pDialog.setCustomImage(R.mipmap.ic_launcher);
                    pDialog.setCancelButton(R.string.btn_next_time, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        // This path calls laterComment on "next time", while the drawer's comment
                        // item calls setComment.
                        G.laterComment(getApplicationContext());
                    });
                    String comment = getString(R.string.support_play_comment).replace("{newline}","<br>");
                    pDialog.setContentText(comment);
                    pDialog.setConfirmButton(R.string.btn_ok, sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        openPlayStore();
                    });
                    pDialog.show();
                }
            }
        }
    }

    /**
     * Manual update check. A cancelable progress dialog is shown first; its cancel button calls
     * onCancel, which cancels the enqueued call. The response is decrypted into versionInfo and
     * notices, versionInfo is cached, and the result is either showUpdate or a "latest version"
     * dialog.
     */
    public void checkUpdate(){
        double current = Double.parseDouble(AppConfig.instance.getVersionName());
        String info = "";
        CreateDialog(SweetAlertDialog.PROGRESS_TYPE, getString(R.string.text_processing), true, sweetAlertDialog ->
                this.onCancel(null)).show();
        // A result code of 0 means a call was built and can be enqueued; any other code carries a
        // message that is shown as an error below.
        resultData = apiCall.getDeviceInfo("yes","no",false, isRunning, 0);
        if (resultData.getCode() == 0) {
            // OkHttp runs these callbacks on a background thread, so every dialog change inside
            // them goes through runOnUiThread.
            Objects.requireNonNull(resultData.getCall()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    runOnUiThread(() -> {
                        // CreateDialog also dismisses the progress dialog, so no separate close is
                        // needed on failure.
                        CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.request_failed), true, null).setConfirmButton(R.string.btn_ok, SweetAlertDialog::dismiss).show();
                    });
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String info = "";
                    if (response.isSuccessful()){
                        try {
                            // The body is JSON with a numeric code, an encrypted data string and a
                            // msg; only code 0 has data worth decrypting.
                            JSONObject valueData = JSON.parseObject(response.body().string());
                            if (valueData.getIntValue("code") == 0){
                                JSONObject data = JSON.parseObject(decrypt(valueData.getString("data")));
                                versionInfo = data.getJSONObject("versionInfo");
                                // Throws inside the try when data lacks a notices array; the catch
                                // then reports processing_failed.
                                notices = data.getJSONArray("notices").toJavaList(MessageItem.class);
                                Collections.sort(notices, MessageItem.Comparators.createTime);
                                // Cached so loadVersion can restore it on the next launch without
                                // a network call.
                                setLocalData(MainActivity.this, "versionInfo", versionInfo.toJSONString());
                                // Compared with the version read before the request; an equal or
                                // lower latestVersion counts as up to date.
                                if (versionInfo.getDoubleValue("latestVersion") > current){
                                    runOnUiThread(MainActivity.this::showUpdate);
                                }else {
                                    runOnUiThread(() -> {
                                        CreateDialog(SweetAlertDialog.SUCCESS_TYPE, getString(R.string.latest_version), true, null).setConfirmButton(R.string.btn_ok, SweetAlertDialog::dismiss).show();
                                    });
                                }
                            }else {
                                info = valueData.getString("msg");
                            }
                        }catch (Exception e){
                            Log.e(TAG, "onResponse: ", e);
                            // Any parse, decrypt or missing-key failure ends here with a generic
                            // message.
                            info = getString(R.string.processing_failed);
                        }
                    }else {
                        info = getString(R.string.request_failed) + " " + response.code();
                    }
                    if (!info.equals("")){
                        String finalInfo = info;
                        runOnUiThread(() -> CreateDialog(SweetAlertDialog.ERROR_TYPE, finalInfo, true, null).setConfirmButton(R.string.btn_ok, SweetAlertDialog::dismiss).show());
                    }
                }
            });
        }else {
            // This outer info is separate from the callback's local variable; it only reports a
            // request that could not be built.
            info = resultData.getMsg();
        }
        if (!info.equals("")){
            String finalInfo = info;
            runOnUiThread(() -> CreateDialog(SweetAlertDialog.ERROR_TYPE, finalInfo, true, null).setConfirmButton(R.string.btn_ok, SweetAlertDialog::dismiss).show());
        }
    }

    /**
     * Requires versionInfo to be non-null. urlFile is offered when urlFlag is 1, or otherwise only
     * when the current version is below minVersion; urlStore is offered whenever present. Example:
     * urlFlag 0, current 1.4, min 1.3 drops urlFile and leaves only the store button; with neither
     * source an error dialog is shown.
     */
    public void showUpdate(){
        double current = Double.parseDouble(AppConfig.instance.getVersionName());
        double min = versionInfo.getDoubleValue("minVersion");
        String urlFile = "";
        String info = "";
        String urlStore = "";
        if (versionInfo.containsKey("urlFile")){
            if (versionInfo.containsKey("urlFlag") && versionInfo.getIntValue("urlFlag") == 1){
                urlFile = versionInfo.getString("urlFile");
            }else {
                if (current < min) urlFile = versionInfo.getString("urlFile");
            }
        }
        if (versionInfo.containsKey("urlStore")) urlStore = versionInfo.getString("urlStore");
        if (isEmptyOrNull(urlFile) && isEmptyOrNull(urlStore)) info = getString(R.string.no_update_methods);

        if (!isEmptyOrNull(info)) {
            CreateDialog(SweetAlertDialog.ERROR_TYPE, info, true, null).setConfirmButton(R.string.btn_ok, SweetAlertDialog::dismiss).show();
        }else{
            String finalUrlFile = urlFile;
            String finalUrlStore = urlStore;
            // Not cancelable, so the close button added below is the way out when no download is
            // chosen.
            CreateDialog(SweetAlertDialog.CUSTOM_IMAGE_TYPE, getString(R.string.download_upgrade), false, null);
            pDialog.setCustomImage(R.mipmap.ic_launcher);
            if (!isEmptyOrNull(urlFile)){
                pDialog.setConfirmButton(getString(R.string.download_urlfile), sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    launchAppDetail(MainActivity.this,finalUrlFile,null, false);
                });
                if (!isEmptyOrNull(urlStore)){
                    pDialog.setNeutralButton(getString(R.string.download_urlstore), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        // The store link is restricted to the com.android.vending package, so
                        // launchAppDetail reports an error when that app is missing.
                        launchAppDetail(MainActivity.this,finalUrlStore,"com.android.vending", false);
                    });
                }
            }else {
                if (!isEmptyOrNull(urlStore)){
                    pDialog.setConfirmButton(getString(R.string.download_urlstore), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        launchAppDetail(MainActivity.this,finalUrlStore,"com.android.vending", false);
                    });
                }
            }
            pDialog.setCancelButton(R.string.btn_close, SweetAlertDialog::dismiss);
            pDialog.show();
            // Only when all three buttons are shown do the close and store buttons swap background
            // drawables.
            if (!isEmptyOrNull(urlFile) && !isEmptyOrNull(urlStore)){
                Drawable dw = pDialog.getButton(DialogInterface.BUTTON_NEGATIVE).getBackground();
                Drawable dn = pDialog.getButton(DialogInterface.BUTTON_NEUTRAL).getBackground();
                pDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackground(dn);
                pDialog.getButton(DialogInterface.BUTTON_NEUTRAL).setBackground(dw);
            }
        }
    }

    /**
     * Returns true only when startActivity was reached without an exception. An empty URL returns
     * false without a dialog. A named package that is not installed yields a message chosen by URL
     * kind, and no activity is started. Example: a "t.me/" link for a missing package gives the
     * Telegram message, in Chinese when the language is "zh".
     */
    public boolean launchAppDetail(Context context, String url, String packageName, boolean defaultSelect) {
        String msg = "";
        try {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!isEmptyOrNull(packageName)) {
                if (!isAvailablePackage(context, packageName)) {
                    if (url.startsWith("market")) {
                        msg = getString(R.string.not_install_store);
                    } else if (url.contains("t.me/")) {
                        msg = "Telegram is not installed on this device";
                        if (AppConfig.instance.getLanguage().equals("zh")){
                            msg = "检测到设备未安装 Telegram 应用";
                        }
                    } else {
                        msg = packageName + " is not installed on this device";
                    }
                } else {
                    // An installed package is set on the intent, so only that app may handle the
                    // URL.
                    intent.setPackage(packageName);
                }
            }
            if (msg.equals("")){
                // Needed because several callers pass the application context, and starting an
                // activity from a non-activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text becomes the dialog content below, replacing any earlier message.
            msg = e.getMessage();
        }

        if (!msg.equals("")){
            pDialog = CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.processing_failed), true, null);
            if (defaultSelect){
                // With defaultSelect, the error dialog gains an install button that opens this
                // package's store page through the store app.
                String finalUrl = "market://details?id=" + packageName;
                pDialog.setCancelText(getString(R.string.btn_cancel));
                pDialog.setConfirmButton(R.string.btn_install, sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    launchAppDetail(context,finalUrl,"com.android.vending", false);
                });
            }
            pDialog.setContentText(msg).show();
            return false;
        }
        return true;
    }

    /**
     * Fills an HTML template with the notice's date and content and shows it in an HtmlDialog.
     * Each "next" press calls this method again with index + 1, and "close" ends the sequence in
     * checkHaveAccount. Example with 3 notices: indices 0 and 1 offer only next, index 2 offers
     * only close. Callers must pass an index below notices.size().
     */
    private void showNotices(int index){
        WriteLogcat(getApplicationContext(),TAG, "showNotices: index=" + index);

        MessageItem item = notices.get(index);

        String strHtml = "<html><head><title></title></head><body>\r\n";
        strHtml += "<div style='font-size:15px;color:#c2c2c2;padding-left:15px;'>" + "{date}" + "</div>" + "\r\n";
        strHtml += "<div style='font-size:15px;color:#333333;padding-top:10px;border-top: 1px solid #eee;'>" + "{content}" + "</div>\r\n";
        strHtml += "</body></html>";
        strHtml = strHtml.replace("{date}", item.getCreateTime()).replace("{content}", item.getMsgContent());

        // HtmlDialog.Builder takes the framework fragment manager from getFragmentManager, not the
        // support one.
        HtmlDialog.Builder builder = new HtmlDialog.Builder(getFragmentManager())
                .setTitle("<font color='#FF5722'>" + item.getMsgTitle() + "</font>")
                .setHtmlContent(strHtml)
                .setNegativeButtonText(getResources().getString(R.string.btn_next))
                .setPositiveButtonText(getResources().getString(R.string.btn_close))
                .setListener(new HtmlDialogListener() {
                    @Override
                    public void onNegativeButtonPressed() {
                        showNotices(index+1);
                    }

                    @Override
                    public void onPositiveButtonPressed() {
                        Log.d(TAG, "onPositiveButtonPressed: ");
                        checkHaveAccount();
                    }
                });
        if ((index+1) < notices.size()){
            builder.setShowNegativeButton(true);
        }else {
            builder.setShowPositiveButton(true);
        }
        HtmlDialog htmlDialog = builder.build();
        htmlDialog.show();
    }

    /**
     * Back first tries to navigate up. At the start destination navigateUp returns false, so the
     * task moves to the background instead of finishing, which keeps the activity and its receiver
     * alive. After a successful up step, the options menu is invalidated so onCreateOptionsMenu
     * re-checks the new label.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean inHome = navController.navigateUp();
            if (!inHome){
                moveTaskToBack(false);
            }else{
                Objects.requireNonNull(getSupportActionBar()).invalidateOptionsMenu();
            }
            return !inHome;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        WriteLogcat(this,TAG, "onResume: ");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WriteLogcat(this,TAG, "onPause: ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop: ");
    }

    /**
     * The receiver is registered only when none exists and is kept until onDestroy rather than
     * onStop, so service and alarm broadcasts still arrive while the activity is in the
     * background. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
     */
    @Override
    protected void onStart() {
        super.onStart();
        WriteLogcat(this,TAG, "onStart: ");
        if (mMsgReceive == null){
            mMsgReceive = new ReceiveMessageHandler(this);
            ContextCompat.registerReceiver(this, mMsgReceive, new IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY), ContextCompat.RECEIVER_NOT_EXPORTED);
        }

        // Sends MSG_REGISTER_CLIENT to the service on every start, before the dialogs below are
        // shown.
        sendMsg2Service(this, AppConfig.MSG_REGISTER_CLIENT, "");
        showNewVersionOrNotices(firstShow);
        firstShow = false;
    }

    /**
     * With no saved user name, a welcome dialog with a sign-up button is shown. Otherwise, when
     * nobody is logged in, the service is idle and auto-login is on, a thread waits 200 ms and
     * re-checks isRunning before opening login, so a running state reported during the pause skips
     * the navigation.
     */
    private void checkHaveAccount(){
        boolean dataEmpty = dataModel.getClientData().getValue() == null;
        ConfigBean configBean = getConfigData(this);
        boolean userNameEmpty = isEmptyOrNull(configBean.getUserName());
        WriteLogcat(getApplicationContext(),TAG, "checkHaveAccount: clientData:" + (dataEmpty ? "false" : "true") + " configData:" + userNameEmpty);
        if (userNameEmpty) {
            String title = getString(R.string.welcome_use).replace("appname", getString(R.string.app_name));
            String content = getString(R.string.for_register).replace("appname", getString(R.string.app_name));
            pDialog = new SweetAlertDialog(MainActivity.this, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
            pDialog.setCustomImage(R.mipmap.ic_launcher)
                    .setContentText(content)
                    .setCancelText(getString(R.string.text_wait))
                    .setConfirmButton(getString(R.string.text_menu_sign_up), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        GotoFragment(R.id.nav_register);
                    });
            pDialog.setTitle(title);
            pDialog.show();
        }else if (dataModel.getClientData().getValue() == null && !isRunning && configBean.isAutoLogin()){
            Thread thread = new Thread(() -> {
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Sits in finally, so the check and navigation still happen when the sleep is
                    // interrupted.
                    WriteLogcat(getApplicationContext(),TAG, "checkHaveAccount: AutoLogin:" + configBean.isAutoLogin() + " isRunning:" + isRunning);
                    if (!isRunning){
                        runOnUiThread(() -> GotoFragment(R.id.nav_login));
                    }
                }
            });
            thread.start();
        }
    }

    /**
     * Destinations whose label differs from the app name get the nomenu menu; the destination
     * labelled with the app name gets none. onKeyDown invalidates the menu so this re-runs after
     * back navigation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu: " + navController.getCurrentDestination().getLabel().toString() + " ");
        if (!getString(R.string.app_name).equals(navController.getCurrentDestination().getLabel().toString())){
            getMenuInflater().inflate(R.menu.nomenu, menu);
        }

        return true;
    }

    /**
     * NavigationUI handles Up with the drawer-aware configuration; the superclass is only
     * consulted when it declines.
     */
    @Override
    public boolean onSupportNavigateUp() {
        return NavigationUI.navigateUp(navController, mAppBarConfiguration)
                || super.onSupportNavigateUp();
    }

    /**
     * The alarm is also cancelled directly through the receiver's fields. The receiver is then
     * unregistered and cleared, so the next onStart registers a fresh one.
     */
    @Override
    protected void onDestroy() {
        WriteLogcat(this,TAG,"onDestroy: ");
        super.onDestroy();
        // 删除定时器
        sendMsg2UI(MainActivity.this, AppConfig.TIMER_CHECK_INFO_STOP, "");
        if (mMsgReceive != null && this.mMsgReceive.am != null){
            this.mMsgReceive.am.cancel(this.mMsgReceive.ap_intent);
            this.mMsgReceive.am = null;
            this.mMsgReceive.ap_intent = null;
        }
        unregisterReceiver(mMsgReceive);
        mMsgReceive = null;
    }

    private ReceiveMessageHandler mMsgReceive = null;
    /**
     * Receives this app's broadcasts on the activity action and dispatches on the integer "key"
     * extra; a missing key reads as 0 and falls to the default branch. The activity is held
     * through a SoftReference.
     */
    private class ReceiveMessageHandler extends BroadcastReceiver {
        /**
         * am, pm and ap_intent are created together when the timer first starts or restarts, and
         * set back to null by TIMER_CHECK_INFO_STOP and onDestroy.
         */
        public AlarmManager am;
        public PowerManager pm;
        public PendingIntent ap_intent;
        /**
         * Held only while a user-info request is in flight; wakeLockRelease sets it back to null
         * so the next request creates a new lock.
         */
        private PowerManager.WakeLock wakeLock;
        private SoftReference<MainActivity> mReference;

        public ReceiveMessageHandler(MainActivity activity) {
            mReference = new SoftReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String content;
            MainActivity activity = mReference.get();
            int key = intent.getIntExtra("key", 0);
            switch (key) {
                // Key 11 deliberately falls through into 31, so both mark the service as running.
                // The MSG_STATE_START_SUCCESS check below then separates a fresh start (toast and
                // connection test) from a running state reported later (session recovery).
                case AppConfig.MSG_STATE_RUNNING:
                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_RUNNING");
                case AppConfig.MSG_STATE_START_SUCCESS:
                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_START_SUCCESS");
                    isRunning = true;
                    ((MutableLiveData) dataModel.getConnStatus()).postValue(isRunning);
                    if (key == AppConfig.MSG_STATE_START_SUCCESS){
                        Toast.makeText(activity, getString(R.string.service_start_running), Toast.LENGTH_SHORT).show();

                        // A showing dialog at this point is the progress dialog from startV2Ray,
                        // so only user-started connections run the connection test; retryTest is
                        // reset so each start gets three attempts.
                        if (pDialog != null && pDialog.isShowing()){
                            CreateDialog(SweetAlertDialog.PROGRESS_TYPE, getString(R.string.connection_testing), false, null).show();

                            retryTest = 0;
                            TestConnect(activity);
                        }
                    }else {
                        // Recovery runs only when no user is loaded, meaning the activity started
                        // while the service was already running. A login restored from cached
                        // "loginData" restarts the refresh timer; when none can be restored, the
                        // service is stopped. Either way the previously used node is then looked
                        // up in the current list.
                        if (dataModel.getClientData().getValue() == null){
                            String nodeJson = getLocalData(getApplicationContext(), AppConfig.PREF_CURR_SOCKS);
                            ConfigBean configBean = getConfigData(getApplicationContext());
                            NodeBean oldNode = JSON.parseObject(nodeJson, NodeBean.class);
                            WriteLogcat(activity, TAG, "onReceive: MSG_STATE_RUNNING - ServiceType=" + oldNode.getServiceType());
                            if (configBean.isAutoLogin() || oldNode.getServiceType() > -1){
                                boolean isRecovery = false;
                                try {
                                    String loginData = getLocalData(activity,"loginData");
                                    if (!isEmptyOrNull(loginData)){
                                        WriteLogcat(activity, TAG, "onReceive: MSG_STATE_RUNNING - Recovery status");
                                        JSONObject loginObj = JSON.parseObject(loginData);
                                        AppConfig.instance.setSelectIndex(loginObj.getJSONArray("services").size() > 0 ? 0 : -1);
                                        AppConfig.instance.setupLogin(loginObj, dataModel);
                                        isRecovery = true;
                                    }else{
                                        WriteLogcat(activity, TAG, "onReceive: MSG_STATE_RUNNING - loginData is:null");
                                    }
                                }catch (Exception e){
                                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_RUNNING \r" + e.getMessage());
                                }
                                if (!isRecovery){
                                    // isRunning was just set to true, so StartVPNService(false)
                                    // takes its stop branch.
                                    activity.StartVPNService(false);
                                }else{
                                    sendMsg2UI(activity, AppConfig.TIMER_CHECK_INFO_START, "");
                                }
                            }
                            // Matches nodes by nid; a match at list position i is stored and
                            // posted as select index i + 1, for example position 2 becomes index
                            // 3.
                            for (int i = 0; i < AppConfig.instance.getSocksList().size(); i++) {
                                NodeBean newNode = AppConfig.instance.getSocksList().get(i);
                                if (oldNode.getNid() == newNode.getNid()){
                                    AppConfig.instance.setSelectIndex(i + 1);
                                    ((MutableLiveData) dataModel.getSelectIndex()).postValue(i + 1);
                                    break;
                                }
                            }
                        }
                    }
                    break;
                // Not-running, start-failure and stop-success fall through to clear isRunning.
                // Only a failure that interrupts a showing dialog gets an error dialog, and only a
                // stop shows a toast.
                case AppConfig.MSG_STATE_NOT_RUNNING:
                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_NOT_RUNNING");
                case AppConfig.MSG_STATE_START_FAILURE:
                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_START_FAILURE");
                case AppConfig.MSG_STATE_STOP_SUCCESS:
                    WriteLogcat(activity, TAG, "onReceive: MSG_STATE_STOP_SUCCESS");
                    isRunning = false;
                    ((MutableLiveData) dataModel.getConnStatus()).postValue(isRunning);
                    if (key == AppConfig.MSG_STATE_START_FAILURE){
                        if (pDialog != null && pDialog.isShowing()) {
                            CloseDialog();
                            pDialog = CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.service_start_failed), true, null);
                            pDialog.setContentText(getString(R.string.change_line_again))
                                    .setConfirmButton(getString(R.string.btn_ok), SweetAlertDialog::dismiss).show();
                        }
                    }else if (key == AppConfig.MSG_STATE_STOP_SUCCESS){
                        Toast.makeText(activity, getString(R.string.service_stop), Toast.LENGTH_SHORT).show();
                        Log.d(TAG, "onReceive: 服务停止 累计使用: " + G.getUseSecond(getApplicationContext()) + "s");
                    }
                    break;
                // Dismisses any showing dialog once the service reports the network as usable.
                case AppConfig.MSG_NETWORK_STATE_OK:
                    CloseDialog();
                    break;
                case AppConfig.MSG_PAYMENT_SUCCESS:
                    // payment successful
                    try {
                        // onReceive runs on the main thread, so this 100 ms pause briefly blocks
                        // the UI before the dialog appears.
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        // The listener is the dialog's cancel-button action; pressing it
                        // broadcasts a manual "Refresh" request, which the
                        // TIMER_CHECK_INFO_REQUEST branch handles with a progress dialog.
                        pDialog = CreateDialog(SweetAlertDialog.SUCCESS_TYPE, getString(R.string.text_payment_successful), false, sweetAlertDialog -> sendMsg2UI(activity, AppConfig.TIMER_CHECK_INFO_REQUEST, "Refresh"));
                        pDialog.show();
                    }
                    break;
                case AppConfig.MSG_PAYMENT_PROCESS:
                    // payment processing
                    try {
                        TimeUnit.MILLISECONDS.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        pDialog = CreateDialog(SweetAlertDialog.WARNING_TYPE, getString(R.string.text_payment_processing), false, sweetAlertDialog -> sendMsg2UI(activity, AppConfig.TIMER_CHECK_INFO_REQUEST, "Refresh"));
                        pDialog.show();
                    }
                    break;
                case AppConfig.TIMER_CHECK_INFO_START: {
                    WriteLogcat(activity, TAG, "onReceive: TIMER_CHECK_INFO_START");
                    if (ap_intent == null || am == null || pm == null){
                        // The alarm broadcasts TIMER_CHECK_INFO_REQUEST back to this receiver's
                        // action, limited to this package. Request code 0 with the same intent
                        // yields the same PendingIntent, so re-arming replaces the previous alarm
                        // rather than adding another.
                        Intent intent2 =new Intent().setPackage(AppConfig.instance.getPackageName())
                                .setAction(AppConfig.BROADCAST_ACTION_ACTIVITY)
                                .putExtra("key", AppConfig.TIMER_CHECK_INFO_REQUEST);
                        ap_intent = PendingIntent.getBroadcast(
                                activity, 0, intent2, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE));
                        am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                        pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                    }

                    // Fires two minutes from now, for example at now + 120000 ms;
                    // setExactAndAllowWhileIdle also fires during Doze on Android 6 and later,
                    // while older versions use setExact.
                    long timeout = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2L);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        am.setExact(AlarmManager.RTC_WAKEUP, timeout, ap_intent);
                    } else {
                        am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeout, ap_intent);
                    }
                    break;
                }
                case AppConfig.TIMER_CHECK_INFO_STOP: {
                    WriteLogcat(activity, TAG, "onReceive: TIMER_CHECK_INFO_STOP");
                    // When the timer was never started, am is null and the resulting
                    // NullPointerException is caught, so a stop without a start only logs.
                    try {
                        am.cancel(ap_intent);
                        am = null;
                        pm = null;
                        ap_intent = null;
                    } catch (Exception e) {
                        Log.e(TAG, "onReceive: ", e);
                    }

                    break;
                }
                // Each request cancels the pending alarm first and re-arms it two minutes after
                // the response, so a manual refresh restarts the cycle. Without user data no
                // request is made and nothing re-arms, which ends the loop.
                case AppConfig.TIMER_CHECK_INFO_REQUEST: {
                    content = intent.getStringExtra("content");
                    WriteLogcat(activity, TAG, "onReceive: TIMER_CHECK_INFO_REQUEST ap_intent:" + (ap_intent != null) + (isEmptyOrNull(content) ? "" : " -- Manual Refresh"));

                    if (ap_intent != null) am.cancel(ap_intent);
                    if (AppConfig.instance.getUserData() != null){
                        // A one-element array gives the callbacks a value to read from inside the
                        // anonymous class; true means a manual refresh whose outcome is shown in
                        // dialogs.
                        final Boolean[] showDialog = {false};
                        if (!isEmptyOrNull(content) && content.equals("Refresh")) {
                            showDialog[0] = true;
                            CreateDialog(SweetAlertDialog.PROGRESS_TYPE, getString(R.string.text_processing), false, null).show();
                        }

                        UserBean userData = AppConfig.instance.getUserData();
                        ResultData resData = apiCall.getUserInformation(userData.getUserName(), userData.getUserPwd(), userData.getUserMessage().getMsgVersion(), 0);
                        if (resData.getCode() == 0){
                            // Acquired only when a call was built and released in both callbacks,
                            // so the CPU stays awake until the response is handled.
                            wakeLockAcquire();
                            Objects.requireNonNull(resData.getCall()).enqueue(new Callback() {
                                @Override
                                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                                    Log.d(TAG, "TIMER_CHECK_INFO_REQUEST onFailure: showDialog=" + showDialog[0]);
                                    if (showDialog[0]){
                                        runOnUiThread(() -> {
                                            CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.request_failed), true, null);
                                            pDialog.setContentText(getString(R.string.network_exception));
                                            pDialog.show();
                                        });
                                    }
                                    // Failures keep the two-minute loop going; only a server code
                                    // below -1 stops it.
                                    restartTimer();
                                    wakeLockRelease();
                                }

                                @Override
                                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                                    if (showDialog[0]) CloseDialog();
                                    Log.d(TAG, "TIMER_CHECK_INFO_REQUEST onResponse: showDialog=" + showDialog[0]);
                                    String info = "";
                                    boolean isRestart = true;
                                    if (response.isSuccessful()){
                                        try {
                                            JSONObject valueData = JSON.parseObject(response.body().string());
                                            int code = valueData.getIntValue("code");
                                            Log.d(TAG, "onResponse: \n" + JSON.toJSONString(valueData, SerializerFeature.PrettyFormat));
                                            if (code == 0){
                                                // Re-checked because the user may have logged out
                                                // while the request was in flight; the response is
                                                // then ignored apart from re-arming.
                                                if (AppConfig.instance.getUserData() != null){
                                                    JSONObject data = JSON.parseObject(decrypt(valueData.getString("data")));
                                                    if (data.containsKey("versionInfo")) versionInfo = data.getJSONObject("versionInfo");
                                                    UserBean user = data.getJSONObject("user").toJavaObject(UserBean.class);
                                                    // The server's user object replaces the local one,
                                                    // but the locally stored userSetup is carried over.
                                                    user.setUserSetup(AppConfig.instance.getUserData().getUserSetup());
                                                    JSONArray messageArray = data.getJSONArray("messages");
                                                    MessageBean messageBean = AppConfig.instance.getUserData().getUserMessage();
                                                    // Merge rule: unexpired local messages are appended
                                                    // to the server's messages, and msgVersion becomes
                                                    // the highest version seen. Example: stored 5, a
                                                    // local item of version 7 expiring tomorrow and a
                                                    // server item of version 9 give both items and
                                                    // msgVersion 9.
                                                    if (messageBean.getMessages().size() > 0){
                                                        for (MessageItem item : messageBean.getMessages()) {
                                                            if (item.getMsgVersion() > messageBean.getMsgVersion()) messageBean.setMsgVersion(item.getMsgVersion());
                                                            // Expiry times must parse as "yyyy-MM-dd HH:mm:ss";
                                                            // a failure throws into the catch and drops the
                                                            // whole update.
                                                            if (getStrToDate(item.getExpiredTime(), "yyyy-MM-dd HH:mm:ss").getTime() > new Date().getTime()) messageArray.add(JSON.toJSON(item));
                                                        }
                                                    }
                                                    for (Object msgItem : messageArray) {
                                                        if (((JSONObject)msgItem).getLongValue("msgVersion") > messageBean.getMsgVersion()) messageBean.setMsgVersion(((JSONObject)msgItem).getLongValue("msgVersion"));
                                                    }
                                                    messageBean.setMessages(messageArray.toJavaList(MessageItem.class));
                                                    user.setUserMessage(messageBean);

                                                    AppConfig.instance.setUserData(user);
                                                    ((MutableLiveData) dataModel.getClientData()).postValue(user);

                                                    String msgJson = JSON.toJSONString(user.getUserMessage());
                                                    // Saved under "msg_" plus the user name, so each
                                                    // account keeps its own message cache.
                                                    setLocalData(activity, "msg_" + messageBean.getUserName(), msgJson);
                                                }
                                            }else if (code < -1){
                                                isRestart = false;
                                                info = valueData.getString("msg");
                                                String finalMsg = info;
                                                runOnUiThread(() -> Toast.makeText(activity, finalMsg, Toast.LENGTH_SHORT).show());
                                                sendMsg2Service(activity, AppConfig.MSG_STATE_STOP, "");
                                            } else {
                                                info = valueData.getString("msg");
                                            }
                                        }catch (Exception e){
                                            Log.e(TAG, "onResponse: ", e);
                                            info = getString(R.string.processing_failed);
                                        }
                                    }else {
                                        info = getString(R.string.request_failed) + " " + response.code();
                                    }
                                    if (showDialog[0] && !isEmptyOrNull(info)){
                                        String finalInfo = info;
                                        runOnUiThread(() -> {
                                            CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.request_failed), true, null);
                                            pDialog.setContentText(finalInfo);
                                            pDialog.show();
                                        });
                                    }
                                    // Re-arms for every outcome except the stop case above.
                                    if (isRestart){
                                        restartTimer();
                                    }
                                    wakeLockRelease();
                                }
                            });
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }

        /**
         * Does the same lazy setup and two-minute scheduling as TIMER_CHECK_INFO_START, but only
         * while a user is loaded; timing counts from this response, not from the previous alarm.
         */
        private void restartTimer(){
            if (AppConfig.instance.getUserData() != null){
                MainActivity activity = mReference.get();
                if (ap_intent == null || am == null || pm == null){
                    Intent intent2 =new Intent().setPackage(AppConfig.instance.getPackageName())
                            .setAction(AppConfig.BROADCAST_ACTION_ACTIVITY)
                            .putExtra("key", AppConfig.TIMER_CHECK_INFO_REQUEST);
                    ap_intent = PendingIntent.getBroadcast(
                            activity, 0, intent2, (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_IMMUTABLE));
                    am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
                }

                long timeout = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(2L);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timeout, ap_intent);
                } else {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeout, ap_intent);
                }
            }
        }

        /**
         * A partial wake lock keeps the CPU running with the screen off, and ON_AFTER_RELEASE
         * affects the screen timeout when it is released. The 10*60*1000 = 600000 ms timeout
         * releases it after ten minutes even if no callback arrives. It depends on pm, which is
         * set when the timer is set up.
         */
        private void wakeLockAcquire() {
            if (wakeLock == null) wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, MainActivity.class.getName());
            wakeLock.acquire(10*60*1000L);
        }

        /**
         * Releases and forgets the lock; with no lock held this does nothing.
         */
        private void wakeLockRelease(){
            if (wakeLock != null){
                wakeLock.release();
                wakeLock = null;
            }
        }
    }

    /**
     * Cancels whichever call resultData last held, from checkUpdate or TestConnect.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (resultData.getCall() != null) resultData.getCall().cancel();
    }

    /**
     * Each header button's action is chosen by its current text, which startObserve sets. Logout
     * always requests the login screen, but GotoFragment shows a "disconnect first" warning
     * instead while connected. Local cleanup also runs only when disconnected: it drops paid
     * nodes, disables auto-login, saves config and posts an empty login state.
     */
    @Override
    public void onClick(View view) {
        Button button = (Button) view;
        switch (view.getId()){
            case R.id.nav_button_login:
                if(button.getText().equals(getString(R.string.text_menu_sign_in))){
                    GotoFragment(R.id.nav_login);
                }else{
                    GotoFragment(R.id.nav_setPassword);
                }
                break;
            case R.id.nav_button_logout_register:
                if(button.getText().equals(getString(R.string.text_menu_sign_up))){
                    GotoFragment(R.id.nav_register);
                }else if(button.getText().equals(getString(R.string.text_menu_logout))){
                    GotoFragment(R.id.nav_login);
                    if (!isRunning){
                        List<NodeBean> removeList = new ArrayList<>();
                        for (NodeBean item : AppConfig.instance.getSocksList()){
                            // Nodes with serviceType 1 or higher are removed; free and base nodes
                            // (-1 and 0) stay in the list.
                            if (item.getServiceType() >= 1){
                                removeList.add(item);
                            }
                        }
                        if (removeList.size() > 0){
                            AppConfig.instance.getSocksList().removeAll(removeList);
                            int selectIndex = AppConfig.instance.getSelectIndex();
                            // Resets the selection only when it points past the shortened list;
                            // for example, index 4 with 2 nodes left becomes 0, while index 2 with
                            // 2 nodes stays.
                            if (selectIndex > 0 && selectIndex > AppConfig.instance.getSocksList().size()) AppConfig.instance.setSelectIndex(0);
                        }

                        // Throws NullPointerException if config data was never posted; loadConfig
                        // posts it in onCreate.
                        ConfigBean configBean = Objects.requireNonNull(dataModel.getConfigData().getValue());
                        configBean.setAutoLogin(false);
                        setConfigData(getApplicationContext(), configBean);

                        ((MutableLiveData) dataModel.getSocksList()).postValue(AppConfig.instance.getSocksList());
                        ((MutableLiveData) dataModel.getSelectIndex()).postValue(AppConfig.instance.getSelectIndex());

                        AppConfig.instance.setUserData(null);
                        ((MutableLiveData) dataModel.getClientData()).postValue(null);
                    }
                }
                break;
            default:
                break;
        }
        // Both header buttons close the drawer, even when the text matched neither case.
        drawer.closeDrawers();
    }

    /**
     * Only a granted VPN consent starts the service; a denial leaves the state unchanged without a
     * message.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VPN_PREPARE && resultCode == RESULT_OK) {
            startV2Ray();
        }
    }

    /**
     * 连接与断开入口
     * @param connFlag 是否连接服务器
     */
    public void StartVPNService(boolean connFlag) {
        // A request that matches the current state is ignored. Starting asks for VPN consent
        // through VpnService.prepare, which returns null when consent already exists. Stopping
        // clears isRunning and posts it before the service confirms, and the later STOP_SUCCESS
        // broadcast clears it again.
        WriteLogcat(this, TAG, "StartVPNService: connFlag=" + connFlag + " isRunning=" + isRunning);
        if (connFlag == isRunning) {
            return;
        }

        if (!isRunning) {
            Intent intent = VpnService.prepare(this);
            if (intent == null) {
                startV2Ray();
            } else {
                startActivityForResult(intent, REQUEST_CODE_VPN_PREPARE);
            }
        } else {
            isRunning = false;
            ((MutableLiveData) dataModel.getConnStatus()).postValue(isRunning);
            Utils.stopVService(getApplicationContext());
        }
    }

    /**
     * Dismisses the showing dialog, then builds a new one in the given mode with the text as
     * title. The listener becomes the cancel-button action, not a back-press handler. The result
     * is both stored in pDialog and returned, so callers can chain on either.
     */
    private SweetAlertDialog CreateDialog(int mode, String info, boolean canCancel, SweetAlertDialog.OnSweetClickListener listener){
        CloseDialog();
        pDialog = new SweetAlertDialog(MainActivity.this, mode)
                .setTitleText(info);
        pDialog.setCancelable(canCancel);
        if (listener != null) pDialog.setCancelClickListener(listener);
        return pDialog;
    }

    /**
     * Dismisses without clearing the field, so pDialog keeps pointing at the closed dialog until
     * the next CreateDialog.
     */
    private void CloseDialog(){
        if (pDialog != null && pDialog.isShowing()) pDialog.dismiss();
    }

    /**
     * Probes the connection with a timeout that grows per attempt. Any HTTP response counts as
     * reachable, and the result dialog depends on whether the service is still running. A failure
     * with retryTest 0 or 1 increments it and retries; a third failure stops the VPN and shows an
     * error. When the request cannot be built, nothing is enqueued.
     */
    private void TestConnect(MainActivity activity){
        WriteLogcat(getApplicationContext(), TAG, "TestConnect: retryTest=" + retryTest);
        resultData = apiCall.testConnect(5 + retryTest * 5);
        if (resultData.getCode() == 0){
            Objects.requireNonNull(resultData.getCall()).enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    Log.e(TAG, "TestConnect - onFailure: ", e);
                    // Trace: first failure at retryTest 0 retries with 10, second at 1 retries
                    // with 15, third at 2 gives up.
                    if (retryTest > 1){
                        CloseDialog();
                        runOnUiThread(() -> {
                            StartVPNService(false);
                            pDialog = CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.connection_test_failed), false, null);
                            pDialog.setContentText(e.getMessage() + "<br>" + getString(R.string.change_line_again)).setConfirmButton(getString(R.string.btn_ok), SweetAlertDialog::dismiss);
                            pDialog.show();
                        });
                    }else {
                        retryTest++;
                        try {
                            // Before retrying, waits 2 seconds on the callback thread for nodes
                            // with serviceType above -1; free nodes retry at once.
                            if (AppConfig.instance.getProxy().getNode().getServiceType() > -1){
                                TimeUnit.SECONDS.sleep(2);
                            }
                        }catch (Exception e2){}finally {
                            TestConnect(activity);
                        }
                    }
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    Log.d(TAG, "onResponse: " + response.code());
                    // Any status code, including errors, counts as a successful probe; only the
                    // running state decides between success and failure dialogs.
                    CloseDialog();
                    runOnUiThread(() -> {
                        if (isRunning){
                            pDialog = CreateDialog(SweetAlertDialog.SUCCESS_TYPE, getString(R.string.connection_successful), false, sweetAlertDialog -> sweetAlertDialog.dismiss());
                        }else {
                            pDialog = CreateDialog(SweetAlertDialog.ERROR_TYPE, getString(R.string.connection_test_failed), false, sweetAlertDialog -> sweetAlertDialog.dismiss());
                            pDialog.setContentText(getString(R.string.change_line_again));
                        }
                        pDialog.show();
                    });
                }
            });
        }
    }

    /**
     * Opens this app's page through the store app's market link; setComment is only called when
     * the launch returned true.
     */
    public void openPlayStore(){
        Log.d(TAG, "openPlayStore: ");
        String url = "market://details?id=" +AppConfig.instance.getPackageName();
        if (launchAppDetail(getApplicationContext(), url, "com.android.vending", false)){
            setComment(getApplicationContext());
        }
    }

    /**
     * Returns silently when AppConfig has no V2ray configuration. The progress dialog shown here
     * is the one the START_SUCCESS branch looks for before running the connection test.
     */
    public void startV2Ray() {
        WriteLogcat(this, TAG, "startV2Ray: ");
        if (AppConfig.instance.getV2ray() == null) {
            return;
        }

        runOnUiThread(() -> {
            CreateDialog(SweetAlertDialog.PROGRESS_TYPE, getString(R.string.service_starting), false, null)
                    .show();
        });

        waitDisconnect = false;
        Utils.startVService(getApplicationContext(), 0);
    }

    /**
     * Posted to the UI thread so background callbacks can call it.
     */
    public void GotoUp(){
        runOnUiThread(() -> navController.navigateUp());
    }

    /**
     * Login is blocked while connected and a warning is shown instead. Login is skipped when the
     * current destination already carries the sign-in label, so the screen is not stacked twice.
     * Navigation is posted to the UI thread so background threads, such as checkHaveAccount's, can
     * call it.
     */
    public void GotoFragment(int id) {
        if (id == R.id.nav_login && isRunning){
            runOnUiThread(() -> {
                CreateDialog(SweetAlertDialog.WARNING_TYPE, getString(R.string.please_disconnect_first), true, null)
                        .setContentText(getString(R.string.please_disconnect_first_setup)).setConfirmButton(R.string.dialog_ok, SweetAlertDialog::dismiss).show();
            });
        }else{
            if (id == R.id.nav_login && getString(R.string.text_menu_sign_in).equals(navController.getCurrentDestination().getLabel().toString())) return;
            runOnUiThread(() -> navController.navigate(id));
        }
    }

    /**
     * Navigates up and then opens the target. From a background thread both steps are posted to
     * the UI queue in that order; on the UI thread the up step runs at once and the 100 ms sleep
     * blocks the UI before navigating.
     */
    public void GotoHomeAndFragment(int fragmentId){
        runOnUiThread(this::onSupportNavigateUp);
        try {
            Thread.sleep(100);
            GotoFragment(fragmentId);
        }catch (Exception ignored){
            Log.e(TAG, "GotoHomeAndFragment: ", ignored);
        }
    }
}
