/*
 * Inflates a small view holding an icon and a count, and forwards taps to a listener together with
 * a caller-chosen int. The icon and badge fields exist only once the menu has asked for the action
 * view.
 */
package com.valrevio.cloudpn.ui.custom.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.core.view.ActionProvider;

import com.valrevio.cloudpn.R;

/**
 * An action-bar icon with a count badge; a click reports the "what" given with the listener.
 */
public class BadgeActionProvider extends ActionProvider {
    /**
     * what is the caller's own tag, returned unchanged on click, so one listener can serve several
     * providers.
     */
    public interface OnClickListener {
        void onClick(int what);
    }

    private ImageView icon;
    private TextView badge;
    private int what;
    private OnClickListener listener;

    public BadgeActionProvider(Context context) {
        super(context);
    }

    @Override
    public View onCreateActionView() {
        // icon and badge are assigned here. setIcon and setBadge therefore need this method to
        // have run first.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_badge_action, null);
        icon = view.findViewById(R.id.badge_icon);
        badge = view.findViewById(R.id.badge_count);
        // The listener and what are read at click time, so setOnClickListener works whether it is
        // called before or after the view is made.
        view.setOnClickListener(v -> {
            if (listener != null) listener.onClick(what);
        });
        return view;
    }

    public void setOnClickListener(int what, OnClickListener listener) {
        this.what = what;
        this.listener = listener;
    }

    public void setIcon(@DrawableRes int res) {
        icon.setImageResource(res);
    }

    /** Shows the count, and hides the badge at 0. */
    public void setBadge(int count) {
        badge.setText(String.valueOf(count));
        // A negative count hides the badge as well, although its text is still set.
        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}
