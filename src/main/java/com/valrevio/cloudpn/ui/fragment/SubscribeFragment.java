/*
 * Shows the user's subscription page: the supported and current online counts, the ordinary
 * subscription link with its remarks, and actions to copy that link or open the online or donate
 * screens. The data lives in the activity-scoped DataModel, and requestLoadSubscribe fetches it
 * over OkHttp, decrypts the payload and posts it back into that LiveData. The observers registered
 * in onActivityCreated then render it. Every user-facing outcome goes through sendHandle, which
 * packs the shared mBundle and a code into a Message and runs sendMessage on the UI thread, where
 * the code picks the dialog type. The first load starts when client data arrives while isNewCreate
 * is still true.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SubscribeFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "SubscribeFragment";

    private View root;
    private MainActivity mainActivity;
    private DataModel dataModel;
    /**
     * Scratch bundle filled before each sendHandle call. sendMessage replaces it with a fresh one
     * once the message is handled, so keys such as "return" or "content" do not leak into the next
     * dialog.
     */
    private Bundle mBundle = new Bundle();
    /**
     * The dialog currently on screen. Each new dialog replaces this reference, and sendHandle
     * dismisses a showing one before posting the next message.
     */
    private SweetAlertDialog pDialog;
    /**
     * Stays true until a load succeeds. While it is true, onCreateView clears the shared LiveData
     * and each client-data update starts a load.
     */
    private boolean isNewCreate = true;

    private TextView subscribe_ipn, subscribe_ipu, subscribe_free, subscribe_freeRemarks, subscribe_remarks;
    private TextView title_ordinary, title_standard;
    private LinearLayout action_current,action_ordinary,action_standard;

    /**
     * Holds the last prepared request. A code of 0 means getCall() carries a call ready to
     * enqueue; any other code means getMsg() holds the reason.
     */
    private ResultData resultData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        // Clears the shared subscription LiveData so values from an earlier load are not shown
        // before the new request answers. postValue applies these later on the main thread.
        if (isNewCreate) {
            ((MutableLiveData) dataModel.getNodeClients()).postValue(new ArrayList<>());
            ((MutableLiveData) dataModel.getFreeSubscribe()).postValue(null);
            ((MutableLiveData) dataModel.getBaseSubscribe()).postValue(null);
            ((MutableLiveData) dataModel.getCurrentOnline()).postValue(0);
        }

        root = inflater.inflate(R.layout.fragment_subscribe, container, false);

        bindControls();
        return root;
    }

    private void bindControls() {
        subscribe_ipn = root.findViewById(R.id.subscribe_text_ipn);
        subscribe_ipu = root.findViewById(R.id.subscribe_text_ipu);
        subscribe_free = root.findViewById(R.id.subscribe_text_free);
        subscribe_freeRemarks = root.findViewById(R.id.subscribe_text_freeRemarks);
        subscribe_remarks = root.findViewById(R.id.subscribe_text_remarks);
        title_ordinary = root.findViewById(R.id.subscribe_title_ordinary);
        title_ordinary.setText(R.string.text_subscribe_ordinary);
        title_standard = root.findViewById(R.id.subscribe_title_standard);
        title_standard.setText(R.string.text_subscribe_standard);

        MakeRemarks();

        action_current = root.findViewById(R.id.subscribe_action_current);
        action_current.setOnClickListener(this);
        action_standard = root.findViewById(R.id.subscribe_action_standard);
        action_standard.setOnClickListener(this);
        action_ordinary = root.findViewById(R.id.subscribe_action_ordinary);
        action_ordinary.setOnClickListener(this);

    }

    /**
     * Builds the fixed subscription notes as HTML, in Chinese when the configured language is
     * exactly "zh" and in English otherwise. Html.fromHtml renders the bold heading and the red
     * asterisks.
     */
    private void MakeRemarks() {
        String msg = "";
        if (AppConfig.instance.getLanguage().equals("zh")){
            msg = "<strong>订阅说明：</strong>";
            msg += "<br>";
            msg += "<font color='#FF0000'>*</font>普通订阅支持：普通节点、不限流量、不限IP数";
            msg += "<br>";
            msg += "<font color='#FF0000'>*</font>标准订阅支持：高速节点、消耗流量、占用IP数";
            msg += "<br><br>";
            msg += "<font color='#FF0000'>*</font><font color='#FF0000'>*</font>为避免资源滥用，普通订阅链接过期失效，如需继续使用请重新获取订阅链接";
        } else {
            msg = "<strong>Subscription instructions：</strong>";
            msg += "<br>";
            msg += "<font color='#FF0000'>*</font>Ordinary subscription support: ordinary nodes, unlimited traffic, unlimited IP number";
            msg += "<br>";
            msg += "<font color='#FF0000'>*</font>Standard subscription support: high speed nodes, traffic consumption, IP number occupied";
            msg += "<br><br>";
            msg += "<font color='#FF0000'>*</font>In order to avoid resource abuse, the ordinary subscription link is expired. If you need to continue using it, please obtain the subscription link again";
        }
        subscribe_remarks.setText(Html.fromHtml(msg));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 绑定数据
        dataModel.getClientData().observe(getViewLifecycleOwner(), bean -> {
            // A null user means there is nothing to show and no account to load for.
            if (bean == null) {
                return;
            }
            subscribe_ipn.setText(bean.getClientNum() + "");
            //首次创建时加载订阅数据
            if (isNewCreate){
                // Loads only while no load has succeeded yet. Later client-data updates just
                // refresh the supported count.
                requestLoadSubscribe();
            }
        });

        dataModel.getCurrentOnline().observe(getViewLifecycleOwner(), data -> {
            subscribe_ipu.setText(data + "");
        });

        dataModel.getFreeSubscribe().observe(getViewLifecycleOwner(), jsonObject -> {
            // Resets to "-" first so that a null or link-less value clears any link shown before.
            subscribe_free.setText("-");
            if (jsonObject == null) return;
            if (!G.isEmptyOrNull(jsonObject.getString("vmessUrl"))) {
                String url = jsonObject.getString("vmessUrl");
                subscribe_free.setText(Html.fromHtml(url));
                String remarks = jsonObject.getString("remarks");
                // The remarks and msg fields are joined directly, with no separator.
                remarks += jsonObject.getString("msg");
                subscribe_freeRemarks.setText(remarks);
                if (jsonObject.containsKey("urlType")) {
                    // url is reused to hold urlType, which is appended to the ordinary title as
                    // title + " - " + urlType.
                    url = jsonObject.getString("urlType");
                    title_ordinary.setText(getString(R.string.text_subscribe_ordinary) + " - " + url);
                }
            } else {
                subscribe_freeRemarks.setText(jsonObject.getString("msg"));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Reuses the shared general_main menu and turns its action_3 item into a visible refresh
        // entry.
        inflater.inflate(R.menu.general_main, menu);
        MenuItem itemRefresh = menu.findItem(R.id.action_3);
        itemRefresh.setTitle(getString(R.string.text_subscribe_refresh));
        itemRefresh.setVisible(true);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == R.id.action_3) {
            // Taps that G.isFastClick reports are ignored.
            if (!G.isFastClick())
                requestLoadSubscribe();
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Ignores taps that G.isFastClick reports. The current-online action opens nav_online, and
        // both subscription actions pass the tapped id to copySubcribe.
        if (G.isFastClick()) return;
        int id = view.getId();
        switch (id){
            case R.id.subscribe_action_current:
                mainActivity.GotoFragment(R.id.nav_online);
                break;
            case R.id.subscribe_action_ordinary:
            case R.id.subscribe_action_standard:
                copySubcribe(id);
                break;
        }
    }

    /**
     * For the ordinary action, copies the FreeSubscribe vmessUrl to the clipboard, or shows a
     * warning (code 0) when there is no link. For the standard action, users with service type 1
     * or higher go to the donate-subscribe screen and all others get a warning.
     */
    private void copySubcribe(int id) {
        if (id == R.id.subscribe_action_ordinary){
            String vmessUrl = "";
            JSONObject object = dataModel.getFreeSubscribe().getValue();
            if (object != null && !G.isEmptyOrNull(object.getString("vmessUrl"))) {
                vmessUrl = object.getString("vmessUrl");
            }
            if (!G.isEmptyOrNull(vmessUrl)) {
                copyFinish(vmessUrl);
            } else {
                mBundle.putString("msg", getString(R.string.copy_failed));
                mBundle.putString("content", getString(R.string.msg_subscribe_cannot));
                sendHandle(mBundle, 0);
            }
        } else if (id == R.id.subscribe_action_standard) {
            UserBean userBean = dataModel.getClientData().getValue();
            if (userBean.getServiceType() >= 1) {
                mainActivity.GotoFragment(R.id.nav_donateSubscribe);
            } else {
                mBundle.putString("msg",getString(R.string.text_account_level_limit));
                mBundle.putString("content", getString(R.string.msg_only_donate_users));
                sendHandle(mBundle, 0);
            }
        }
    }

    /**
     * Puts the text on the system clipboard as plain text labelled "vmessUrl", then shows a
     * success dialog (code 2).
     */
    private void copyFinish(String str) {
        ClipboardManager clipboardManager = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("vmessUrl", str);
        clipboardManager.setPrimaryClip(clip);
        mBundle.putString("msg", getString(R.string.copy_successful));
        sendHandle(mBundle, 2);
    }

    private void requestLoadSubscribe() {
        // A one-element array, so the anonymous callback can write to it even though captured
        // locals must be effectively final.
        String[] errMsg = {""};

        UserBean userBean = dataModel.getClientData().getValue();
        // Signed out meanwhile: there is no account to ask for.
        if (userBean == null) return;

        // send request
        resultData = apiCall.SubscribeInfo(userBean.getUserName(), userBean.getUserPwd(), 0);
        // Code 0 means the request was built: show a progress dialog (code 4) and run the call
        // asynchronously. Otherwise the builder's message becomes the error.
        if (resultData.getCode() == 0) {
            mBundle.putString("msg", getString(R.string.text_processing));
            sendHandle(mBundle, 4);
            resultData.getCall().enqueue(new Callback() {
                // OkHttp calls these methods on a background thread. That is why LiveData is
                // updated with postValue and why sendHandle hops to the UI thread.
                @Override
                public void onFailure(Call call, IOException e) {
                    // On a network failure, shows an error dialog whose OK button navigates up.
                    mBundle.putString("msg", mainActivity.getString(R.string.request_failed));
                    mBundle.putBoolean("return", true);
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject result = JSON.parseObject(response.body().string());
                            if (result.getIntValue("code") == 0) {
                                // Dismisses the progress dialog (code 3) before the payload is
                                // applied.
                                sendHandle(mBundle, 3);
                                isNewCreate = false;
                                // The data field is encrypted. It is decrypted with EncryptUtil,
                                // then parsed as JSON holding SupportOnline, CurrentOnline,
                                // nodeClients, FreeSubscribe and BaseSubscribe.
                                JSONObject dataJson = JSON.parseObject(EncryptUtil.decrypt(result.getString("data")));
                                Log.d(TAG, "onResponse: \n" + JSON.toJSONString(dataJson, true));

                                // SupportOnline is written into the global user data rather than
                                // LiveData. The other fields are posted so that the observers
                                // re-render.
                                AppConfig.instance.getUserData().setClientNum(dataJson.getIntValue("SupportOnline"));
                                ((MutableLiveData) dataModel.getCurrentOnline()).postValue(dataJson.getIntValue("CurrentOnline"));
                                ((MutableLiveData) dataModel.getNodeClients()).postValue(dataJson.getJSONArray("nodeClients"));
                                ((MutableLiveData) dataModel.getFreeSubscribe()).postValue(dataJson.getJSONObject("FreeSubscribe"));
                                ((MutableLiveData) dataModel.getBaseSubscribe()).postValue(dataJson.getJSONObject("BaseSubscribe"));
                            } else
                                errMsg[0] = result.getString("msg");
                        } catch (Exception e) {
                            // Any failure in parsing or decrypting is logged and recorded as a
                            // processing failure.
                            Log.e(TAG, "onResponse: ", e);
                            errMsg[0] = mainActivity.getString(R.string.processing_failed);
                        }
                    } else {
                        errMsg[0] = mainActivity.getString(R.string.request_failed) + ' ' + response.code();
                        // The body is not read in this branch, so the response is closed here to
                        // release it.
                        response.close();
                    }
                    // Any recorded error, whatever its text, shows the generic request-failed
                    // dialog, whose OK button navigates up.
                    if (!G.isEmptyOrNull(errMsg[0])) {
                        mBundle.putString("msg", mainActivity.getString(R.string.request_failed));
                        mBundle.putBoolean("return", true);
                        sendHandle(mBundle, 1);
                    }
                }
            });
        } else {
            errMsg[0] = resultData.getMsg();
        }

        // Runs right after enqueue, before the callback, so at this point errMsg is set only when
        // the request could not be built.
        if (!G.isEmptyOrNull(errMsg[0])) {
            mBundle.putString("msg", getString(R.string.request_failed));
            mBundle.putBoolean("return", true);
            sendHandle(mBundle, 1);
        }
    }

    /**
     * Dismisses any showing dialog, wraps the bundle and code in a Message, and runs sendMessage
     * on the UI thread. This lets the OkHttp callbacks trigger dialogs.
     */
    private void sendHandle(Bundle mBundle, int what) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Message msg = new Message();
        msg.setData(mBundle);
        msg.what = what;
        mainActivity.runOnUiThread(() -> {
            sendMessage(msg);
        });
    }

    /**
     * Maps the code to a dialog: 0 is a warning, 1 an error and 2 a success, each with an OK
     * button; 3 only dismisses; 4 is a non-cancelable progress dialog; any other code is a plain
     * dialog. When the bundle has "return" set to true, pressing OK also navigates up.
     */
    public void sendMessage(Message msg) {
        Log.d(TAG, "sendMessage: what=" + msg.what);
        Bundle bundle = msg.getData();
        if (msg.what == 0 || msg.what == 1 || msg.what == 2) {
            int type = SweetAlertDialog.WARNING_TYPE;
            if (msg.what == 2)
                type = SweetAlertDialog.SUCCESS_TYPE;
            else if (msg.what == 1)
                type = SweetAlertDialog.ERROR_TYPE;

            pDialog = new SweetAlertDialog(mainActivity, type);
            pDialog.setTitleText(bundle.getString("msg"))
                    .setConfirmButton(mainActivity.getString(R.string.btn_ok), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        if (bundle.containsKey("return"))
                            if (bundle.getBoolean("return"))
                                mainActivity.onSupportNavigateUp();
                    })
                    .setCancelable(false);

            if (bundle.containsKey("content"))
                pDialog.setContentText(bundle.getString("content"));

            pDialog.show();
        } else if (msg.what == 3) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } else if (msg.what == 4) {
            pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
            pDialog.setTitleText(bundle.getString("msg"));
            pDialog.setCancelable(false);
            pDialog.show();
        } else {
            pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.NORMAL_TYPE);
            pDialog.setTitleText(bundle.getString("msg"))
                    .setConfirmButton(mainActivity.getString(R.string.btn_ok), sweetAlertDialog -> {
                        sweetAlertDialog.dismiss();
                        if (bundle.containsKey("return"))
                            if (bundle.getBoolean("return"))
                                mainActivity.onSupportNavigateUp();
                    })
                    .setCancelable(false);

            if (bundle.containsKey("content"))
                pDialog.setContentText(bundle.getString("content"));

            pDialog.show();
        }
        // Starts a fresh shared bundle. The dialog on screen keeps the old bundle, which its
        // button lambda captured.
        mBundle = new Bundle();
    }
}
