/*
 * Binds a contacts Cursor to list rows showing an avatar, a name and a section header, grouping
 * rows with an AlphabetIndexer built on cursor column 1. COLUMNS and MARKCOLUMNS are the
 * projections callers query with. With COLUMNS, column 1 is firstChar, so rows group by initial
 * letter and each group's first row shows its letter. With MARKCOLUMNS, column 1 is a constant, so
 * all rows share one section, and the isMark column switches rows to the mark layout. getView
 * repositions the shared cursor and reuses a Holder kept in each row view's tag.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.widget.CircleImageView;

import java.util.regex.Pattern;

public class FastContactAdapter extends BaseAdapter {
    /**
     * Plain projection: firstChar sits at index 1, where the indexer reads, and getView reads
     * header, firstChar and contactName by name.
     */
    public static final String[] COLUMNS = new String[]{"rowid", "firstChar", "sortKey",
            "contactName", "header", "contactKey"};
    /**
     * Marked projection: index 1 is a literal space aliased as mgg, and isMark is present, which
     * getView checks by column name.
     */
    public static final String[] MARKCOLUMNS = new String[]{"rowid", "' ' as  mgg", "firstChar",
            "sortKey", "isMark",
            "contactName", "header", "contactKey"};
    Context mContext;
    /**
     * Shared by getItem, getView and the indexer; a null or closed cursor means zero rows.
     */
    Cursor cursor;
    LayoutInflater inflater;
    AlphabetIndexer alphaIndexer;
    /**
     * The section list is a space, "#", then A to Z, in that order.
     */
    private String alphabet = " #ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public FastContactAdapter(Context context, Cursor cu) {
        mContext = context;
        cursor = cu;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Column 1 is the grouping key and matches index 1 of both projections.
        alphaIndexer = new AlphabetIndexer(cursor, 1, alphabet);
    }

    @Override
    public int getCount() {
        if (cursor != null && !cursor.isClosed()) {
            return cursor.getCount();
        } else {
            return 0;
        }
    }

    /**
     * Swaps in the new cursor and rebinds the indexer without closing the old cursor or calling
     * notifyDataSetChanged; the caller handles both.
     */
    public void swapCursor(Cursor cu) {
        cursor = cu;
        alphaIndexer.setCursor(cursor);
    }

    /**
     * Moves the cursor and returns its rowid boxed as an Integer, or null when there is no usable
     * cursor.
     */
    @Override
    public Object getItem(int position) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToPosition(position);
            int dataIndex = cursor.getInt(cursor.getColumnIndex("rowid"));
            return dataIndex;
        }
        return null;
    }

    /**
     * The position doubles as the id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Returns convertView as given, which may be null, when there is nothing to read.
        if (cursor == null || cursor.isClosed()) {
            return convertView;
        }
        cursor.moveToPosition(position);
        Holder holder = null;
        // Child views are looked up once per inflated row and cached in a Holder tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_element, parent, false);
            holder = new Holder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvHead = (TextView) convertView.findViewById(R.id.tvHead);
            holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            holder.mLLMark = (LinearLayout) convertView.findViewById(R.id.mLLMark);
            holder.tvMark = (TextView) convertView.findViewById(R.id.tvMark);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Falls back to the default avatar when header is null or does not convert to a bitmap.
        String header = cursor.getString(cursor.getColumnIndex("header"));
        if (header != null) {
            Bitmap bmp = BitmapAndStringUtils.convertStringToIcon(header);
            if (bmp != null) {
                holder.ivHead.setImageBitmap(bmp);
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }
        } else {
            holder.ivHead.setImageResource(R.mipmap.avatar);
        }
        String sortKey = cursor.getString(cursor.getColumnIndex("firstChar"));
        String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
        holder.tvName.setText(contactName);
        if (alphaIndexer != null) {
            // This is the row's section index; a row opens its section when getPositionForSection
            // returns this same position.
            int section = alphaIndexer.getSectionForPosition(position);
            if (cursor.getColumnIndex("isMark") != -1) {
                // In marked mode, only the first row of its section shows the mark block, and the
                // letter header stays hidden.
                if (position == alphaIndexer.getPositionForSection(section)) {
                    holder.tvHead.setText("❤");
                    holder.tvHead.setVisibility(View.GONE);
                    holder.mLLMark.setVisibility(View.VISIBLE);
                } else {
                    holder.tvHead.setVisibility(View.GONE);
                    holder.mLLMark.setVisibility(View.GONE);
                }
            } else {
                holder.mLLMark.setVisibility(View.GONE);
                // A firstChar of "m" on the first row of the M section, for example, shows "M";
                // other rows hide the header.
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
        return convertView;
    }

    /**
     * Gives "#" for null, blank or non-letter input, and otherwise the first trimmed character in
     * upper case: " q" gives "Q", and "9" gives "#".
     */
    private String getSortKey(String sortKeyString) {
        if (sortKeyString == null) {
            return "#";
        } else if (sortKeyString.trim().length() == 0) {
            return "#";
        } else {
            String key = sortKeyString.trim().substring(0, 1);
            char sortKey = key.charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(sortKey + "").matches()) {
                return (sortKey + "").toUpperCase();
            } else {
                return "#";
            }
        }
    }

    /**
     * Delegates straight to the indexer, with no null check.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    /**
     * Falls back to section 0 when the indexer or the cursor is missing.
     */
    public int getSectionForPosition(int position) {
        if (alphaIndexer != null && cursor != null) {
            return alphaIndexer.getSectionForPosition(position);
        } else {
            return 0;
        }
    }

    public Object[] getSections() {
        return alphaIndexer.getSections();
    }

    class Holder {
        private TextView tvName;
        private TextView tvHead;
        private CircleImageView ivHead;
        private LinearLayout mLLMark;
        private TextView tvMark;
    }
}
