/*
 * Runs the line-selection screen: a list of fixed line choices, a tips panel, and dialogs for
 * refreshing and speed-testing the server nodes. When the view is created, an RxJava observable
 * builds the row list off the main thread, fades the content in when it completes, and then starts
 * a repeating latency check. The check, the stop-and-refresh path and the refresh request run on
 * worker or OkHttp threads. They reach the UI through runOnUiThread, the Handler, or LiveData
 * postValue. The volatile isProcess flag is the shared switch that starts, repeats and ends the
 * check loop, and mBundle carries the fields for the next dialog.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.ResultData;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.EncryptUtil;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.PingNet;
import com.valrevio.cloudpn.util.Utils;
import com.valrevio.cloudpn.util.apiCall;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Passed to LineManageAdapter as its indexListener, which supplies changeIndex, a slot for the
 * selected-row ImageView, and getters for the view model, the activity and this fragment.
 */
public class LineFragment extends Fragment implements View.OnClickListener, Handler.Callback, indexListener, DialogInterface.OnCancelListener {

    // message kinds handled by sendMessage
    private static final int TOAST = 0;
    private static final int FAIL = 1;
    private static final int SUCCESS = 2;
    private static final int LOADING = 3;
    /**
     * SUCCESS and FAIL share one dialog build that differs only in its icon type; ERROR builds a
     * warning dialog the same way.
     */
    private static final int ERROR = 4;

    /**
     * Holds the rows built by InitDataSet, which are the fixed line choices; the server nodes that
     * get pinged live in AppConfig's socks list.
     */
    private List<NodeBean> nodeList;
    private DataModel dataModel;
    private Observer<String> observer;
    private Observable<String> observable;
    private MainActivity mainActivity;
    private Handler handler;
    private RecyclerView lineList;
    private LineManageAdapter lineManageAdapter;
    private FastScroller lineFast;
    private View lLoading, lContent;
    private TextView text_remarks;
    private ImageView selectNode;
    private LinearLayout line_remarks;
    private SweetAlertDialog pDialog;
    /**
     * Result of the last refresh request; onCancel reads its Call to abort it.
     */
    private ResultData resultData = null;
    private String TAG = "LineFragment";
    /**
     * Filled by callers just before sendHandle; sendMessage swaps in a fresh Bundle after each
     * message, so keys such as "content" do not carry into the next dialog.
     */
    private Bundle mBundle = new Bundle();
    /**
     * Volatile because the UI thread, lifecycle callbacks and worker threads all write it, and the
     * check loop reads it between pings.
     */
    private volatile boolean isProcess;
    private View root;


