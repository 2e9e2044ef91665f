/*
 * Shows phone search results from a Cursor. Each row has an avatar, a name and number highlighted
 * against the query, and, in multi-select mode, a checkbox. The query is stored with setKeyBoard
 * and starts out null; rows change through swapCursor, and neither call refreshes the list.
 * getItem and getView move the shared public cursor before reading it, and getItem turns the row
 * into a PhotoModel. Checked rows live in the public selectedMap keyed by list position, which
 * getView reads and getSelectedMapList converts for callers.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.enums.SearchByType;
import com.lansatra.simbox.model.PhotoModel;
import com.lansatra.simbox.model.SelectedPhotoModel;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.util.ViewUtil;
import com.lansatra.simbox.widget.CircleImageView;
import com.tellenor.util.PinyinUtil;
import com.tellenor.util.QwertyUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FastPhoneSearchAdapter extends BaseAdapter {
    /**
     * Public and shared: getItem and getView each move it to their own position before reading.
     */
    public Cursor cursor;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Positions present as keys show checked, whatever their value. The values are what
     * getSelectedMapList converts.
     */
    public Map<Integer, PhotoModel> selectedMap;
    /**
     * Stored as given, so it is null until setKeyBoard is called and may be null or empty
     * afterwards.
     */
    private String keyBoard;

    /**
     * Fixed at construction; false hides every checkbox.
     */
    private boolean mMultable = false;

    public FastPhoneSearchAdapter(Cursor cursor, Context context, boolean isMutable) {
        this.cursor = cursor;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.mMultable = isMutable;
        selectedMap = new HashMap<>();
    }

    public String getKeyBoard() {
        return keyBoard;
    }

    public void setKeyBoard(String keyBoard) {
        this.keyBoard = keyBoard;
    }

    @Override
    public int getCount() {
        // A null or closed cursor counts as empty, so no read is made from it.
        if (null == cursor || cursor.isClosed()) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    public void swapCursor(Cursor cursor) {
        // Only stores the reference; the list is not notified.
        this.cursor = cursor;
    }

    @Override
    public Object getItem(int i) {
        // Builds a fresh PhotoModel on each call from the contactKey, contactName and number
        // columns of row i.
        if (null == cursor || cursor.isClosed()) {
            return null;
        } else {
            cursor.moveToPosition(i);
            return getPhotoModel(cursor);
        }
    }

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
            // Child lookups run once per inflated row and are cached in the tag. Every branch
            // below sets its views again so that recycled rows keep no stale values.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_phones_search, parent, false);
                holder = new Holder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvNoneNameNumber = (TextView) convertView.findViewById(R.id.tvNoneNameNumber);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
                holder.llNameAndNumber = (LinearLayout) convertView.findViewById(R.id.llNameAndNumber);
                holder.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            if (!this.mMultable) {
                holder.cb_selected.setVisibility(View.GONE);
            } else {
                holder.cb_selected.setVisibility(View.VISIBLE);
                // Checked state is set again on every bind, because a recycled row may still show
                // another position's state.
                if (this.selectedMap.containsKey(position)) {
                    holder.cb_selected.setChecked(true);
                } else {
                    holder.cb_selected.setChecked(false);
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

            String contactName = cursor.getString(cursor.getColumnIndex("contactName"));
            String number = cursor.getString(cursor.getColumnIndex("number"));

            // Named rows show the name and number together, and the number is highlighted with the
            // raw query.
            if (null != contactName && !TextUtils.isEmpty(contactName)) {
                holder.tvName.setText(contactName);
                holder.tvNumber.setText(number);
                holder.llNameAndNumber.setVisibility(View.VISIBLE);
                holder.tvNoneNameNumber.setVisibility(View.GONE);
                ViewUtil.showTextHighlight(holder.tvNumber, number, keyBoard);
                // The name gets the unit's match keyword only when the parsed unit and its
                // PinyinUtil sort key are non-null and QwertyUtil.match succeeds. In every other
                // case it is highlighted with the raw query.
                ContactEntity contactEntity = new ContactEntity(contactName);
                PinyinUtil.parse(contactEntity.getNameTelleNorUnit());
                if (contactEntity.getNameTelleNorUnit() != null && PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()) != null) {
                    if (true == QwertyUtil.match(contactEntity.getNameTelleNorUnit(), keyBoard)) {
                        contactEntity.setSearchByType(SearchByType.SearchByName);
                        contactEntity.setMatchKeywords(contactEntity.getNameTelleNorUnit().getMatchKeyword().toString());
                        ViewUtil.showTextHighlight(holder.tvName, contactName, contactEntity.getMatchKeywords().toString());
                    } else {
                        ViewUtil.showTextHighlight(holder.tvName, contactName, keyBoard);
                    }
                } else {
                    ViewUtil.showTextHighlight(holder.tvName, contactName, keyBoard);
                }
            } else {
                // Without a name, only the number shows, in tvNoneNameNumber. tvName is cleared so
                // a recycled row keeps no old name.
                holder.tvName.setText("");
                holder.llNameAndNumber.setVisibility(View.GONE);
                holder.tvNoneNameNumber.setVisibility(View.VISIBLE);
                holder.tvNoneNameNumber.setText(number);
                ViewUtil.showTextHighlight(holder.tvNumber, number, keyBoard);
            }
        }

        return convertView;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class Holder {
        private TextView tvName;
        private TextView tvNoneNameNumber;
        private TextView tvNumber;
        private CircleImageView ivHead;
        private CheckBox cb_selected;
        private LinearLayout llNameAndNumber;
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
}
