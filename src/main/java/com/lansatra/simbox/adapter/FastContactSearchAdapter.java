/*
 * Backs a search result list with rows read from a Cursor, and highlights the typed query in each
 * name and number. The caller stores the query with setKeyBoard and replaces rows with swapCursor.
 * Neither call notifies the list, so new text or rows show only on the next redraw. getView and
 * getItem both move the shared cursor to the requested position before reading it. The columns the
 * cursor carries decide the row layout: a "number" column shows the phone block, its absence shows
 * the contact block, and a "header" column supplies an encoded avatar.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.enums.SearchByType;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.util.ViewUtil;
import com.lansatra.simbox.widget.CircleImageView;
import com.tellenor.util.PinyinUtil;
import com.tellenor.util.QwertyUtil;

import java.util.regex.Pattern;

public class FastContactSearchAdapter extends BaseAdapter {
    Context mContext;
    Cursor cursor;
    LayoutInflater inflater;

    /**
     * Current query text. setKeyBoard keeps it non-null by replacing null or empty input with "".
     */
    String keyBoard = "";
    /**
     * Read by index in getItem and getView, where [0], [1] and [3] pick the id, name and number
     * columns. Reordering the array changes which columns are read.
     */
    public static final String[] COLUMNS = new String[]{
            "rowid",
            "contactName",
            "header",
            "number"
    };

    public FastContactSearchAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null or closed cursor counts as empty, so the list never reads from a cursor that has
        // been closed.
        if (null == cursor || cursor.isClosed()) {
            return 0;
        } else {
            return cursor.getCount();
        }
    }

    /**
     * Only stores the reference. The previous cursor is left to the caller, and the list keeps its
     * old rows until it is told the data changed.
     */
    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
    }

    public String getKeyBoard() {
        return keyBoard;
    }

    public void setKeyBoard(String keyBoard) {
        if (null == keyBoard || TextUtils.isEmpty(keyBoard)) {
            this.keyBoard = "";
        } else {
            this.keyBoard = keyBoard;
        }
    }

    @Override
    public Object getItem(int i) {
        // Returns a boxed Integer id. Rows from a cursor with a "header" column give their
        // "rowid", and other rows give "contactKey". A failed read is caught and printed, and the
        // method then returns null.
        try {
            if (null == cursor || cursor.isClosed()) {
                return null;
            } else {
                cursor.moveToPosition(i);
                if (cursor.getColumnIndex("header") != -1) {
                    return cursor.getInt(cursor.getColumnIndex(COLUMNS[0]));
                } else {
                    return cursor.getInt(cursor.getColumnIndex("contactKey"));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids do not stay the same when the cursor is swapped.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no usable cursor, the recycled view is handed back untouched.
        if (null == cursor || cursor.isClosed()) {
            return convertView;
        } else {
            cursor.moveToPosition(position);
            Holder holder;
            // Child lookups run once per inflated row and are cached in the tag. Rows are
            // recycled, so every branch below sets the avatar, texts and visibility to keep values
            // from an earlier row from showing.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_contacts_search, parent, false);
                holder = new Holder();
                holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
                holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
                holder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
                holder.mLLContact = (LinearLayout) convertView.findViewById(R.id.mLLContact);
                holder.mLLPhone = convertView.findViewById(R.id.mLLPhone);
                holder.tvContactName = convertView.findViewById(R.id.tvContactName);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // Avatar fallback: a missing header column, a null value, or a string
            // BitmapAndStringUtils cannot turn into a bitmap all show R.mipmap.avatar.
            if (cursor.getColumnIndex("header") != -1) {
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
            } else {
                holder.ivHead.setImageResource(R.mipmap.avatar);
            }

            // QwertyUtil.match is tried only when the parsed name unit and its PinyinUtil sort key
            // are both non-null. On a match, both name views highlight the unit's match keyword
            // instead of the typed text; in every other case they highlight the raw query.
            String contactName = cursor.getString(cursor.getColumnIndex(COLUMNS[1]));
            ContactEntity contactEntity = new ContactEntity(contactName);
            PinyinUtil.parse(contactEntity.getNameTelleNorUnit());
            if (contactEntity.getNameTelleNorUnit() != null && PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()) != null) {
                if (true == QwertyUtil.match(contactEntity.getNameTelleNorUnit(), keyBoard)) {
                    contactEntity.setSearchByType(SearchByType.SearchByName);
                    // The keyword stored on the entity is the one passed to both highlights below.
                    // The entity lives only for this row.
                    contactEntity.setMatchKeywords(contactEntity.getNameTelleNorUnit().getMatchKeyword().toString());
                    ViewUtil.showTextHighlight(holder.tvName, contactName, contactEntity.getMatchKeywords().toString());
                    ViewUtil.showTextHighlight(holder.tvContactName, contactName, contactEntity.getMatchKeywords().toString());
                } else {
                    ViewUtil.showTextHighlight(holder.tvName, contactName, keyBoard);
                    ViewUtil.showTextHighlight(holder.tvContactName, contactName, keyBoard);
                }
            } else {
                ViewUtil.showTextHighlight(holder.tvName, contactName, keyBoard);
                ViewUtil.showTextHighlight(holder.tvContactName, contactName, keyBoard);
            }

            // A "number" column marks a phone-row cursor. The "allnumber" value is preferred when
            // that column exists, and the phone block replaces the contact block.
            if (cursor.getColumnIndex("number") != -1) {
                String number = "";
                if (cursor.getColumnIndex("allnumber") != -1) {
                    number = cursor.getString(cursor.getColumnIndex("allnumber"));
                } else {
                    number = cursor.getString(cursor.getColumnIndex(COLUMNS[3]));
                }
                ViewUtil.showTextHighlight(holder.tvNumber, number, keyBoard);
                holder.mLLPhone.setVisibility(View.VISIBLE);
                holder.mLLContact.setVisibility(View.GONE);
            } else {
                // Clearing the number stops a recycled phone row from carrying its old number into
                // this contact row.
                holder.tvNumber.setText("");
                holder.mLLPhone.setVisibility(View.GONE);
                holder.mLLContact.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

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
        } else {
            return "#";
        }
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class Holder {
        private TextView tvName;
        private TextView tvNumber;
        private CircleImageView ivHead;
        private LinearLayout mLLPhone;
        private LinearLayout mLLContact;
        private TextView tvContactName;

    }
}
