/*
 * Backs a multi-select list of contacts from a system Contacts cursor. Each bind reads the display
 * name and loads the contact's photo thumbnail through the ContentResolver when the photo column
 * is non-null. It also derives a header letter from the phonebook label or the primary sort key.
 * Check state is held per position in selectedMap and mirrored into a set of contact ids, whose
 * size is reported to the listener on every bind. A second constructor preselects rows from a list
 * of ids, and swapCursor replaces the data source.
 */
package com.lansatra.simbox.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.util.IOUtils;
import com.lansatra.simbox.R;
import com.lansatra.simbox.widget.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Pattern;

public class MultiSelectSysContactAdapter extends BaseAdapter {
    Cursor cursor;
    Context mContext;
    LayoutInflater inflater;
    /**
     * Column index read as the photo string in getView: 3 on API 11 and above, 0 below. Only
     * whether that value is null is used; the thumbnail itself is loaded by contact id.
     */
    private int mPhotoDataIndex;

    /**
     * Sections are '#' and then A to Z; getAlphabet exposes the same string.
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    AlphabetIndexer alphaIndexer;

    /**存储项目中checkbox的选择状态.因为CheckBox有复用的特性，所以将所有的CheckBox的选择状态存在这里，
     * 然后通过读取这个HashMap中的状态给View中的CheckBox选择状态复制*/
    Map<Integer, Boolean> selectedMap;
    /**
     * Contact ids, as strings, treated as selected; the second constructor seeds them from
     * phoneIds, and getView updates them each time a row is bound.
     */
    HashSet<String> delContactsIdSet;

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        mOnItemClickListener = itemClickListener;
    }

    public MultiSelectSysContactAdapter(Context context, Cursor cursor) {
        mPhotoDataIndex = Build.VERSION.SDK_INT >= 11 ? 3 : 0;
        this.mContext = context;
        this.cursor = cursor;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // column 2 holds the sort key
        alphaIndexer = new AlphabetIndexer(this.cursor, 2, alphabet);
        selectedMap = new HashMap<>();
        delContactsIdSet = new HashSet<>();
        // A null or closed cursor leaves selectedMap empty, and getCount then returns 0.
        if (this.cursor != null &&  !this.cursor.isClosed()) {
            for (int i = 0; i < this.cursor.getCount(); i++) {
                selectedMap.put(i, false);
            }
        }
    }

    public MultiSelectSysContactAdapter(Context context, Cursor cursor, ArrayList<String> phoneIds) {
        mPhotoDataIndex = Build.VERSION.SDK_INT >= 11 ? 3 : 0;
        this.mContext = context;
        this.cursor = cursor;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        alphaIndexer = new AlphabetIndexer(this.cursor, 2, alphabet);
        selectedMap = new HashMap<>();
        delContactsIdSet = new HashSet<>();

        // The ids seed the id set, and rows whose contact id is in it start checked in
        // selectedMap. getView removes an id from the set when its row is bound unchecked.
        delContactsIdSet.addAll(phoneIds);
        if (this.cursor != null &&  !this.cursor.isClosed()) {
            for (int i = 0; i < this.cursor.getCount(); i++) {
                // Walks every row once and marks it checked when its _ID is in the preselected
                // set; e.g. with phoneIds ["7"] and row 4 having _ID 7, selectedMap gets 4 → true
                // and every other row false.
                this.cursor.moveToPosition(i);
                int id = this.cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID));
                selectedMap.put(i, delContactsIdSet.contains(String.valueOf(id)));
            }
        }
    }

    public String getAlphabet() {
        return alphabet;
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
            // Moves the shared cursor and returns the contact _ID as a boxed Integer; getView
            // repositions before reading, so this move does not disturb binding.
            cursor.moveToPosition(position);
            return cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID));
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (cursor == null || cursor.isClosed()) {
            return convertView;
        }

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

        String uri = cursor.getString(mPhotoDataIndex);
        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
        // Only a non-null photo value triggers a thumbnail load; the lookup goes through the
        // contact id, and a failed load falls back to the avatar.
        if (uri != null) {
            Bitmap bm = loadContactPhotoThumbnail(contactId);
            if (bm != null) {
                holder.ivHead.setImageBitmap(bm);
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }
        } else {
            holder.ivHead.setImageResource(R.mipmap.avatar);
        }

        String sortKey = "";
        // The header source depends on the platform: the phonebook_label column on KitKat and
        // above, SORT_KEY_PRIMARY below; getSortKey then reduces either one to a single letter or
        // '#'.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            sortKey = cursor.getString(cursor.getColumnIndex("phonebook_label"));
        } else {
            sortKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
        }
        holder.tvName.setText(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));

        if (alphaIndexer != null) {
            int section = alphaIndexer.getSectionForPosition(position);
            // A header is shown only on the first row of its section, as found by the indexer.
            // Other rows hide it, which matters for recycled views that showed one before.
            if (position == alphaIndexer.getPositionForSection(section)) {
                holder.tvHead.setText(getSortKey(sortKey));
                holder.tvHead.setVisibility(View.VISIBLE);
            } else {
                holder.tvHead.setVisibility(View.GONE);
            }
        } else {
            Log.e("mgg", "alphaIndexer is null");
        }

        // Stored in the set as String.valueOf of this int, matching the strings compared in the
        // preselecting constructor.
        int contactsId = cursor.getInt(this.cursor.getColumnIndex(ContactsContract.Contacts._ID));

        // Restores the check state from selectedMap, because a recycled view keeps the previous
        // row's CheckBox state.
        holder.cbSelected.setChecked(selectedMap.get(position));

        // Keeps the id set in step with selectedMap for this row and reports the new set size on
        // every bind, changed or not.
        if (selectedMap.get(position)) {
            delContactsIdSet.add(String.valueOf(contactsId));
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickSize(delContactsIdSet.size());
            }
        } else {
            delContactsIdSet.remove(String.valueOf(contactsId));
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClickSize(delContactsIdSet.size());
            }
        }

        return view;
    }

    /**
     * Trims the key, takes its first character and returns it uppercased if it is an ASCII letter,
     * otherwise '#'; e.g. 'li' gives 'L', '1ab' gives '#', and null or blank gives '#'.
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

    /** 读取头像*/
    private Bitmap loadContactPhotoThumbnail(String contactId) {
        // Builds the contact URI from the id and opens its photo stream. A non-numeric id, a
        // missing photo or a decode error all end as null with the stack trace printed, and the
        // stream is closed in finally either way.
        InputStream imageStream = null;
        Bitmap bitmap = null;
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId));
            imageStream = ContactsContract.Contacts.openContactPhotoInputStream(mContext.getContentResolver(), uri);
            bitmap = BitmapFactory.decodeStream(imageStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(imageStream);
        }
        return bitmap;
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

    /**
     * Points the adapter and its indexer at a new cursor. selectedMap and the id set are kept as
     * they are, and no change notification is sent from here.
     */
    public void swapCursor(Cursor newCursor) {
        this.cursor = newCursor;
        alphaIndexer.setCursor(this.cursor);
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
}
