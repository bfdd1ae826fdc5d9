/*
 * Shows a list of records fetched from the server for the current user, and lets each row expand
 * to show a detail block that is loaded on first open. onCreateView inflates the layout and builds
 * an RxJava Observable whose body, InitDataSet, runs on an io thread and starts the list request
 * asynchronously. The response is handled on the main thread: it either builds the adapter or
 * writes an error into the tip text, and then completes the emitter, after which the observer
 * attaches the adapter and reveals the content. onActivityCreated subscribes, so it relies on
 * onCreateView having already built the observer and observable. The adapter keeps each row's
 * expand state inside that row's JSONObject, using the "open" and "data" keys, and shows progress
 * and error dialogs through sendHandle and sendMessage on the UI thread.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.apiCall;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 赠送流量页（列表）
 */
public class GiveDataFragment extends Fragment implements View.OnClickListener {
    /**
     * Tag used by every Log call in this file, including those inside the adapter.
     */
    private static final String TAG = "GiveDataFragment";
    private MainActivity mainActivity;
    /**
     * Passed as the type argument to apiCall.GiveData; being static, a value assigned to it
     * applies to every instance of this fragment.
     */
    public static String giveType = "traffic";

    // 数据模型
    private DataModel dataModel;

    // 页面组件
    private View lLoading;
    /**
     * Stays hidden until the observer's onComplete fades it in over the loading mask.
     */
    private View lContent;
    /**
     * Registered as the list's empty view, so it appears whenever the list has no adapter or an
     * empty one; error paths rely on this by leaving the adapter null.
     */
    private TextView text_tip;
    private ListView message_list;
    /**
     * Built on the main thread just before the emitter completes, then attached to the list in the
     * observer's onComplete.
     */
    private GiveDataAdapter adapter;

    // 详细用户数据
    private UserBean userData;

    // 后台接口调用结果
    private ResultData resultData;

    // 流数据
    private Observable<String> observable;
    /**
     * Only onComplete does any work here, because InitDataSet never calls onNext or onError and
     * ends every handled path with onComplete.
     */
    private Observer<String> observer;

    //接口数据集
    private List<JSONObject> datalist;