    /**
     * With startCheck true, pings every node in the socks list; with false, pings only the
     * selected node. It writes each node's delay and repeats itself until isProcess is cleared.
     * The guard drops calls made while a pass is running.
     */
    private void processCheck(boolean startCheck) {
        if (isProcess) {
            return;
        }
        Integer selected = dataModel.getSelectIndex().getValue();
        isProcess = true;
        String remarks = "";
        List<NodeBean> checkList = new ArrayList<>();
        if (!startCheck) {
            // Index 0 is the automatic choice, so there is no single node to test.
            if (selected <= 0) {
                remarks = "未选择测试线路";
            } else {
                // Selection indices are one ahead of the socks list: a selected index of 3 tests
                // socks list element 2.
                checkList.add(AppConfig.instance.getSocksList().get(selected - 1));
            }
        } else {
            if (AppConfig.instance.getSocksList().size() <= 0) {
                remarks = "未加载线路";
            } else {
                checkList.addAll(AppConfig.instance.getSocksList());
            }
        }
        // An empty remarks string means checkList was filled; otherwise the remark becomes the
        // error dialog's title.
        if (remarks.equals("")) {
            new Thread(() -> {

                for (NodeBean n : checkList) {
                    // Clearing isProcess from elsewhere stops the pass before the next node is
                    // pinged.
                    if (!isProcess) {
                        break;
                    }
                    // A positive result code is stored as the delay; zero or negative marks the
                    // node unreachable with -1.
                    ResultData ping = PingNet.pingSocket(n.getNodeWsip(), n.getNodeWsPort(), 3);
                    if (ping.getCode() > 0) {
                        n.setDelay(ping.getCode());
                    } else {
                        n.setDelay(-1);
                    }

                }

                // Message 0 reaches handleMessage on the main thread, which only redraws the
                // adapter so the new delays show.
                handler.sendEmptyMessage(0);
                // The flag is cleared before the recursive call so that processCheck's guard lets
                // it start the next pass. Passes repeat about one second apart until the flag is
                // cleared during a pass.
                if (isProcess && checkList.size() > 0) {
                    isProcess = false;
                    try {
                        TimeUnit.SECONDS.sleep(1);
                    } catch (Exception e) {
                    } finally {
                        // Inside finally, so the next pass starts even if the sleep is
                        // interrupted.
                        processCheck(true);
                    }
                } else {
                    isProcess = false;
                }

            }).start();
        } else {
            isProcess = false;
            // Called from worker threads too, so the dialog is built on the UI thread.
            String tip = remarks;
            mainActivity.runOnUiThread(() -> {
                SweetAlertDialog alert = new SweetAlertDialog(mainActivity, SweetAlertDialog.ERROR_TYPE);
                alert.setTitleText(tip).setConfirmButton("确定", SweetAlertDialog::dismiss);
                alert.setCancelable(true);
                alert.show();
            });
        }
    }

