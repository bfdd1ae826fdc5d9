/*
 * Runs a registration form: it checks the user name, password, password confirmation, e-mail and,
 * for sign-up, an e-mail code, then sends a name check, a code request or a registration through
 * apiCall and reports each outcome with toasts or alert dialogs. checkForm and userNameIsAvailable
 * copy the input fields into string fields, and the request methods and their callbacks read the
 * values from there. Two view-model LiveData values drive the screen: a user-available flag
 * enables the register button, and a wait counter locks the get-code link during a countdown. Each
 * request is kept in resultData so that cancelling the loading dialog can cancel it. OkHttp
 * callbacks run off the main thread, so UI changes go through runOnUiThread and LiveData changes
 * go through postValue.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ConfigBean;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.ui.model.RegisterViewModel;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * A single onClick serves both the register button and the get-code text. onCancel reacts to the
 * shared loading dialog being dismissed with back.
 */
public class RegisterFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener {

    private static final String TAG = "RegisterFragment";

    private DataModel dataModel;
    private RegisterViewModel registerViewModel;
    private MainActivity mainActivity;

    private LoadingDailog dialog;
    private View root;
    private EditText et_userName,et_userPwd,et_userPwd2,et_userEmail,et_code,et_referral;
    private TextView tv_getCode,tv_wait;
    private Button btn_register;

    /**
     * These hold copies of the form inputs, refreshed by checkForm and userNameIsAvailable. The
     * registration callback reads userName and userPwd from here after the response arrives, so it
     * sees the values from the last check.
     */
    String userName ="";
    String userPwd ="";
    String userPwd2 ="";
    String userEmail ="";
    String code ="";
    String userParent ="";

    /**
     * Holds the most recent ResultData returned by apiCall. It stays null until the first name
     * check, code request or registration is attempted.
     */
    private ResultData resultData = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        root = layoutInflater.inflate(R.layout.fragment_register, container, false);
        // The host is cast to MainActivity because the callbacks use its runOnUiThread,
        // StartVPNService and GotoHomeAndFragment, and its isRunning flag.
        mainActivity = (MainActivity) getActivity();

        btn_register = root.findViewById(R.id.register_button_register);
        btn_register.setOnClickListener(this);

        tv_getCode = root.findViewById(R.id.register_text_getCode);
        tv_getCode.setOnClickListener(this);

