/*
 * Shows the user's messages of type 2 in an expandable list that loads off the main thread and
 * appears once it is ready. onCreateView builds an RxJava pipeline that runs InitDataSet on the io
 * scheduler. When the load completes or fails, the pipeline attaches the adapter and swaps the
 * loading mask for the content on the main thread; onActivityCreated subscribes to start it.
 * datalist, the adapter and the user's stored message list share the same MessageItem objects, so
 * a show or read change on one is seen by all. Taps on a row or its delete button reach onClick
 * with the row position kept in the view tag, and changes are saved as JSON under msg_ plus the
 * user name.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.alibaba.fastjson.JSON;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.MessageItem;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the row views and the delete buttons, and also implements the
 * list's item-click listener.
 */
public class MessageFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private ListView message_list;
    private TextView text_tip;
    /**
     * lLoading is the mask shown while loading, and lContent holds the list, which appears
     * afterwards.
     */
    private View lLoading, lContent;
    private UserBean userData;
    private MessageAdapter adapter;
    private List<MessageItem> datalist;
    private Observable<String> observable;
    private Observer<String> observer;
    private DataModel dataModel;
    private MainActivity mainActivity;
    private static final String TAG = "MessageFragment";

    public MessageFragment() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        mainActivity = (MainActivity) getActivity();
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        View root = inflater.inflate(R.layout.fragment_message, container, false);
        lLoading = root.findViewById(R.id.message_mask_loading);
        lContent = root.findViewById(R.id.message_layout_content);
        text_tip = root.findViewById(R.id.message_text_tip);
        message_list = root.findViewById(R.id.message_list);
        // While the adapter has no items, the tip view is shown in place of the list.
        message_list.setEmptyView(text_tip);

        // Only onComplete and onError do any work, because the pipeline emits no items.
        observer = new Observer<String>() {
            @Override
            public void onComplete() {
                message_list.setAdapter(adapter);
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                // A 1 ms duration makes the fade nearly instant.
                lContent.animate().alpha(1f).setDuration(1);
                lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The mask is taken out of the layout only after its fade ends.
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

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(String s) {
            }

            @Override
            public void onError(Throwable e) {
                // A failed load still lifts the mask; the tip shows in place of the list.
                Log.e(TAG, "onError: ", e);
                onComplete();
            }
        };


        // create runs the lambda once per subscription. subscribeOn moves InitDataSet to an io
        // thread, and observeOn delivers completion to the main thread, where views may be
        // touched; an exception thrown inside the lambda arrives as onError.
        observable = Observable.<String>create(
                emitter -> {
                    InitDataSet();
                    emitter.onComplete();
                }
        ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return root;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        // Subscribing here, after the views exist, starts the load.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Keeps only messages of type 2 and sets show to 0 on each, so the list opens folded. For
     * example, messages of types 1, 2 and 2 give two rows. The adapter is built here on the io
     * thread and attached later in onComplete.
     */
    private void InitDataSet() {
        userData = AppConfig.instance.getUserData();
        datalist = new ArrayList<>();
        for (MessageItem item : userData.getUserMessage().getMessages()) {
            if (item.getMsgType() == 2) {
                item.setShow(0);
                datalist.add(item);
            }
        }
        adapter = new MessageAdapter(mainActivity, R.layout.layout_message_item, datalist, this);
        Log.d(TAG, "InitDataSet: datalist.size=" + datalist.size());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // getView puts the row position in each tag, so one listener can serve every row.
        int pos = (int) v.getTag();
        MessageItem selMsg = adapter.getItem(pos);
        // Deleting removes the message from the adapter, datalist and the stored messages, then
        // saves the stored list; opening or closing a row does not save.
        if (id == R.id.msg_del) {
            adapter.remove(selMsg);
            datalist.remove(selMsg);
            userData.getUserMessage().getMessages().remove(selMsg);
            String userMsg = JSON.toJSONString(userData.getUserMessage());
            G.setLocalData(mainActivity, "msg_" +
                    userData.getUserName(), userMsg);
        } else if (id == R.id.msg_item) {
            // Opening a row also marks it read, and closing leaves read unchanged.
            if (selMsg.getShow() == 0) {//Hide
                selMsg.setShow(1);
                selMsg.setRead(1);
            } else {//show
                selMsg.setShow(0);
            }
        }
        // Redraws so getView applies the new show and read states.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
        Log.d(TAG, "onItemClick: ");
        MessageItem selMsg = adapter.getItem(pos);
        if (selMsg.getShow() == 0) {
            selMsg.setShow(1);
        } else {
            selMsg.setShow(0);
        }
        selMsg.setRead(1);
        datalist.get(pos).setRead(1);
        adapter.notifyDataSetChanged();
        // Serializes the whole message holder, so the saved text includes messages of every type,
        // not only the listed ones.
        String userMsg = JSON.toJSONString(userData.getUserMessage());
        G.setLocalData(mainActivity, "msg_" +
                userData.getUserName(), userMsg);
    }

    //************************ MessageAdapter
    public class MessageAdapter extends ArrayAdapter<MessageItem> {
        private int resourceId;
        private View.OnClickListener click;
        private List<MessageItem> list;


        public MessageAdapter(Context context, int resourceId, List<MessageItem> objects
                , View.OnClickListener click) {
            super(context, resourceId, objects);
            this.resourceId = resourceId;
            this.list = objects;
            this.click = click;

        }

        @Override
        public MessageItem getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getPosition(@Nullable MessageItem msgItem) {
            return list.indexOf(msgItem);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, so they shift after a removal.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View view;
            // A row is inflated only when no recycled view is offered; listeners are attached once
            // here, and the position tags are set again on every bind below.
            if (convertView == null) {
                view = LayoutInflater.from(mainActivity).inflate(resourceId, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.msgItem = view.findViewById(R.id.msg_item);
                viewHolder.msgItem.setOnClickListener(click);
                viewHolder.msgImage = view.findViewById(R.id.msg_item_image);
                viewHolder.msgTitle = view.findViewById(R.id.msg_item_title);
                viewHolder.msgTime = view.findViewById(R.id.msg_item_time);
                viewHolder.msgContent = view.findViewById(R.id.msg_item_content);
                viewHolder.msgShow = view.findViewById(R.id.msg_show);
                viewHolder.msgDel = view.findViewById(R.id.msg_del);
                viewHolder.msgDel.setOnClickListener(click);
                view.setTag(viewHolder);
            } else {
                view = convertView;
                viewHolder = (ViewHolder) view.getTag();
            }
            MessageItem item = list.get(position);
            // The tags must be reset on each bind because a recycled view may have shown a
            // different position.
            viewHolder.msgDel.setTag(position);
            viewHolder.msgItem.setTag(position);
            viewHolder.msgTime.setText(item.getCreateTime());
            // Message content is rendered as HTML markup.
            viewHolder.msgContent.setText(Html.fromHtml(item.getMsgContent()));
            // An unread message (read 0) gets a bold title in one color, and a read message gets
            // plain text in the other color.
            if (item.getRead() == 0) {
                viewHolder.msgTitle.setText(Html.fromHtml("<strong>" + item.getMsgTitle() + "</strong>"));
                viewHolder.msgTitle.setTextColor(mainActivity.getResources().getColor(R.color.text_clo));
            } else {
                viewHolder.msgTitle.setText(item.getMsgTitle());
                viewHolder.msgTitle.setTextColor(mainActivity.getResources().getColor(R.color.text_clo_val));
            }

            // A show value of 1 opens the detail area and shows the collapse arrow; any other
            // value hides it.
            if (item.getShow() == 1) {
                viewHolder.msgShow.setVisibility(View.VISIBLE);
                viewHolder.msgImage.setImageResource(R.drawable.ic_expand_less_black_24dp);
            } else {
                viewHolder.msgShow.setVisibility(View.GONE);
                viewHolder.msgImage.setImageResource(R.drawable.ic_expand_more_black_24dp);
            }
            return view;
        }

        /**
         * Holds the cached subviews of one row and is stored as the row view's tag.
         */
        class ViewHolder {
            LinearLayout msgItem, msgShow;
            ImageView msgImage;
            TextView msgTitle, msgTime, msgContent;
            Button msgDel;
        }
    }//MessageAdapter
}//MessageFragment