    /**
     * Shows a processing dialog, then clears isProcess once a second for three seconds so a
     * running check can see it and stop. It reloads the nodes only if no pass has set the flag
     * again by then.
     */
    private void stopTestSpeed() {
        mBundle.putString("msg", this.getString(R.string.text_processing));
        mBundle.putBoolean("cancel", false);
        sendHandle(mBundle, LOADING);

        new Thread(() -> {

            isProcess = false;
            for (int i = 0; i < 3; i++) {
                isProcess = false;

                try {
                    TimeUnit.SECONDS.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // If a check pass restarted during the wait, the refresh is skipped and a failure
            // dialog is shown.
            if (!isProcess) {
                refreshNodes();
            } else {
                mBundle.putString("msg", getString(R.string.processing_failed));
                sendHandle(mBundle, FAIL);
            }

        }).start();

    }

    // 开始测速...
    private void StartTestSpeed() {
        // Shows the processing dialog and passes the socks list to Utils.testSpeed. After 3.5 s it
        // dismisses the dialog, redraws the list and starts the repeating check.
        mBundle.putString("msg", this.getString(R.string.text_processing));
        mBundle.putBoolean("cancel", false);
        sendHandle(mBundle, LOADING);

        Utils.testSpeed(AppConfig.instance.getSocksList());

        new Thread(() -> {

            try {
                TimeUnit.MILLISECONDS.sleep(3500);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // In finally, so the dialog is closed and the list redrawn even if the wait is
                // interrupted; processCheck then runs on the main thread.
                mainActivity.runOnUiThread(() -> {
                    pDialog.dismiss(); // 关闭提示
                    // 动态刷新列表数据的显示
                    lineManageAdapter.notifyDataSetChanged();
                    processCheck(true);
                });
            }
        }).start();

    }

    /**
     * Sends a node refresh request with the stored credentials, or empty strings when there is no
     * user. On success it stores the base nodes and user nodes locally, replaces the socks list,
     * and resets the selection to 0. It then rebuilds the list and offers a speed test.
     */
    private void refreshNodes() {
        String loginAccount = "";
        String loginPassword = "";
        // A one-element array so the anonymous Callback can assign the error text.
        String[] err = {""};

        if (AppConfig.instance.getUserData() != null) {
            UserBean user = AppConfig.instance.getUserData();
            loginAccount = user.getUserName();
            loginPassword = user.getUserPwd();
        }

        // 刷新节点信息
        resultData = apiCall.RefreshNodes(loginAccount, loginPassword, 0);
        // A code of 0 means a Call was prepared; it is enqueued, so its callbacks run later on an
        // OkHttp thread.
        if (resultData.getCode() == 0) {
            resultData.getCall().enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // sendHandle dismisses the loading dialog before the error dialog is posted.
                    mBundle.putString("msg", getString(R.string.error_requesting));
                    mBundle.putString("content", getString(R.string.network_exception));
                    sendHandle(mBundle, FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The loading dialog is closed before parsing, so either the success or the
                    // failure dialog replaces it.
                    pDialog.dismiss();
                    if (response.isSuccessful()) {
                        try {
                            String body = response.body().string();
                            JSONObject json = JSON.parseObject(body);
                            if (json.getIntValue("code") == 0) {
                                String result = json.getString("data");
                                // The "data" field is decrypted before it is parsed as JSON
                                // containing "nodes".
                                result = EncryptUtil.decrypt(result);
                                JSONObject jResult = JSON.parseObject(result);
                                JSONArray nodeArray = jResult.getJSONArray("nodes");
                                List<NodeBean> baseNodes = new ArrayList<>();
                                JSONArray userNodeArray = new JSONArray();
                                for (int i = 0; i < nodeArray.size(); i++) {
                                    JSONObject nodeJson = nodeArray.getJSONObject(i);
                                    // Nodes with serviceType 0 or below become base nodes; the
                                    // others are kept as raw JSON for the stored login data.
                                    if (nodeJson.getInteger("serviceType") <= 0) {
                                        baseNodes.add(nodeJson.toJavaObject(NodeBean.class));
                                    } else {
                                        userNodeArray.add(nodeJson);
                                    }
                                }

                                if (baseNodes.size() > 0) {
                                    Collections.sort(baseNodes, NodeBean.Comparators.nodeName);
                                    // Collections.sort is stable, so this second sort sets the
                                    // final order and the first only orders the ties left by it.
                                    Collections.sort(baseNodes, NodeBean.Comparators.serviceType);
                                    G.setLocalData(mainActivity, "baseNodes", JSON.toJSONString(baseNodes));
                                }

                                String loginData = G.getLocalData(mainActivity, "loginData");
                                // Login data is updated only when it is already stored; its
                                // "nodes" entry is replaced by the user-level nodes.
                                if (!G.isEmptyOrNull(loginData)) {
                                    JSONObject jLoginData = JSON.parseObject(loginData);
                                    jLoginData.put("nodes", userNodeArray);
                                    G.setLocalData(getContext(), "loginData", jLoginData.toJSONString());
                                }

                                // Every node, of either service type, is shown only when its
                                // display value is above 0.
                                List<NodeBean> nodes = nodeArray.toJavaList(NodeBean.class);
                                List<NodeBean> displayNodes = new ArrayList<>();
                                for (NodeBean node : nodes) {
                                    if (node.getDisplay() > 0) {
                                        displayNodes.add(node);
                                    }
                                }
                                Collections.sort(displayNodes, NodeBean.Comparators.nodeName);
                                AppConfig.instance.setSocksList(displayNodes);
                                ((MutableLiveData<List<NodeBean>>) dataModel.getSocksList()).postValue(AppConfig.instance.getSocksList());

                                // Resets the selection to 0, the automatic choice, because the old
                                // index may not fit the new list.
                                AppConfig.instance.setSelectIndex(0);
                                ((MutableLiveData<Integer>) dataModel.getSelectIndex()).postValue(AppConfig.instance.getSelectIndex());

                                // The view work must run on the main thread. Confirming the
                                // success dialog chains into StartTestSpeed.
                                mainActivity.runOnUiThread(() -> {
                                    InitDataSet();
                                    lineList.setAdapter(lineManageAdapter);
                                    lineManageAdapter.notifyDataSetChanged();
                                    pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                                    pDialog.setTitleText(R.string.text_line_refreshed)//刷新成功
                                            .setContentText(getString(R.string.text_line_click_speed))//点击确认进行测速
                                            .setConfirmClickListener(sweetAlertDialog -> {
                                                sweetAlertDialog.dismiss();
                                                StartTestSpeed();
                                            });
                                    pDialog.show();
                                });
                            } else {
                                err[0] = json.getString("msg");
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "onResponse: ", e);
                            err[0] = getString(R.string.processing_failed);
                        }
                    } else {
                        err[0] = getString(R.string.request_failed) + ' ' + response.code();
                        response.close();
                    }
                    // The callback reports its own errors, because by now the outer check in
                    // refreshNodes has already run.
                    if (!err[0].equals("")) {
                        mBundle.putString("msg", err[0]);
                        sendHandle(mBundle, FAIL);
                    }

                }
            });
        } else {
            err[0] = resultData.getMsg();
        }
        // Reached right after enqueue, so this only reports a failure returned synchronously by
        // RefreshNodes.
        if (!err[0].equals("")) {
            mBundle.putString("msg", err[0]);
            sendHandle(mBundle, FAIL);
        }
    }


