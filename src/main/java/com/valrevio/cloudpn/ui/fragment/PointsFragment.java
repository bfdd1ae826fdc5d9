/*
 * Shows the signed-in user's point balance with point-earning and point-exchange rows, and sends
 * the matching requests to the server. Once the activity exists, two LiveData observers from the
 * shared DataModel fill in the balance and bind each PointBean to a row as its view tag; onClick
 * reads that tag back and routes to the earn flow or the exchange flow. Both flows build an OkHttp
 * call through apiCall, show a progress dialog and enqueue the call. On success they update the
 * stored user in AppConfig and post it back to the client LiveData, which redraws the balance. All
 * feedback passes through sendHandle into sendMessage on the UI thread, sharing mBundle, which is
 * replaced after each message.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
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

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.PointBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.MessageUtil;
import com.valrevio.cloudpn.util.apiCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implementing OnCancelListener lets the progress dialog's cancel button reach onCancel, which
 * cancels the pending call held in resultData.
 */
public class PointsFragment extends Fragment implements View.OnClickListener, DialogInterface.OnCancelListener  {
    private static final String TAG = "PointsFragment";
    private MainActivity mainActivity;
    private DataModel dataModel;
    private View root;
    /**
     * Shared by both request flows and their network callbacks; keys put here ("msg", "cancel",
     * "content", "cmd") stay until sendMessage swaps in a new bundle.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Holds whichever dialog sendMessage built last, progress or result, so sendHandle can dismiss
     * it before the next message appears and only one dialog is on screen.
     */
    private SweetAlertDialog pDialog;
    private LinearLayout sign_action, ads_action, layout_exchange, draw_action, donate_action;
    private TextView points_value, sign_text, ads_text, draw_text;

    /**
     * Caches the views and registers this fragment as click listener for the sign, ads, draw and
     * donate rows; the ads, draw and exchange sections start hidden, and exchange rows get their
     * listener later, when list data arrives.
     */
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        root = inflater.inflate(R.layout.fragment_points, container,false);

        points_value = root.findViewById(R.id.points_text_value);

        sign_text = root.findViewById(R.id.points_text_sign);
        ads_text = root.findViewById(R.id.points_text_ads);
        draw_text = root.findViewById(R.id.points_text_draw);

        sign_action = root.findViewById(R.id.points_action_sign);
        sign_action.setOnClickListener(this);
        ads_action = root.findViewById(R.id.points_action_ads);
        ads_action.setOnClickListener(this);
        draw_action = root.findViewById(R.id.points_action_draw);
        draw_action.setOnClickListener(this);
        donate_action = root.findViewById(R.id.layout_points_donate);
        donate_action.setOnClickListener(this);
        layout_exchange = root.findViewById(R.id.layout_points_exchange);
        // The exchange block stays hidden until the point list observer finds at least one item
        // whose type is not 0.
        layout_exchange.setVisibility(View.GONE);

