/*
 * Shows the purchasable service plans of one type as a list where a row can be selected and each
 * row has its own buy button. newInstance stores the type and a shared click listener.
 * onCreateView inflates the layout and calls InitDataSet, which filters AppConfig's service list
 * by type, clears selection and sorts it, then binds the list to a ServiceAdapter. Tapping a row
 * marks that bean selected and redraws the list. Each row's buy button carries its ServiceBean as
 * the view tag, so the shared listener can tell which plan was pressed.
 */
package com.valrevio.cloudpn.ui.fragment.buy;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.ServiceBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;
import com.valrevio.cloudpn.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufDataFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String TAG="BufDataFragment";
    private String errMsg;
    /**
     * Plan type to show; InitDataSet keeps only beans whose getServiceType equals it.
     */
    private int Type;
    private MainActivity mainActivity;
    /**
     * Filtered list handed to the adapter as the same object, so selection flags set here appear
     * after notifyDataSetChanged; the beans are the ones held by AppConfig, so setSelect changes
     * them there too.
     */
    private List<ServiceBean> _serviceList;
    private ListView serviceList;
    private ServiceAdapter serviceAdapter;

    private View root;
    private View.OnClickListener buyClickListener;
    /**
     * Values go straight into fields rather than an arguments Bundle, so the fragment depends on
     * being built through this method.
     */
    public static BufDataFragment newInstance(String errMsg,int type,View.OnClickListener buyClickListener){
        BufDataFragment bufDataFragment=new BufDataFragment();
        bufDataFragment.errMsg=errMsg;
        bufDataFragment.Type=type;
        bufDataFragment.buyClickListener=buyClickListener;
        return bufDataFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Selection is exclusive: the tapped bean, and any bean equal to it, gets true and all
        // others false; notifyDataSetChanged then makes getView redraw the check marks.
        ServiceBean bean = serviceAdapter.getItem(position);
        for (ServiceBean item : _serviceList) {
            if(!bean.equals(item)){
                item.setSelect(false);
            }else{
                item.setSelect(true);
            }
        }
        serviceAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        // The host must be a MainActivity or this cast throws; the reference is later used as the
        // adapter and inflater context.
        mainActivity=(MainActivity) getActivity();
        root= inflater.inflate(R.layout.fragment_buy, container, false);
        TextView buyEmpty=root.findViewById(R.id.buy_text_tip);
        serviceList=root.findViewById(R.id.buy_list_service);
        serviceList.setOnItemClickListener(this);
        //加载数据
        InitDataSet();
        // When no plan matches Type the list is empty and the tip text view is shown instead.
        serviceList.setEmptyView(buyEmpty);
        //加载service 列表
        serviceList.setAdapter(serviceAdapter);
        return root;
    }

    public class ServiceAdapter extends ArrayAdapter<ServiceBean> {
        private int resourceId;
        private List<ServiceBean> list;
        private View.OnClickListener buyClickListener;
        public ServiceAdapter(Context context, int textViewResourceId, List<ServiceBean> objects, View.OnClickListener buyClickListener) {
            super(context, textViewResourceId, objects);
            resourceId=textViewResourceId;
            list=objects;
            this.buyClickListener=buyClickListener;
        }
        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled: a new row is inflated once, its views cached in a ViewHolder
            // stored as the row's tag, and the buy listener attached only at that point.
            ViewHolder viewHolder=null;
            if(convertView==null){
                convertView = LayoutInflater.from(mainActivity).inflate(resourceId, parent,false);
                viewHolder=new ViewHolder();
                viewHolder.buyImage=convertView.findViewById(R.id.buy_item_image);
                viewHolder.buyName=convertView.findViewById(R.id.buy_item_name);
                viewHolder.buyDesc=convertView.findViewById(R.id.buy_item_desc);
                viewHolder.buyPrice=convertView.findViewById(R.id.buy_item_price);
                viewHolder.buySelected=convertView.findViewById(R.id.buy_item_selected);
                viewHolder.buyBtn=convertView.findViewById(R.id.buy_button);
                viewHolder.buyBtn.setOnClickListener(buyClickListener);
                convertView.setTag(viewHolder);
            }else{
                viewHolder=(ViewHolder) convertView.getTag();
            }
            ServiceBean serviceBean = list.get(position);
            // Re-tagged on every bind because a recycled row may now show a different position's
            // bean.
            viewHolder.buyBtn.setTag(serviceBean);
            viewHolder.buySelected.setVisibility(serviceBean.isSelect() ? View.VISIBLE : View.GONE);

            // Resource 0 clears the image, so only hot plans keep the icon on recycled rows.
            viewHolder.buyImage.setImageResource(serviceBean.getServiceHot()==1?R.drawable.ic_action_hot_24dp : 0);

            AppConfig conf= AppConfig.instance;
            // Language "zh" picks the Chinese labels and getServiceNameZh; any other language
            // falls back to English.
            String plan=(conf.getLanguage().equals("zh")?"套餐 - ":"Plan: ");
            plan += (conf.getLanguage().equals("zh")?serviceBean.getServiceNameZh():serviceBean.getServiceName());
            viewHolder.buyName.setText(Html.fromHtml(plan));
            // For example, 30 days in English gives "Time limit: 30 days<br/>".
            String html=String.format((conf.getLanguage().equals("zh")?"有效期: %d 天<br/>":"Time limit: %d days<br/>"), serviceBean.getServiceDay());

            html += (conf.getLanguage().equals("zh")?"网络:基础" : "Network:Basic");
            // Type 1 adds Pro and type 2 adds Pro+Biz; any other type shows Basic alone.
            if(serviceBean.getServiceType()==1){
                html += (conf.getLanguage().equals("zh")?"+专业" : "+Pro");
            }else if(serviceBean.getServiceType()==2){
                html += (conf.getLanguage().equals("zh")?"+专业+商业" : "+Pro+Biz");
            }

            html += (conf.getLanguage().equals("zh")?"<br/>客户端IP:" : "<br/>Client IP:")+serviceBean.getIpConnections();
            html += "&nbsp;&nbsp;";
            html += (conf.getLanguage().equals("zh")?"流量:" : "Traffic:")+ Utils.toTraffic(serviceBean.getServiceValue());
            // Html.fromHtml turns the br tags into line breaks and the nbsp entities into spaces,
            // inside one coloured font span.
            html="<font color='#8eb9f5'>"+html+"</font>";
            viewHolder.buyDesc.setText(Html.fromHtml(html));
            // Price text is the currency followed by G.FormatDouble's result for pattern "0.00",
            // in red.
            html="<font color='#C75450'>"+serviceBean.getServiceCurrency() + G.FormatDouble("0.00",serviceBean.getServicePrice())+"</font>";
            viewHolder.buyPrice.setText(Html.fromHtml(html));
            return convertView;
        }

        class ViewHolder{
            ImageView buyImage;
            TextView buyName;
            TextView buyDesc;
            TextView buyPrice;
            ImageView buySelected;
            Button buyBtn;
        }
    }

    /**
     * With a null or empty config list _serviceList stays empty, but the adapter is still created,
     * so the empty view appears.
     */
    private void InitDataSet(){
        _serviceList = new ArrayList<ServiceBean>();
        if(AppConfig.instance.getServiceList()!=null && AppConfig.instance.getServiceList().size() > 0){
            for (ServiceBean serviceBean : AppConfig.instance.getServiceList()){
                if(serviceBean.getServiceType() == Type){
                    // Clears any selection left on the shared beans, so no row starts checked.
                    serviceBean.setSelect(false);
                    _serviceList.add(serviceBean);
                }
            }

            if(_serviceList.size()>0){
                //排序 将比较规则传进去
                Collections.sort(_serviceList, ServiceBean.Comparators.servicePrice);
            }

        }
        serviceAdapter = new ServiceAdapter(mainActivity,R.layout.layout_buy_item,_serviceList,this.buyClickListener);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated: ");
        super.onActivityCreated(savedInstanceState);
    }


}