    // ============ 页面生命周期 ============

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast assumes the host is MainActivity; the ViewModel is scoped to that activity, so
        // the client data is shared with anything else using the same activity scope.
        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        View root = inflater.inflate(R.layout.fragment_message, container, false);
        lLoading = root.findViewById(R.id.message_mask_loading);
        lContent = root.findViewById(R.id.message_layout_content);
        text_tip = root.findViewById(R.id.message_text_tip);
        message_list = root.findViewById(R.id.message_list);
        // With no adapter set, the tip text is what the user sees until data arrives or an error
        // message replaces it.
        message_list.setEmptyView(text_tip);
        observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String message) {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
                // On error paths the adapter is still null, so the list stays empty and the empty
                // view shows the error text.
                message_list.setAdapter(adapter);
                // Content starts fully transparent and visible so that the alpha animation below
                // has something to fade in.
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                lContent.animate().alpha(1f).setDuration(1);
                // The 1 ms durations make the swap effectively immediate while still going through
                // the animator listener.
                lLoading.animate().alpha(0f).setDuration(1)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The mask is set to GONE only after its fade ends, so that it
                                // stops covering the content and taking touches.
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
        // subscribeOn moves InitDataSet onto an io thread, and observeOn delivers onComplete on
        // the main thread so the observer can touch views; create runs InitDataSet again for each
        // new subscription.
        observable = Observable.<String>create(e -> InitDataSet(e))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Subscribing here starts the request only after onCreateView has wired up the views and
        // the stream.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Starts the list request and makes sure the emitter is completed with either an adapter or an
     * error text. Synchronous failures are handled at the bottom of the method, while network
     * results are handled inside the OkHttp callbacks. err is a one-element array because the
     * lambdas and anonymous callbacks can only capture effectively final variables; an empty
     * string means no error.
     */
    private void InitDataSet(Emitter<String> e) {
        String[] err = new String[]{""};
        // Without client data there are no credentials to send, so no request is made and the
        // bottom check ends the stream.
        if (dataModel.getClientData().getValue() == null) {
            err[0] = getString(R.string.request_failed);
        } else {
            UserBean user = dataModel.getClientData().getValue();
            // A ResultData code of 0 means that a call was prepared and can be enqueued; any other
            // code is reported as request_failed without touching the network.
            resultData = apiCall.GiveData(user.getUserName(),
                    user.getUserPwd(),
                    giveType, 0);
            // 请求远程服务器
            if (resultData.getCode() == 0) {
                // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which
                // is why every view change below goes through runOnUiThread. On this path err[0]
                // is still empty when the bottom check runs.
                resultData.getCall().enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException ex) {
                        err[0] = getString(R.string.request_failed);
                        mainActivity.runOnUiThread(() -> {
                            text_tip.setText(err[0]);
                            e.onComplete();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            try {
                                // The body can be read only once, so it is parsed straight into a
                                // JSONObject.
                                JSONObject json = JSON.parseObject(response.body().string());
                                Log.d(TAG, "onResponse: \n" + json.toJSONString());
                                if (json.getIntValue("code") == 0) {
                                    // If the "data" array is missing, the resulting exception is
                                    // caught below and reported as processing_failed.
                                    datalist = json.getJSONArray("data").toJavaList(JSONObject.class);
                                    mainActivity.runOnUiThread(() -> {
                                        adapter = new GiveDataAdapter(mainActivity, R.layout.layout_message_item,
                                                datalist, GiveDataFragment.this);
                                        // The adapter must be assigned before completion, because
                                        // onComplete attaches whatever the field holds at that
                                        // moment.
                                        e.onComplete(); //完成数据加载，交由上游处理
                                    });
                                } else {
                                    err[0] = json.getString("msg");
                                }
                            } catch (Exception ex) {
                                Log.e(TAG, "onResponse: ", ex);
                                err[0] = getString(R.string.processing_failed);
                            }
                        } else {
                            err[0] = getString(R.string.request_failed) + " " + response.code();
                            // Only the unsuccessful branch closes the response explicitly; the
                            // successful branch consumes the body through string().
                            response.close();
                        }
                        // On the success path err[0] stays empty, so no second completion or tip
                        // text is produced.
                        if (!G.isEmptyOrNull(err[0])) {
                            mainActivity.runOnUiThread(() -> {
                                text_tip.setText(err[0]);
                                e.onComplete();
                            });
                        }
                    }
                });
            } else {
                err[0] = getString(R.string.request_failed);
            }
        }
        // Covers failures that happen before any request is enqueued, such as missing client data
        // or a non-zero ResultData code.
        if (!G.isEmptyOrNull(err[0])) {
            mainActivity.runOnUiThread(() -> text_tip.setText(err[0]));
            // Called on the io thread; observeOn hands the completion to the main thread for the
            // observer.
            e.onComplete(); //结束流
        }
    }

    /**
     * Attaches the adapter and hides the mask directly, without the fade used by the observer.
     */
    private void showFragment() {
        mainActivity.runOnUiThread(() -> {
            message_list.setAdapter(adapter);
            lLoading.setVisibility(View.GONE);
        });
    }

    /*=============================================
        View.OnClickListener
    =============================================*/
    @Override
    public void onClick(View v) {
        // The fragment is passed to the adapter as its click listener, but this method only calls
        // G.isFastClick.
        G.isFastClick();
    }

    // 赠送数据加载和渲染
    class GiveDataAdapter extends ArrayAdapter<JSONObject> implements View.OnClickListener {
        /**
         * Layout inflated for every newly created row in getView.
         */
        private int resourceId;
        /**
         * The same list that is handed to ArrayAdapter, so the rows are the JSONObjects that
         * onClick modifies.
         */
        private List<JSONObject> list;
        private View.OnClickListener click;
        /**
         * A single dialog slot shared by the progress, result and message dialogs; sendHandle
         * dismisses a showing dialog before a new one replaces it.
         */
        private SweetAlertDialog pDialog;
        /**
         * Filled with "msg" (and optionally "content" or "return") before each sendHandle, and
         * swapped for a fresh Bundle at the end of every sendMessage.
         */
        private Bundle mBundle = new Bundle();

        public GiveDataAdapter(@NonNull Context context, int resource, @NonNull List<JSONObject> objects,
                               @Nullable View.OnClickListener click) {
            super(context, resource, objects);
            resourceId = resource;
            list = objects;
            this.click = click;
        }

        @Override
        public JSONObject getItem(int position) {
            return super.getItem(position);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new view is inflated only when there is none to reuse, and its
            // holder is stored in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mainActivity).inflate(resourceId, parent, false);
                holder = new ViewHolder();
                holder.msgItem = convertView.findViewById(R.id.msg_item);
                // The adapter itself handles row clicks; the holder's msgItem tag tells it which
                // item was tapped.
                holder.msgItem.setOnClickListener(this);
                holder.msgTitle = convertView.findViewById(R.id.msg_item_title);
                holder.msgTime = convertView.findViewById(R.id.msg_item_time_short);
                holder.msgImage = convertView.findViewById(R.id.msg_item_image);
                holder.msgShow = convertView.findViewById(R.id.msg_show);
                holder.msgContent = convertView.findViewById(R.id.msg_item_content);
                holder.msgOpera = convertView.findViewById(R.id.msg_item_opera);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            JSONObject jsonItem = super.getItem(position);
            // The item and holder are re-tagged on each bind, because a recycled row may now show
            // a different item.
            Object[] elements = new Object[]{jsonItem, holder};
            holder.msgItem.setTag(elements);
            holder.msgOpera.setVisibility(View.GONE);
            holder.msgTitle.setText(jsonItem.getString("serviceName"));

            // Takes characters 5 to 15, so a value laid out as yyyy-MM-dd HH:mm:ss shows as MM-dd
            // HH:mm; a string shorter than 16 characters throws here.
            String time = jsonItem.getString("createTime").substring(5, 16);
            holder.msgTime.setText(time);
            holder.msgTime.setVisibility(View.VISIBLE);
            // Expand state lives in the item itself (the "open" key, stored with an empty value),
            // so it must be re-applied on every bind of a recycled row.
            if (jsonItem.containsKey("open")) {
                // 显示内容
                holder.msgShow.setVisibility(View.VISIBLE);
                holder.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                // 隐藏内容
                holder.msgShow.setVisibility(View.GONE);
                holder.msgImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
            // "data" is present only after a detail request has succeeded in onClick; it is cached
            // on the item and rendered here.
            if (jsonItem.containsKey("data")) {
                JSONObject data = jsonItem.getJSONObject("data");
                String content = "==========推广详情=========="
                        + "<br>" + "注册账号：" + data.getString("userName")
                        + "<br>" + "注册时间：" + data.getString("createTime")
                        + "<br>";
                // Html.fromHtml turns the <br> tags into line breaks.
                holder.msgContent.setText(Html.fromHtml(content));
            } else {
                holder.msgContent.setText("");
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                Object[] elements = (Object[]) v.getTag();
                JSONObject jsItem = (JSONObject) elements[0];
                ViewHolder vItem = (ViewHolder) elements[1];

                // Collapsing only clears the flag and hides the block; the cached "data" is kept
                // for the next open.
                if (jsItem.containsKey("open")) {
                    //关闭显示
                    jsItem.remove("open");
                    vItem.msgShow.setVisibility(View.GONE);
                    vItem.msgImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
                } else {
                    // 是否已获取过数据
                    if (jsItem.containsKey("data")) {
                        //打开显示
                        jsItem.put("open", "");
                        vItem.msgShow.setVisibility(View.VISIBLE);
                        vItem.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
                    } else {
                        // 加载数据，显示等待页
                        mBundle.putString("msg", getString(R.string.text_processing));
                        sendHandle(mBundle, 4);
                        UserBean user = dataModel.getClientData().getValue();
                        String userName = user.getUserName();
                        String userPwd = user.getUserPwd();
                        // payNo from the list item identifies which record's detail to request.
                        String payNo = jsItem.getString("payNo");
                        String[] err = new String[]{""};
                        ResultData rs = apiCall.OrderRelateDetail(userName, userPwd, payNo, 0);
                        // 请求远程服务器
                        if (rs.getCode() == 0) {
                            rs.getCall().enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException ex) {
                                    // sendHandle dismisses the progress dialog before the error
                                    // dialog (code 1) replaces it.
                                    err[0] = getString(R.string.request_failed);
                                    mBundle.putString("msg", err[0]);
                                    sendHandle(mBundle, 1);
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    pDialog.dismiss();
                                    if (response.isSuccessful()) {
                                        try {
                                            JSONObject json = JSON.parseObject(response.body().string());
                                            if (json.getIntValue("code") == 0) {
                                                JSONObject jsData = json.getJSONObject("data");
                                                // Caching the detail and setting "open" lets later
                                                // binds and clicks reuse it without another request.
                                                jsItem.put("data", jsData);
                                                jsItem.put("open", "");
                                                String content = "==========推广详情=========="
                                                        + "<br>" + "注册账号：" + jsData.getString("userName")
                                                        + "<br>" + "注册时间：" + jsData.getString("createTime")
                                                        + "<br>";
                                                // vItem is the holder captured when the row was
                                                // clicked, and it is updated on the main thread.
                                                mainActivity.runOnUiThread(() -> {
                                                    vItem.msgContent.setText(Html.fromHtml(content));
                                                    vItem.msgShow.setVisibility(View.VISIBLE);
                                                    vItem.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
                                                });
                                            } else {
                                                err[0] = json.getString("msg");
                                            }
                                        } catch (Exception ex) {
                                            Log.e(TAG, "onResponse: ", ex);
                                            err[0] = getString(R.string.processing_failed);
                                        }
                                    } else {
                                        err[0] = getString(R.string.request_failed) + " " + response.code();
                                        response.close();
                                    }
                                    if (!G.isEmptyOrNull(err[0])) {
                                        mBundle.putString("msg", err[0]);
                                        sendHandle(mBundle, 1);
                                    }
                                }
                            });
                        } else {
                            err[0] = getString(R.string.request_failed);
                        }
                        // Reached synchronously when ResultData has a non-zero code; in the
                        // enqueued case err[0] is still empty at this point.
                        if (!G.isEmptyOrNull(err[0])) {
                            mBundle.putString("msg", err[0]);
                            sendHandle(mBundle, 1);
                        }
                    }
                }
            }
        }

        /**
         * Hops to the UI thread before touching dialogs. The codes mean 0 warning, 1 error, 2
         * success, 3 close the current dialog, 4 progress, and any other value a plain dialog.
         */
        private void sendHandle(Bundle b, int what) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            Message msg = new Message();
            msg.setData(b);
            msg.what = what;
            // The message keeps a reference to the current bundle, so the confirm button's lambda
            // still reads its values after sendMessage swaps in a new mBundle.
            mainActivity.runOnUiThread(() -> sendMessage(msg));
        }

        public void sendMessage(@NonNull Message msg) {
            Log.d(TAG, "handleMessage: what=" + msg.what);
            Bundle b = msg.getData();
            switch (msg.what) {
                case 2:
                case 1:
                case 0: {
                    // 关已打开的窗，打开弹窗
                    int type = SweetAlertDialog.WARNING_TYPE;
                    // For example, what=1 selects ERROR_TYPE, what=2 selects SUCCESS_TYPE, and
                    // what=0 keeps WARNING_TYPE.
                    if (msg.what == 2) {
                        type = SweetAlertDialog.SUCCESS_TYPE;
                    } else if (msg.what == 1) {
                        type = SweetAlertDialog.ERROR_TYPE;
                    }
                    pDialog = new SweetAlertDialog(mainActivity, type);
                    pDialog.setTitleText(b.getString("msg"))
                            .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                // 判断是否需要返回
                                if (b.containsKey("return") && b.getBoolean("return")) {
                                    mainActivity.onSupportNavigateUp();
                                }
                            })
                            .setCancelable(false);
                    // An optional "content" entry adds body text under the title.
                    if (b.containsKey("content")) {
                        pDialog.setContentText(b.getString("content"));
                    }
                    pDialog.show();
                }
                break;
                case 3: {
                    //关闭所有弹窗
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                }
                break;
                case 4: {
                    //打开等待页，提供UI反馈
                    pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                    pDialog.setTitleText(b.getString("msg"));
                    pDialog.setCancelable(false);
                    pDialog.show();
                }
                break;
                default: {
                    // 普通弹窗
                    pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.NORMAL_TYPE);
                    pDialog.setTitleText(b.getString("msg"))
                            .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                                sweetAlertDialog.dismiss();
                                // 判断是否需要返回
                                if (b.containsKey("return") && b.getBoolean("return")) {
                                    mainActivity.onSupportNavigateUp();
                                }
                            })
                            .setCancelable(false);
                    if (b.containsKey("content")) {
                        pDialog.setContentText(b.getString("content"));
                    }
                    pDialog.show();
                }
                break;
            }
            // The fresh Bundle keeps keys such as "return" or "content" from one message from
            // leaking into the next.
            mBundle = new Bundle(); //重置Bundle
        }

    }

    /**
     * Caches a row's child views; an instance is stored in the row's tag and also inside each
     * msgItem tag for onClick.
     */
    class ViewHolder {
        LinearLayout msgItem;
        TextView msgTitle;
        TextView msgTime;
        ImageView msgImage;
        LinearLayout msgShow;
        TextView msgContent;
        LinearLayout msgOpera;
    }

}
