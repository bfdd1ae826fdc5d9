/*
 * Binds one app row and toggles whether that app is in AppProxyManager's proxy set when the row is
 * tapped. bind copies the manager's current state into proxied. onClick adds or removes just this
 * app, then flips that local copy and the switch without asking the manager again.
 */
package com.valrevio.cloudpn.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valrevio.cloudpn.R;
import com.valrevio.cloudpn.util.AppInfo;
import com.valrevio.cloudpn.util.AppProxyManager;

import java.util.Collections;

class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private AppInfo item;
    private Boolean proxied = false;
    private ImageView icon;
    private TextView name;
    private TextView pkg;
    private Switch check;

    AppViewHolder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.apps_item_icon);
        name = itemView.findViewById(R.id.apps_name);
        pkg = itemView.findViewById(R.id.apps_pkg);
        check = itemView.findViewById(R.id.apps_item_check);
        itemView.setOnClickListener(this);
    }

    void bind(AppInfo item) {
        this.item = item;
        this.proxied = AppProxyManager.Instance.isAppProxy(item.getPkgName());
        this.icon.setImageDrawable(item.getAppIcon());
        this.name.setText(item.getAppLabel());
        this.pkg.setText(item.getPkgName());
        this.check.setChecked(proxied);
    }

    @Override
    public void onClick(View view) {
        // proxied is refreshed only by bind, so after a bulk change elsewhere the rows must be
        // rebound (for example with notifyDataSetChanged) before a tap toggles from the right
        // state.
        if (proxied) {
            AppProxyManager.Instance.removeProxyApp(Collections.singletonList(item));
        } else {
            AppProxyManager.Instance.addProxyApp(Collections.singletonList(item));
        }
        proxied = !proxied;
        check.setChecked(proxied);
    }
}
