/*
 * Binds a list the caller supplies to BaseAdapterHelper rows. The view type of each position is
 * the layout resource id itself, so onCreateViewHolder inflates whatever getLayoutResId picked
 * without a separate type table. onBindViewHolder then hands the row, the item and its position to
 * onUpdate.
 */
package com.lansatra.simbox.adapter.commonadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter whose subclasses fill each row in onUpdate; getLayoutResId may give each
 * item its own layout.
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<BaseAdapterHelper> {
    private final Context context;
    private final int layoutResId;
    /**
     * Kept by reference, not copied, so changes the caller makes to this list show only after a
     * notify call.
     */
    private final List<T> data;

    public CommonRecyclerAdapter(Context context, int layoutResId, List<T> data) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.data = data;
    }

    public int getLayoutResId(T item, int position) {
        return layoutResId;
    }

    public abstract void onUpdate(BaseAdapterHelper helper, T item, int position);

    @Override
    public int getItemViewType(int position) {
        // Each distinct layout id becomes its own view type with its own pool of recycled rows. A
        // subclass that returns two ids for two kinds of item gets two pools.
        return getLayoutResId(data.get(position), position);
    }

    @Override
    public BaseAdapterHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id here, as returned by getItemViewType.
        return new BaseAdapterHelper(LayoutInflater.from(context).inflate(viewType, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseAdapterHelper holder, int position) {
        onUpdate(holder, data.get(position), position);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void replaceAll(List<T> items) {
        // The copy comes first so that passing the same list given to the constructor still works;
        // otherwise clear would empty it before addAll.
        List<T> copy = new ArrayList<>(items);
        data.clear();
        data.addAll(copy);
        notifyDataSetChanged();
    }
}
