/*
 * Feeds the app list held by AppProxyManager into a RecyclerView and narrows it by a search
 * string. Both list fields start as the same shared list object, so when that list is cleared and
 * refilled in place, the adapter shows the new contents after a notify call. The Filter builds the
 * matching list on a worker thread, and publishResults swaps it in as the displayed list.
 * getAppInfoListDisplay exposes that displayed list so bulk actions can touch only the visible
 * apps.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.util.AppInfo;
import com.valrevio.cloudpn.util.AppProxyManager;

import java.util.ArrayList;
import java.util.List;

class AppManageAdapter extends RecyclerView.Adapter<AppViewHolder> implements Filterable {
    private List<AppInfo> appInfoList    = AppProxyManager.Instance.appInfoList;
    private List<AppInfo> appInfoListDisplay = AppProxyManager.Instance.appInfoList;

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_apps_item, parent, false);
        return new AppViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        holder.bind(appInfoListDisplay.get(position));
    }

    @Override
    public int getItemCount() {
        return appInfoListDisplay.size();
    }

    public List<AppInfo> getAppInfoListDisplay(){
        return appInfoListDisplay;
    }

    @Override
    public Filter getFilter()
    {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence)
            {
                String charString = charSequence.toString();
                // Runs on a worker thread: the shown list changes only in publishResults.
                List<AppInfo> shown;

                // An empty query shows the full shared list again, not a copy of it.
                if (charString.isEmpty()) {
                    shown = appInfoList;
                } else {
                    ArrayList<AppInfo> filteredList = new ArrayList<>();
                    for (AppInfo app : appInfoList) {
                        String name = app.getAppLabel().toLowerCase();
                        String pkg = app.getPkgName().toLowerCase();
                        // Matching is a case-insensitive substring test on either the label or the
                        // package name. For example, the query Map keeps an app labelled Google
                        // Maps and also one whose package ends in .maps.
                        String flt = charString.toLowerCase();
                        if (name.contains(flt) || pkg.contains(flt)) {
                            filteredList.add(app);
                        }
                    }

                    shown = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = shown;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence,  FilterResults filterResults) {
                // This runs on the main thread, so replacing the field and notifying here keeps
                // getItemCount and onBindViewHolder reading the same list.
                appInfoListDisplay = (ArrayList<AppInfo>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
