/*
 * Binds the line list to RecyclerView rows. Each row is a LineViewHolder inflated from
 * layout_line_item and given the same context, list, listener and error text. An empty list still
 * yields one row, bound with null, and the fast scroller gets a fixed section title.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;
import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.bean.table.NodeBean;

import java.util.List;

class LineManageAdapter extends RecyclerView.Adapter<LineViewHolder> implements SectionTitleProvider {
    private Context ctx;
    private List<NodeBean> list;
    private indexListener i_listener;
    private String err;

    public LineManageAdapter(Context ctx, List<NodeBean> list, indexListener i_listener, String error) {
        this.ctx = ctx;
        this.list = list;
        this.i_listener = i_listener;
        this.err = error;
    }

    @Override
    public LineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_line_item, parent, false);
        // Each holder keeps the shared list and listener, not just its own item.
        return new LineViewHolder(view, this.ctx, this.list, this.i_listener, this.err);
    }

    @Override
    public void onBindViewHolder(LineViewHolder holder, int position) {
        // Paired with getItemCount: an empty list reports one row, and that row is bound with
        // null.
        if(list.size() == 0){
            holder.bind(null);
        } else {
            holder.bind(list.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the list size, so every row shares one type and the holder pool is
        // reused across all rows.
        return list.size();
    }

    @Override
    public int getItemCount() {
        if(list.size() == 0){
            return 1;
        }
        return list.size();
    }

    @Override
    public String getSectionTitle(int position) {
        // A fixed title, so the fast scroller shows the same label at every position.
        return "Section";
    }
}
