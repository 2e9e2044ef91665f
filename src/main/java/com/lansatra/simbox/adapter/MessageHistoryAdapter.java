/*
 * convert reads each row's name, text, time, unread flag, avatar and check state from its map. The
 * selection calls showSelected, setCheckedAll and setChecked rewrite the maps and refresh the
 * list, and the last two also report counts to the OnCheckedListener through notifyChecked.
 * deleteEnd removes rows and then calls showSelected(false), so it also clears the checks on the
 * rows that remain.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.util.CalendarUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Conversation list of one card: one row per number with its latest message. Like
 * DialingHistoryAdapter, the flags showSelected and checked_true are kept as "true"/"false" in
 * each row map.
 */
public class MessageHistoryAdapter extends CommonAdapter<Map<String, String>> {
    private boolean showSelected;
    private OnCheckedListener listener;

    public MessageHistoryAdapter(Context context, List<Map<String, String>> datas) {
        super(context, R.layout.message_history_list_item, LayoutInflater.from(context), datas);
    }

    public List<Map<String, String>> getDatas() {
        return mDatas;
    }

    public void setDatas(List<Map<String, String>> datas) {
        // The list is copied first because datas may be the list getDatas returned, which clear()
        // would empty; the row maps are not copied, so the caller's maps receive the showSelected
        // entry.
        List<Map<String, String>> rows = new ArrayList<>(datas);
        mDatas.clear();
        for (Map<String, String> row : rows) {
            // New rows take the current mode but keep any checked_true entry they already carry.
            row.put("showSelected", String.valueOf(showSelected));
            mDatas.add(row);
        }
        notifyDataSetChanged();
    }

    @Override
    public void convert(ViewHolder holder, Map<String, String> map) {
        String contactName = map.get("contactName");
        // Falls back to the number when no contact name is stored.
        holder.setText(R.id.tvName, TextUtils.isEmpty(contactName) ? map.get("number") : contactName);
        holder.setText(R.id.tvText, map.get("text"));
        holder.setText(R.id.tvTime, CalendarUtil.INSTANCE.formatMsgTime(map.get("time")));
        String isRead = map.get("isRead");
        // Either "0" or "false" marks the row unread; a missing isRead hides the dot.
        holder.getView(R.id.vUnread).setVisibility("0".equals(isRead) || "false".equals(isRead) ? View.VISIBLE : View.GONE);
        // A row with no header string, or one that converts to a null bitmap, shows the default
        // avatar.
        Bitmap head = TextUtils.isEmpty(map.get("header")) ? null : BitmapAndStringUtils.convertStringToIcon(map.get("header"));
        ImageView ivHead = holder.getView(R.id.ivHead);
        if (head != null) {
            ivHead.setImageBitmap(head);
        } else {
            ivHead.setImageResource(R.mipmap.avatar);
        }
        CheckBox cbSelected = holder.getView(R.id.cbSelected);
        cbSelected.setVisibility("true".equals(map.get("showSelected")) ? View.VISIBLE : View.GONE);
        cbSelected.setChecked("true".equals(map.get("checked_true")));
    }

    public boolean getShowSelected() {
        return showSelected;
    }

    /**
     * Entering or leaving selection mode clears every check.
     */
    public void showSelected(boolean show) {
        // This does not call notifyChecked, so the listener keeps its last counts.
        showSelected = show;
        for (Map<String, String> row : mDatas) {
            row.put("showSelected", String.valueOf(show));
            row.put("checked_true", "false");
        }
        notifyDataSetChanged();
    }

    public void setCheckedAll(boolean checked) {
        for (Map<String, String> row : mDatas) {
            row.put("checked_true", String.valueOf(checked));
        }
        notifyDataSetChanged();
        notifyChecked();
    }

    /**
     * Flips the check of one row.
     */
    public void setChecked(Map<String, String> map) {
        // A missing value, or any value other than "true", counts as unchecked, so the first flip
        // sets "true".
        map.put("checked_true", String.valueOf(!"true".equals(map.get("checked_true"))));
        notifyDataSetChanged();
        notifyChecked();
    }

    public List<Map<String, String>> getAllChecked() {
        // Returns the same map objects as mDatas, in list order, not copies.
        List<Map<String, String>> checked = new ArrayList<>();
        for (Map<String, String> row : mDatas) {
            if ("true".equals(row.get("checked_true"))) checked.add(row);
        }
        return checked;
    }

    private void notifyChecked() {
        List<Map<String, String>> checked = getAllChecked();
        if (listener != null) {
            // checkedAll compares counts, so an empty list reports 0 of 0 as all checked.
            listener.notifyChecked(mDatas.size(), checked.size(), mDatas.size() == checked.size(), checked);
        }
    }

    /**
     * Renames the card on the rows of that imsi; an empty name changes nothing.
     */
    public void changeSimName(String imsi, String name) {
        // TextUtils.isEmpty covers both null and empty names.
        if (TextUtils.isEmpty(name)) return;
        for (Map<String, String> row : mDatas) {
            // TextUtils.equals treats two nulls as equal, so a null imsi renames the rows that
            // have no imsi.
            if (TextUtils.equals(row.get("imsi"), imsi)) row.put("cardName", name);
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the deleted conversations (matched by number and contactKey) and leaves selection
     * mode.
     */
    public void deleteEnd(List<? extends Map<String, String>> deleted) {
        Iterator<Map<String, String>> iterator = mDatas.iterator();
        // Rows are removed through the iterator, because removing from mDatas inside a for-each
        // loop would throw ConcurrentModificationException.
        while (iterator.hasNext()) {
            Map<String, String> row = iterator.next();
            for (Map<String, String> item : deleted) {
                // A row is removed when both its number and its contactKey equal those of any
                // deleted item; nulls match nulls.
                if (TextUtils.equals(row.get("number"), item.get("number"))
                        && TextUtils.equals(row.get("contactKey"), item.get("contactKey"))) {
                    iterator.remove();
                    break;
                }
            }
        }
        // This call also refreshes the list, so no separate notify is needed here.
        showSelected(false);
    }

    public void setOnCheckedListener(OnCheckedListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the row count, the checked count, whether all rows are checked, and the checked
     * rows after each change to the checks.
     */
    public interface OnCheckedListener {
        void notifyChecked(int totalCount, int checkedCount, boolean checkedAll, List<Map<String, String>> checkedData);
    }
}
