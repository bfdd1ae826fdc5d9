/*
 * Runs the service purchase screen: three plan tabs in a ViewPager, a payment-method picker filled
 * from AppConfig's gateway list, and the purchase request itself. onCreateView wires the views,
 * the picker and a cancellable loading dialog. onActivityCreated waits half a second off the main
 * thread, then builds the tabs and reveals the content through a one-shot observable. onClick
 * takes a buy button's ServiceBean from the view tag and passes it to processBuy. processBuy sends
 * the request asynchronously; the reply either updates the shared user data and LiveData, hands a
 * payment link to another app, or ends in an error dialog.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.airsaid.pickerviewlibrary.OptionsPickerView;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.tu.loadingdialog.LoadingDailog;
import com.google.android.material.tabs.TabLayout;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.GatewayBean;
import com.valrevio.cloudpn.bean.table.ServiceBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.fragment.buy.BufDataFragment;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ServiceFragment extends Fragment implements View.OnClickListener, OptionsPickerView.OnOptionsSelectListener, DialogInterface.OnCancelListener {
    private static final String TAG = "ServiceFragment";
    private View root;
    private MainActivity mainActivity;
    private List<Fragment> listFragment;
    private List<String> listTitle;
    private Service_tab_Adapter tab_adapter;
    private DataModel dataModel;
    private OptionsPickerView picker;
    private TextView PayMethod;
    private LinearLayout PaySelect;
    /**
     * Index into AppConfig's gateway list of the chosen payment method, which is also the picker's
     * row index. It stays -1 only when initGatewayShow found an empty list, and processBuy and
     * onClick both check it before use.
     */
    private int PaySelectIndex=-1;
    private LoadingDailog dialog;
    private ResultData resultData;
    private TabLayout service_tab;
    private ViewPager service_vp;
    private View lLoading;
    private View lContent;
    /**
     * observer and observable together reveal the content once: the observable completes at once
     * without emitting, and observer's onComplete does the fade.
     */
    private Observer<String> observer;
    private Observable<String> observable;
    /**
     * Dialog from the latest purchase reply, replaced each time a new result dialog is built.
     */
    private SweetAlertDialog pDialog;

    /**
     * Sends a purchase for the given plan through the selected gateway. The name and password come
     * from the config LiveData and the token from AppConfig's user data; the final 20 goes to
     * apiCall.buyService as is. With no gateway selected, nothing is sent and an error dialog is
     * shown instead.
     */
    private void processBuy(ServiceBean item){
        if(PaySelectIndex>=0){
            String userName=(dataModel.getConfigData().getValue()).getUserName();
            String userPwd=(dataModel.getConfigData().getValue()).getUserPwd();
            String userToken=AppConfig.instance.getUserData().getUserToken();
            GatewayBean gatewayBean = AppConfig.instance.getGatewayList().get(PaySelectIndex);
            // Kept in the field resultData so onCancel can cancel this call when the loading dialog
            // is cancelled. A non-zero code means no call was built, and nothing is shown then.
            resultData = apiCall.buyService(userName,userPwd,userToken,item.getSid(),gatewayBean.getPid(),20);
            if(resultData.getCode()==0) {
                dialog.show();
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        dialog.dismiss();
                        mainActivity.runOnUiThread(()->{Toast.makeText(mainActivity,"网络异常.",Toast.LENGTH_SHORT).show();});
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        dialog.dismiss();

                        // msg stays empty on every path that already shows its own dialog or opens
                        // a payment app. Any text left in it at the end becomes the failure
                        // dialog's content.
                        String msg="";
                        if (response.isSuccessful()) {
                            try {
                                // The outer reply's code is checked first. Only when it is 0 is
                                // its data field decrypted into a second JSON object, which has
                                // its own code and data.
                                JSONObject json = JSONObject.parseObject(response.body().string());
                                if(json.getIntValue("code")==0) {
                                    json = JSONObject.parseObject(EncryptUtil.decrypt(json.getString("data")));
                                    String data=json.getString("data");
                                    // An inner code of 0 means the purchase was paid directly, and
                                    // data holds the updated account as a UserBean.
                                    if(json.getIntValue("code")==0) {  //直接支付成功
                                        UserBean serviceData= JSON.parseObject(data, UserBean.class);
                                        // Only the agent, service, usage and points fields are
                                        // copied onto the existing user object, so the token and
                                        // other fields set at login stay as they were.
                                        UserBean userData= AppConfig.instance.getUserData();
                                        userData.setIsAgent(serviceData.getIsAgent());
                                        userData.setServiceType(serviceData.getServiceType());
                                        userData.setServiceId(serviceData.getServiceId());
                                        userData.setServiceData(serviceData.getServiceData());
                                        userData.setServiceEndDate(serviceData.getServiceEndDate());
                                        userData.setServiceName(serviceData.getServiceName());
                                        userData.setUseData(serviceData.getUseData());
                                        userData.setUserPoints(serviceData.getUserPoints());
                                        ((MutableLiveData) dataModel.getClientData()).postValue(AppConfig.instance.getUserData());

                                        mainActivity.runOnUiThread(()->{
                                            pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                                pDialog.setTitleText("订购成功")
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
                                    else{
                                        // Any other inner code means payment has to finish outside
                                        // the app, with data as the payment link. Process types 0
                                        // and 3 cannot be handled here, so only an error message
                                        // is set for them.
                                        if(gatewayBean.getPayProcessType()==0||gatewayBean.getPayProcessType()==3) msg="应用无法支持响应\n请选择其他支付方式";
                                        else {
                                            boolean doEncode=false;
                                            // PayNeedEncode 1 puts the gateway's encode string in
                                            // front of data unchanged. 2 URL-encodes data first in
                                            // UTF-8, so a=b&c becomes the prefix plus a%3Db%26c.
                                            // Any other value leaves data as it is.
                                            if(gatewayBean.getPayNeedEncode()==1){
                                                data=gatewayBean.getPayEncodeString()+data;
                                            } else if(gatewayBean.getPayNeedEncode()==2){
                                                data=gatewayBean.getPayEncodeString()+ URLEncoder.encode(data,"UTF-8");
                                            }
                                            Uri uri = Uri.parse(data);
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setData(uri);
                                            // ActivityNotFoundException is thrown when no
                                            // installed app can view the URI. doEncode only
                                            // records that failure, and the resulting error names
                                            // the gateway's payment app.
                                            try {
                                                startActivity(intent);
                                            } catch (android.content.ActivityNotFoundException anfe) {
                                                doEncode=true;
                                            }

                                            if(doEncode){
                                                msg="检测到设备未安装"+gatewayBean.getPayName()+"\n请选择其他支付方式";
                                            } else {
                                                // The payment app was opened, so the user is asked
                                                // whether payment completed. Confirming navigates
                                                // back. The cancel button turns the same dialog into
                                                // a plain notice that has only a dismiss button.
                                                mainActivity.runOnUiThread(()->{
                                                    pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.WARNING_TYPE);
                                                    pDialog.setTitleText("支付是否完成？")
                                                            .setConfirmButton("支付成功", sweetAlertDialog -> {
                                                                sweetAlertDialog.dismiss();
                                                                mainActivity.onSupportNavigateUp();
                                                            });
                                                    pDialog.setCancelButton("支付失败", sweetAlertDialog -> {
                                                                sweetAlertDialog.setTitleText("请重新选择套餐支付");
                                                                sweetAlertDialog.changeAlertType(SweetAlertDialog.NORMAL_TYPE);
                                                                sweetAlertDialog.setConfirmButton("确定",SweetAlertDialog::dismiss).showCancelButton(false);
                                                            });
                                                    pDialog.setCancelable(false);
                                                    pDialog.show();
                                                });
                                            }
                                        }
                                    }
                                } else msg= json.getString("msg");
                            } catch (Exception e) {
                                e.printStackTrace();
                                msg="处理失败";
                            }
                        } else {
                            msg="请求失败 "+response.code();
                            // The body is never read on this path, so the response is closed here
                            // to release it.
                            response.close();
                        }
                        if(!msg.equals("")){
                            String finalMsg = msg;
                            mainActivity.runOnUiThread(()->{
                                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                                pDialog.setTitleText("订购失败").setContentText(finalMsg)
                                        .setConfirmButton("确定", Dialog::dismiss);
                                pDialog.setCancelable(false);
                                pDialog.show();
                            });
                        }
                    }
                });
             }
        }else{
            SweetAlertDialog pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
            pDialog.setTitleText("请选择支付方式")
                    .setConfirmButton("确定", new SweetAlertDialog.OnSweetClickListener(){
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog){
                            sweetAlertDialog.dismiss();
                        }
                    });
            pDialog.setCancelable(false);
            pDialog.show();
        }
    }

    /**
     * A click is ignored when G.isFastClick() returns true. When the gateway list is empty,
     * tapping the payment row shows PayMethod's current text as an error title instead of opening
     * an empty picker.
     */
    @Override
    public void onClick(View view){
        if(G.isFastClick()) return;
        switch (view.getId()){
            case R.id.buy_button:
                processBuy((ServiceBean)view.getTag());
                break;
            case R.id.buy_paySelect:
                if(PaySelectIndex>=0)picker.show();
                else {
                    SweetAlertDialog pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                    pDialog.setTitleText(PayMethod.getText().toString())
                            .setConfirmButton("确定", Dialog::dismiss);
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
                break;
        }
    }
    /**
     * Only the first column is used, because the picker holds a single list in gateway-list order,
     * so options1 indexes that list directly. The label follows AppConfig's language: "zh" picks
     * the display name, and any other language picks the English one.
     */
    @Override
    public void onOptionsSelect(int options1, int option2, int options3) {
        PaySelectIndex=options1;
        GatewayBean gatewayBean = AppConfig.instance.getGatewayList().get(PaySelectIndex);
        PayMethod.setText(AppConfig.instance.getLanguage().equals("zh") ? gatewayBean.getPayDisplayName() : gatewayBean.getPayDisplayNameEN());
    }


    /**
     * The views and the picker are set up here, before any tab exists. The loading dialog can be
     * cancelled with back but not by touching outside it, and a cancel reaches onCancel, which
     * cancels the pending purchase call.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView: ");
        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        root = inflater.inflate(R.layout.fragment_service, container, false);

        lLoading=root.findViewById(R.id.service_bar_loading);
        lContent=root.findViewById(R.id.service_layout_content);
        service_tab=root.findViewById(R.id.service_tab);
        service_vp=root.findViewById(R.id.service_vp);

        PaySelect=root.findViewById(R.id.buy_paySelect);
        PaySelect.setOnClickListener(this);
        PayMethod =root.findViewById(R.id.buy_text_payMethod);

        // Must run after PayMethod is found, because it writes the default method's label into it.
        initGatewayShow();

        dialog = new LoadingDailog.Builder(mainActivity)
                .setMessage(getString(R.string.text_processing))
                .setCancelable(true)
                .setCancelOutside(false).create();
        dialog.setOnCancelListener(this);

        // onComplete fades the content in and the loading view out over 1 ms each. It then sets
        // the loading view to GONE so it no longer takes layout space.
        observer = new Observer<String>() {
            @Override public void onSubscribe(Disposable d) {}
            @Override public void onError(Throwable e) {}
            @Override public void onNext(String s) {}
            @Override public void onComplete() {
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                lContent.animate().alpha(1f).setDuration(1L);
                lLoading.animate().alpha(0f).setDuration(1L).setListener(new Animator.AnimatorListener() {
                    @Override public void onAnimationStart(Animator animation) {}
                    @Override public void onAnimationEnd(Animator animation) {lLoading.setVisibility(View.GONE);}
                    @Override public void onAnimationCancel(Animator animation) {}
                    @Override public void onAnimationRepeat(Animator animation) {}
                });
            }
        };
        // Completes at once with no items. observeOn delivers that completion on the main thread,
        // where the observer touches views.
        observable = Observable.create((ObservableEmitter<String> emitter) -> emitter.onComplete())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The tabs are built after a 500 ms sleep on a plain thread and then back on the UI
        // thread. An interrupted sleep is ignored and only shortens the wait.
        new Thread(()->{
            try{TimeUnit.MILLISECONDS.sleep(500L);}catch (Exception e){}
            mainActivity.runOnUiThread(()-> {
                // A screen left during the wait builds no tabs.
                if (!isAdded()) return;
                initTabLayout(root);
                observable.subscribe(observer);
            });
        }).start();
    }

    /**
     * Fills the picker with gateway display names in list order, so a picker index equals a list
     * index. defidx is set on the first gateway while it is still -1, then moves to each later
     * gateway whose defaultMethod is 1, so the last flagged gateway wins. For example, flags
     * [0,1,0,1] give index 3 and flags [0,0] give 0; with an empty list PaySelectIndex stays -1.
     */
    private void initGatewayShow(){
        picker = new OptionsPickerView(mainActivity);
        picker.setCancelable(true);
        picker.setTitle(getString(R.string.text_select_payment_method));
        picker.setCancelText(getString(R.string.btn_cancel));
        picker.setSubmitText(getString(R.string.btn_ok));
        picker.setOnOptionsSelectListener(this);
        ArrayList<String> rs=new ArrayList<String>();
        int idx=-1,defidx=-1;
        for(GatewayBean gatewayBean : AppConfig.instance.getGatewayList()){
            idx++;
            if(AppConfig.instance.getLanguage().equals("zh")) rs.add(gatewayBean.getPayDisplayName());
            else rs.add(gatewayBean.getPayDisplayNameEN());
            if(gatewayBean.getDefaultMethod()==1 || defidx==-1) defidx=idx;
        }
        picker.setPicker(rs);
        if(rs.size()>0){
            PaySelectIndex=defidx>-1?defidx:0;
            PayMethod.setText(rs.get(PaySelectIndex));
            picker.setSelectOptions(PaySelectIndex);
        }
    }
    /**
     * Creates three fixed plan pages with indices 0, 1 and 2, each given a resource-name string
     * and this fragment. The titles are added in the same order, because the adapter pairs
     * fragments and titles by position. The child fragment manager is used since the pages live
     * inside this fragment.
     */
    private void initTabLayout(View view)
    {
        BufDataFragment fc = BufDataFragment.newInstance("text_package_plan_base",0,this);
        BufDataFragment fp = BufDataFragment.newInstance("text_package_plan_pro",1,this);
        BufDataFragment fb = BufDataFragment.newInstance("text_package_plan_biz",2,this);
        listFragment = new ArrayList<>();
        listFragment.add(fc); listFragment.add(fp); listFragment.add(fb);
        listTitle = new ArrayList<>();
        listTitle.add(getString(R.string.text_package_plan_base));
        listTitle.add(getString(R.string.text_package_plan_pro));
        listTitle.add(getString(R.string.text_package_plan_biz));
        tab_adapter=new Service_tab_Adapter(getChildFragmentManager(),listFragment,listTitle);
        service_vp.setAdapter(tab_adapter);
        service_tab.setupWithViewPager(service_vp);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // resultData holds the most recent purchase call, so only that call is cancelled.
        if(resultData.getCall()!=null)resultData.getCall().cancel();
    }
}
