/*
 * Shows a reorderable list of card names in a RecyclerView. Through the ItemTouchHelperAdapter
 * callbacks, it edits the caller's list in place as rows are moved or dismissed. A drag flag
 * switches every row between an idle look and a drag look. While the flag is set, a touch-down on
 * a row asks the OnStartDragListener to start dragging that holder. Clicks and long clicks are
 * forwarded by adapter position to an optional listener.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.CardInfoEntity;
import com.lansatra.simbox.widget.helper.ItemTouchHelperAdapter;
import com.lansatra.simbox.widget.helper.ItemTouchHelperViewHolder;
import com.lansatra.simbox.widget.helper.OnStartDragListener;

import java.util.Collections;
import java.util.List;

public class PrimaryAndSecondaryCardSettingsAdapter extends RecyclerView.Adapter<PrimaryAndSecondaryCardSettingsAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Drag-mode flag; a change takes effect on rows only as they are rebound, since setDrag does
     * not notify the adapter.
     */
    private boolean mDrag = false;
    private List<CardInfoEntity> mItems;
    private final OnStartDragListener mDragStartListener;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    public PrimaryAndSecondaryCardSettingsAdapter(Context context, OnStartDragListener dragLoadMoreListener, List<CardInfoEntity> listData) {
        mDragStartListener = dragLoadMoreListener;
        // Stores the given list itself, so moves and dismissals here change the caller's list.
        mItems = listData;
    }

    public boolean isDrag() {
        return mDrag;
    }

    public void setDrag(boolean drag) {
        mDrag = drag;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.primary_sencond_card_setting_item, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position) {
        holder.textView.setText(mItems.get(position).getCardName());

        // In drag mode the orderBy icon is shown and the handle hidden; otherwise the reverse.
        if (isDrag()) {
            holder.orderBy.setVisibility(View.VISIBLE);
            holder.handleView.setVisibility(View.GONE);
        } else {
            holder.orderBy.setVisibility(View.GONE);
            holder.handleView.setVisibility(View.VISIBLE);
        }

        // Installed on every bind but acts only in drag mode; returning false leaves the touch
        // event unconsumed, so clicks still reach the row.
        holder.itemView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isDrag()) {
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        mDragStartListener.onStartDrag(holder);
                    }
                }
                return false;
            }
        });

        // Click listeners are attached only if a listener was already set when this row was bound.
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the row's current adapter position.
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) mOnItemClickListener.onClick(pos);
                }
            });

            // Reads the adapter position at press time, because drags move rows without rebinding
            // them; NO_POSITION is ignored. Returning false leaves the long press unconsumed.
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int pos = holder.getAdapterPosition();
                    if (pos != RecyclerView.NO_POSITION) mOnItemClickListener.onLongClick(pos);
                    return false;
                }
            });

        }
    }

    @Override
    public void onItemDismiss(int position) {
        // Removes the item from the backing list before notifying, so the count RecyclerView reads
        // already excludes it.
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries rather than shifting the range between them; e.g. with [A, B, C],
        // a move from 0 to 1 gives [B, A, C]. Returning true accepts the move.
        Collections.swap(mItems, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * View holder that implements {@link ItemTouchHelperViewHolder} and highlights its item while it is selected.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        public final TextView textView;
        public final ImageView handleView;
        public final ImageView orderBy;

        public ItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            handleView = itemView.findViewById(R.id.handle);
            orderBy = itemView.findViewById(R.id.orderBy);
        }

        @Override
        public void onItemSelected() {
            // Highlights the row in light gray while it is selected.
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            // Color value 0 is fully transparent, which clears the highlight.
            itemView.setBackgroundColor(0);
        }
    }

    /**
     * Receives the adapter position of the tapped or long-pressed row.
     */
    public interface OnItemClickListener{
        void onClick(int index);

        void onLongClick(int index);
    }
}
