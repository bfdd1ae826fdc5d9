/*
 * Shows the user's referral code, a reward note and the number of referrals. It can copy the code
 * to the clipboard, open a share chooser with the code and a store link, or go to another screen.
 * The referral count is fetched through apiCall.Performance when client data arrives while
 * isNewCreate is set. The result goes to the DataModel's referral-sum LiveData, whose observer
 * fills the label. Dialogs are driven by sendHandle, which wraps a Bundle in a Message and runs
 * sendMessage on the UI thread. There, what 1 means error, 2 success, 3 dismiss, 4 progress, 0
 * warning, and any other value a plain dialog.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import org.jetbrains.annotations.NotNull;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ShareFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener {
    private static final String TAG = "ShareFragment";
    private LinearLayout share_copy, share_browse;
    private Button share_btn;
    private TextView share_code, share_remarks, share_total;
    private DataModel dataModel;
    private MainActivity mainActivity;
    private SweetAlertDialog pDialog;
    /**
     * Scratch bundle that callers fill with "msg" and optional "return" or "content" before
     * calling sendHandle. sendMessage swaps in a new one afterwards so keys never carry over to
     * the next message.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Keeps the last query's result so onCancel can reach its pending call.
     */
    private ResultData resultData;
    /**
     * Stays true until a query returns code 0, so later client-data updates don't fetch the count
     * again.
     */
    private boolean isNewCreate=true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainActivity = (MainActivity) this.getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        View view = inflater.inflate(R.layout.fragment_share, container, false);

        share_code = view.findViewById(R.id.share_text_code);
        share_remarks = view.findViewById(R.id.share_text_remarks);
        // Must follow the share_remarks lookup, because initRemarks writes into that view.
        initRemarks();

        share_total = view.findViewById(R.id.share_text_total);
        share_copy = view.findViewById(R.id.share_action_copy);
        share_copy.setOnClickListener(this);
        share_browse = view.findViewById(R.id.share_action_browse);
        share_browse.setOnClickListener(this);
        share_btn = view.findViewById(R.id.share_button_now);
        share_btn.setOnClickListener(this);

        return view;
    }


    @Override
    public void onClick(View view) {

        if (G.isFastClick()) {
            return;
        }

        switch (view.getId()) {

            case R.id.share_action_copy:
                copyAdCode();
                break;
            case R.id.share_button_now:
                shareTo();
                break;
            case R.id.share_action_browse:
                mainActivity.GotoFragment(R.id.nav_giveData);
                break;
        }
    }

    /**
     * Observers are bound to the view lifecycle owner, so they are removed when the view is
     * destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        dataModel.getReferralSum().observe(this.getViewLifecycleOwner(), (Sum) -> {
            // Shows the string as given, so the "-" placeholder appears while a query is running.
            share_total.setText(Sum);
        });

        dataModel.getClientData().observe(this.getViewLifecycleOwner(), (U) -> {
            if (U != null) {
                share_code.setText(U.getUserAdCode());

                // The placeholder is posted before the query. isNewCreate only turns false on a
                // code-0 response, so a failed query is retried on the next client-data emission.
                if (isNewCreate) {
                    ((MutableLiveData<String>) dataModel.getReferralSum()).postValue("-");
                    queryReferralCount();
                }
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

    private void initRemarks() {
        StringBuilder sb = new StringBuilder();
        // A language of "zh" picks the Chinese text and anything else the English one. Both are
        // HTML with red asterisks, rendered through Html.fromHtml.
        if (AppConfig.instance.getLanguage().equals("zh")){
            sb.append("<strong>推荐新用户可得以下奖励：</strong><br>");
            //1
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("流量和可用时长");
            sb.append("<br>");
            //2
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("奖励不定期调整，以实际发放为准");
            sb.append("<br><br>");
            //3
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("流量奖励仅适用于高等级节点；普通节点不受限制");
        }else{
            sb.append("<strong>Recommend new users can get the following rewards：</strong><br>");
            //1
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("Traffic and availability");
            sb.append("<br>");
            //2
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("Rewards are adjusted from time to time, subject to actual distribution");
            sb.append("<br><br>");
            //3
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("<font color='#FF0000'>*</font>");
            sb.append("Traffic reward is only applicable to high-level nodes,Ordinary nodes are not limited");
        }

        share_remarks.setText(Html.fromHtml(sb.toString()));
    }

    private void shareTo() {
        String title = "分享";
        if (!AppConfig.instance.getLanguage().equals("zh")){
            title="Share";
        }
        //设置browserUrl
        String browserUrl = "https://play.google.com/store/apps/details?id=" + AppConfig.instance.getPackageName();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        StringBuilder content = new StringBuilder("推荐您使用一款免费好用的软件：").append(this.getString(R.string.app_name));
        content.append("\r\n").append(browserUrl);
        // Uses the code label's current text, which stays empty until the client-data observer has
        // set it.
        content.append("\r\n注册记得输入推荐码").append(share_code.getText()).append(" 领取奖励哦~！");

        // For any language but "zh" the Chinese body is replaced entirely, not appended to.
        if (!AppConfig.instance.getLanguage().equals("zh")){
            content = new StringBuilder("You are recommended to use a free and easy-to-use software:").append(this.getString(R.string.app_name));
            content.append("\r\n").append(browserUrl);
            content.append("\r\nPlease input the recommendation code ").append(share_code.getText()).append(" to get the reward");
        }

        intent.putExtra(Intent.EXTRA_TEXT, content.toString());


        //设置分享列表的标题，并且每次都显示分享列表
        startActivity(Intent.createChooser(intent, title));
    }

    /**
     * 复制广告码
     */
    private void copyAdCode() {
        //获取剪贴板管理器
        ClipboardManager cm = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 创建普通字符型ClipData
        ClipData mClipData = ClipData.newPlainText("AdCode", share_code.getText());
        // 将ClipData内容放到系统剪贴板里。
        cm.setPrimaryClip(mClipData);
        // what 2 shows a success dialog with this message.
        mBundle.putString("msg", getString(R.string.copy_successful));
        sendHandle(mBundle, 2);
    }

    private void queryReferralCount() {

        UserBean userBean = dataModel.getClientData().getValue();

        // A code of 0 means a call is ready to enqueue. Any other code puts its message in err[0],
        // which leads to the error dialog below.
        resultData = apiCall.Performance(userBean.getUserName(), userBean.getUserPwd(), userBean.getUserAdCode(), 0);
        // A one-element array so the anonymous callback can write to it. The check at the end of
        // this method runs right after enqueue, so there it only sees the synchronous failure;
        // callback failures are reported inside the callback.
        final String[] err = {""};
        if (resultData.getCode() == 0) {

            mBundle.putString("msg", getString(R.string.text_processing));
            // what 4 shows a non-cancelable progress dialog while the request runs.
            sendHandle(mBundle, 4);

            // OkHttp runs these callbacks on a background thread, and sendHandle moves the dialog
            // work onto the UI thread.
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {
                    mBundle.putString("msg", mainActivity.getString(R.string.request_failed));
                    // With "return" set, confirming the error dialog navigates up.
                    mBundle.putBoolean("return", true);
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    if (response.isSuccessful()) {
                        //请求成功调这里
                        try {
                            // The data field is read as a string and parsed again. For example,
                            // data {"sumCount":3} posts "3" to the label, and a missing sumCount
                            // gives 0.
                            JSONObject jsonObject = JSON.parseObject(response.body().string());
                            if (jsonObject.getIntValue("code") == 0) {
                                // what 3 only dismisses the progress dialog.
                                sendHandle(mBundle, 3);
                                isNewCreate=false;
                                //到这里拿到data
                                int count = JSON.parseObject(jsonObject.getString("data")).getIntValue("sumCount");
                                ((MutableLiveData<String>) dataModel.getReferralSum()).postValue("" + count);

                            } else {
                                //服务器脚本处理失败
                                err[0] = jsonObject.getString("msg");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            err[0] = mainActivity.getString(R.string.processing_failed);
                        }
                    } else {
                        // A non-2xx response records its status code, such as "... 500". The
                        // dialog below shows only the generic request_failed text, not err[0].
                        err[0] = mainActivity.getString(R.string.request_failed) + " " + response.code();
                    }
                    if (!G.isEmptyOrNull(err[0])) {
                        mBundle.putString("msg", mainActivity.getString(R.string.request_failed));
                        mBundle.putBoolean("return", true);
                        sendHandle(mBundle, 1);
                    }
                }
            });
        } else {
            err[0] = resultData.getMsg();
        }
        if (!G.isEmptyOrNull(err[0])) {
            mBundle.putString("msg", getString(R.string.request_failed));
            mBundle.putBoolean("return", true);
            sendHandle(mBundle, 1);
        }
    }

    /**
     * Any showing dialog is dismissed first so dialogs don't stack. The Message never goes through
     * a Handler; it is only a carrier handed straight to sendMessage on the UI thread.
     */
    private void sendHandle(Bundle bundle, int what) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        Message message = new Message();
        message.setData(bundle);
        message.what = what;
        mainActivity.runOnUiThread(() -> sendMessage(message));
    }

    public void sendMessage(Message msg) {
        Log.d(TAG, "sendMessage: what=" + msg.what);
        Bundle data = msg.getData();
        switch (msg.what) {
            case 0:
            case 1:
            case 2:
                // Starts as a warning, which is used for what 0; 1 turns it into an error and 2
                // into a success.
                int mes = SweetAlertDialog.WARNING_TYPE;
                if (msg.what == 2) {
                    mes = SweetAlertDialog.SUCCESS_TYPE;
                } else if (msg.what == 1) {
                    mes = SweetAlertDialog.ERROR_TYPE;
                }
                pDialog = new SweetAlertDialog(mainActivity, mes);
                pDialog.setTitleText(data.getString("msg"))
                        .setConfirmButton(mainActivity.getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // Only a true "return" flag makes confirming navigate back through
                            // onSupportNavigateUp.
                            if (data.containsKey("return") && data.getBoolean("return")) {
                                mainActivity.onSupportNavigateUp();
                            }
                        }).setCancelable(false);
                // The optional "content" key becomes the dialog's body text.
                if (data.containsKey("content")) {
                    pDialog.setContentText(data.getString("content"));
                }
                pDialog.show();
                break;
            case 3:
                if (pDialog != null && pDialog.isShowing()) {
                    pDialog.dismiss();
                }
                break;
            case 4:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(data.getString("msg"));
                pDialog.setCancelable(false);
                pDialog.show();
                break;
            default:
                // Any what value other than 0 to 4 gets a plain dialog with the same confirm and
                // return handling.
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.NORMAL_TYPE);
                pDialog.setTitleText(data.getString("msg"))
                        .setConfirmButton(mainActivity.getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            if (data.containsKey("return") && data.getBoolean("return")) {
                                mainActivity.onSupportNavigateUp();
                            }
                        }).setCancelable(false);
                if (data.containsKey("content")) {
                    pDialog.setContentText(data.getString("content"));
                }
                pDialog.show();
                break;
        }
        // The message keeps the old bundle, which the confirm lambdas read later, so later puts
        // must go into a new bundle.
        mBundle = new Bundle();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the in-flight request, if any. resultData is null until the first query.
        if (resultData != null && resultData.getCall() != null) {
            // Stops the referral request if it is still pending.
            resultData.getCall().cancel();
        }
    }

}
