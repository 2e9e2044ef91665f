/*
 * Base RecyclerView holder for cursor-backed rows; each subclass fills its views from the cursor's
 * current row in bindCursor.
 */
package com.lansatra.simbox.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 游标适配器的子项视图管理器
 */
public abstract class RecyclerViewCursorViewHolder extends RecyclerView.ViewHolder {
    public RecyclerViewCursorViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bindCursor(Cursor cursor);
}