    @Override
    public void onClick(View v) {

        // The fast-click result is ignored, so clicks have no other effect.
        G.isFastClick();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.general_main, menu);
        MenuItem item = menu.findItem(R.id.action_3);
        // Reuses the shared menu's action_3 item as the subscription-refresh action.
        item.setTitle(getString(R.string.text_subscribe_refresh));
        item.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_3) {
            // The fast-click guard keeps a double tap from starting two stop-and-refresh threads.
            if (!G.isFastClick()) {
                stopTestSpeed();
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.d(TAG, "onCreateView: ");
        // Needed for onCreateOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        mainActivity = (MainActivity) getActivity();
        // The view model is scoped to the activity, so the selection and socks list are shared
        // with other users of that activity's provider.
        dataModel = ViewModelProviders.of(mainActivity).get(DataModel.class);

        root = inflater.inflate(R.layout.fragment_line, container, false);

        // Created on the main thread, so handleMessage runs there and can touch the adapter.
        handler = new Handler(this);

        lLoading = root.findViewById(R.id.line_bar_loading);
        lContent = root.findViewById(R.id.line_layout_content);

        text_remarks = root.findViewById(R.id.line_text_remarks);
        line_remarks = root.findViewById(R.id.line_remarks);

        lineList = root.findViewById(R.id.line_list);
        lineList.setLayoutManager(new LinearLayoutManager(mainActivity, LinearLayoutManager.VERTICAL, false));
        DefaultItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        lineList.setItemAnimator(defaultItemAnimator);

        lineFast = root.findViewById(R.id.line_fast_scroller);

        observer = new Observer<String>() {
            @Override
            public void onSubscribe(Disposable d) {
                //do nothing
            }

            @Override
            public void onNext(String o) {
                //do nothing
            }

            @Override
            public void onError(Throwable e) {
                //do nothing
            }

            // Delivered on the main thread after InitDataSet has built lineManageAdapter on the io
            // thread.
            @Override
            public void onComplete() {
                lineList.setAdapter(lineManageAdapter);
                lineFast.setRecyclerView(lineList);
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                // The 1 ms durations make the swap from loading view to content nearly instant.
                lContent.animate().alpha(1f).setDuration(1);
                lLoading.animate().alpha(0f).setDuration(1).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        //do nothing
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The loading view is removed from layout only after its fade ends.
                        lLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        //do nothing
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        //do nothing
                    }
                });
            }
        };

        makeRemarks();

        // Runs InitDataSet on an io thread, signals completion to the main-thread observer, then
        // starts the check loop on the same io thread. Nothing runs until onActivityCreated
        // subscribes.
        observable = Observable.create((ObservableEmitter<String> emitter) -> {
            InitDataSet();
            emitter.onComplete();
            processCheck(true);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        return root;
    }

    //制作备注信息
    private void makeRemarks() {
        String remarks = "";
        // Any language other than "zh" gets the English tips.
        if (AppConfig.instance.getLanguage().equals("zh")) {
            remarks += "<strong>温馨提醒：</strong><br>";
            remarks += "<font color='#FF0000'>*</font>普通节点：不限量不限时，无门槛使用<br>";
            remarks += "<font color='#FF0000'>*</font>其他节点：请先通过积分兑换流量后使用<br>";
            remarks += "<font color='#FF0000'>*</font>节点选择：可根据节点名称选择适合自己的节点线路";
        } else {
            remarks += "<strong>Tips：</strong><br>";
            remarks += "<font color='#FF0000'>*</font>Ordinary node: unlimited, can be used arbitrarily<br>";
            remarks += "<font color='#FF0000'>*</font>High-level node: it is required to convert the points into the flow before use<br>";
            remarks += "<font color='#FF0000'>*</font>Node selection: according to the name of the node, you can select the appropriate node<br>";
        }
        // Html.fromHtml renders the strong, font and br tags in the tip text.
        text_remarks.setText(Html.fromHtml(remarks));
    }

    /**
     * Shows or hides the whole tips panel.
     */
    public void setRemarksDisplay(boolean display) {
        line_remarks.setVisibility(display ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the fixed rows: automatic, free, basic, and a pro row when the user's service type is
     * above 0. It fixes the selection if needed and creates a new adapter, which the caller must
     * attach to lineList.
     */
    private void InitDataSet() {
        nodeList = new ArrayList<>();
        NodeBean n;
        n = new NodeBean();
        n.setNodeName(getString(R.string.text_line_auto));//自动选择
        n.setNodeType("");
        nodeList.add(n);

        n = new NodeBean();
        n.setNodeName(getString(R.string.text_line_free));//免费线路
        n.setNodeType("");
        nodeList.add(n);

        n = new NodeBean();
        n.setNodeName(getString(R.string.text_line_base));//基础线路
        n.setNodeType("");
        nodeList.add(n);

        UserBean user = dataModel.getClientData().getValue();
        if (user != null) {
            String customizedNode = "";
            if (!G.isEmptyOrNull(user.getCustomizedNode())) {
                // Appends the user's customized node name to the pro row as coloured HTML; an
                // empty or null name adds nothing.
                customizedNode = "&nbsp;【<strong><font color='#ff5722'>" + user.getCustomizedNode() + "</font></strong>】";
            }
            if (user.getServiceType() > 0) {
                n = new NodeBean();
                n.setNodeName(getString(R.string.text_line_pro) + customizedNode);//专业线路
                n.setNodeType("");
                nodeList.add(n);
            }
        }

        LiveData<Integer> selectIndex = dataModel.getSelectIndex();
        // A selected index of -1 means nothing is selected, so the automatic row is chosen.
        if (selectIndex != null && selectIndex.getValue() != null && selectIndex.getValue() == -1) {
            nodeList.get(0).setSelect(true);
            changeIndex(0);
        } else {
            // An index past the socks list falls back to automatic: with 3 socks nodes, a stored
            // index of 5 is reset to 0.
            if (selectIndex.getValue() == 0 || selectIndex.getValue() > AppConfig.instance.getSocksList().size()) {
                nodeList.get(0).setSelect(true);
                changeIndex(0);
            }

        }


        lineManageAdapter = new LineManageAdapter(mainActivity, nodeList, this, "");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Subscribing here starts the io-thread list build wired up in onCreateView.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Clearing the flag stops the check loop once the fragment leaves its activity.
        isProcess = false;
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        // Also cleared here, so a running check pass ends when the fragment is destroyed.
        isProcess = false;
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 监听选择连接动作
     */
    @Override
    public void changeIndex(int position) {
        ((MutableLiveData<Integer>) dataModel.getSelectIndex()).postValue(position);
        // postValue applies later on the main thread, so AppConfig is also set at once for code
        // that reads the index right away.
        AppConfig.instance.setSelectIndex(position);
        // Any choice other than 0 clears the automatic row's selected mark.
        if (position != 0) {
            nodeList.get(0).setSelect(false);
        }
    }

    @Override
    public void setSelectNode(ImageView imageView) {
        // Kept for the listener's getter, so the currently marked row image can be found later.
        selectNode = imageView;
    }

    @Override
    public ImageView getSelectNode() {
        return selectNode;
    }


    @Override
    public DataModel getDataModel() {
        return dataModel;
    }

    @Override
    public MainActivity getMainActivity() {
        return mainActivity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // The Handler can fire from the check loop before InitDataSet has created the adapter.
        if (lineManageAdapter != null) {
            lineManageAdapter.notifyDataSetChanged();
        }
        return false;
    }


    /**
     * Closes any open dialog, then builds the message by hand and runs sendMessage on the main
     * thread; it does not go through the Handler.
     */
    private void sendHandle(Bundle bundle, final int what) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        final Message msg = new Message();
        msg.setData(bundle);
        msg.what = what;
        mainActivity.runOnUiThread(() -> sendMessage(msg));
    }

    public void sendMessage(Message msg) {
        Log.d(TAG, "handleMessage: " + msg.what);
        Bundle bundle = msg.getData();

        switch (msg.what) {
            case SUCCESS:
            case FAIL:
                pDialog = new SweetAlertDialog(mainActivity,
                        msg.what == SUCCESS ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // A "return" value of true makes the OK button navigate up out of this
                            // screen.
                            if (bundle.containsKey("return")) {
                                if (bundle.getBoolean("return")) {
                                    mainActivity.onSupportNavigateUp();
                                }
                            }
                        }).setCancelable(false);
                if (bundle.containsKey("content")) {
                    pDialog.setContentText(bundle.getString("content"));
                }
                pDialog.show();
                break;
            case LOADING:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.PROGRESS_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setCancelClickListener(sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            // Cancelling calls onCancel only when "cancel" is true; the callers in
                            // this fragment put false.
                            if (bundle.containsKey("cancel")) {
                                if (bundle.getBoolean("cancel")) {
                                    onCancel(null);
                                }
                            }
                        }).setCancelable(false);

                if (bundle.containsKey("content")) {
                    pDialog.setContentText(bundle.getString("content"));
                }
                pDialog.show();
                break;
            case ERROR:
                pDialog = new SweetAlertDialog(mainActivity, SweetAlertDialog.WARNING_TYPE);
                pDialog.setTitleText(bundle.getString("msg"))
                        .setConfirmButton(getString(R.string.btn_ok), sweetAlertDialog -> {
                            sweetAlertDialog.dismiss();
                            if (bundle.containsKey("return")) {
                                if (bundle.getBoolean("return")) {
                                    mainActivity.onSupportNavigateUp();
                                }
                            }
                        }).setCancelable(false);
                if (bundle.containsKey("content")) {
                    pDialog.setContentText(bundle.getString("content"));
                }
                pDialog.show();
                break;
            // A toast needs only "msg" and does not touch pDialog.
            case TOAST:
                Toast.makeText(mainActivity, bundle.getString("msg"), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }

        // Swapping in a new Bundle leaves the one captured by the dialog's button callbacks
        // unchanged.
        mBundle = new Bundle();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Aborts the refresh request held in resultData if one was started.
        if (resultData.getCall() != null) {
            // Aborts an in-flight refresh; OkHttp then calls onFailure for that request.
            resultData.getCall().cancel();
        }
    }

    @Override
    public LineFragment getLineFragment() {
        return this;
    }
}
