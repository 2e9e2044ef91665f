/*
 * Feeds a ListView of phone contacts straight from a Cursor, with optional checkboxes for picking
 * several numbers and optional letter section headers. With useAlphaIndexer set, rows read the
 * contactKey, number, header and firstChar columns. Otherwise they read contactName and
 * originalNumber, with a key of 0. Selections live in selectedDataMap, keyed by cursor position;
 * addContact and addAllContacts fill it, and removeContact and removeAllContacts empty it. Every
 * read first moves the shared cursor to a position, so getItem, getView and addContact each leave
 * the cursor on the row they touched.
 */
package com.lansatra.simbox.adapter;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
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

import com.alibaba.fastjson.util.IOUtils;
import com.lansatra.simbox.R;
import com.lansatra.simbox.model.PhotoModel;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.widget.CircleImageView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 多选手机号码
 */
public class MultiSelectBlacklistContactAdapter extends BaseAdapter {

    /**
     * Cached child views of one row, stored as the row's tag so that recycled rows skip the view
     * lookups.
     */
    public class Holder {
        public CircleImageView ivHead;
        public TextView tv_name;
        public TextView tvNumber;
        public TextView tvHead;
        public TextView tvNoneNameNumber;
        public LinearLayout llNameAndNumber;

        public CheckBox cb_selected;
    }

    Context mContext;
    LayoutInflater inflater;
    /**
     * May be null or closed. In that case getCount, getItem, getView and addAllContacts each act
     * as if the list were empty.
     */
    Cursor cursor;

    // 是否使用快速查找框
    public boolean useAlphaIndexer = false;
    // 是否使用check box
    public boolean useCheckBox = false;

    // 已选取的item存放 key:cursor的position value:PhotoModel
    public Map<Integer, PhotoModel> selectedDataMap;
    /**
     * Built over column index 2 of the cursor, so the query must put the sort text in that column.
     * swapCursor keeps it on the current cursor.
     */
    AlphabetIndexer alphaIndexer;
    // 快速索引: 第0位是 #，1 - 26 分别是A - Z => "#ABCDEFGHIJKLMNOPQRSTUVWXYZ"
    private String alphabet = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

