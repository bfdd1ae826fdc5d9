/*
 * Binds one row of the line list and handles taps on it. A row whose node is in AppConfig's shared
 * socks list is a server entry, showing its type, name and a coloured delay. Any other row is a
 * header whose meaning comes from its position in list. Position 0 is a single choice with a
 * default logo. Later positions are groups holding a nested list of socks nodes whose service type
 * equals the position minus 2. Selection is kept in the NodeBean flags and in the mark ImageView
 * the listener remembers through setSelectNode, and accepted choices are reported through
 * changeIndex.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.NodeBean;
import com.valrevio.cloudpn.bean.table.UserBean;
import com.valrevio.cloudpn.ui.MainActivity;
import com.valrevio.cloudpn.util.AppConfig;
import com.valrevio.cloudpn.util.G;

import java.util.ArrayList;
import java.util.List;

class LineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context ctx;
    /**
     * Supplies the activity, data model and fragment, remembers the currently shown selection
     * mark, and receives changeIndex calls.
     */
    private indexListener i_listener;
    private TextView lineEmpty;
    private LinearLayout lineContent;
    private ImageView lineImage,lineSelected;
    private TextView lineName,lineDelay;
    private RecyclerView lineList;
    /**
     * Rows of the enclosing list; a header row's position here decides what it means in both bind
     * and onClick, so the order of this list matters.
     */
    private List<NodeBean> list;
    private View lineHR;
    /**
     * Text shown in lineEmpty when bind receives a null node.
     */
    private String err;

    public LineViewHolder(View itemView, Context ctx, List<NodeBean> list, indexListener listener, String err) {
        super(itemView);
        this.lineEmpty = itemView.findViewById(R.id.line_item_empty);
        this.lineContent = itemView.findViewById(R.id.line_item_content);
        this.lineImage =  itemView.findViewById(R.id.line_item_image);
        this.lineName = itemView.findViewById(R.id.line_item_name);
        this.lineDelay = itemView.findViewById(R.id.line_item_delay);
        this.lineSelected =  itemView.findViewById(R.id.line_item_selected);
        this.lineList =  itemView.findViewById(R.id.line_item_list);
        this.lineHR =  itemView.findViewById(R.id.line_hr);
        this.ctx = ctx;
        this.list = list;
        this.i_listener = listener;
        this.err = err;

        // Taps reach onClick through lineContent, whose tag bind sets to the row's node; onClick
        // reads the node back from that tag.
        lineContent.setOnClickListener(this);

        // The nested list is set up once per holder, and bind only replaces its adapter.
        lineList.setLayoutManager(new LinearLayoutManager(ctx,LinearLayoutManager.VERTICAL,false));
        lineList.setItemAnimator(new DefaultItemAnimator());
    }

    public int getResource(String imageName) {

        // getIdentifier returns 0 when no mipmap has that name, the same value bind passes
        // elsewhere to clear an image.
        return ctx.getResources().getIdentifier(imageName, "mipmap", ctx.getPackageName());
    }

    /**
     * Fills the row for node; a null node shows err and hides the content instead.
     */
    public void bind(NodeBean node) {

        if(node != null) {

            //圖示
            if(!G.isEmptyOrNull(node.getImageId())) {

                lineImage.setImageResource(getResource(node.getImageId()));
            } else {

                lineImage.setImageResource(0);
            }

            //選取
            if(node.isSelect()) {

                // The listener keeps this mark so that a later selection can blank it without
                // rebinding this row.
                i_listener.setSelectNode(lineSelected);
                lineSelected.setImageResource(R.drawable.ic_item_selected);
            } else {

                lineSelected.setImageResource(0);
            }
            // A recycled holder may still carry another row's nested list and expansion, so both
            // are reset before the branches below set them again.
            if(lineList.getChildCount() > 0) lineList.removeAllViews();
            lineList.setVisibility(View.GONE);
            lineHR.setVisibility(View.GONE);

            String rgb = "#c2c2c2";
            // The service type picks the colour of the node type label; -1 and unknown values
            // share the grey default.
            switch (node.getServiceType()) {
                case -1: rgb = "#c2c2c2";break;
                case 0:  rgb = "#01aaed";break;
                case 1:  rgb = "#ff5722";break;
                case 2:  rgb = "#ffb800";break;
                default: rgb = "#c2c2c2";
            }

            String remarks = "<font color='" + rgb + "'>" + node.getNodeType() + "</font>&nbsp;&nbsp;" + node.getNodeName();
            lineName.setText(Html.fromHtml(remarks));

            // Only server nodes show a delay. Example: a delay of 450 is above 300, so it shows in
            // amber as 450 ms; 120 stays green; 0 gets no colour and shows N/A as plain text.
            if(AppConfig.instance.getSocksList().contains(node)) {

                if(node.getDelay() > 0) {

                    rgb = "#78C257";

                if(node.getDelay() > 300) rgb = "#ffb800";

                } else if(node.getDelay() == 0) {

                    rgb = "";
                } else if(node.getDelay() == -1) {

                    rgb = "#C75450";
                } else {

                    rgb = "#78C257";
                }
                // Negative delays are markers: -1 shows a fixed label in red, while -2 shows
                // Testing... and -3 the text from getDelay2, both in green.
                String delay = "N/A";
                if(node.getDelay() == 0) delay = "N/A";
                else if(node.getDelay() == -1) delay = "延迟";
                else if(node.getDelay() == -2) delay = "Testing...";
                else if(node.getDelay() == -3) delay = node.getDelay2();
                else delay = node.getDelay() + "&nbsp;ms";

                if (!rgb.equals("")) delay = "<font color='" + rgb + "'>" + delay + "</font>";

                // "&nbsp;" only appears in the millisecond branch, which always has a colour. That
                // text therefore always goes through Html.fromHtml.
                if(rgb.equals("")) lineDelay.setText(delay);
                else lineDelay.setText(Html.fromHtml(delay));

            } else {

                // Position 0 is the single choice row and shows no count.
                if(list.indexOf(node) == 0) { //0-A

                    lineDelay.setText("");
                    lineImage.setImageResource(R.mipmap.ic_country_logo_default);
                } else {

                    lineImage.setImageResource(R.drawable.ic_flight_black_24dp);

                    List<NodeBean> nodeList = new ArrayList<>();
                    // Maps header position to service type: position 1 collects type -1, position
                    // 2 type 0, position 3 type 1. Example: a header at position 3 lists every
                    // socks node of type 1 and shows how many there are.
                    int serviceType =  list.indexOf(node) - 2;
                    for (NodeBean n : AppConfig.instance.getSocksList())
                        if(n.getServiceType() == serviceType) nodeList.add(n);
                    lineDelay.setText("" + nodeList.size());

                    String message = "";
                    // An empty group gives the nested adapter a reason: positions up to 2 say
                    // there are no lines; later positions say the account level is too low when
                    // client data is loaded, or that the user is anonymous otherwise.
                    if(nodeList.size() == 0) {

                        if(list.indexOf(node) <= 2) {
                            message = i_listener.getMainActivity().getString(R.string.text_line_null);
                        } else {

                            if(i_listener.getDataModel().getClientData().getValue() != null) {
                                message = i_listener.getMainActivity().getString(R.string.text_account_level_limit);
                            } else {
                                message = i_listener.getMainActivity().getString(R.string.text_account_anonymous);
                            }
                        }
                    }

                    LineManageAdapter adapter = new LineManageAdapter(ctx, nodeList, i_listener, message);
                    lineList.setAdapter(adapter);

                    // getNodeWsPort() == 1 marks the header as expanded; onClick toggles that
                    // value on the node, so the state survives rebinding.
                    if(node.getNodeWsPort() == 1) {//展開

                        lineSelected.setImageResource(R.drawable.ic_expand_less_black_24dp);
                        lineList.setVisibility(View.VISIBLE);
                        lineHR.setVisibility(View.VISIBLE);
                    } else {

                        lineSelected.setImageResource(R.drawable.ic_expand_more_black_24dp);
                        lineList.setVisibility(View.GONE);
                        lineHR.setVisibility(View.GONE);
                    }
                }
            }
            lineContent.setTag(node);
        } else {

            lineEmpty.setText(err);
            lineEmpty.setVisibility(View.VISIBLE);
            lineContent.setVisibility(View.GONE);
        }
    }

    /**
     * Header rows are handled first and always return inside their branch. Server rows go on to
     * the connection, login and level checks, then either become the single selection or raise a
     * warning dialog.
     */
    @Override
    public void onClick(View view) {

        boolean result = true;
        String message = "";

        NodeBean data = (NodeBean)view.getTag();

        if(data != null) {

            //判斷點擊的項目
            int index = list.indexOf(data);

            //判斷非A
            if(!AppConfig.instance.getSocksList().contains(data)) {

                // Choosing position 0 clears the selection of every socks node and reports index
                // 0, so it replaces any server choice.
                if(index == 0) {

                    if(!data.isSelect()) {

                        // When a connection is running, the selection stays as it is and the
                        // warning appears at the end of this branch, as for a node.
                        if(MainActivity.isRunning) {

                            result = false;
                            message = i_listener.getMainActivity().getString(R.string.please_disconnect_first);
                        } else {

                            for (NodeBean nodeBean : AppConfig.instance.getSocksList()) if(nodeBean.isSelect()) nodeBean.setSelect(false);//先清除
                            data.setSelect(true);//點擊後設為Select
                            lineSelected.setImageResource(R.drawable.ic_item_selected);
                            if(i_listener.getSelectNode() != null) i_listener.getSelectNode().setImageResource(0);
                            i_listener.setSelectNode(lineSelected);

                            //通知更新
                            i_listener.changeIndex(0);
                        }
                    }
                } else if(index == 1 || index == 2 || index == 3) {

                    // Headers at positions 1 to 3 toggle their expansion value and show or hide
                    // their nested list; other positions change nothing here.
                    if(data.getNodeWsPort() == 1) {

                        data.setNodeWsPort(0); //是否已展開
                        lineSelected.setImageResource(R.drawable.ic_expand_more_black_24dp);
                        lineList.setVisibility(View.GONE);
                        lineHR.setVisibility(View.GONE);
                    } else {

                        data.setNodeWsPort(1); //是否已展開
                        lineSelected.setImageResource(R.drawable.ic_expand_less_black_24dp);
                        lineList.setVisibility(View.VISIBLE);
                        lineHR.setVisibility(View.VISIBLE);
                    }
                }

                //節點表合併隱藏
                boolean isExpand =  false;
                // Remarks are shown only while no row in list is expanded, and this is checked
                // again after every header tap.
                for(NodeBean nodeBean : list) {
                    if(nodeBean.getNodeWsPort() == 1) { isExpand = true; break; }
                }
                i_listener.getLineFragment().setRemarksDisplay(!isExpand);

                // result is false only when position 0 was refused because a connection is
                // running, so the dialog below shows just that warning.
                if(result) return;

                SweetAlertDialog pDialog = new SweetAlertDialog(i_listener.getMainActivity(), SweetAlertDialog.WARNING_TYPE);
                pDialog.setContentText(message);
                pDialog.setCancelable(true);
                pDialog.setConfirmButton(R.string.dialog_ok, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {
                        dialog.dismiss();
                    }
                });
                pDialog.show();
                return;
            }

            // Tapping the server that is already selected does nothing.
            if(data.isSelect()) return;

            String buttonText = i_listener.getMainActivity().getString(R.string.btn_ok);
            String title = "";
            if(MainActivity.isRunning) {

                result = false;
                message = i_listener.getMainActivity().getString(R.string.please_disconnect_first);
            } else {

                // A node of service type -1 needs neither login nor level. Example: a user of type
                // 0 tapping a node of type 1 passes 0 < 1 and gets the level warning, while a user
                // of type 1 does not.
                if(data.getServiceType() > -1) {

                    if(i_listener.getDataModel().getClientData().getValue() == null) {

                        result = false;
                        title = i_listener.getMainActivity().getString(R.string.text_account_anonymous);
                        message = i_listener.getMainActivity().getString(R.string.please_login_operation);
                        buttonText = i_listener.getMainActivity().getString(R.string.text_menu_sign_in);
                    } else {

                        UserBean userBean = i_listener.getDataModel().getClientData().getValue();
                        if(userBean.getServiceType() < data.getServiceType()) {

                            result = false;
                            title = i_listener.getMainActivity().getString(R.string.text_account_level_limit);
                            message = i_listener.getMainActivity().getString(R.string.text_use_points);
                        }
                    }
                }
            }

            if(!result) {

                SweetAlertDialog pDialog = new SweetAlertDialog(i_listener.getMainActivity(), SweetAlertDialog.WARNING_TYPE);
                // A title, and with it a cancel button and a way on, is only set for the login
                // and level refusals.
                boolean leadsOn = !G.isEmptyOrNull(title);
                if(leadsOn) {
                    pDialog.setTitleText(title);
                    pDialog.setCancelText(i_listener.getMainActivity().getString(R.string.btn_cancel));
                }
                pDialog.setContentText(message);
                pDialog.setCancelable(true);
                pDialog.setConfirmButton(buttonText, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog dialog) {

                        dialog.dismiss();

                        // The confirm button leads to the points page when logged in, otherwise to
                        // the login page. The disconnect warning only closes.
                        if(!leadsOn) return;
                        // Login state is read again when the button is pressed, not when the
                        // dialog was built.
                        if(i_listener.getDataModel().getClientData().getValue() != null) {

                            i_listener.getMainActivity().GotoFragment(R.id.nav_points);
                        } else {

                            //登入
                            i_listener.getMainActivity().GotoFragment(R.id.nav_login);
                        }
                    }
                });
                pDialog.show();


            } else {

                //互斥

                //更新節點
                for (NodeBean nodeBean : AppConfig.instance.getSocksList()) if(nodeBean.isSelect()) nodeBean.setSelect(false);//先清除
                // changeIndex below gets the node's socks list position plus 1, which keeps 0 for
                // the position 0 row; the third socks node reports 3.
                data.setSelect(true); //點擊後設為Select
                lineSelected.setImageResource(R.drawable.ic_item_selected);
                if (i_listener.getSelectNode() != null) i_listener.getSelectNode().setImageResource(0);
                i_listener.setSelectNode(lineSelected);

                //通知更新
                i_listener.changeIndex(AppConfig.instance.getSocksList().indexOf(data) + 1);
            }
        }
    }
}
