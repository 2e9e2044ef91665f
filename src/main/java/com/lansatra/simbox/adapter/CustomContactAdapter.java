/*
 * Binds a contacts Cursor to list rows showing an avatar, a name and an optional section header,
 * using an AlphabetIndexer over cursor column 1 to group rows. getView moves the shared cursor to
 * the requested row and reuses a Holder stored in the view's tag. It shows a header only when the
 * row is the first of its indexer section. If the cursor has an isMark column, that first row
 * shows the mark block instead of a letter; otherwise it shows the letter from getSortKey. getItem
 * and getView both reposition the same cursor, so after any call it rests on whichever row was
 * read last.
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

public class CustomContactAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Shared by getItem, getView and the indexer; a null or closed cursor makes the adapter report
     * zero rows.
     */
    Cursor cursor;
    LayoutInflater inflater;
    AlphabetIndexer alphaIndexer;
    /**
     * The sections, in order, are a space, "#", then A to Z; AlphabetIndexer maps each row's
     * column 1 value into one of them.
     */
    private String alphabet = " #ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public CustomContactAdapter(Context context, Cursor cu) {
        mContext = context;
        cursor = cu;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
     * Replaces the cursor and re-targets the indexer, but neither closes the old cursor nor
     * notifies observers; both are left to the caller.
     */
    public void swapCursor(Cursor cu) {
        cursor = cu;
        alphaIndexer.setCursor(cursor);
    }

    /**
     * Returns the row's rowid as an Integer rather than the row itself, or null when there is no
     * usable cursor.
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
     * The id is the position, not the rowid.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no usable cursor, the given convertView, which may be null, is returned unchanged.
        if (cursor == null || cursor.isClosed()) {
            return convertView;
        }
        cursor.moveToPosition(position);
        Holder holder = null;
        // On a row view's first use, the child views are looked up once and kept in a Holder tag
        // for reuse.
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
        // A null header, or one that fails to convert to a bitmap, falls back to the default
        // avatar.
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
        // Marks the name view for remeasuring so a reused row fits its new text; the invalidate
        // call below requests a redraw.
        holder.tvName.forceLayout();
        if (alphaIndexer != null) {
            int section = alphaIndexer.getSectionForPosition(position);
            // Whether the isMark column exists, not its value, selects the marked-list layout.
            if (cursor.getColumnIndex("isMark") != -1) {
                // Only the first row of a section shows the mark block; the letter header stays
                // hidden in this mode.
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
                if (position == alphaIndexer.getPositionForSection(section)) {
                    // A firstChar of "b" on the first row of its section, for example, shows "B".
                    holder.tvHead.setText(getSortKey(sortKey));
                    holder.tvHead.setVisibility(View.VISIBLE);
                } else {
                    holder.tvHead.setVisibility(View.GONE);
                }
            }
        } else {
            Log.e("mgg", "alphaIndexer is null");
        }
        holder.tvName.invalidate();
        return convertView;
    }

    /**
     * Null, blank or non-letter input gives "#"; otherwise the first trimmed character is returned
     * upper-cased, so " zeta" gives "Z" and "7" gives "#".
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
     * Delegates to the indexer; unlike getSectionForPosition, it has no null guard.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    /**
     * Returns section 0 when the indexer or the cursor is null.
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