    /**
     * Creates the indexer and an empty selection map up front. Both flags start false, so rows
     * show no checkbox and no header until the setters are called.
     */
    public MultiSelectBlacklistContactAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;//contactCursor
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //alpha索引，使用索引为2的列
        alphaIndexer = new AlphabetIndexer(cursor, 2, alphabet);
        selectedDataMap = new HashMap<Integer, PhotoModel>();
    }

    /**
     * 是否使用快速查找框
     *
     * @param use true使用；false不
     */
    public void setUseAlphaIndexer(boolean use) {
        useAlphaIndexer = use;
    }

    /**
     * 是否使用check box
     *
     * @param use true使用;false不
     */
    public void setUseCheckBox(boolean use) {
        useCheckBox = use;
    }

    /**
     * 取得集合#,A,B,...中各个item对应的ListView的位置
     * index 0 代表#
     * index 1 代表A
     * index 2 代表B
     * ...
     * index 26 代表Z
     */
    public int getPositionForSection(int index) {
        return alphaIndexer.getPositionForSection(index);
    }

    /**
     * 取得第一个item所对应集合的index
     *
     * @param firstVisibleItem 第一个可见item的ListView的位置
     */
    public int getSectionForPosition(int firstVisibleItem) {
        return alphaIndexer.getSectionForPosition(firstVisibleItem);
    }

    /**
     * Returns the sections built from the alphabet string, in the same order of # then A to Z that
     * the indexes above use.
     */
    public Object[] getSections() {
        return alphaIndexer.getSections();
    }

    @Override
    public int getCount() {
        if (cursor == null || cursor.isClosed())
            return 0;
        return cursor.getCount();
    }

    /**
     * Moves the cursor to the row, then builds a PhotoModel from it using the same column choice
     * as getView.
     */
    public Object getItem(int position) {
        if (cursor == null || cursor.isClosed()) {
            return null;
        }
        cursor.moveToPosition(position);
        return getPhotoModel();
    }

    /**
     * Ids are list positions, the same keys that selectedDataMap uses.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads whatever row the cursor is on, so callers must position the cursor first. In alphabet
     * mode the model carries contactKey and the number column; otherwise the key is 0 and the
     * number comes from originalNumber.
     */
    private PhotoModel getPhotoModel() {
        PhotoModel model = null;
        String name = null;
        String number = null;
        int key = 0;
        if (useAlphaIndexer) {
            key = cursor.getInt(cursor.getColumnIndex("contactKey"));
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            model = new PhotoModel(name, key, number);
        } else {
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("originalNumber"));
            model = new PhotoModel(name, 0, number);
        }
        return model;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (cursor == null || cursor.isClosed()) {
            return convertView;
        }
        // The cursor is positioned first because every column read below depends on it.
        cursor.moveToPosition(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_select_phone, parent,
                    false);
            holder = new Holder();
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvHead = (TextView) convertView.findViewById(R.id.tvHead);
            holder.tvNoneNameNumber = (TextView) convertView.findViewById(R.id.tvNoneNameNumber);
            holder.tvNumber = (TextView) convertView.findViewById(R.id.tvNumber);
            holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            holder.llNameAndNumber = (LinearLayout) convertView.findViewById(R.id.llNameAndNumber);
            holder.cb_selected = (CheckBox) convertView
                    .findViewById(R.id.cb_selected);
            holder.ivHead.setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // 是否使用check box
        if (useCheckBox) {
            holder.cb_selected.setVisibility(View.VISIBLE);
        } else {
            holder.cb_selected.setVisibility(View.GONE);
        }
        if (useAlphaIndexer) {
            holder.tvHead.setVisibility(View.VISIBLE);
        } else {
            holder.tvHead.setVisibility(View.GONE);
        }
        // The checked state follows selectedDataMap by position, so a recycled row shows the
        // selection of the row it now displays.
        if (selectedDataMap.get(position) == null) {
            holder.cb_selected.setChecked(false);
        } else {
            holder.cb_selected.setChecked(true);
        }
        String name = null;
        String number = null;
        String firstChar = null;
        if (useAlphaIndexer) {
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            // A header string that converts to a bitmap becomes the avatar. A null header or a
            // failed conversion falls back to the default avatar image.
            String header = cursor.getString(cursor.getColumnIndex("header"));
            if (header != null) {
                Bitmap bitmap = BitmapAndStringUtils.convertStringToIcon(header);
                if (bitmap != null) {
                    holder.ivHead.setImageBitmap(bitmap);
                } else {
                    holder.ivHead.setImageResource(R.mipmap.avatar);
                }
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }
            firstChar = cursor.getString(cursor.getColumnIndex("firstChar"));
        } else {
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("originalNumber"));
        }
        // A contact without a name shows the number alone on a single larger line. The name field
        // is emptied so that no earlier name stays in the recycled view.
        if (name == null || TextUtils.isEmpty(name)) {
            holder.tv_name.setText("");
            holder.llNameAndNumber.setVisibility(View.GONE);
            holder.tvNoneNameNumber.setVisibility(View.VISIBLE);
            holder.tvNoneNameNumber.setText(number);
            holder.tvNoneNameNumber.setTextSize(16);
            holder.tvNoneNameNumber.setTextColor(mContext.getResources().getColor(R.color.color_ff333333));
        } else {
            holder.tv_name.setText(name);
            holder.tvNumber.setText(number);
            holder.llNameAndNumber.setVisibility(View.VISIBLE);
            holder.tvNoneNameNumber.setVisibility(View.GONE);
        }
        // A header appears only on the first row of its section: the indexer maps the position to
        // a section and back, and only the section's first position matches. Example: if A names
        // start at position 5, row 5 shows "A" and rows 6 onward in A hide the header.
        if (alphaIndexer != null && useAlphaIndexer) {
            int section = alphaIndexer.getSectionForPosition(position);
            holder.tvHead.setVisibility(View.GONE);
            if (position == alphaIndexer.getPositionForSection(section)) {
                // The header text comes from the row's firstChar column through getSortKey, not
                // from the indexer's own section label.
                String sectionStr = firstChar;
                sectionStr = getSortKey(sectionStr);
                holder.tvHead.setText(sectionStr);
                holder.tvHead.setVisibility(View.VISIBLE);
            } else {
                holder.tvHead.setVisibility(View.GONE);
            }
        } else {
            Log.e("blacklist alphaIndexer", "alphaIndexer is null");
        }
        return convertView;
    }

    /**
     * 添加一个选中的联系人
     *
     * @param position 在ListView中的位置
     */
    public void addContact(int position) {
        // Reads the row using the same column choice as getPhotoModel.
        cursor.moveToPosition(position);
        PhotoModel model = null;
        String name = null;
        String number = null;
        int key = 0;
        if (useAlphaIndexer) {
            key = cursor.getInt(cursor.getColumnIndex("contactKey"));
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("number"));
            model = new PhotoModel(name, key, number);
        } else {
            name = cursor.getString(cursor.getColumnIndex("contactName"));
            number = cursor.getString(cursor.getColumnIndex("originalNumber"));
            model = new PhotoModel(name, 0, number);
        }
        //防止重复数据，进行覆盖操作即可，key是position
        selectedDataMap.put(position, model);
    }

    /**
     * 添加全部联系人到selectedDataMap
     */
    public void addAllContacts() {
        // Clears the map first so that only current rows remain. An empty cursor leaves the map
        // empty, because moveToFirst returns false. Afterwards the cursor rests on the last row,
        // since addContact moves it to each position in turn.
        selectedDataMap.clear();
        if (cursor == null || cursor.isClosed()) {
            return;
        }
        if (cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                addContact(i);
            }
        }
    }

    /**
     * 从selected list中删除实例，联系人从ListView中取消选择
     *
     * @param position 在listView中的位置
     */
    public void removeContact(int position) {
        // Removing a position that was never selected has no effect.
        selectedDataMap.remove(position);
    }

    public void removeAllContacts() {
        selectedDataMap.clear();
    }

    /**
     * 取得已选联系人数目
     */
    public int getSelectCount() {
        return selectedDataMap.size();
    }

    /**
     * Takes the first character after trimming: an ASCII letter is upper-cased, and anything else,
     * null or blank text gives "#". For example, " zhang" gives "Z" and "3com" gives "#".
     */
    private String getSortKey(String cahrStr) {

        if (cahrStr == null) {
            return "#";
        }
        if (cahrStr.trim().length() == 0) {
            return "#";
        }
        cahrStr = cahrStr.trim().substring(0, 1);

        char c = cahrStr.charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").matches()) {
            return (c + "").toUpperCase();
        } else {
            return "#";
        }
    }


    /**
     * Builds a contact URI from photoId parsed as a long and decodes the photo stream. Any
     * exception, such as a non-numeric id, returns null, and the stream is closed in the finally
     * block.
     */
    private Bitmap loadContactPhotoThumbnail(String photoId) {
        InputStream input = null;
        try {
            Uri uri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, Long.parseLong(photoId));
            input = ContactsContract.Contacts.openContactPhotoInputStream(
                    mContext.getContentResolver(), uri);
            return BitmapFactory.decodeStream(input);
        } catch (Exception localException) {
            localException.printStackTrace();
            return null;
        } finally {
            IOUtils.close(input);
        }
    }

    /**
     * Replaces the cursor and points the indexer at it, so counts, rows and section lookups all
     * use the new data. Selections keyed by position are left as they are.
     */
    public void swapCursor(Cursor c) {
        cursor = c;
        alphaIndexer.setCursor(cursor);
    }
}
