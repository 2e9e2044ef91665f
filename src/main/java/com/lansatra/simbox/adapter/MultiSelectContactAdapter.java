/*
 * Backs a multi-select contact list from a database cursor whose rows carry rowid, contactName,
 * header and firstChar columns, plus an optional isMark column. An AlphabetIndexer over the
 * sort-key column decides which rows start a section and so show a header, and its section lookups
 * are exposed to callers. Check state lives in selectedMap, keyed by list position. Each time a
 * row is bound, getView copies that state into the rowid set and reports the set's size to the
 * listener. getSelectedMap hands out the live map, so changes made through it show up at the next
 * bind.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.widget.CircleImageView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

public class MultiSelectContactAdapter extends BaseAdapter {
    Cursor cursor;
    Context mContext;
    LayoutInflater inflater;

    /**
     * Sections are a space, then '#', then A to Z, in that order; the indexer matches each row's
     * sort key against them.
     */
    private String alphabet = " #ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    AlphabetIndexer alphaIndexer;

    /**
     * Check state per list position, seeded to false for every row by the constructor; getView
     * unboxes the entry for each bound position, so an entry must exist for every position that
     * can be shown.
     */
    Map<Integer, Boolean> selectedMap;
    /**
     * Rowids, as strings, of rows that were checked when last bound; getView adds or removes one
     * id per bind, so rows that have never been bound are not reflected here.
     */
    HashSet<String> delContactsIdSet;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public MultiSelectContactAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // column 1 holds the sort key
        alphaIndexer = new AlphabetIndexer(this.cursor, 1, alphabet);
        selectedMap = new HashMap<>();
        delContactsIdSet = new HashSet<>();

        // Seeds one false entry per row, using the row count at construction time.
        for (int i = 0; i < this.cursor.getCount(); i++) {
            selectedMap.put(i, false);
        }
    }

    public Cursor getCursor() {
        return cursor;
    }

    public Map<Integer, Boolean> getSelectedMap() {
        return selectedMap;
    }

    public HashSet<String> getSelectContactsIdSet() {
        return delContactsIdSet;
    }

    @Override
    public int getCount() {
        return cursor != null &&  !cursor.isClosed() ? cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (cursor != null &&  !cursor.isClosed()) {
            // Moves the shared cursor and returns the rowid as a boxed Integer, while getItemId
            // returns the plain position.
            cursor.moveToPosition(position);
            return cursor.getInt(this.cursor.getColumnIndex("rowid"));
        }
        return null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (cursor == null || cursor.isClosed()) {
            return convertView;
        }

        // Every column read below depends on the cursor sitting on this row.
        cursor.moveToPosition(position);

        final Holder holder;
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.contacts_multi_select_list_item, parent, false);
            holder = new Holder();
            holder.tvName = view.findViewById(R.id.tvName);
            holder.tvHead =  view.findViewById(R.id.tvHead);
            holder.ivHead =  view.findViewById(R.id.ivHead);
            holder.cbSelected = view.findViewById(R.id.cbSelected);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        // BitmapAndStringUtils turns the header string into a bitmap; a null string or a null
        // result both fall back to the default avatar.
        String header = cursor.getString(cursor.getColumnIndex("header"));
        if (header != null) {
            Bitmap bm = BitmapAndStringUtils.convertStringToIcon(header);
            if (bm != null) {
                holder.ivHead.setImageBitmap(bm);
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }
        } else {
            holder.ivHead.setImageResource(R.mipmap.avatar);
        }

        holder.tvName.setText(cursor.getString(cursor.getColumnIndex("contactName")));

        if (alphaIndexer != null) {
            // A row shows its section header only when it is the first position of its section;
            // e.g. if rows 0–2 sort under A and row 3 under B, rows 0 and 3 show a header and rows
            // 1–2 hide it.
            int section = alphaIndexer.getSectionForPosition(position);
            // When the cursor has an isMark column, the section header shows a heart instead of a
            // letter.
            if (cursor.getColumnIndex("isMark") != -1) {
                if (position == alphaIndexer.getPositionForSection(section)) {
                    holder.tvHead.setText("❤");
                    holder.tvHead.setVisibility(View.VISIBLE);
                } else {
                    holder.tvHead.setVisibility(View.GONE);
                }
            } else {
                String sortKey = cursor.getString(cursor.getColumnIndex("firstChar"));
                if (position == alphaIndexer.getPositionForSection(section)) {
                    holder.tvHead.setText(getSortKey(sortKey));
                    holder.tvHead.setVisibility(View.VISIBLE);
                } else {
                    holder.tvHead.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e("mgg", "alphaIndexer is null");
        }

        // Restores the check state from selectedMap, because a recycled view keeps the previous
        // row's CheckBox state.
        holder.cbSelected.setChecked(selectedMap.get(position));

        // Keeps the id set in step with selectedMap for this row and reports the new set size; the
        // listener is called on every bind, not only when the state changes.
        if (selectedMap.get(position)) {
            delContactsIdSet.add(String.valueOf(cursor.getInt(this.cursor.getColumnIndex("rowid"))));
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickSize(delContactsIdSet.size());
            }
        }  else {
            delContactsIdSet.remove(String.valueOf(cursor.getInt(this.cursor.getColumnIndex("rowid"))));
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickSize(delContactsIdSet.size());
            }
        }

        return view;
    }

    /**
     * Trims the key, takes its first character and returns it uppercased if it is an ASCII letter,
     * else '#'; e.g. ' zoe' gives 'Z', '9abc' gives '#', and null or blank gives '#'.
     */
    private String getSortKey(String sortKeyString) {
        if (sortKeyString ==  null) {
            return "#";
        }
        if (sortKeyString.trim().length() ==  0) {
            return "#";
        }

        char key = sortKeyString.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(key + "").matches()) {
            return (key + "").toUpperCase();
        } else {
            return "#";
        }
    }

    /**
     * These three delegate to the indexer so callers can map between section indexes and list
     * positions.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        return alphaIndexer.getSectionForPosition(position);
    }

    public Object[] getSections() {
        return alphaIndexer.getSections();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    public class Holder {
        public TextView tvName;
        public TextView tvHead;
        public CircleImageView ivHead;
        public CheckBox cbSelected;
    }

    /**
     * Receives the selected-id count after each row bind.
     */
    public interface OnItemClickListener{
        void onClickSize(int size);
    }
}
