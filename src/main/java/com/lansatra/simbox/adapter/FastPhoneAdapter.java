/*
 * Lists contacts from a Cursor with letter section headers and, in multi-select mode, a checkbox
 * on each row. An AlphabetIndexer over cursor column 1, with "#" followed by A to Z as sections,
 * groups the rows. getView shows a header only on the first row of its section, and getSections,
 * getPositionForSection and getSectionForPosition expose the same indexer to callers. Selection
 * lives in the public selectedMap keyed by list position: callers add or remove entries, getView
 * reads them to check boxes, and getSelectedMapList copies them out. Rows must change through
 * swapCursor so the indexer reads the same cursor as getView.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.model.PhotoModel;
import com.lansatra.simbox.model.SelectedPhotoModel;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.widget.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class FastPhoneAdapter extends BaseAdapter {
    private Cursor cursor;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * AlphabetIndexer binary-searches cursor column 1, so the cursor must be sorted by that column
     * for section lookups to be right.
     */
    private AlphabetIndexer alphaIndexer;
    /**
     * Section letters in order: section 0 is "#", section 1 is "A" and section 26 is "Z".
     */
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    /**
     * Checked rows keyed by adapter position. getView treats a key with a null value the same as a
     * missing key, as unchecked.
     */
    public Map<Integer, PhotoModel> selectedMap;

    /**
     * Fixed at construction; when false, checkboxes are hidden.
     */
    private boolean mMultable = false;

    public FastPhoneAdapter(Cursor cursor, Context context, boolean isMutable) {
        this.cursor = cursor;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mMultable = isMutable;
        alphaIndexer = new AlphabetIndexer(cursor, 1, alphabet);//用来重组通讯记录的数据集
        selectedMap = new HashMap<>();
    }

    @Override
    public int getCount() {
        if (null == cursor || cursor.isClosed()) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    /**
     * Updates the indexer too, so section lookups and getView read the same rows. The list is not
     * notified here.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        alphaIndexer.setCursor(cursor);
    }

    @Override
    public Object getItem(int i) {
        // Positions the shared cursor, then builds a fresh PhotoModel for that row.
        if (null == cursor || cursor.isClosed()) {
            return null;
        } else {
            cursor.moveToPosition(i);
            return getPhotoModel(cursor);
        }
    }

    /**
     * Reads the contactKey, contactName and number columns at the cursor's current position, so
     * callers must move the cursor first.
     */
    private PhotoModel getPhotoModel(Cursor cursor) {
        int contactKey = cursor.getInt(cursor.getColumnIndex("contactKey"));
        String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
        String number = cursor.getString(cursor.getColumnIndex("number"));
        PhotoModel photoModel = new PhotoModel(contactName, contactKey, number);
        return photoModel;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (null == cursor || cursor.isClosed()) {
            return convertView;
        } else {
            cursor.moveToPosition(position);

            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_select_phone, parent, false);
                holder = new Holder();
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvHead = (TextView) convertView.findViewById(R.id.tvHead);
                holder.tvNoneNameNumber = (TextView) convertView.findViewById(R.id.tvNoneNameNumber);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
                holder.llNameAndNumber = (LinearLayout) convertView.findViewById(R.id.llNameAndNumber);
                holder.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
                // Sets the initial header visibility by mode. The section check further down
                // overrides it on every bind.
                if (!this.mMultable) {
                    holder.tvHead.setVisibility(View.GONE);
                } else {
                    holder.tvHead.setVisibility(View.VISIBLE);
                }
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Checkbox state is set again on every call, because a recycled row may still show the
            // checked state of another position.
            if (!this.mMultable) {
                holder.cb_selected.setVisibility(View.GONE);
            } else {
                holder.cb_selected.setVisibility(View.VISIBLE);
                if (null == selectedMap.get(position)) {
                    holder.cb_selected.setChecked(false);
                } else {
                    holder.cb_selected.setChecked(true);
                }
            }
            // Avatar fallback: a null value, or a string BitmapAndStringUtils cannot decode, shows
            // R.mipmap.avatar.
            String photoUri = cursor.getString(cursor.getColumnIndex("header"));
            if (photoUri != null) {
                Bitmap icon = BitmapAndStringUtils.convertStringToIcon(photoUri);
                if (icon != null) {
                    holder.ivHead.setImageBitmap(icon);
                } else {
                    holder.ivHead.setImageResource(R.mipmap.avatar);
                }
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }

            String firstChar = cursor.getString(cursor.getColumnIndex("firstChar"));

            String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
            String number = cursor.getString(cursor.getColumnIndex("number"));

            // Rows with a name show the name above the number. A null or empty name hides that
            // block and shows the number alone in tvNoneNameNumber.
            if (null != contactName && !TextUtils.isEmpty(contactName)) {
                holder.tv_name.setText(contactName);
                holder.tvNumber.setText(number);
                holder.llNameAndNumber.setVisibility(View.VISIBLE);
                holder.tvNoneNameNumber.setVisibility(View.GONE);
            } else {
                holder.tv_name.setText("");
                holder.llNameAndNumber.setVisibility(View.GONE);
                holder.tvNoneNameNumber.setVisibility(View.VISIBLE);
                holder.tvNoneNameNumber.setText(number);
            }
            //sortKey是每个联系人主要用来分组的一个依据
            //getSectionForPosition获取当前section的位置
            if (null != alphaIndexer) {
                int section = alphaIndexer.getSectionForPosition(position);
                holder.tvHead.setVisibility(View.GONE);
                //当section不一样时，才对头名进行显示。用在相同的索引值的合并
                //getPositionForSection获取给定的section
                if (position == alphaIndexer.getPositionForSection(section)) {
                    // Example: if rows 0 to 4 start with "A" and row 5 is the first to start with
                    // "B", row 5 maps to section 2 and getPositionForSection(2) is 5, so only row
                    // 5 shows a header. The header text comes from the "firstChar" column through
                    // getSortKey, not from the section letter.
                    holder.tvHead.setText(getSortKey(firstChar));
                    holder.tvHead.setVisibility(View.VISIBLE);
                } else {
                    holder.tvHead.setVisibility(View.GONE);
                }
            } else {
                Log.e("mgg", "alphaIndexer is null");
            }
        }

        return convertView;
    }

    /**
     * Builds a header label from a raw key: it trims the key, takes the first character, and
     * returns it upper-cased if it is an ASCII letter, else "#". For example, " bob" gives "B",
     * "7ab" gives "#", and null or blank input gives "#".
     */
    private String getSortKey(String sortKeyString) {
        if (null == sortKeyString) {
            return "#";
        } else if (0 == sortKeyString.trim().length()) {
            return "#";
        }
        char firstChar = sortKeyString.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(firstChar + "").matches()) {
            return (firstChar + "").toUpperCase();
        } else
            return "#";
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class Holder {
        private TextView tvHead;
        private TextView tv_name;
        private TextView tvNoneNameNumber;
        private TextView tvNumber;
        private CircleImageView ivHead;
        private CheckBox cb_selected;
        private LinearLayout llNameAndNumber;
    }

    /**
     * Returns the first position of the given section, as the indexer computes it.
     */
    public int getPositionForSection(int section) {
        return alphaIndexer.getPositionForSection(section);
    }

    public int getSectionForPosition(int position) {
        // Returns section 0 when there is no indexer or cursor.
        if (null != alphaIndexer && null != cursor) {
            return alphaIndexer.getSectionForPosition(position);
        }
        return 0;
    }

    /**
     * Copies each selected PhotoModel into a new SelectedPhotoModel. The order follows HashMap
     * iteration rather than list position, and an empty map gives an empty list.
     */
    public ArrayList<SelectedPhotoModel> getSelectedMapList() {
        ArrayList<SelectedPhotoModel> selectedPhotoModels = new ArrayList<>();
        ArrayList<PhotoModel> photoModelArrayList = new ArrayList<>(this.selectedMap.values());
        for (PhotoModel photoModel : photoModelArrayList) {
            SelectedPhotoModel selectedPhotoModel = new SelectedPhotoModel();
            selectedPhotoModel.number = photoModel.getNumber();
            selectedPhotoModel.contactName = photoModel.getContactName();
            selectedPhotoModel.contactKey = photoModel.getContactKey();
            selectedPhotoModels.add(selectedPhotoModel);
        }

        return selectedPhotoModels;
    }

    /**
     * Returns one entry for each character of the alphabet string, in the same order.
     */
    public Object[] getSections() {
        //获取索引部分项的数据
        return alphaIndexer.getSections();
    }

}
