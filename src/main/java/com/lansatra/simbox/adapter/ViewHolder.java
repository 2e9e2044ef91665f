package com.lansatra.simbox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lansatra.simbox.adapter.commonadapter.BaseAdapterHelper;

/**
 * Row holder of {@link CommonAdapter}: made with the row's view, then found again in the
 * recycled view's tag.
 */
public class ViewHolder extends BaseAdapterHelper {
    private int mPosition;

    private ViewHolder(View itemView) {
        super(itemView);
    }

    public static ViewHolder getHolder(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // A new row view is inflated only when nothing is recycled; a recycled view already holds
        // its holder as tag, set by the BaseAdapterHelper constructor.
        ViewHolder holder = convertView == null
                ? new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false))
                : (ViewHolder) convertView.getTag();
        // Set on every call, since a recycled holder still holds its previous row's position.
        holder.mPosition = position;
        return holder;
    }

    /**
     * The list position this row was last handed out for.
     */
    public int getItemPosition() {
        return mPosition;
    }
}
