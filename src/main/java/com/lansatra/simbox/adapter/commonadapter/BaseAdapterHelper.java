/*
 * Wraps one inflated row for both list types. The constructor stores the holder as the row view's
 * tag, so a ListView adapter can get it back from a recycled view. getView looks each child up by
 * id on first use and caches it. The setters all go through getView and return the holder, so
 * calls can be chained.
 */
package com.lansatra.simbox.adapter.commonadapter;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

/**
 * Holder of one row, for ListView (kept as the row's tag) and RecyclerView adapters alike: finds
 * the row's views by id once and sets them.
 */
public class BaseAdapterHelper extends RecyclerView.ViewHolder {
    /**
     * Child views keyed by id, filled by getView the first time each id is asked for and reused
     * for the life of this row.
     */
    private final SparseArray<View> views = new SparseArray<>();

    public BaseAdapterHelper(View itemView) {
        super(itemView);
        // The tag is how ViewHolder.getHolder gets this holder back from a recycled ListView row,
        // so setting another tag on the row view breaks its cast.
        itemView.setTag(this);
    }

    public View getConvertView() {
        return itemView;
    }

    /**
     * The cast is unchecked, so asking for the wrong type fails at the caller with
     * ClassCastException; for example, setText on the id of an ImageView.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public BaseAdapterHelper setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public BaseAdapterHelper setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
        return this;
    }

    public BaseAdapterHelper setBackground(int viewId, Drawable drawable) {
        getView(viewId).setBackground(drawable);
        return this;
    }

    public BaseAdapterHelper setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
        return this;
    }
}
