/*
 * Shows the online client connections held in the activity-scoped DataModel as a list whose rows
 * expand to show connection details. onCreateView inflates the views and builds a deferred
 * Observable plus an observer that only handles completion. onActivityCreated subscribes, which
 * runs InitDataSet. InitDataSet reads the model's client list on a background thread, builds the
 * adapter and completes the emitter. onComplete then runs on the main thread, attaches the adapter
 * and swaps the loading mask for the content. Each row's expanded state is stored as an "open" key
 * inside its client JSONObject, so it survives view recycling.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSONObject;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.G;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OnlineSessionFragment extends Fragment implements View.OnClickListener{

    private static final String TAG = "OnlineSessionFragment";
    private View lLoading, lContent;
    private TextView text_tip;
    private ListView message_list;
    private MainActivity mainActivity;
    /**
     * Built in onCreateView and subscribed in onActivityCreated, so onCreateView must run first.
     */
    private Observable<String> observable;
    private Observer<String> observer;
    /**
     * datalist and adapter are assigned on the background thread in InitDataSet and read on the
     * main thread in onComplete.
     */
    private List<JSONObject> datalist;
    private OnlineDataAdapter adapter;
    private DataModel dataModel;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");
        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        lLoading = view.findViewById(R.id.message_mask_loading);
        lContent = view.findViewById(R.id.message_layout_content);
        text_tip = view.findViewById(R.id.message_text_tip);
        message_list = view.findViewById(R.id.message_list);
        // When the list has no rows, the ListView shows text_tip in its place.
        message_list.setEmptyView(text_tip);
        // onNext never receives a value because InitDataSet only calls onComplete, so all UI work
        // happens in onComplete.
        observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
            }
            @Override
            public void onNext(String o) {}

            @Override
            public void onError(Throwable e) {}

            @Override
            public void onComplete() {
                Log.d(TAG, "onComplete: ");
                // adapter was set just before the emitter completed. The list is empty, so the
                // empty view shows the tip text.
                message_list.setAdapter(adapter);
                lContent.setAlpha(0.0f);
                lContent.setVisibility(View.VISIBLE);
                // The 1 ms duration makes the fade close to an instant swap.
                lContent.animate().alpha(1.0f).setDuration(1);
                // The listener hides the mask once its fade ends, so the transparent mask no
                // longer takes up the layout.
                lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        lLoading.setVisibility(View.GONE);
                        Log.d(TAG, "onAnimationEnd: ");
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }
        };
        // The source is cold, so InitDataSet does not run until subscribe. observeOn moves
        // onComplete to the main thread, where views may be touched.
        observable = Observable.<String>create(emitter -> InitDataSet(emitter))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()); //订阅事件源
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        // Starts the load. The Disposable handed to onSubscribe is not stored.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     *初始化数据源
     */
    private void InitDataSet(Emitter<String> emitter) {

        Log.d(TAG, "InitDataSet: ");
        // A one-element array lets the lambda below write the tip, because captured locals must be
        // effectively final.
        String[] emptyTip = {""};
        // The work runs on a new thread, not on the io scheduler thread where the subscription
        // started.
        new Thread(() -> {
            try {
                // Waits one second before reading the model.
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                // Placed in finally so the list is read even if the sleep is interrupted.
                if (dataModel.getNodeClients().getValue().size() > 0) {
                    datalist = dataModel.getNodeClients().getValue();
                    // ArrayAdapter keeps this same list, so the "open" flags toggled in onClick
                    // are written into the model's own objects.
                    adapter = new OnlineDataAdapter(mainActivity, R.layout.layout_message_item, datalist);
                    emitter.onComplete();
                }
                else {
                    emptyTip[0] = mainActivity.getString(R.string.list_empty_data);
                }
                if (!G.isEmptyOrNull(emptyTip[0])) { //没有消息时提示
                    // This plain thread cannot touch views, so setText is posted to the UI thread.
                    mainActivity.runOnUiThread(() -> text_tip.setText(emptyTip[0]));
                    emitter.onComplete();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        G.isFastClick();
    }

    /**
     * Caches a row's subviews. It is stored as the row view's tag so recycled rows skip
     * findViewById.
     */
    class ViewHolder { //设置ViewHolder
        LinearLayout msgItem, msgShow, msgOpera;
        TextView msgTitle, msgTime, msgContent;
        ImageView msgImage;
    }

    class OnlineDataAdapter extends ArrayAdapter<JSONObject> implements View.OnClickListener { //DataAdapter

        /**
         * Layout inflated for each new row.
         */
        private int resourceId;
        private List<JSONObject> list;

        public OnlineDataAdapter(@NonNull Context context, int resource, @NonNull List<JSONObject> objects) {
            super(context, resource, objects);
            this.resourceId = resource;
            this.list = objects;
        }

        @Override
        public JSONObject getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A recycled view already carries its holder, and its click listener was already set
            // when it was first inflated.
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mainActivity).inflate(resourceId, parent, false);
                holder = new ViewHolder();
                holder.msgItem = convertView.findViewById(R.id.msg_item);
                // The adapter itself handles row clicks. It finds the row's data through the tag
                // set below.
                holder.msgItem.setOnClickListener(this);
                holder.msgTitle = convertView.findViewById(R.id.msg_item_title);
                holder.msgTime = convertView.findViewById(R.id.msg_item_time_short);
                holder.msgImage = convertView.findViewById(R.id.msg_item_image);
                holder.msgShow = convertView.findViewById(R.id.msg_show);
                holder.msgContent = convertView.findViewById(R.id.msg_item_content);
                holder.msgOpera = convertView.findViewById(R.id.msg_item_opera);
                convertView.setTag(holder);
            }
            JSONObject client = super.getItem(position);
            // The tag pairs the client with its holder, so onClick can toggle the row without
            // looking up its position.
            holder.msgItem.setTag(new Object[] {client, holder});
            holder.msgOpera.setVisibility(View.GONE);
            holder.msgTitle.setText(client.getString("ip"));
            // timeStamp is read as epoch milliseconds.
            Date date = new Date(client.getLongValue("timeStamp"));
            String infTime = G.getTimeStr(date, "yyyy-MM-dd HH:mm:ss");
            // In "yyyy-MM-dd HH:mm:ss", characters 5 through 15 are "MM-dd HH:mm", so the short
            // time drops the year and the seconds.
            holder.msgTime.setText(infTime.substring(5,16));
            holder.msgTime.setVisibility(View.VISIBLE);
            // Expanded state must be reapplied on every bind, because a recycled holder may still
            // show another client's state.
            if (client.containsKey("open")) {
                holder.msgShow.setVisibility(View.VISIBLE);
                holder.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                holder.msgShow.setVisibility(View.GONE);
                holder.msgImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
            // Built as HTML so that each <br> becomes a line break once Html.fromHtml renders it.
            // The lines give account, connection time, node and IP.
            String infContent = "==========连接详情==========<br>";
            infContent += "在线账号：" + client.getString("userName") + "<br>";
            infContent += "连接时间：" + infTime + "<br>";
            infContent += "连接节点：" + client.getString("nodeName") + "<br>";
            infContent += "连接IP：" + client.getString("ip") + "<br>";
            holder.msgContent.setText(Html.fromHtml(infContent));
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Only row views whose tag was set in getView carry data.
            if (v.getTag() != null) {
                Object[] objects = (Object[]) v.getTag();
                JSONObject client = (JSONObject) objects[0];
                ViewHolder holder = (ViewHolder) objects[1];
                // The "open" key acts as the flag, and its value is never read. Toggling changes
                // both the stored object and the visible row, so later rebinds stay consistent.
                if (client.containsKey("open")) {
                    client.remove("open");
                    holder.msgShow.setVisibility(View.GONE);
                    holder.msgImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
                } else {
                    client.put("open", "");
                    holder.msgShow.setVisibility(View.VISIBLE);
                    holder.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
                }
            }
        }
    }
}