        ads_action.setVisibility(View.GONE);
        draw_action.setVisibility(View.GONE);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The ViewModel is scoped to the activity, so this DataModel is the one shared with the
        // activity's other fragments; mainActivity must already be set by onCreateView.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        dataModel.getClientData().observe(getViewLifecycleOwner(), userBean -> {
            if (userBean != null){
                points_value.setText(G.FormatDouble("0.00", userBean.getUserPoints()));
            }else{
                // A null user sends the app to the login destination instead of showing an empty
                // balance.
                getMainActivity().GotoHomeAndFragment(R.id.nav_login);
            }
        });
        dataModel.getPointList().observe(getViewLifecycleOwner(), pointBeans -> {
            if (pointBeans != null && pointBeans.size() >  0){
                List<PointBean> itemBeans = new ArrayList<>();
                for (PointBean pointBean: pointBeans){
                    // Type 0 marks an earning action, matched by its pointsItem key and stored as
                    // that row's tag so onClick can recover it; a type-0 item with any other key
                    // is ignored, and every non-zero type is treated as an exchange item.
                    if (pointBean.getItemType() == 0){
                        if (pointBean.getPointsItem().equals("everySign")){
                            sign_text.setText(pointBean.getItemRemarks() + " " + getString(R.string.text_points));
                            sign_action.setTag(pointBean);
                        }else if (pointBean.getPointsItem().equals("watchADs")){
                            ads_text.setText(pointBean.getItemRemarks() + " " + getString((R.string.text_points)));
                            ads_action.setTag(pointBean);
                        }else if(pointBean.getPointsItem().equals("prizeDraw")){
                            draw_text.setText(pointBean.getItemRemarks() + " " + getString(R.string.text_points));
                            draw_action.setTag(pointBean);
                        }
                    }else {
                        itemBeans.add(pointBean);
                    }
                }
                if (itemBeans.size() > 0){
                    layout_exchange.setVisibility(View.VISIBLE);
                    LinearLayout layout;
                    for (int i = 0; i < itemBeans.size(); i++) {
                        // Only the first four exchange items are bound, because row, text and
                        // remarks views are looked up by names ending in 0 to 3; with six items,
                        // items 4 and 5 get no row.
                        if (i < 4) {
                            PointBean itemBean = itemBeans.get(i);
                            String layoutId = "layout_points_exchange" + i;
                            String textViewId = "points_text_exchange" + i;
                            String remarksId = "points_text_remarks" + i;

                            // Each ID is resolved by name at runtime against the app package, so
                            // the loop index picks the matching row, label and remarks views.
                            int layoutViewId = getResources().getIdentifier(layoutId, "id", AppConfig.instance.getPackageName());
                            layout = root.findViewById(layoutViewId);
                            layout.setTag(itemBean);
                            layout.setOnClickListener(this);

                            int textId = getResources().getIdentifier(textViewId, "id", AppConfig.instance.getPackageName());
                            TextView textView = root.findViewById(textId);
                            // The label uses getPointsItem when the app language is "zh" and
                            // getPointsItemEN otherwise.
                            textView.setText(AppConfig.instance.getLanguage().equals("zh") ? itemBean.getPointsItem() : itemBean.getPointsItemEN());

                            int remarksViewId = getResources().getIdentifier(remarksId, "id", AppConfig.instance.getPackageName());
                            TextView remarksView = root.findViewById(remarksViewId);
                            remarksView.setText(itemBean.getItemRemarks() + " " + getString(R.string.text_points));

                            String lineId = "line_points_exchange" + i;
                            if (i < itemBeans.size() - 1) {
                                int LineViewId = getResources().getIdentifier(lineId, "id", AppConfig.instance.getPackageName());
                                root.findViewById(LineViewId).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        });
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // Returns with no action whenever G.isFastClick() is true.
        if (G.isFastClick()){
            return;
        }
        // Only the list observer sets tags, so earn rows tapped before data arrives fall into the
        // else branch and do nothing; the donate row never has a tag and is handled there.
        if (v.getTag() != null){
            PointBean pointData = (PointBean) v.getTag();
            switch (v.getId()){
                case R.id.points_action_ads:
                case R.id.points_action_draw:
                case R.id.points_action_sign:
                    getPoints(v.getId(), pointData);
                    break;
                // Any other tagged view is one of the exchange rows bound in the list observer.
                default:
                    pointsExchange(pointData);
                    break;
            }
        }else{
            if(v.getId() == R.id.layout_points_donate){
                mainActivity.GotoHomeAndFragment(R.id.nav_donate);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The view ID picks the server key: ads sends "watchADs", sign sends "everySign", draw sends
     * "prizeDraw"; the ads path hides the ads row, while the sign and draw paths hide the draw
     * row.
     */
    private void getPoints(int id, PointBean pointData){
        Log.d(TAG, "getPoints: " + pointData.getPointsItem());
        if (id == R.id.points_action_ads){
            mainActivity.runOnUiThread(() -> ads_action.setVisibility(View.GONE));
            ProcessGetPoint("watchADs");
        }else if(id == R.id.points_action_sign || id == R.id.points_action_draw){
            mainActivity.runOnUiThread(() -> draw_action.setVisibility(View.GONE));
            ProcessGetPoint((id == R.id.points_action_sign) ? "everySign": "prizeDraw");
        }
    }

    /**
     * Holds the latest request's ResultData; onCancel reads it, so each new request changes which
     * call a cancel affects.
     */
    private ResultData resultData;
    /**
     * Sends the stored username and password with the item key; a code other than 0 from apiCall
     * means no call was built, and the method then shows nothing.
     */
    private void ProcessGetPoint(String pointsItem){
        resultData = apiCall.getPoint(AppConfig.instance.getUserData().getUserName(),
                AppConfig.instance.getUserData().getUserPwd(),
                pointsItem,
                0);
        if (resultData.getCode() == 0) {
            mBundle.putString("msg", getString(R.string.text_processing));
            // Setting "cancel" to true makes the progress dialog's cancel button call onCancel and
            // abort the call.
            mBundle.putBoolean("cancel", true);
            sendHandle(mBundle, 3);

            // The callback runs on an OkHttp worker thread, so every result goes through
            // sendHandle, which moves the UI work onto the main thread.
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mBundle.putString("msg", getString(R.string.request_failed));
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Success branches send their own message and leave msgInfo empty, which skips
                    // the trailing send; only errors and refusals fill msgInfo.
                    int msgType = 0;
                    String msgInfo = "";
                    if (response.isSuccessful()) {
                        try {
                            JSONObject objRet = JSON.parseObject(response.body().string());
                            if (objRet.getIntValue("code") == 0) {
                                msgType = 2;
                                String msg = objRet.getString("msg");
                                // The "data" field is itself a JSON string and is parsed a second
                                // time to read the awarded "point" amount.
                                String dataRet = objRet.getString("data");
                                JSONObject dataObj = JSON.parseObject(dataRet);
                                double points = dataObj.getDoubleValue("point");
                                if(pointsItem.equals("everySign")) {
                                    mBundle.putString("msg", getString(R.string.sign_finished) + ": +" + points + getString(R.string.text_points));
                                    sendHandle(mBundle, msgType);
                                }else if(pointsItem.equals("watchADs")){
                                    mBundle.putString("msg", "+" + points + getString(R.string.text_points));
                                    mBundle.putString("content", msg);
                                    sendHandle(mBundle, msgType);
                                }else if(pointsItem.equals("prizeDraw")){
                                    // A draw that returns zero or fewer points shows a "no prize"
                                    // warning instead of a success dialog, still with the server
                                    // message as content.
                                    if(points > 0) {
                                        mBundle.putString("msg", "+" + points + getString(R.string.text_points));
                                        mBundle.putString("content", msg);
                                        sendHandle(mBundle, msgType);
                                    }else{
                                        msgType = 4;
                                        mBundle.putString("msg", getString(R.string.no_prize));
                                        mBundle.putString("content", msg);
                                        sendHandle(mBundle, msgType);
                                    }
                                }
                                // Adds the award to the stored balance instead of reloading it: a
                                // balance of 12.5 plus 3.0 becomes 15.5; postValue is used because
                                // this runs off the main thread, and the balance observer then
                                // redraws it.
                                UserBean userBean = AppConfig.instance.getUserData();
                                userBean.setUserPoints(userBean.getUserPoints() + points);
                                ((MutableLiveData) dataModel.getClientData()).postValue(AppConfig.instance.getUserData());
                            } else {
                                // A non-zero server code is a refusal; its message is shown as a
                                // warning.
                                msgInfo = objRet.getString("msg");
                                msgType = 4;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msgInfo = getString(R.string.processing_failed);
                            msgType = 1;
                        }
                    } else {
                        msgInfo = getString(R.string.request_failed) + " " + response.code();
                        // The body is read only in the success branch, so the response is closed
                        // here to release it.
                        response.close();
                        msgType = 1;
                    }
                    if (!msgInfo.equals("")) {
                        mBundle.putString("msg", msgInfo);
                        sendHandle(mBundle, msgType);
                    }
                }
            });
        }
    }

    /**
     * Follows the same request pattern as ProcessGetPoint but sends the item's pid to the exchange
     * endpoint.
     */
    private void pointsExchange(PointBean pointBean){
        resultData = apiCall.Exchange(AppConfig.instance.getUserData().getUserName(),
                AppConfig.instance.getUserData().getUserPwd(),
                pointBean.getPid(),
                0);
        if (resultData.getCode() == 0) {
            mBundle.putString("msg", getString(R.string.text_processing));
            mBundle.putBoolean("cancel", true);
            sendHandle(mBundle, 3);

            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    mBundle.putString("msg", getString(R.string.request_failed));
                    sendHandle(mBundle, 1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Starting at 1 means an HTTP failure, which sets no type of its own, shows an
                    // error dialog.
                    int msgType = 1;
                    String msgInfo = "";
                    if (response.isSuccessful()) {
                        try {
                            JSONObject objRet = JSON.parseObject(response.body().string());
                            if (objRet.getIntValue("code") == 0) {
                                msgType = 2;
                                String dataRet = objRet.getString("data");
                                // The "data" field is decrypted with EncryptUtil before parsing,
                                // and the decrypted JSON wraps the user in its own "data" field.
                                JSONObject jsonObject = JSONObject.parseObject(EncryptUtil.decrypt(dataRet));
                                dataRet = jsonObject.getString("data");
                                UserBean userBean = JSON.parseObject(dataRet, UserBean.class);

                                // Copies only service, agent, usage and points fields into the
                                // stored user, so the other stored fields, including the
                                // credentials used for later requests, stay as they were.
                                UserBean storedUserInfo = AppConfig.instance.getUserData();
                                storedUserInfo.setIsAgent(userBean.getIsAgent());
                                storedUserInfo.setServiceType(userBean.getServiceType());
                                storedUserInfo.setServiceId(userBean.getServiceId());
                                storedUserInfo.setServiceData(userBean.getServiceData());
                                storedUserInfo.setServiceEndDate(userBean.getServiceEndDate());
                                storedUserInfo.setServiceName(userBean.getServiceName());
                                storedUserInfo.setUseData(userBean.getUseData());
                                storedUserInfo.setUserPoints(userBean.getUserPoints());
                                ((MutableLiveData) dataModel.getClientData()).postValue(AppConfig.instance.getUserData());

                                mBundle.putString("msg", getString(R.string.exchange_successful));
                                // "cmd" set to "Refresh" makes the dialog's OK button send
                                // TIMER_CHECK_INFO_REQUEST to the activity.
                                mBundle.putString("cmd", "Refresh");
                                sendHandle(mBundle, msgType);
                            } else {
                                msgType = 4;
                                msgInfo = objRet.getString("msg");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            msgInfo = getString(R.string.processing_failed);
                            msgType = 1;
                        }
                    } else {
                        msgInfo = getString(R.string.request_failed) + " " + response.code();
                        response.close();
                    }
                    if (!msgInfo.equals("")) {
                        mBundle.putString("msg", msgInfo);
                        sendHandle(mBundle, msgType);
                    }
                }
            });
        }
    }

    /**
     * Callable from any thread; it first dismisses the current dialog, for example the progress
     * dialog when a response arrives, then posts the rendering to the UI thread with the caller's
     * bundle attached.
     */
    private void sendHandle(Bundle bundle, int msgType){
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
        Message message = new Message();
        message.setData(bundle);
        message.what = msgType;
        mainActivity.runOnUiThread(() -> sendMessage(message));
    }

    /**
     * Maps what to output: 0 shows a toast, 1 an error dialog, 2 success, 3 a progress dialog and
     * 4 a warning; any other value shows nothing.
     */
    public void sendMessage(Message message) {
        Log.d(TAG, "sendMessage: " + message.what);
        Bundle bundle = message.getData();
        int nType;
        switch (message.what) {
            case 0:
                nType = 0;
                Toast.makeText(mainActivity, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                break;
            case 1://失败
                nType = SweetAlertDialog.ERROR_TYPE;
                break;
            case 2://成功
                nType = SweetAlertDialog.SUCCESS_TYPE;
                break;
            case 3://等待
                nType = 0;
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                // The cancel button calls onCancel only when the bundle's "cancel" flag is true,
                // which both request flows set.
                pDialog.setTitleText(bundle.getString("msg")).setCancelClickListener(sDialog -> {
                    sDialog.dismiss();
                    if(bundle.containsKey("cancel") && bundle.getBoolean("cancel")){
                        onCancel(null);
                    }
                }).setCancelable(false);
                pDialog.show();
                break;
            case 4://警告
                nType = SweetAlertDialog.WARNING_TYPE;
                break;
            default:
                nType = 0;
                break;
        }
        // nType stays 0 for the toast and progress cases, so no result dialog is built for them.
        if (nType != 0) {
            pDialog = new SweetAlertDialog(mainActivity, nType);
            pDialog.setTitleText(bundle.getString("msg")).setConfirmButton(getString(R.string.btn_ok), sDialog -> {
                sDialog.dismiss();
                try {
                    // "return" navigates up; otherwise a "Refresh" command notifies the activity,
                    // and any exception is logged so the OK button cannot crash the app.
                    if (bundle.containsKey("return") && bundle.getBoolean("return")) {
                        mainActivity.onSupportNavigateUp();
                    } else if (bundle.containsKey("cmd") && bundle.getString("cmd").equals("Refresh")) {
                        MessageUtil.sendMsg2UI(mainActivity, AppConfig.TIMER_CHECK_INFO_REQUEST, "Refresh");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sendMessage: ", e);
                }
            }).setCancelable(false);
            // "content" comes from the server message in the earn flow and appears under the
            // title.
            if (bundle.containsKey("content")) pDialog.setContentText(bundle.getString("content"));
            pDialog.show();
        }
        // The bundle is replaced, not cleared, so the Message built in sendHandle keeps its own
        // data while the next request starts with no leftover keys.
        mBundle = new Bundle();//重置bundle数据
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancels the call of the most recent request; it reads resultData, so it relies on a
        // request having been started first.
        if(resultData.getCall() != null){
            resultData.getCall().cancel();
        }
    }
}
