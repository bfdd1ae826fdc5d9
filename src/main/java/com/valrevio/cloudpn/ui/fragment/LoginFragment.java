/*
 * Shows the login form, checks the entered account, sends a login request through apiCall and
 * handles the reply that arrives later. Input goes from the text fields to checkLogin and then to
 * processLogin, which shows a progress dialog and enqueues the OkHttp call. On success the reply
 * is decrypted, stored through AppConfig and local storage, and written into the shared ConfigBean
 * held by DataModel. Every toast or dialog goes through sendHandle, which closes any open dialog
 * and hands a Message to sendMessage on the UI thread. The mBundle field carries the payload for
 * the next message and is replaced after each one is shown.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ConfigBean;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.Utils;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The class is its own tap listener for the form views and its own cancel listener, which cancels
 * the pending login call.
 */
public class LoginFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener {
    private MainActivity mainActivity;
    private DataModel dataModel;


    private EditText ET_userName, ET_userPwd;
    private Switch SW_remember;

    /**
     * These are copies of the field text taken in checkLogin, and onResponse saves these copies
     * rather than the current field text.
     */
    private String userName, userPwd;

    /**
     * Holds the payload for the next message: sendMessage reads the keys msg, content, cancel and
     * return, then replaces this field with a fresh Bundle.
     */
    private Bundle mBundle;
    private String msg;
    /**
     * Holds the result of the latest apiCall.userLogin, including the Call that onCancel cancels;
     * it is null until the first login attempt.
     */
    private ResultData resultData = null;
    /**
     * Tracks the last dialog built; each new message replaces it, and sendHandle and onDestroy
     * dismiss it if it is still showing.
     */
    private SweetAlertDialog pDialog;
    private Handler mHandle;

    private static final String TAG = "LoginFragment";


    /**
     * The Bundle is created here so processLogin can fill it before any message has been sent.
     */
    public LoginFragment() {
        mBundle = new Bundle();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_login, container, false);
        setHasOptionsMenu(true);
        // The host must be a MainActivity; with any other host this cast throws
        // ClassCastException.
        mainActivity = (MainActivity) getActivity();
        ET_userName = root.findViewById(R.id.login_edit_userName);
        ET_userPwd = root.findViewById(R.id.login_edit_userPwd);
        SW_remember = root.findViewById(R.id.login_switch_remember);


        // All three tappable views share onClick, which picks the action by view id.
        root.findViewById(R.id.login_button_login).setOnClickListener(this);
        root.findViewById(R.id.login_text_forget).setOnClickListener(this);
        root.findViewById(R.id.login_text_register).setOnClickListener(this);


