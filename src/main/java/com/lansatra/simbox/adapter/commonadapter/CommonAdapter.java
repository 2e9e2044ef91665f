/*
 * Adapts the ListView base adapter to the same onUpdate(helper, item, position) shape that
 * CommonRecyclerAdapter uses. convert reads the position that ViewHolder.getHolder stored on the
 * holder and passes it on.
 */
package com.lansatra.simbox.adapter.commonadapter;

import android.content.Context;
import android.view.LayoutInflater;

import com.lansatra.simbox.adapter.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter whose subclasses fill each row in onUpdate, with the row's position.
 */
public abstract class CommonAdapter<T> extends com.lansatra.simbox.adapter.CommonAdapter<T> {

    public CommonAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, LayoutInflater.from(context), data);
    }

    @Override
    public void convert(ViewHolder holder, T item) {
        onUpdate(holder, item, holder.getItemPosition());
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    public List<T> getData() {
        return mDatas;
    }

    public void replaceAll(List<T> data) {
        // The copy comes first so that passing the adapter's own list (getData()) still works;
        // without it, clear would empty the source before addAll reads it.
        List<T> items = new ArrayList<>(data);
        mDatas.clear();
        mDatas.addAll(items);
        notifyDataSetChanged();
    }
}
