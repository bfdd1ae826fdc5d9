/*
 * Loads the signed-in user's donation records from the server, lists them, and offers a menu
 * action that sorts them by amount. As in the subscribe screen, onCreateView binds the views and
 * builds a cold Observable that onActivityCreated subscribes to. Here InitDataSet starts an
 * asynchronous OkHttp call, and the emitter is completed from its callback. The loading view
 * therefore stays until a response, a failure or an early error arrives. The response handler
 * fills datalist and adapter, which onComplete, the sort action and the adapter all share. Errors
 * go into text_tip, which also serves as the list's empty view.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DonationListFragment extends Fragment {

    private static  final String TAG="DonationListFragment";
    private DataModel dataModel;
    private Observable<String> observable;
    private Observer<String> observer;
    private View lLoading;
    private View lContent;
    private TextView text_tip;
    private ListView donation_list;
    private MainActivity mainActivity;
    /**
     * Parsed donation rows; the sort action reorders this same list in place.
     */
    private List<JSONObject> datalist;
    private DonateDataAdapter adapter;
    /**
     * Holds the result of apiCall.DonateData; only a code of 0 leads to its call being enqueued.
     */
    private ResultData resultData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the sort entry never appears.
        setHasOptionsMenu(true);
        mainActivity=(MainActivity)getActivity();
        dataModel= ViewModelProviders.of(mainActivity).get(DataModel.class);
        View rootView =inflater.inflate(R.layout.fragment_donation_list, container,false);
        lLoading=rootView.findViewById(R.id.donation_mask_loading);
        lContent=rootView.findViewById(R.id.donation_layout_content);
        text_tip=rootView.findViewById(R.id.message_text_tip);
        donation_list=rootView.findViewById(R.id.donation_list);
        donation_list.setEmptyView(text_tip);
        observer=new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(String s) {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
                // adapter is still null after a failed load, so the empty view shows the error
                // text set in text_tip.
                donation_list.setAdapter(adapter);
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                lContent.animate().alpha(1f).setDuration(1);
                lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        lLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }
        };
        // Unlike the subscribe screen, completion is not signalled here but by the network
        // callbacks or by the error branch at the end of InitDataSet.
        observable=Observable.create((ObservableEmitter<String> emitter) -> {
            InitDataSet(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return rootView;
    }

    /**
     * Runs on an io thread but returns right after enqueueing, and the result arrives later on
     * OkHttp's callback thread. Each path ends in emitter.onComplete, which removes the loading
     * view. err is a one-element array so the callback lambdas can assign it.
     */
    private void InitDataSet(Emitter<String> emitter) {
        final String[] err = {""};
        if (dataModel.getClientData().getValue()!=null){
            UserBean userBean=dataModel.getClientData().getValue();
            // The user name and password come from the shared DataModel; without a client no
            // request is made and the final else branch sets the error.
            resultData = apiCall.DonateData(userBean.getUserName(), userBean.getUserPwd(), 50,0);
            if (resultData.getCode()==0) {
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // The tip text and completion are posted to the main thread, and any
                        // exception there is logged rather than thrown.
                        err[0] = mainActivity.getString(R.string.request_failed);
                        if(mainActivity!=null){
                            mainActivity.runOnUiThread(()->{
                                try{
                                    text_tip.setText("" + err[0]);
                                    emitter.onComplete();
                                }catch (Exception e1){
                                    Log.e(TAG, "onResponse: ",e1 );
                                }
                            });

                        }


                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                JSONObject result = JSON.parseObject(response.body().string());
                                Log.d(TAG, "onResponse: \n"+result.toJSONString());
                                // A body with code 0 carries the records in data; any other code
                                // puts its msg into err for the check below.
                                if (result.getIntValue("code")==0){
                                    try{
                                        // data is first treated as an encrypted string and passed
                                        // through EncryptUtil.decrypt; if that throws or yields
                                        // null, the finally block reads data as a plain JSON array
                                        // instead.
                                        datalist = JSON.parseArray(EncryptUtil.decrypt(result.getString("data")), JSONObject.class);
                                    }catch (Exception e){
                                        datalist=null;
                                    }finally {
                                        if (datalist==null){
                                            datalist=result.getJSONArray("data").toJavaList(JSONObject.class);
                                        }
                                    }
                                    // Adapter creation and completion run on the main thread; err
                                    // stays empty on this path, so the check below does nothing.
                                    mainActivity.runOnUiThread(()->{
                                        adapter = new DonateDataAdapter(mainActivity, R.layout.layout_donate_item, datalist);
                                        emitter.onComplete();
                                    });
                                }else {
                                    err[0] = result.getString("msg");
                                }
                            }catch (Exception e){
                                Log.e(TAG, "onResponse: ",e );
                                err[0] = mainActivity.getString(R.string.processing_failed);
                            }
                        }else {
                            // Example: a 500 status shows the request-failed text followed by 500;
                            // the body is closed here because this branch never reads it.
                            err[0] = mainActivity.getString(R.string.request_failed) + " " + response.code();
                            response.close();
                        }

                        // Covers a non-zero code, a processing failure and an HTTP error, all of
                        // which leave adapter null.
                        if(!G.isEmptyOrNull(""+err[0])){
                            mainActivity.runOnUiThread(()->{
                                text_tip.setText("" + err[0]);
                                emitter.onComplete();
                            });

                        }

                    }
                });
            }else {
                err[0] = getString(R.string.request_failed);
            }
        }else {
            err[0] = getString(R.string.request_failed);
        }
        // Handles the two early failures, where no request was enqueued; completion is signalled
        // directly from the io thread here.
        if(!G.isEmptyOrNull(""+err[0])){
            mainActivity.runOnUiThread(()->{
                text_tip.setText("" + err[0]);
            });
            emitter.onComplete();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Subscribing starts the background load; the views it touches were bound in onCreateView,
        // which runs before this callback.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.general_main, menu);
        // action_3 from the shared general_main menu is retitled and made visible as the
        // sort-by-amount entry.
        MenuItem orderby=menu.findItem(R.id.action_3);
        orderby.setTitle(getString(R.string.text_donate_amount_orderby));
        orderby.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_3:{
                // Taps that G.isFastClick reports as too quick are ignored.
                if (G.isFastClick()) {
                    return false;
                }
                // Sorting needs at least two loaded rows; before the load finishes datalist is
                // null and nothing happens.
                if (datalist!=null&&datalist.size()>1){
                    // Sorts by sAmount, largest first, by comparing o2 to o1; e.g. amounts 5, 20,
                    // 10 become 20, 10, 5.
                    Collections.sort(datalist,(JSONObject o1, JSONObject o2) -> o2.getDouble("sAmount").compareTo(o1.getDouble("sAmount")));
                    // A new adapter over the reordered list is attached so the rows redraw in the
                    // new order.
                    adapter = new DonateDataAdapter(mainActivity, R.layout.layout_donate_item, datalist);
                    donation_list.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
            }
            break;
        }
        return false;
    }

    /**
     * Caches a donation row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        ImageView itemImage;
        TextView itemTitle;
        TextView itemMessage;
        TextView itemAmountsRemarks;
        TextView itemCreateTime;
    }


    /**
     * Renders each donation JSON object as a row by reading its fields by key.
     */
    class DonateDataAdapter extends ArrayAdapter<JSONObject> {
        private int resourceId;
        private List<JSONObject> list;
        public DonateDataAdapter(Context context, int textViewResourceId, List<JSONObject> objects) {
            super(context, textViewResourceId, objects);
            resourceId=textViewResourceId;
            list=objects;
        }

        @Override
        public JSONObject getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            View view;
            ViewHolder viewHolder;
            // A new row is inflated and its holder stored in the tag; a recycled row reuses the
            // holder from its tag.
            if (convertView==null){
                view= LayoutInflater.from(mainActivity).inflate(resourceId,parent,false);
                viewHolder=new ViewHolder();
                viewHolder.itemImage=view.findViewById(R.id.donate_item_icon);
                viewHolder.itemTitle=view.findViewById(R.id.donate_userName);
                viewHolder.itemMessage=view.findViewById(R.id.donate_message);
                viewHolder.itemAmountsRemarks=view.findViewById(R.id.donate_amountRemarks);
                viewHolder.itemCreateTime=view.findViewById(R.id.donate_createTime);
                view.setTag(viewHolder);
            }else {
                view=convertView;
                viewHolder=(ViewHolder)view.getTag();
            }
            JSONObject obj=super.getItem(position);
            // Every row shows the same coin icon whatever its data.
            viewHolder.itemImage.setImageResource(R.drawable.ic_glod_coin_24dp);
            viewHolder.itemTitle.setText(obj.getString("userName"));
            viewHolder.itemMessage.setText(obj.getString("dataStr1"));
            viewHolder.itemCreateTime.setText(obj.getString("createTime"));
            // The amount passes through G.FormatDouble with pattern 0.00 and sits between the
            // donate label and dataStr3.
            viewHolder.itemAmountsRemarks.setText(getString(R.string.text_donate)+" "+G.FormatDouble("0.00",obj.getDoubleValue("sAmount"))+" "+obj.getString("dataStr3"));
            return view;
        }
    }

}