        et_userName =root.findViewById(R.id.register_edit_userName);
        // Gaining focus posts false, which disables the register button. Leaving the field runs a
        // fresh check. Any edit to the name therefore needs a new server check before registration
        // can go ahead.
        et_userName.setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus){
                    ((MutableLiveData<Boolean>) registerViewModel.getUserAvailable()).postValue(false);
                }else{
                    userNameIsAvailable();
                }
            }
        });

        et_userPwd = root.findViewById(R.id.register_edit_userPwd);
        et_userPwd2 = root.findViewById(R.id.register_edit_userPwd2);
        et_userEmail = root.findViewById(R.id.register_edit_userEmail);
        et_code = root.findViewById(R.id.register_edit_code);
        et_referral = root.findViewById(R.id.register_referral_code);
        tv_wait = root.findViewById(R.id.register_text_wait);

        // One loading dialog is shared by all three requests. Back can cancel it, which leads to
        // onCancel, but a touch outside the dialog cannot.
        dialog = new LoadingDailog.Builder(mainActivity)
                .setMessage(getString(R.string.text_processing))
                .setCancelable(true)
                .setCancelOutside(false)
                .create();
        dialog.setOnCancelListener(this);

        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // dataModel is scoped to the activity, so it is shared with other fragments.
        // registerViewModel is scoped to this fragment only.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        registerViewModel = ViewModelProviders.of(this).get(RegisterViewModel.class);
        // The observer is tied to the view lifecycle, so it is removed when the view is destroyed.
        // True shows the button with the enabled shape, and false disables it with the grey shape.
        registerViewModel.getUserAvailable().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean available) {
                Drawable drawable = getResources().getDrawable(available?R.drawable.button__shape_09a3dc:R.drawable.button__shape_disabled);
                btn_register.setEnabled(available);
                btn_register.setBackground(drawable);
            }
        });

        // Any positive remaining wait greys out and disables the get-code link and shows the
        // countdown text. A value of zero or below restores the primary colour and hides the text.
        registerViewModel.getVcodeWait().observe(getViewLifecycleOwner(), integer -> {
            if (integer > 0) {
                tv_getCode.setEnabled(false);
                tv_getCode.setTextColor(Color.parseColor("#c2c2c2"));
                tv_wait.setVisibility(View.VISIBLE);
            } else {
                tv_getCode.setEnabled(true);
                tv_getCode.setTextColor(getResources().getColor(R.color.colorPrimary));
                tv_wait.setVisibility(View.INVISIBLE);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach: ");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.d(TAG, "onDetach: ");
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        //因为dialog消失时,并不会停止网络请求,需要手动停止
        if(resultData.getCall() != null) resultData.getCall().cancel();
    }

    /**
     * The length is checked locally first, and only a valid name reaches the server. For example,
     * "user1" (5 characters) gets the length tip with no request, while "user123" (7 characters)
     * shows the dialog and sends the check. Only a server code of 0 sets the available flag to
     * true; any other outcome leaves the false posted on focus.
     */
    private void userNameIsAvailable(){
        String tip = "";
        userName = et_userName.getText().toString();
        if(G.isEmptyOrNull(userName) || userName.length()<6 || userName.length()>16){
            tip = "账号长度必须为6-16位";
        }else{
            dialog.show();
            // The result is kept in resultData so onCancel can cancel the request while it is in
            // flight. A non-zero code means no call was made, and its message is shown right away.
            resultData = apiCall.checkUserName(userName,20);
            if(resultData.getCode() == 0){
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity,"检查账号是否可用失败",Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dialog.dismiss();
                        String tip = "";
                        if(response.isSuccessful()){
                            try {
                                JSONObject jo = JSONObject.parseObject(response.body().string());
                                if(jo.getIntValue("code") ==0){
                                    ((MutableLiveData<Boolean>) registerViewModel.getUserAvailable()).postValue(true);
                                    tip = "账号可用";
                                }else{
                                    mainActivity.runOnUiThread(() -> et_userName.setFocusable(true));
                                    tip = jo.getString("msg");
                                }
                            }catch (Exception ex){
                                ex.printStackTrace();
                                tip = "处理失败";
                            }
                        }else{
                            tip = "请求失败 "+response.code();
                            response.close();
                        }
                        String finalTip = tip;
                        // An empty tip means the name was accepted or there is nothing to report;
                        // the success case fills the tip with its own message.
                        if(!tip.equals("")) {
                            mainActivity.runOnUiThread(() -> {
                                try {
                                    Toast.makeText(mainActivity, finalTip, Toast.LENGTH_SHORT).show();
                                }catch (Exception e){ }
                            });
                        }
                    }
                });
            }else{
                dialog.dismiss();
                tip = resultData.getMsg();
            }
        }
        // Only synchronous problems land here: a length error or a non-zero apiCall result. Server
        // answers are reported from the callback.
        if(!tip.equals("")) Toast.makeText(mainActivity, tip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns code 0 with an empty message when the form passes. Otherwise it returns -1 with the
     * message of the failing check, and focus moves to that field. The checks run in order: name
     * length, password length, password match, e-mail pattern, then server-confirmed availability.
     * A flag of 1 is used for the code request and 2 for registration, which also needs a
     * non-empty code.
     */
    private ResultData checkForm(int flag){
        ResultData rd = new ResultData(-1);

        userName = et_userName.getText().toString();
        userPwd = et_userPwd.getText().toString();
        userPwd2 = et_userPwd2.getText().toString();
        userEmail = et_userEmail.getText().toString();
        code = et_code.getText().toString();
        userParent = et_referral.getText().toString();

        String tip = "";
        if(userName.length() <6 || userName.length() >16){
            tip = "账号长度必须为6-16位";
            et_userName.setFocusable(true);
            et_userName.setFocusableInTouchMode(true);
            et_userName.requestFocus();
            et_userName.findFocus();
        }else if(userPwd.length()<6 || userPwd.length()>16){
            tip = "密码长度必须为6-16位";
            et_userPwd.setFocusable(true);
            et_userPwd.setFocusableInTouchMode(true);
            et_userPwd.requestFocus();
            et_userPwd.findFocus();
        }else if(!userPwd.equals(userPwd2)){
            tip = "两次密码输入不一致";
            et_userPwd2.setFocusable(true);
            et_userPwd2.setFocusableInTouchMode(true);
            et_userPwd2.requestFocus();
            et_userPwd2.findFocus();
        }else if(!Pattern.compile("[a-zA-Z0-9_-]+@\\w+\\.[a-z]+(\\.[a-z]+)?").matcher(userEmail).find()){
            tip = "邮箱地址格式错误";
            et_userEmail.setFocusable(true);
            et_userEmail.setFocusableInTouchMode(true);
            et_userEmail.requestFocus();
            et_userEmail.findFocus();
        }else if(!registerViewModel.getUserAvailable().getValue()){
            userNameIsAvailable();
            return rd;
        }
        // This check sits after the else-if chain rather than inside it. When flag is 2 and the
        // code is empty, its message and focus replace any earlier failure.
        if(flag == 2 && G.isEmptyOrNull(code)){
            tip = "请输入邮箱验证码";
            et_code.setFocusable(true);
            et_code.setFocusableInTouchMode(true);
            et_code.requestFocus();
            et_code.findFocus();
        }

        rd.setMsg(tip);
        // Only an empty tip turns the -1 into 0, so every branch that sets a tip reports failure.
        if(tip.equals("")) rd.setCode(0);

        return rd;
    }

    /**
     * Validates the form without requiring the code, then asks apiCall for a "register" code sent
     * to userEmail. A successful reply shows a non-cancelable alert, and confirming it starts the
     * countdown.
     */
    private void processGetCode(){
        String tip = "";
        ResultData rd = checkForm(1);
        if(rd.getCode() ==0){
            dialog.show();
            resultData = apiCall.getCode("register",userEmail,0);
            if(resultData.getCode() == 0){
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity,"获取验证码失败",Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        dialog.dismiss();
                        String tip = "";
                        if(response.isSuccessful()){
                            try {
                                JSONObject jo = JSONObject.parseObject(response.body().string());
                                if(jo.getIntValue("code") ==0){
                                    mainActivity.runOnUiThread(() -> {
                                        SweetAlertDialog sad = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                        sad.setContentText(jo.getString("msg"))
                                                .setConfirmClickListener(sDialog -> {
                                                    sDialog.dismiss();
                                                    mainActivity.runOnUiThread(() -> {
                                                        et_code.setFocusable(true);
                                                    });
                                                    // The countdown runs on a plain thread so its sleeps
                                                    // do not block the UI. It posts 120 first so the
                                                    // observer locks the link, then after 100 ms it
                                                    // rewrites the wait text once a second for i = 120
                                                    // down to 1. This takes about two minutes before
                                                    // unlocking.
                                                    new Thread(()->{
                                                        MutableLiveData<Integer> vw = (MutableLiveData<Integer>) registerViewModel.getVcodeWait();
                                                        vw.postValue(120);
                                                        try{
                                                            Thread.sleep(100);
                                                            int i = 120;
                                                            do{
                                                                // "{s}" in the wait text is replaced by the
                                                                // remaining seconds in coloured font, padded with
                                                                // non-breaking spaces. For i = 45 this inserts
                                                                // "&nbsp;45&nbsp;".
                                                                String msg = getString(R.string.text_code_wait).replace("{s}","<font color='#C75450'>&nbsp;"+i+"&nbsp;</font>");
                                                                mainActivity.runOnUiThread(()-> tv_wait.setText(Html.fromHtml(msg)));
                                                                Thread.sleep(1000);
                                                                i--;
                                                            }while (i>0);
                                                            // The loop exits with i at 0, so this posts 0 and
                                                            // the observer re-enables the get-code link.
                                                            vw.postValue(i);
                                                        }catch (Exception e){
                                                            e.printStackTrace();
                                                        }
                                                    }).start();
                                                })
                                                .setCancelable(false);
                                        sad.show();
                                    });
                                }else{
                                    // A non-zero server code shows the server's own message as a
                                    // toast and does not start any countdown.
                                    tip = jo.getString("msg");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                tip = getString(R.string.processing_failed);
                            }
                        }else{
                            tip = getString(R.string.request_failed)+response.code();
                            response.close();
                        }
                        String finalTip = tip;
                        if(!tip.equals("")) {
                            mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity, finalTip,Toast.LENGTH_SHORT).show());
                        }
                    }
                });
            }else{
                dialog.dismiss();
                tip = resultData.getMsg();
            }
        }else{
            tip = rd.getMsg();
        }

        if(!tip.equals("")) Toast.makeText(mainActivity,tip,Toast.LENGTH_SHORT).show();
    }

    /**
     * Validates every field including the code, then sends the registration. The referral field is
     * passed as userParent and may be empty.
     */
    private void processRegister(){
        String tip = "";
        ResultData rd = checkForm(2);
        if(rd.getCode() ==0){
            dialog.show();
            resultData = apiCall.registerUser(userName,userPwd,userEmail,code,userParent,30);
            if(resultData.getCode() == 0){
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        mainActivity.runOnUiThread(() -> Toast.makeText(mainActivity,"注册失败",Toast.LENGTH_SHORT).show());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        String tip = "";
                        if(response.isSuccessful()){
                            try {
                                JSONObject jo = JSONObject.parseObject(response.body().string());
                                if(jo.getIntValue("code") ==0){
                                    // The ConfigBean in the activity-scoped DataModel is changed
                                    // in place with the new name, password and remember flag. It
                                    // is not reposted to the LiveData.
                                    ConfigBean configBean = dataModel.getConfigData().getValue();
                                    configBean.setUserName(userName);
                                    configBean.setUserPwd(userPwd);
                                    configBean.setRemember(true);
                                    mainActivity.runOnUiThread(() -> {
                                        SweetAlertDialog sad = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                        sad.setTitleText(jo.getString("msg"))
                                                .setConfirmButton("确定", sweetAlertDialog -> {
                                                    sweetAlertDialog.dismiss();
                                                    // When MainActivity.isRunning is set,
                                                    // StartVPNService(false) is called before moving to
                                                    // the login destination. In that case the alert also
                                                    // shows the disconnect_to_login text.
                                                    if(MainActivity.isRunning) mainActivity.StartVPNService(false);
                                                    mainActivity.GotoHomeAndFragment(R.id.nav_login);
                                                });
                                        sad.setCancelable(false);
                                        if(MainActivity.isRunning) sad.setContentText(getString(R.string.disconnect_to_login));
                                        sad.show();
                                    });
                                }else{
                                    tip = jo.getString("msg");
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                                tip = "处理失败";
                            }
                        }else{
                            tip = "请求失败 "+response.code();
                            // The response is closed only on this path; the success path has
                            // already consumed the body with string().
                            response.close();
                        }
                        String finalTip = tip;
                        if(!tip.equals("")) {
                            mainActivity.runOnUiThread(() -> {
                                try {
                                    Toast.makeText(mainActivity, finalTip, Toast.LENGTH_SHORT).show();
                                }catch (Exception e){ }
                            });
                        }
                    }
                });
            }else{
                dialog.dismiss();
                tip = resultData.getMsg();
            }
        }else{
            tip = rd.getMsg();
        }

        if(!tip.equals("")) Toast.makeText(mainActivity,tip,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The click is ignored whenever G.isFastClick() returns true.
        if(G.isFastClick()) return;
        switch (v.getId()){
            case R.id.register_text_getCode:
                // The observer disables the link during the countdown, and this check repeats that
                // guard in code.
                if(tv_getCode.isEnabled()){
                    processGetCode();
                }
                break;
            case R.id.register_button_register:
                processRegister();
                break;
        }
    }

}
