/*
 * Drives an editable list of phone entries, each row holding a category label, a number field and
 * a delete icon. Binding copies the entity into the row. A per-row TextWatcher writes typed text
 * back into the same list entry and asks the host, through CallBackListener, to add a blank row
 * after a newly filled one or to remove the last row when one is cleared. The adapter never
 * changes the list's size itself; it only sends action strings with a position for the host to act
 * on. Category keys are shown through a key-to-label map built from two parallel string arrays.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.util.CountryDetector;
import com.lansatra.simbox.util.GeoUtil;
import com.lansatra.simbox.util.PhoneNumberFormatter;
import com.lansatra.simbox.util.Timber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactPhoneAddItemAdapter extends RecyclerView.Adapter<ContactPhoneAddItemAdapter.ViewHolder> {

    private final Context mContext;
    private List<PhotoEntity> mList;
    String[] categoryNamesValue;
    String[] categoryNamesKey;
    Map<String, String> mTypeNameKV = new HashMap<>();
    /**
     * Holds whichever entity was bound last; it is reassigned on every bind.
     */
    private PhotoEntity mPhotoEntity;
    private final CallBackListener mCallBackListener;
    private String imsi;

    /**
     * Action sent when the category label is tapped.
     */
    public static final String ADD_ITEM_TYPE = "ADD_ITEM_TYPE";
    /**
     * Action asking for a new row at the given position, sent once per row when the row first gets
     * text.
     */
    public static final String ADD_ITEM = "ADD_ITEMPAY_ADD_ITEM";
    /**
     * Action asking the host to remove the row at the given position.
     */
    public static final String DETELE_ITEM = "DETELE_ITEM";


    /**
     * CallBack carries one of the three action strings with a position; TextChanged fires after
     * every edit of any number field.
     */
    public interface CallBackListener {
        void CallBack(String action, int position);

        void TextChanged();
    }

    public ContactPhoneAddItemAdapter(Context mContext, List<PhotoEntity> mList, String imsi, CallBackListener callBackListener) {
        this.mContext = mContext;
        this.mList = mList;
        mCallBackListener = callBackListener;
        this.imsi = imsi;
        //Category
        categoryNamesValue = mContext.getResources().getStringArray(R.array.photocategory);
        categoryNamesKey = mContext.getResources().getStringArray(R.array.photocategorykey);
        // Pairs the arrays by index, so photocategorykey must be at least as long as
        // photocategory.
        for (int i = 0; i < categoryNamesValue.length; i++) {
            mTypeNameKV.put(categoryNamesKey[i], categoryNamesValue[i]);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.contacts_addphone_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        mPhotoEntity = mList.get(position);
        // The watcher attached on an earlier bind is kept in the field's tag. It is removed before
        // setText so that filling a recycled field does not write into the old entry or fire add
        // and delete callbacks.
        Object tag = holder.etPhone.getTag();
        if (tag instanceof TextWatcher) {
            holder.etPhone.removeTextChangedListener(((TextWatcher) tag));
        }

        if (mPhotoEntity.getNumber() != null && !TextUtils.isEmpty(mPhotoEntity.getNumber())) {
            // From Lollipop on, the number is formatted for the detected country; older versions
            // use the one-argument formatter. A null or empty result falls back to the raw number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final String formatNumber = PhoneNumberUtils.formatNumber("" + mPhotoEntity.getNumber(), CountryDetector.getInstance(mContext).getCurrentCountryIso());
                if (formatNumber != null && !TextUtils.isEmpty(formatNumber))
                    holder.etPhone.setText(formatNumber);
                else
                    holder.etPhone.setText(mPhotoEntity.getNumber());
            } else {
                final String formatNumber = PhoneNumberUtils.formatNumber("" + mPhotoEntity.getNumber());
                if (formatNumber != null && !TextUtils.isEmpty(formatNumber))
                    holder.etPhone.setText(formatNumber);
                else
                    holder.etPhone.setText(mPhotoEntity.getNumber());
            }
            // The delete icon shows only while the row has a number.
            holder.deleteImageView.setVisibility(View.VISIBLE);
        } else {
            holder.etPhone.setText("");
            holder.deleteImageView.setVisibility(View.INVISIBLE);
        }

        if (mPhotoEntity.getTypeName() != null) {
            if (!TextUtils.isEmpty(mPhotoEntity.getTypeName())) {
                if (mTypeNameKV.containsKey(mPhotoEntity.getTypeName())) {
                    holder.tvType.setText(mTypeNameKV.get(mPhotoEntity.getTypeName()));
                } else {
                    holder.tvType.setText(mPhotoEntity.getTypeName());
                }
            }
        } else {
            // A missing type defaults to the first category, and its key is written back so the
            // entity holds that type from then on.
            holder.tvType.setText(categoryNamesValue[0]);
            mPhotoEntity.setTypeName(categoryNamesKey[0]);
        }

        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is asked for only while more than one row exists, so this tap never
                // removes the last remaining row.
                if (getItemCount() - 1 > 0) {
                    mCallBackListener.CallBack(DETELE_ITEM, position);
                }
            }
        });


        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String toString = s.toString();
                // The entry at the bound position is overwritten with the field text on every
                // change.
                mList.get(position).setNumber(toString);
                if (mCallBackListener != null)
                    mCallBackListener.TextChanged();

                try {
                    if (toString.length() > 0) {
                        // The added flag makes ADD_ITEM fire once per row: the first character
                        // typed asks for a new row at position + 1, and later characters do not.
                        if (!mList.get(position).isAdded()) {
                            mList.get(position).setAdded(true);
                            mCallBackListener.CallBack(ADD_ITEM, position + 1);
                        }
                        holder.deleteImageView.setVisibility(View.VISIBLE);
                    } else {
                        // Clearing the field asks to remove the last row, not this one, when more
                        // than one exists, and resets the flag so typing again requests a new row.
                        // E.g. with rows 0 and 1, clearing row 0 sends DETELE_ITEM for 1.
                        if (toString.length() == 0 || TextUtils.isEmpty(toString)) {
                            if (getItemCount() - 1 > 0) {
                                mCallBackListener.CallBack(DETELE_ITEM, getItemCount() - 1);
                            }
                            mList.get(position).setAdded(false);
                        }
                        holder.deleteImageView.setVisibility(View.INVISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Only logs whether the text passes GeoUtil's check; failures are caught so
                    // the log call cannot break editing.
                    Timber.e("checkPhoneNumber:", toString + ":" + GeoUtil.checkPhoneNumber(mContext, toString, imsi));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        // The formatting watcher is attached before this adapter's own watcher.
        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(mContext, holder.etPhone, CountryDetector.getInstance(mContext).getCurrentCountryIso());
        holder.etPhone.addTextChangedListener(textWatcher);
        // Kept in the tag so the next bind of this holder can detach it.
        holder.etPhone.setTag(textWatcher);

        holder.tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallBackListener.CallBack(ADD_ITEM_TYPE, position);
            }
        });


    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so RecyclerView reuses a holder only for the same
        // position.
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvType;
        EditText etPhone;
        private ImageView deleteImageView;

        public ViewHolder(View itemView) {
            super(itemView);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            etPhone = (EditText) itemView.findViewById(R.id.etPhone);
            deleteImageView = (ImageView) itemView.findViewById(R.id.deleteImageView);
        }
    }

}
