/*
 * stubs/: replacement for com.futuremind's recyclerviewfastscroll, which no registry serves.
 * A bar beside a RecyclerView: dragging along it scrolls the list to the same share of its
 * length.
 */
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends FrameLayout {
    private RecyclerView recyclerView;

    public FastScroller(Context context) {
        super(context);
    }

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null || getHeight() == 0) return false;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return true;
        float share = Math.min(Math.max(event.getY() / getHeight(), 0f), 1f);
        recyclerView.scrollToPosition(Math.min((int) (share * count), count - 1));
        return true;
    }
}
