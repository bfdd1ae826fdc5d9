package com.valrevio.cloudpn.ui.fragment;

import android.animation.Animator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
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
import com.alibaba.fastjson.JSONArray;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.VmessBean;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.ui.model.DataModel;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

public class DonateSubscribeFragment extends Fragment {

    private static  final String TAG="DonateSubscribeFragment";
    private DataModel dataModel;
    private Observable<String> observable;
    private Observer<String> observer;
    private View lLoading;
    private View lContent;
    private TextView text_tip;
    private MainActivity mainActivity;
    /**
     * Rebuilt from scratch on every InitDataSet run, and the adapter is handed this same list
     * instance.
     */
    private List<SubscribeBean> dataList;
    /**
     * Stays null when no entries are built, so onComplete then sets a null adapter and the
     * ListView falls back to its empty view.
     */
    private SubscribeDataAdapter adapter;
    private ListView subscribe_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainActivity=(MainActivity)getActivity();
        dataModel= ViewModelProviders.of(mainActivity).get(DataModel.class);
        View rootView =inflater.inflate(R.layout.fragment_donate_subscribe, container,false);
        lLoading=rootView.findViewById(R.id.donation_subscribe_loading);
        lContent=rootView.findViewById(R.id.donation_subscribe_content);
        text_tip=rootView.findViewById(R.id.message_text_tip);
        subscribe_list=rootView.findViewById(R.id.donation_subscribe_list);
        // text_tip replaces the list whenever the adapter is null or holds no rows.
        subscribe_list.setEmptyView(text_tip);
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
                // Runs on the main thread because of observeOn below, so touching views here is
                // allowed.
                subscribe_list.setAdapter(adapter);
                lContent.setAlpha(0f);
                lContent.setVisibility(View.VISIBLE);
                // The 1 ms durations make the cross-fade an almost instant swap; the loading view
                // leaves the layout only once its own fade ends.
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
        // Nothing runs until subscribe is called in onActivityCreated; the emitter only signals
        // completion and emits no values, which is why onNext is empty.
        observable=Observable.create((ObservableEmitter<String> emitter) -> {
            InitDataSet();
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        return rootView;
    }

    /**
     * Runs on an io thread. It reads the client's token and password from the shared DataModel,
     * keeping empty strings if no client is set yet. Managed entries are appended first, then node
     * entries, so managed rows always list first. Example: page P, token T, password W, type v2
     * and language en give the link P?token=T&access=W&st=v2&lg=en named Managed subscription -
     * V2Ray.
     */
    private void InitDataSet() {
        dataList=new ArrayList<>();
        // Any language other than exactly zh selects the English labels.
        boolean isEn=!AppConfig.instance.getLanguage().equals("zh");
        final String[] err = {""};
        String userToken="";
        String userPwd="";
        if (dataModel.getClientData().getValue()!=null){
            UserBean clientBean=dataModel.getClientData().getValue();
            userToken=clientBean.getUserToken();
            userPwd=clientBean.getUserPwd();
        }

        // Starts empty, so a missing or unparsable type list produces no managed entries; a parse
        // exception is caught and ignored.
        JSONArray st=new JSONArray();
        if (!G.isEmptyOrNull(AppConfig.instance.getSubscribeType())){
            try{
                st=JSON.parseArray(AppConfig.instance.getSubscribeType());
            }catch (Exception e){

            }
        }
        // Managed entries need both a page URL and at least one type.
        if (!G.isEmptyOrNull(AppConfig.instance.getSubscribePage())&&st.size()>0){
            for (int i =0;i<st.size();i++){
                String stype=st.getString(i);
                // The raw type, before the display rename below, goes into the st parameter.
                String url= AppConfig.instance.getSubscribePage() + "?token=" + userToken + "&access=" + userPwd + "&st=" + stype + "&lg=" + AppConfig.instance.getLanguage();
                SubscribeBean subscribeBean=new SubscribeBean();
                subscribeBean.setSubscribeLink(url);
                // Only the display name changes; the link built above keeps st=v2.
                if (stype.equals("v2")){
                    stype="V2Ray";
                }
                subscribeBean.setSubscribeName((isEn?"Managed subscription - ":"托管订阅 - ")+stype);
                dataList.add(subscribeBean);
            }
        }

        if(AppConfig.instance.getSocksList()!=null&&
                AppConfig.instance.getSocksList().size()>0){
            List<NodeBean> nodeList=AppConfig.instance.getSocksList();
            for (NodeBean bean:nodeList){
                // Nodes with a negative service type or no ws id are skipped.
                if (bean.getServiceType()>=0&&!G.isEmptyOrNull(bean.getNodeWsid())){
                    SubscribeBean subscribeBean=new SubscribeBean();
                    VmessBean vmessBean=new VmessBean();
                    vmessBean.setPs(bean.getNodeName());
                    vmessBean.setAdd(bean.getNodeWsip());
                    vmessBean.setPort(bean.getNodeWsPort());
                    vmessBean.setNet("ws");
                    vmessBean.setHost(bean.getNodeWsDomain());
                    // The user token becomes an extra path segment, e.g. path /ws and token T give
                    // /ws/T.
                    vmessBean.setPath(bean.getNodeWspath()+"/"+userToken);
                    vmessBean.setId(bean.getNodeWsid());
                    vmessBean.setAid(2);
                    vmessBean.setType("none");
                    // TLS is set only for port 443; every other port leaves tls empty.
                    vmessBean.setTls(bean.getNodeWsPort()==443?"tls":"");
                    vmessBean.setV("2");

                    String vmessUrl="vmess://"+G.StringToBase64(JSON.toJSONString(vmessBean),Base64.NO_WRAP);

                    subscribeBean.setSubscribeName(bean.getNodeName()+" "+(isEn?"Link":"连接码")+"-Vmess");
                    subscribeBean.setSubscribeLink(vmessUrl);
                    dataList.add(subscribeBean);
                }
            }
        }

        // The adapter is created only when at least one entry exists.
        if (dataList.size()>0){
            adapter=new SubscribeDataAdapter(mainActivity,R.layout.layout_donate_subscribe_item,dataList);
        }
        if (!G.isEmptyOrNull(""+ err[0])){
            mainActivity.runOnUiThread(()->{
                text_tip.setText(""+err[0]);
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Subscribing starts InitDataSet in the background; the views it and onComplete use were
        // already bound in onCreateView, which runs before this callback.
        observable.subscribe(observer);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        LinearLayout subscribe_item;
        TextView subscribe_name;
        TextView subscribe_link;
        ImageView subscribe_vmess;
        ImageView subscribe_http;
    }


    /**
     * Renders each SubscribeBean as a row with its name, link and an icon chosen by link type, and
     * copies the link on tap.
     */
    class SubscribeDataAdapter extends ArrayAdapter<SubscribeBean> {
        private int resourceId;
        private List<SubscribeBean> list;
        public SubscribeDataAdapter(Context context, int textViewResourceId, List<SubscribeBean> objects) {
            super(context, textViewResourceId, objects);
            resourceId=textViewResourceId;
            list=objects;
        }

        @Override
        public SubscribeBean getItem(int position) {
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
                viewHolder.subscribe_item=view.findViewById(R.id.subscribe_item);
                viewHolder.subscribe_name=view.findViewById(R.id.subscribe_name);
                viewHolder.subscribe_link=view.findViewById(R.id.subscribe_link);
                viewHolder.subscribe_vmess=view.findViewById(R.id.subscribe_vmess);
                viewHolder.subscribe_http=view.findViewById(R.id.subscribe_http);
                view.setTag(viewHolder);
            }else {
                view=convertView;
                viewHolder=(ViewHolder)view.getTag();
            }
            SubscribeBean obj=super.getItem(position);
            viewHolder.subscribe_name.setText(obj.getSubscribeName());
            viewHolder.subscribe_link.setText(obj.getSubscribeLink());
            if (obj.getSubscribeLink().startsWith("http")){
                viewHolder.subscribe_http.setVisibility(View.VISIBLE);
                viewHolder.subscribe_vmess.setVisibility(View.GONE);
            }else {
                viewHolder.subscribe_vmess.setVisibility(View.VISIBLE);
                viewHolder.subscribe_http.setVisibility(View.GONE);
            }
            // The bean is stored on the row so the click handler copies the entry currently bound
            // to that row, even after the row is recycled.
            viewHolder.subscribe_item.setTag(obj);
            viewHolder.subscribe_item.setOnClickListener((View v)->{
                SubscribeBean subscribeBean=(SubscribeBean) v.getTag();
                //获取剪贴板管理器
                //创建一个数据剪贴对象 // 第一个参数 label: 为用户标签, 看个人喜好了, 第二个参数 text, 就是需要复制的内容
                ClipboardManager cm = (ClipboardManager)mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The link is copied as plain text under the label vmessUrl for both kinds of
                // entry.
                ClipData mClipData = ClipData.newPlainText("vmessUrl", subscribeBean.getSubscribeLink());
                // 把数据集设置(复制)到剪贴板
                cm.setPrimaryClip(mClipData);
                SweetAlertDialog sd=new SweetAlertDialog(mainActivity, SweetAlertDialog.SUCCESS_TYPE);
                sd.setTitle(R.string.copy_successful);

                sd.setConfirmClickListener((SweetAlertDialog sDialog)->{
                    // The confirm button only closes the dialog.
                    sd.dismiss();
                }).show();
            });
            return view;
        }
    }

    @Data
    class SubscribeBean{
        private String subscribeName;
        private String subscribeLink;
    }
}
