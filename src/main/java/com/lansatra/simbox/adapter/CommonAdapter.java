/*
 * Generic ListView/Spinner adapter that keeps a list of items and builds each row through a shared
 * ViewHolder helper. getView asks ViewHolder.getHolder for a holder built for
 * getLayoutId(position), possibly reusing convertView. It then hands that holder and the item to
 * the subclass's convert method and returns the holder's root view. Subclasses can override
 * getLayoutId to use a different layout per position.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter<T> extends BaseAdapter {
    /**
     * The first constructor replaces this default list with the caller's list by reference, and
     * the string-array constructor appends to it.
     */
    protected List<T> mDatas = new ArrayList<>();
    protected Context mContext;
    private int layoutId;
    protected LayoutInflater mInflater;

    public int getLayoutId(int position) {
        return layoutId;
    }

    public CommonAdapter(Context context, int layoutId, LayoutInflater mInflater, List<T> mDatas) {
        mContext = context;
        this.layoutId = layoutId;
        this.mInflater = mInflater;
        this.mDatas = mDatas;
    }

    /**
     * 用字符串数组构造adapter
     */
    public CommonAdapter(Context context, String[] s, int layoutId) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.layoutId = layoutId;
        for (String it : s) {
            mDatas.add((T) it);
        }
    }

    @Override
    public int getCount() {

        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id, so ids are not stable when items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = ViewHolder.getHolder(mContext, convertView, parent,
                getLayoutId(position), position);
        // The item for this position is passed to convert after the holder is ready, so subclasses
        // only fill views and never inflate them.
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    /**
     * 在adapter中具体化
     */
    public abstract void convert(ViewHolder holder, T t);

}
