/*
 * Changes the user's account password. The two entries are checked locally, then the new password
 * is sent along with the saved user name and current password. When the server accepts, the saved
 * config and the session user data are updated, a success dialog appears, and the screen navigates
 * back. A cancellable loading dialog covers the request, and cancelling it cancels the pending
 * call through onCancel. Failures from the form, the call setup, the server or the network are
 * shown as toasts.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SetPasswordFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener
{
    private View root;
    private MainActivity mainActivity;
    private Button btn_back;
    private DataModel dataModel;
    private Button btn_change;
    private EditText et_userPwd;
    private EditText et_userPwd2;
    /**
     * Filled by checkForm from the two fields; processChange and the response callback then read
     * userPwd.
     */
    private String userPwd="",userPwd2="";
    private LoadingDailog dialog;
    private ResultData resultData;

    public static SetPasswordFragment newInstance() { return new SetPasswordFragment(); }

    /**
     * The result code starts at -1 and becomes 0 only when no message was set. The message names
     * the first rule that failed, with length checked before the two entries are compared.
     */
    private ResultData checkForm(){
        ResultData result=new ResultData(-1);
        String msg="";
        userPwd=et_userPwd.getText().toString();
        userPwd2=et_userPwd2.getText().toString();
        if(userPwd.length()<6||userPwd2.length()>16) msg ="密码长度必须为6-16位";
        else if(!userPwd.equals(userPwd2)) msg="两次密码输入不一致";
        result.setMsg(msg);
        if(msg.equals("")) result.setCode(0);
        return result;
    }
    private void processChange(){
        // formResult holds the form check. The field resultData holds the request so onCancel can
        // cancel it.
        ResultData formResult=checkForm();
        String msg="";
        if(formResult.getCode()==0){
            // The loading dialog is shown before the call is built, so the setup-failure branch
            // below has to dismiss it again.
            dialog.show();
            resultData = apiCall.setUserPwd(
                    dataModel.getConfigData().getValue().getUserName(),
                    dataModel.getConfigData().getValue().getUserPwd(),
                    userPwd, 0);
            // A non-zero code means no call was built, and its message is shown as a toast at the
            // end of this method.
            if(resultData.getCode()==0){
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        mainActivity.runOnUiThread(()-> {
                            Toast.makeText(mainActivity, getString(R.string.processing_failed), Toast.LENGTH_SHORT).show();
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();
                        String msg="";
                        // msg stays empty when the success dialog is shown; any text left in it at
                        // the end is shown as a toast.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject json = JSONObject.parseObject(response.body().string());
                                if(json.getIntValue("code")==0){
                                    // The stored password changes only after the server accepts,
                                    // so later requests use the new one: the saved login, and the
                                    // session's credential, which the server keeps as the MD5.
                                    dataModel.getConfigData().getValue().setUserPwd(userPwd);
                                    G.setConfigData(mainActivity, dataModel.getConfigData().getValue());
                                    AppConfig.instance.getUserData().setUserPwd(G.Str2MD5L(userPwd));
                                    mainActivity.runOnUiThread(()->{
                                        SweetAlertDialog pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                        pDialog.setTitleText(json.getString("msg"))
                                                .setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener(){
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog){
                                                        sweetAlertDialog.dismiss();
                                                        mainActivity.onSupportNavigateUp();
                                                    }
                                                });
                                        pDialog.setCancelable(false);
                                        pDialog.show();
                                    });
                                }
                                else msg= json.getString("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg="处理失败";
                            }
                        } else {
                            msg="请求失败 "+response.code();
                            // The body is not read on this path, so the response is closed here to
                            // release it.
                            response.close();
                        }
                        if(!msg.equals("")) {
                            String finalMsg = msg;
                            mainActivity.runOnUiThread(()->{
                                try {
                                    Toast.makeText(mainActivity, finalMsg, Toast.LENGTH_SHORT).show();
                                }catch (Exception e){

                                }
                            });
                        }
                    }
                });
            }
            else {
                dialog.dismiss();
                msg=resultData.getMsg();
            }
        }
        else msg=formResult.getMsg();
        // Only synchronous failures, from the form or from building the call, are shown here.
        // Failures after the request was sent are shown as toasts from the callback.
        if(!msg.equals("")) Toast.makeText(mainActivity, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * A click is ignored when G.isFastClick() returns true. Only the change button is handled
     * here.
     */
    @Override
    public void onClick(View view){
        if(G.isFastClick()) return;
        switch (view.getId()){
            case R.id.setPassword_button_change: processChange(); break;
        }
    }
    /**
     * resultData holds the latest setUserPwd result, so only its call is cancelled, and only if
     * one was built.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if(resultData.getCall()!=null)resultData.getCall().cancel();
    }

    /**
     * dataModel comes from the activity's ViewModel store, so it shares its config data with the
     * other fragments of MainActivity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        root = inflater.inflate(R.layout.fragment_setpassword, container, false);

        mainActivity = (MainActivity) getActivity();

        btn_change=root.findViewById(R.id.setPassword_button_change);
        btn_change.setOnClickListener(this);
        et_userPwd=root.findViewById(R.id.setPassword_edit_userPwd);
        et_userPwd2=root.findViewById(R.id.setPassword_edit_userPwd2);

        dialog = new LoadingDailog.Builder(mainActivity)
                .setMessage(getString(R.string.text_processing))
                .setCancelable(true)
                .setCancelOutside(false).create();
        dialog.setOnCancelListener(this);

        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }
}
