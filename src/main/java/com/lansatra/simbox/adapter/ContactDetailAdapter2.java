/*
 * Binds a mixed contact-detail list into a RecyclerView, using one of five row layouts per item.
 * getItemViewType reads each item's getItemType, and onCreateViewHolder inflates the matching
 * holder. onBindViewHolder finds the entity's class with instanceof and casts the holder to the
 * class that the same type produced, so the type an item reports must fit its class. Phone-detail
 * rows fill in a missing country code by parsing the number against the region found for the
 * adapter's imsi, store the result on the entity, and then show the number with a location and
 * carrier line. Taps go to one OnItemClickListener with the row's type and position.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.entity.BaseType;
import com.lansatra.simbox.entity.CardInfoEntity;
import com.lansatra.simbox.entity.CommonType;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.util.GeoUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every row tap; it must be set through setItemClickListener before rows can be
     * tapped, because the click handlers call it without a null check.
     */
    private OnItemClickListener mItemClickListener;
    /**
     * Row kinds; each value must equal what list items return from getItemType, and each selects
     * one layout in onCreateViewHolder.
     */
    public static final int TYPE_PHONE_DETAIL = 0;
    public static final int TYPE_DEFAULT_NUM = 1;
    public static final int TYPE_HISTORY = 2;
    public static final int TYPE_HOMECARD_TIP = 3;
    public static final int TYPE_HOMECARD_ITEM = 4;
    /**
     * Subscriber id passed to GeoUtil to find the region used when a stored number has no country
     * code.
     */
    private String imsi;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    private Context mContext;
    /**
     * Maps each category key from photocategorykey to the display label at the same index in
     * photocategory, so a stored type key can be shown as readable text.
     */
    Map<String, String> mTypeNameKV = new HashMap<>();
    private LayoutInflater mInflater;
    /**
     * Held by reference, so the caller's list is the one read on every bind and count.
     */
    private List<BaseType> mLists;

    public ContactDetailAdapter2(Context context, List<BaseType> lists, String imsi) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.imsi = imsi;
        this.mLists = lists;
        //Category
        String[] categoryNamesValue = mContext.getResources().getStringArray(R.array.photocategory);
        String[] categoryNamesKey = mContext.getResources().getStringArray(R.array.photocategorykey);
        // Pairs the two arrays by index, which needs photocategorykey to be at least as long as
        // photocategory; if a key repeats, the later label wins.
        for (int i = 0; i < categoryNamesValue.length; i++) {
            mTypeNameKV.put(categoryNamesKey[i], categoryNamesValue[i]);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // The returned value selects the holder class, so it also decides which cast
        // onBindViewHolder may apply to the holder.
        return mLists.get(position).getItemType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // A view type outside the five constants leaves holder null.
        switch (viewType) {
            case TYPE_PHONE_DETAIL:
                holder = new PhoneDetailViewHolder(mInflater.inflate(R.layout.item_detail_contact, parent, false));
                break;
            case TYPE_DEFAULT_NUM:
                holder = new SelectDefaultSimCardViewHolder(mInflater.inflate(R.layout.item_detail_contact_selectsimcard, parent, false));
                break;
            case TYPE_HISTORY:
                holder = new DialHistoryViewHolder(mInflater.inflate(R.layout.item_detail_contact_dialhistory, parent, false));
                break;
            case TYPE_HOMECARD_TIP:
                holder = new HomeCardViewHolder(mInflater.inflate(R.layout.item_homecard_tip, parent, false));
                break;
            case TYPE_HOMECARD_ITEM:
                holder = new HomeCardItemViewHolder(mInflater.inflate(R.layout.item_homecard_item, parent, false));
                break;

        }
        return holder;
    }

    //Binding HomeCard

    public class HomeCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Tip text of a TYPE_HOMECARD_TIP row, set from a CommonType's item name.
         */
        TextView tvHomeCardTip;

        public HomeCardViewHolder(View itemView) {
            super(itemView);
            tvHomeCardTip = (TextView) itemView.findViewById(R.id.tvHomeCardTip);
        }
    }

    /**
     * Holder for TYPE_HOMECARD_ITEM rows, filled from a CardInfoEntity's card name and phone.
     */
    public class HomeCardItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvCradInfo;

        public HomeCardItemViewHolder(View itemView) {
            super(itemView);
            tvCradInfo = (TextView) itemView.findViewById(R.id.tvCradInfo);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each branch below picks the holder cast from the entity's class and item type, matching
        // the choice made in onCreateViewHolder.
        BaseType contactPhoneTypeEntity = mLists.get(position);
        if (contactPhoneTypeEntity instanceof PhotoEntity) {
            final PhotoEntity photoEntity = (PhotoEntity) contactPhoneTypeEntity;
            switch (photoEntity.getItemType()) {
                case TYPE_PHONE_DETAIL:
                    final PhoneDetailViewHolder contactHolder = (PhoneDetailViewHolder) holder;
                    // Runs only when no country code is stored yet. The number is checked and
                    // parsed against the imsi's region, and both the code and that region are
                    // written back to the entity, so later binds of the same item skip this step.
                    // A failed check or parse leaves the code empty.
                    if (photoEntity.getCountryCode() == null || TextUtils.isEmpty(photoEntity.getCountryCode())) {
                        try {
                            if (GeoUtil.checkPhoneNumber(SimboxApp.getInstance(), photoEntity.getNumber(), imsi)) {
                                photoEntity.setCountryCode("" + PhoneNumberUtil.getInstance().parse(photoEntity.getNumber(), GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), imsi)).getCountryCode());
                                photoEntity.setDefaultRegion(GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), imsi));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Still no code after the lookup: show the raw number and the unknown-location
                    // string.
                    if (photoEntity.getCountryCode() == null || TextUtils.isEmpty(photoEntity.getCountryCode())) {
                        contactHolder.tvNumber.setText(photoEntity.getNumber());
                        contactHolder.tvAddress.setText(mContext.getString(R.string.unknow));
                    } else {
                        try {
                            String phone = photoEntity.getNumber();
                            if (phone != null && !TextUtils.isEmpty(phone)) {
                                PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                                // A leading plus carries its own country code, so it parses with
                                // an empty region and the bare national number is shown, e.g.
                                // +441234567890 gives code 44 and shows 1234567890.
                                if (phone.startsWith("+")) {
                                    Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phone, "");
                                    int code = number.getCountryCode();
                                    contactHolder.tvNumber.setText(number.getNationalNumber() + "");
                                    String geo = GeoUtil.getGeo(mContext, String.valueOf(number.getNationalNumber()), code);
                                    String carrier = GeoUtil.getCarrier(mContext, String.valueOf(number.getNationalNumber()), code);
                                    // Location and carrier are joined by a full-width space.
                                    contactHolder.tvAddress.setText(geo + "　" + carrier);
                                } else {
                                    // Without a plus, the number is read in the region stored on
                                    // the entity and shown in that region's national format.
                                    Phonenumber.PhoneNumber number = phoneNumberUtil.parse(phone, photoEntity.getDefaultRegion());
                                    String national = phoneNumberUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
                                    contactHolder.tvNumber.setText(national + "");
                                    String geo = GeoUtil.getGeo(mContext, String.valueOf(number.getNationalNumber()), number.getCountryCode());
                                    String carrier = GeoUtil.getCarrier(mContext, String.valueOf(number.getNationalNumber()), number.getCountryCode());
                                    contactHolder.tvAddress.setText(geo + "　" + carrier);
                                }

                            }

                        } catch (Exception e) {
                            // Any parse or lookup failure falls back to the raw number and the
                            // unknown-location string.
                            e.printStackTrace();
                            contactHolder.tvNumber.setText(photoEntity.getNumber());
                            contactHolder.tvAddress.setText(mContext.getString(R.string.unknow));
                        }
                    }

                    // Known category keys show their localized label; any other name is shown as
                    // stored.
                    if (photoEntity.getTypeName() != null) {
                        if (mTypeNameKV.containsKey(photoEntity.getTypeName())) {
                            contactHolder.tvTypeName.setText(mTypeNameKV.get(photoEntity.getTypeName()));
                        } else {
                            contactHolder.tvTypeName.setText(photoEntity.getTypeName());
                        }
                    }

                    // The position captured at bind time is the one passed to the listener.
                    contactHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemClickListener.onItemClick(TYPE_PHONE_DETAIL, position);
                        }
                    });
                    contactHolder.rlMessage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mItemClickListener.onItemClickMessage(position);
                        }
                    });

                    // Both branches hide the call icon, so it is hidden on every phone row.
                    if (position == 0) {
                        contactHolder.ivCall.setVisibility(View.GONE);
                    } else {
                        contactHolder.ivCall.setVisibility(View.GONE);
                    }
                    break;
                // The default-SIM row shows the entity's type name as the card name and reports
                // taps with TYPE_DEFAULT_NUM.
                case TYPE_DEFAULT_NUM:
                    SelectDefaultSimCardViewHolder selectDefaultSimCardViewHolder = (SelectDefaultSimCardViewHolder) holder;
                    selectDefaultSimCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemClickListener.onItemClick(TYPE_DEFAULT_NUM, position);
                        }
                    });
                    selectDefaultSimCardViewHolder.tvSimCardName.setText(photoEntity.getTypeName());
                    break;
                // The history row binds nothing but its tap handler.
                case TYPE_HISTORY:
                    DialHistoryViewHolder dialHistoryViewHolder = (DialHistoryViewHolder) holder;
                    dialHistoryViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mItemClickListener.onItemClick(TYPE_HISTORY, position);
                        }
                    });
                    break;
            }
        }

        //Homecard
        if (contactPhoneTypeEntity instanceof CommonType) {
            // Home-card items are not PhotoEntity, so they are handled after the switch; a
            // CommonType fills the tip text only when its type is TYPE_HOMECARD_TIP.
            CommonType commonType = (CommonType) contactPhoneTypeEntity;
            if (TYPE_HOMECARD_TIP == commonType.getItemType()) {
                HomeCardViewHolder homeCardViewHolder = (HomeCardViewHolder) holder;
                homeCardViewHolder.tvHomeCardTip.setText(commonType.getItemName());
            }
        }
        if (contactPhoneTypeEntity instanceof CardInfoEntity) {
            CardInfoEntity cardInfoEntity = (CardInfoEntity) contactPhoneTypeEntity;
            if (TYPE_HOMECARD_ITEM == cardInfoEntity.getItemType()) {
                HomeCardItemViewHolder homeCardItemViewHolder = (HomeCardItemViewHolder) holder;
                String phone = String.valueOf(cardInfoEntity.getPhone());
                // A phone longer than four characters gets its last four appended in parentheses,
                // e.g. 13812345678 shows as the card name, a full-width space and (5678); four or
                // fewer show the name alone.
                if (phone != null && !TextUtils.isEmpty(phone) && phone.length() > 4) {
                    String shortNumber = phone.substring(phone.length() - 4);
                    homeCardItemViewHolder.tvCradInfo.setText(cardInfoEntity.getCardName() + "　" + "(" + shortNumber + ")");
                } else {
                    homeCardItemViewHolder.tvCradInfo.setText(cardInfoEntity.getCardName());
                }

            }
        }
    }

    /**
     * onItemClick carries the row's type constant so one callback can tell rows apart;
     * onItemClickMessage fires only from the message area of phone rows.
     */
    public interface OnItemClickListener {
        void onItemClick(int type, int position);

        void onItemClickMessage(int position);
    }

    @Override
    public int getItemCount() {
        return mLists.size();
    }

    /**
     * Holder for TYPE_DEFAULT_NUM rows; only tvSimCardName is written during binding.
     */
    public class SelectDefaultSimCardViewHolder extends RecyclerView.ViewHolder {
        TextView tvSimCardName;
        LinearLayout LLSelectDefaultSimCard;


        public SelectDefaultSimCardViewHolder(View itemView) {
            super(itemView);
            tvSimCardName = (TextView) itemView.findViewById(R.id.tvSimCardName);
            LLSelectDefaultSimCard = (LinearLayout) itemView.findViewById(R.id.LLSelectDefaultSimCard);

        }
    }

    /**
     * Holder for TYPE_PHONE_DETAIL rows; rlMessage is the tap target for the message callback and
     * ivCall is hidden on bind.
     */
    public class PhoneDetailViewHolder extends RecyclerView.ViewHolder {
        TextView tvNumber;
        TextView tvTypeName;
        TextView tvAddress;
        ImageView ivCall;
        ImageView ivMessage;
        RelativeLayout rlMessage;

        public PhoneDetailViewHolder(View itemView) {
            super(itemView);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
            tvTypeName = (TextView) itemView.findViewById(R.id.tvTypeName);
            tvAddress = (TextView) itemView.findViewById(R.id.tvAddress);
            ivCall = (ImageView) itemView.findViewById(R.id.ivCall);
            ivMessage = (ImageView) itemView.findViewById(R.id.ivMessage);
            rlMessage = (RelativeLayout) itemView.findViewById(R.id.rlMessage);
        }
    }

    /**
     * Holder for TYPE_HISTORY rows; the whole row is the only tap target.
     */
    public class DialHistoryViewHolder extends RecyclerView.ViewHolder {
        LinearLayout LLDailHistory;

        public DialHistoryViewHolder(View itemView) {
            super(itemView);
            LLDailHistory = (LinearLayout) itemView.findViewById(R.id.LLDailHistory);
        }
    }


}