        return root;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The DataModel is scoped to the activity, so every fragment in it shares the same config
        // LiveData.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        // Runs with the current config and again on each change while this fragment is active; it
        // fills the form and may start a login.
        dataModel.getConfigData().observe(this, (data) -> {
            if (data != null) {
                ET_userName.setText(data.getUserName());
                // The user name is always restored, but the password only when remember is on.
                if (data.isRemember()) {
                    SW_remember.setChecked(true);
                    ET_userPwd.setText(data.getUserPwd());
                }
                // Auto-login reuses checkLogin, so it goes through the same checks as a button
                // tap.
                if (data.isAutoLogin()) {
                    Log.d(TAG, "checkHaveAccount: >> Start auto login");
                    checkLogin();
                }
            }
        });
    }


    /**
     * 检查账号信息
     */
    private void checkLogin() {
        // msg holds the first check that failed, and an empty string means the request may go
        // ahead. For example, an empty password gives the invalid-account text and no request is
        // sent.
        msg = "";

        userName = ET_userName.getText().toString();
        userPwd = ET_userPwd.getText().toString();

        if (G.isEmptyOrNull(userName) || G.isEmptyOrNull(userPwd)) {
            msg = getString(R.string.invalid_account_and_password);
        } else {
            // The host address is checked only after both fields are filled, so at most one
            // message is set.
            if (AppConfig.instance.getApi().getHostAddr() == null) {
                msg = getString(R.string.network_not_initialized);
            }
        }

        if (!msg.equals("")) {
            Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
        } else {
            processLogin();
        }
    }


    /**
     * 提交登录请求
     */
    private void processLogin() {
        // Cleared so the toast at the end shows only an error from this attempt.
        msg = "";


        // Shows a progress dialog (type 3) before the request; with cancel set to false, the back
        // key does not close it.
        mBundle.putString("msg", getString(R.string.text_processing));
        mBundle.putBoolean("cancel", false);
        sendHandle(mBundle, 3);

        // A code of 0 means a Call is ready to enqueue. Any other code is shown as a toast from
        // resultData.getMsg() below.
        resultData = apiCall.userLogin(userName, userPwd, 30);
        if (resultData.getCode() == 0) {
            // enqueue runs the request on OkHttp's worker threads, so both callbacks run off the
            // main thread and reach the UI only through sendHandle or runOnUiThread.
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // A network failure, or a call cancelled through onCancel, shows an error
                    // dialog (type 1) with a title and a content line.
                    mBundle.putString("msg", mainActivity.getString(R.string.error_requesting_login));
                    mBundle.putString("content", mainActivity.getString(R.string.network_exception));
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response){
                    // error stays empty only on the success path; every other outcome fills it and
                    // ends in an error dialog below.
                    String error = "";
                    if (response.isSuccessful()) {
                        try {
                            // string() reads the whole body and closes it.
                            JSONObject res = JSON.parseObject(response.body().string());
                            if (res.getIntValue("code") == 0) {
                                // The data field is an encrypted string; it is decrypted and
                                // parsed as JSON, and the log line reads its services and points
                                // arrays, so if either is missing it throws into the catch below.
                                if (!G.isEmptyOrNull(res.getString("data"))) {
                                    String jsonStr = EncryptUtil.decrypt(res.getString("data"));
                                    JSONObject data = JSON.parseObject(jsonStr);
                                    Log.d(TAG, "onResponse: servicess.size=" + data.getJSONArray("services").size() + "\n"
                                            + data.getJSONArray("points").toJSONString());
                                    Utils.onlineCount = -1;
                                    //保存用户信息
                                    AppConfig.instance.setupLogin(data, dataModel);
                                    // The decrypted JSON is also stored locally under the key
                                    // loginData.
                                    G.setLocalData(AppConfig.instance.getAppContext(), "loginData", jsonStr);

                                    //更新目前账号
                                    ConfigBean config = dataModel.getConfigData().getValue();
                                    boolean autoStart = config.autoLogin;
                                    config.setUserName(userName);
                                    config.setUserPwd(userPwd);
                                    config.setRemember(SW_remember.isChecked());
                                    // Auto-login is switched on here when "remember" is on and
                                    // the password is non-empty, and off otherwise.
                                    if (SW_remember.isChecked() && !userPwd.isEmpty()) {
                                        Log.d(TAG, "onResponse: Remember:" + SW_remember.isChecked() +
                                                " setAutoLogin:" + !userPwd.isEmpty());
                                        config.setAutoLogin(true);
                                    } else {
                                        config.setAutoLogin(false);
                                    }

                                    // Save the config first, then signal TIMER_CHECK_INFO_START, so
                                    // the refresh it starts sees the saved account.
                                    G.setConfigData(AppConfig.instance.getAppContext(), config);
                                    MessageUtil.sendMsg2UI(AppConfig.instance.getAppContext(), AppConfig.TIMER_CHECK_INFO_START, "");
                                    // A manual login shows a success dialog whose OK button also
                                    // navigates up (return=true); an auto-login skips the dialog
                                    // and navigates up at once.
                                    if (!autoStart) {
                                        mBundle.putString("msg", mainActivity.getString(R.string.login_successful));
                                        mBundle.putBoolean("return", true);
                                        sendHandle(mBundle, 2);
                                    } else {
                                        //自动登录，则返回上一页
                                        pDialog.dismiss();
                                        // Navigation is posted to the UI thread because this
                                        // callback runs on an OkHttp thread.
                                        mainActivity.runOnUiThread(()-> mainActivity.onSupportNavigateUp());

                                    }

                                } else {
                                    // A code of 0 with empty data is reported with the server's
                                    // msg text.
                                    error = res.getString("msg");
                                }
                            } else {
                                // Any non-zero server code is reported with the server's msg text.
                                error = res.getString("msg");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            error = mainActivity.getString(R.string.processing_failed);
                        }
                    } else {
                        // For example, an HTTP 500 reply gives the request-failed text followed by
                        // 500. The body is closed here because it is not read on this path.
                        error = mainActivity.getString(R.string.request_failed) + " " + response.code();
                        response.close();
                    }

                    if (!error.equals("")) {
                        mBundle.putString("msg", error);
                        sendHandle(mBundle, 1);
                    }
                }
            });
        } else {
            msg = resultData.getMsg();
            pDialog.dismiss();
        }

        // msg is only set on this synchronous path, when resultData's code is not 0, and the
        // progress dialog is closed for it. The callbacks report through dialogs instead.
        if (!msg.equals("")) {
            Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling an enqueued Call makes OkHttp report it through onFailure, which shows the
        // network error dialog.
        if (resultData.getCall() != null) {
            resultData.getCall().cancel();
        }
    }

    @Override
    public void onClick(View v) {
        // The tap is ignored when G.isFastClick() returns true.
        if (G.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.login_button_login:
                checkLogin();
                break;
            case R.id.login_text_forget:
                mainActivity.GotoFragment(R.id.nav_forget);
                break;
            case R.id.login_text_register:
                mainActivity.GotoFragment(R.id.nav_register);
                break;
        }
    }


    /**
     * Any open dialog is dismissed first so the new one takes its place; handleType picks the kind
     * in sendMessage (0 toast, 1 error, 2 success, 3 progress).
     */
    private void sendHandle(Bundle mBundle, int handleType) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Message message = new Message();
        message.setData(mBundle);
        message.what = handleType;
        // runOnUiThread runs the code at once on the UI thread and posts it from any other thread,
        // so OkHttp callbacks can call this method.
        mainActivity.runOnUiThread(() -> {
            sendMessage(message);
        });
    }

    /**
     * Builds the toast or dialog for one message; when keys are missing, the dialog has no content
     * line and cannot be cancelled.
     */
    public void sendMessage(Message msg) {
        Log.d(TAG, "sendMessage: ");
        Bundle mBundle = msg.getData();
        switch (msg.what) {
            case 0:
                Toast.makeText(mainActivity, mBundle.getString("msg"), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText(mBundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), (dialog) -> {
                            dialog.dismiss();
                        });
                if (mBundle.containsKey("content")) {
                    pDialog.setContentText(mBundle.getString("content"));
                }
                pDialog.setCancelable(false);
                // cancel overrides the non-cancelable default only when the key is present.
                if (mBundle.containsKey("cancel")) {
                    pDialog.setCancelable(mBundle.getBoolean("cancel"));
                }
                pDialog.show();
                break;
            case 2:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                pDialog.setTitleText(mBundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), (dialog) -> {
                            dialog.dismiss();
                            // With return=true, OK also navigates up, as it does after a manual
                            // login.
                            if (mBundle.containsKey("return") && mBundle.getBoolean("return")) {
                                mainActivity.onSupportNavigateUp();
                            }
                        });
                pDialog.setCancelable(false);
                if (mBundle.containsKey("cancel")) {
                    pDialog.setCancelable(mBundle.getBoolean("cancel"));
                }

                if (mBundle.containsKey("content")) {
                    pDialog.setContentText(mBundle.getString("content"));
                }
                pDialog.show();
                break;
            case 3:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(mBundle.getString("msg"));
                pDialog.setCancelable(false);
                if (mBundle.containsKey("cancel")) {
                    pDialog.setCancelable(mBundle.getBoolean("cancel"));
                }
                // The cancel button dismisses the dialog and, only if the bundle allowed
                // cancelling, cancels the pending call through onCancel.
                pDialog.setCancelClickListener((dialog) -> {
                    dialog.dismiss();
                    if (mBundle.containsKey("cancel") && mBundle.getBoolean("cancel")) {
                        pDialog.setCancelable(mBundle.getBoolean("cancel"));
                        onCancel(null);
                    }
                });
                if (mBundle.containsKey("content")) {
                    pDialog.setContentText(mBundle.getString("content"));
                }
                pDialog.show();
                break;
        }
        // A fresh Bundle is used for the next message; the shown dialog's listeners keep the old
        // one, so later puts do not change them.
        this.mBundle = new Bundle();
    }

    @Override
    public void onDestroy() {
        // The open dialog is closed here so it does not outlive the fragment.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }

        super.onDestroy();
    }
}
