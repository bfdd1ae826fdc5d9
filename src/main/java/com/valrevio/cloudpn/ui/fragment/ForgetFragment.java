/*
 * Implements a password-reset screen that works through an emailed verification code. Both
 * clickable views go through onClick. There, checkForm validates the inputs and copies them into
 * userEmail and code, and then apiCall builds an OkHttp call that is enqueued while a loading
 * dialog is shown. The latest request is kept in result, so cancelling the dialog can cancel that
 * call. A successful code request starts a 120-second countdown thread that posts to the view
 * model's LiveData, and the observer registered in onCreateView enables or disables the get-code
 * link from that value. A successful reset shows an alert whose confirm button calls
 * mainActivity.GotoUp().
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.RegisterViewModel;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/*
 *  ForgetFragment
 *
 *  用于邮箱修改密码（找回密码）
 *
 */
public class ForgetFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = "ForgetFragment";

    private View root;
    private Button btn_reset;
    private TextView tv_getCode;
    private TextView tv_wait;
    private EditText et_userEmail;
    private EditText et_code;

    /**
     * Filled by checkForm from the edit texts and read by the request methods, so they hold the
     * values from the most recent validation.
     */
    private String userEmail = "";
    private String code = "";

    //对话框
    private LoadingDailog dialog;
    /**
     * Holds the ResultData of the latest apiCall so onCancel can reach its Call; each request
     * overwrites it.
     */
    private ResultData result;

    /**
     * Shared by the LiveData observer and the countdown thread; its wait value is what drives the
     * get-code link state.
     */
    private RegisterViewModel registerViewModel;

    /**
     * Cached in onCreateView and used from OkHttp and countdown threads to post work with
     * runOnUiThread.
     */
    private MainActivity mainActivity;

    public static ForgetFragment newInstance() {
        return new ForgetFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_forget, container, false);

        mainActivity = (MainActivity)getActivity();

        et_userEmail = root.findViewById(R.id.forget_edit_userEmail);
        et_code = root.findViewById(R.id.forget_edit_code);

        btn_reset = root.findViewById(R.id.forget_button_reset);
        btn_reset.setOnClickListener(this);

        tv_getCode = root.findViewById(R.id.forget_text_getCode);
        tv_getCode.setOnClickListener(this);

        tv_wait = root.findViewById(R.id.forget_text_wait);

        // The back key can cancel the dialog, but a touch outside it cannot; cancelling routes to
        // onCancel, which cancels the pending request.
        dialog = new LoadingDailog.Builder(mainActivity)
                .setMessage(getString(R.string.text_processing))
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        //点击对话框取消按钮事件
        dialog.setOnCancelListener(this);

        // The view model is scoped to this fragment, so the countdown value lives as long as the
        // fragment does.
        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        registerViewModel.getVcodeWait().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // A positive value means a countdown is running, so the link is greyed out and
                // disabled and the wait text is shown. Zero or less restores the primary colour
                // and hides the wait text.
                if (integer > 0) {
                    tv_getCode.setEnabled(false);
                    tv_wait.setVisibility(View.VISIBLE);
                    tv_getCode.setTextColor(Color.parseColor("#c2c2c2"));
                }
                else {
                    tv_getCode.setEnabled(true);
                    tv_wait.setVisibility(View.INVISIBLE);
                    tv_getCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                }
            }
        });

        return root;
    }

    //处理表单的事件键
    @Override
    public void onClick(View v) {
        // When G.isFastClick() reports true, the click is dropped before any validation or
        // request.
        if (G.isFastClick())
            return;

        switch (v.getId()) {
        case R.id.forget_button_reset:
            processReset();
            break;
        case R.id.forget_text_getCode:
            processGetCode();
            break;
        }
    }

    //处理对话框接口
    @Override
    public void onCancel(DialogInterface dialog) {
        // With OkHttp, cancelling an enqueued call makes it finish in onFailure, which then
        // dismisses the dialog and shows the failure toast.
        if (result.getCall() != null) {
            result.getCall().cancel();
        }
    }

    private void processReset() {
        String errmsg = "";

        // Type 2 also requires a non-empty verification code, not just a valid email.
        ResultData rd = checkForm(2);
        if (rd.getCode() == 0) {
            //显示对话框
            dialog.show();
            result = apiCall.resetUserPwd(userEmail,code,30);
            // A non-zero code means no call was produced, so nothing is enqueued and the message
            // from result is shown below instead.
            if (result.getCode() == 0) {

                //执行后台任务
                result.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //取消对话框
                        dialog.dismiss();
                        String msg = "密码重置失败";
                        mainActivity.runOnUiThread(() -> {
                            Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //取消对话框
                        dialog.dismiss();

                        String errmsg = "";
                        if (response.isSuccessful()) {
                            try {
                                // The body can be read only once. A JSON code of 0 means success,
                                // and the server's msg becomes the alert title; any other code
                                // shows msg as the error.
                                JSONObject obj = JSONObject.parseObject(response.body().string());
                                if (obj.getIntValue("code") == 0) {
                                    //更新到UI
                                    mainActivity.runOnUiThread(() -> {
                                        SweetAlertDialog alertDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                        alertDialog.setTitleText(obj.getString("msg"))
                                                .setConfirmButton("确定", sweetAlertDialog -> {
                                                    sweetAlertDialog.dismiss();
                                                    // The alert cannot be cancelled, so the user leaves
                                                    // only through this confirm button, which dismisses
                                                    // it and then calls GotoUp.
                                                    mainActivity.GotoUp();
                                                });
                                        alertDialog.setCancelable(false);
                                        alertDialog.show();
                                    });

                                } else {
                                    errmsg = obj.getString("msg");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                errmsg = "处理失败";
                            }
                        } else {
                            // On a non-2xx status the body is never read, so the response is
                            // closed explicitly here. On success, reading body().string() consumes
                            // the body.
                            errmsg = "请求失败 " + response.code();
                            response.close();
                        }
                        // An empty errmsg means the success alert was already posted, so no toast
                        // is needed.
                        if (!errmsg.equals("")) {
                            String msg = errmsg;
                            mainActivity.runOnUiThread(() -> {
                                // Any exception raised while showing the toast is swallowed, so a
                                // late callback cannot crash the app.
                                try {
                                    Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            });
                        }
                    }
                });
            } else {
                //API调用错误
                dialog.dismiss();
                errmsg = result.getMsg();
            }

        } else {
            errmsg = rd.getMsg();
        }

        // Only validation and call-building errors reach this point synchronously on the UI
        // thread; network outcomes are reported from the callback.
        if (!errmsg.equals("")) {
            Toast.makeText(mainActivity, errmsg, Toast.LENGTH_SHORT).show();
        }
    }

    private void processGetCode() {
        String errmsg = "";

        // Type 1 checks only the email, because the code has not been sent yet.
        ResultData rd = checkForm(1);
        if (rd.getCode() == 0) {
            //显示对话框
            dialog.show();
            result = apiCall.getCode("forget", userEmail,0);
            if (result.getCode() == 0) {

                //执行后台任务
                result.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        //取消对话框
                        dialog.dismiss();
                        String msg = "获取验证码失败";
                        mainActivity.runOnUiThread(() -> {
                            Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //取消对话框
                        dialog.dismiss();

                        String errmsg = "";
                        if (response.isSuccessful()) {
                            try {
                                JSONObject obj = JSONObject.parseObject(response.body().string());
                                if (obj.getIntValue("code") == 0) {
                                    //更新到UI

                                    //设置验证码焦点
                                    mainActivity.runOnUiThread(() -> {
                                        // This only makes the field focusable; it does not move
                                        // focus to it.
                                        et_code.setFocusable(true);
                                    });

                                    //启动线程执行计时
                                    new Thread(()->{
                                        // The cast relies on getVcodeWait() actually returning a
                                        // MutableLiveData, because postValue is needed from this
                                        // background thread.
                                        MutableLiveData<Integer> liveWait =  (MutableLiveData<Integer>) registerViewModel.getVcodeWait();
                                        int t = 120;
                                        // Posting 120 makes the observer disable the link right
                                        // away, before the first label update.
                                        liveWait.postValue(t);
                                        try {
                                            Thread.sleep(100);
                                            // Starting from t = 120, the label shows 120, 119, …,
                                            // 1, one per second, for about 120 seconds. When t
                                            // reaches 0, that value is posted and the observer
                                            // re-enables the link and hides the label.
                                            while (t > 0) {
                                                //倒计时改变按钮状态
                                                String str = getString(R.string.text_code_wait) ;
                                                // The "{s}" placeholder in text_code_wait is
                                                // replaced by the remaining seconds, wrapped in a
                                                // coloured font tag with non-breaking spaces. For t
                                                // = 120 the inserted text is "<font
                                                // color='#C75450'>&nbsp;120&nbsp;</font>", which
                                                // Html.fromHtml then renders.
                                                str = str.replace("{s}","<font color='#C75450'>&nbsp;"+t+"&nbsp;</font>");
                                                // A separate effectively-final copy is needed
                                                // because str is reassigned, and the lambda can only
                                                // capture an effectively-final variable.
                                                String finalStr = str;
                                                mainActivity.runOnUiThread(()->{
                                                    tv_wait.setText(Html.fromHtml(finalStr));
                                                });
                                                // The sleep happens after the label update and
                                                // before the decrement, so each shown number stays
                                                // on screen for about a second.
                                                Thread.sleep(1000 );
                                                t -= 1;
                                            }
                                            liveWait.postValue(t);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }).start();
                                } else {
                                    errmsg = obj.getString("msg");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                errmsg = "处理失败";
                            }
                        } else {
                            errmsg = "请求失败 " + response.code();
                            // As in the reset path, the unread error response is closed here.
                            response.close();
                        }
                        if (!errmsg.equals("")) {
                            String msg = errmsg;
                            mainActivity.runOnUiThread(() -> {
                                try {
                                    Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            });
                        }
                    }
                });
            } else {
                //API调用错误
                dialog.dismiss();
                errmsg = result.getMsg();
            }

        } else {
            errmsg = rd.getMsg();
        }

        if (!errmsg.equals("")) {
            Toast.makeText(mainActivity, errmsg, Toast.LENGTH_SHORT).show();
        }
    }

    //检查表单是否正确
    //type：1为获取验证码  2为其他
    private ResultData checkForm(int type) {

        String errmsg = "";
        // Starts at -1 and is set to 0 only when no error message was produced, which is what
        // callers test.
        ResultData rd = new ResultData(-1);

        // These fields are overwritten on every validation, even when it fails, so they always
        // reflect the current form contents.
        userEmail = et_userEmail.getText().toString();
        code = et_code.getText().toString();

        Pattern emailPattern = Pattern.compile("[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?");
        if (G.isEmptyOrNull(userEmail)) {
            errmsg = "邮箱地址不能为空";
        } else {
            Matcher m = emailPattern.matcher(userEmail);
            if (!m.find())
                errmsg = "邮箱地址格式错误";
        }

        // This check runs after the email check and overwrites its message. With both fields bad
        // in type 2, only the code prompt is reported.
        if (type == 2 && G.isEmptyOrNull(code)) {
            errmsg = "请输入邮箱验证码";
        }

        rd.setMsg(errmsg);
        if (errmsg.equals("")) {
            rd.setCode(0);
        }
        return rd;
    }
}
