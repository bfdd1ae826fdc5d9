/*
 * Runs the launch screen that decides when the main screen may open. On a start with an empty
 * socks list it registers a broadcast receiver, contacts the service and polls on a background
 * thread for a resolved host address. When the receiver later sees the network-ready message, it
 * fetches device info over OkHttp if no tunnel is running, or opens MainActivity directly if one
 * is. The fetched data is decrypted, parsed into statics on MainActivity and saved locally. A
 * failed step shows a non-cancelable error dialog whose button exits the process.
 */
package com.valrevio.cloudpn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LaunchActivity extends AppCompatActivity {
    private static final String TAG = "LaunchActivity";
    /**
     * Wait budget in seconds shared by the host-address poll and startMain. Time spent in one
     * leaves less for the other: if the address resolves after 3 seconds, startMain can wait at
     * most 4 more.
     */
    private int waitSecond = 7;
    /**
     * Updated only by running/not-running broadcasts; it picks between fetching device info and
     * going straight to MainActivity.
     */
    private boolean isConn = false;
    /**
     * Counts failed device-info calls, so a network failure is retried exactly once before the
     * error dialog.
     */
    private int retry = 0;
    /**
     * Guard that lets only one device-info request be in flight. It is also set when the host
     * address is missing, so later network-ready messages start no request behind the exit dialog.
     */
    private boolean isProcess;
    private BroadcastReceiver mMsgReceive = null;
    /**
     * Inner receiver that turns the "key" extra of activity broadcasts into connection state or
     * the next launch step.
     */
    private class ReceiveMessageHandler extends BroadcastReceiver {
        private SoftReference<LaunchActivity> mReference;
        public ReceiveMessageHandler(LaunchActivity activity) {
            mReference = new SoftReference<>(activity);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            G.WriteLogcat(LaunchActivity.this, TAG, "onReceive: ");
            LaunchActivity activity = mReference.get();
            // A missing extra reads as 0 and falls through the switch unless one of the AppConfig
            // constants equals 0.
            int msgKey = intent.getIntExtra("key", 0);
            switch (msgKey) {
                case AppConfig.MSG_STATE_RUNNING:
                    isConn = true;
                    break;
                case AppConfig.MSG_STATE_NOT_RUNNING:
                    isConn = false;
                    break;
                case AppConfig.MSG_NETWORK_STATE_OK:
                    // Network ready with no tunnel running needs fresh server data first; with a
                    // tunnel running, the main screen opens at once.
                    if (!isConn) activity.requestDeviceInfo();
                    else activity.startMain();
                    break;
            }
        }
    }

    /**
     * Polls on a new thread because it sleeps for up to waitSecond seconds, which must not happen
     * on the UI thread.
     */
    private void checkApiParseStatus(){
        Log.d(TAG, "checkApiParseStatus: ");
        new Thread(() -> {
            try {
                while (AppConfig.instance.getApi().getHostAddr() == null && waitSecond > 0) {
                    TimeUnit.SECONDS.sleep(1);
                    --waitSecond;
                }
                // Still unresolved after the budget, so it falls back to the last saved address,
                // or to the exit dialog if none was saved.
                if (AppConfig.instance.getApi().getHostAddr() == null) {
                    String defaultAddr = G.getLocalData(AppConfig.instance.getAppContext(), AppConfig.SERVER_ADDR_INFO);
                    if (!G.isEmptyOrNull(defaultAddr)) {
                        try {
                            AppConfig.instance.setHostAddr(defaultAddr);
                        } catch (Exception e) {
                            // A saved address that setHostAddr rejects ends the process.
                            e.printStackTrace();
                            System.exit(0);
                        }
                    } else {
                        isProcess = true;
                        runOnUiThread(() -> {
                            SweetAlertDialog dialog = new SweetAlertDialog(LaunchActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.network_initializing) + getString(R.string.request_failed))
                                    .setContentText(getString(R.string.network_check_retry))
                                    .setConfirmButton(getString(R.string.btn_ok), dialog1 -> {
                                        dialog1.dismiss();
                                        System.exit(0);
                                    });
                            dialog.setCancelable(false);
                            dialog.show();
                        });
                    }
                } else {
                    // Here `this` is the activity, because lambdas do not bind their own `this`.
                    // The receiver handles this message on the UI thread.
                    MessageUtil.sendMsg2UI(this, AppConfig.MSG_NETWORK_STATE_OK, "");
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                System.exit(0);
            }
        }).start();
    }

    /**
     * With a non-empty socks list the launch UI is skipped. Zeroing waitSecond makes startMain
     * open MainActivity without sleeping.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        G.WriteLogcat(this, TAG, "onCreate: SocksList=" + (AppConfig.instance.getSocksList() == null || AppConfig.instance.getSocksList().size() == 0));
        super.onCreate(savedInstanceState);
        if (AppConfig.instance.getSocksList() != null && AppConfig.instance.getSocksList().size() != 0) {
            waitSecond = 0;
            startMain();
        } else {
            setContentView(R.layout.activity_launch);

            TextView appInfo = findViewById(R.id.text_launch_app);
            appInfo.setText(getString(R.string.app_name) + " V" + AppConfig.instance.getVersionName());

            // 全屏显示
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#ffffff"));

            // 全屏显示，隐藏状态栏;
            LinearLayout linearLayout = findViewById(R.id.launch_Layout);
            linearLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

            // The receiver is registered before the service is contacted, so state messages sent
            // in reply can reach it.
            mMsgReceive = new ReceiveMessageHandler(this);
            registerReceiver(mMsgReceive, new IntentFilter(AppConfig.BROADCAST_ACTION_ACTIVITY));
            MessageUtil.sendMsg2Service(this, AppConfig.MSG_REGISTER_CLIENT, "");

            checkApiParseStatus();
        }
    }

    private void requestDeviceInfo(){
        // Returns at once if a request is running or the exit dialog is up.
        if (isProcess) return;
        isProcess = true;
        G.WriteLogcat(this, TAG, "requestDeviceInfo: ");
        ResultData resultData = apiCall.getDeviceInfo(null, null, false, isConn,0);
        // A non-zero code means no call was built. Clearing isProcess lets a later network-ready
        // message try again.
        if (resultData.getCode() == 0){
            Call call = resultData.getCall();
            call.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // The first failure clears the guard and re-enters requestDeviceInfo once. The
                    // second failure shows the dialog.
                    if (retry == 0) {
                        ++retry;
                        isProcess = false;
                        requestDeviceInfo();
                    }else {
                        Log.e(TAG, "onFailure: ", e);
                        runOnUiThread(() -> {
                            SweetAlertDialog dialog = new SweetAlertDialog(LaunchActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getString(R.string.network_initializing) + getString(R.string.request_failed))
                                    .setContentText(getString(R.string.network_check_retry))
                                    .setConfirmButton(getString(R.string.btn_ok), dialog1 -> {
                                        dialog1.dismiss();
                                        System.exit(0);
                                    });
                            dialog.setCancelable(false);
                            dialog.show();
                        });
                    }
                }
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    String title = "";
                    String message = "";
                    // An empty title after this block means success. A non-empty title means the
                    // error dialog, with message as optional content text.
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = JSON.parseObject(response.body().string());
                            // Success needs code 0 and a non-empty data field. The field is
                            // decrypted with EncryptUtil and parsed as a second JSON object.
                            if (jsonObject.getIntValue("code") == 0 && !G.isEmptyOrNull(jsonObject.getString("data"))) {
                                JSONObject data = JSON.parseObject(EncryptUtil.decrypt(jsonObject.getString("data")));
                                MainActivity.versionInfo = data.getJSONObject("versionInfo");
                                MainActivity.notices = data.getJSONArray("notices").toJavaList(MessageItem.class);
                                Collections.sort(MainActivity.notices, MessageItem.Comparators.createTime);
                                List<NodeBean> nodes = data.getJSONArray("nodes").toJavaList(NodeBean.class);
                                List<NodeBean> baseNodes = new ArrayList<>();
                                // Only nodes with a display value above 0 are kept.
                                for (NodeBean node : nodes) {
                                    if (node.getDisplay() > 0) baseNodes.add(node);
                                }
                                Collections.sort(baseNodes, NodeBean.Comparators.nodeName);
                                // Collections.sort is stable, so sorting by name first and then by
                                // service type groups nodes by type while keeping name order
                                // inside each group.
                                Collections.sort(baseNodes, NodeBean.Comparators.serviceType);
                                // An empty node list leaves any earlier saved baseNodes unchanged.
                                if (baseNodes.size() > 0) {
                                    G.setLocalData(LaunchActivity.this, "baseNodes", JSON.toJSONString(baseNodes));
                                }
                                if (data.containsKey("TelegramChannel") && !G.isEmptyOrNull(data.getString("TelegramChannel"))) {
                                    G.setLocalData(LaunchActivity.this, "TelegramChannel", data.getString("TelegramChannel"));
                                }
                                if (data.containsKey("ChatPage") && !G.isEmptyOrNull(data.getString("ChatPage"))) {
                                    G.setLocalData(LaunchActivity.this, "ChatPage", data.getString("ChatPage"));
                                }
                                // Unlike the neighbouring keys, CrispId is saved whenever the key
                                // is present, even if its value is empty.
                                if (data.containsKey("CrispId")) {
                                    G.setLocalData(LaunchActivity.this, "CrispId", data.getString("CrispId"));
                                }
                                if (data.containsKey("homePage") && !G.isEmptyOrNull(data.getString("homePage"))) {
                                    G.setLocalData(LaunchActivity.this, "homePage", data.getString("homePage"));
                                }
                                if (data.containsKey("SubscribePage") && !G.isEmptyOrNull(data.getString("SubscribePage"))) {
                                    G.setLocalData(LaunchActivity.this, "SubscribePage", data.getString("SubscribePage"));
                                }
                                if (data.containsKey("SubscribeType") && !G.isEmptyOrNull(data.getString("SubscribeType"))) {
                                    G.setLocalData(LaunchActivity.this, "SubscribeType", data.getString("SubscribeType"));
                                }
                                G.setLocalData(LaunchActivity.this, "versionInfo", data.getJSONObject("versionInfo").toJSONString());
                            }else{
                                title = jsonObject.getString("msg");
                                // A refusal without a msg still ends in the error dialog.
                                if (G.isEmptyOrNull(title)) title = getString(R.string.request_failed) + " " + jsonObject.getIntValue("code");
                            }
                        } catch (Exception e) {
                            // Any exception while parsing or decrypting, such as a missing nodes
                            // array, becomes a generic processing-failed dialog.
                            Log.e(TAG, "onResponse: ", e);
                            title = getString(R.string.processing_failed);
                            message = getString(R.string.network_check_retry);
                        }
                    }else {
                        // For example, HTTP 503 yields the title request_failed followed by "
                        // 503". The body is closed because it is never read on this path.
                        title = getString(R.string.request_failed) + " " + response.code();
                        response.close();
                    }
                    if (!title.equals("")) {
                        String finalTitle = title;
                        String finalMessage = message;
                        runOnUiThread(() -> {
                            SweetAlertDialog dialog = new SweetAlertDialog(LaunchActivity.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(finalTitle)
                                    .setConfirmButton(getString(R.string.btn_ok), dialog1 -> {
                                        dialog1.dismiss();
                                        System.exit(0);
                                    });
                            dialog.setCancelable(false);
                            if (!G.isEmptyOrNull(finalMessage)) dialog.setContentText(finalMessage);
                            dialog.show();
                        });
                    } else {
                        // Runs on the OkHttp callback thread, so any wait in startMain happens off
                        // the UI thread.
                        startMain();
                    }
                }
            });
        }else{
            isProcess = false;
        }
    }

    /**
     * Consuming the back key keeps the user on the launch screen until it opens MainActivity or
     * exits.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截back按键事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Waits while no tunnel is running and budget remains, then opens MainActivity and finishes
     * this activity.
     */
    private void startMain(){
        G.WriteLogcat(this, TAG, "startMain: ");
        try {
            while (!isConn && waitSecond > 0) {
                TimeUnit.SECONDS.sleep(1);
                --waitSecond;
            }
        } catch (Exception ignore) {
        } finally {
            // Being in finally, an interrupted sleep still leads to MainActivity.
            Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(mainIntent);
            finish();
        }
    }

    @Override
    protected void onStart() {
        G.WriteLogcat(this, TAG, "onStart: ");
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        G.WriteLogcat(this, TAG, "onDestroy: ");
        super.onDestroy();
        // The receiver exists only when onCreate took the launch-UI path, hence the null check
        // before unregistering.
        if (mMsgReceive != null)
            unregisterReceiver(mMsgReceive);
        mMsgReceive = null;
    }
}
