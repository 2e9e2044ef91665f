/*
 * Shows contact search results, one row per ContactEntity with name, number and avatar. Name and
 * number are drawn through ViewUtil.showTextHighlight with the entity's match keywords. The avatar
 * is decoded from the stored header string, and the default avatar is used when the header is
 * absent or cannot be decoded. Row taps and long presses are forwarded by position to an
 * OnItemClickListener, and matcherSearch colors every occurrence of a key in a text.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.util.BitmapAndStringUtils;
import com.lansatra.simbox.util.ViewUtil;
import com.lansatra.simbox.widget.CircleImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactSearchAdapter2 extends RecyclerView.Adapter<ContactSearchAdapter2.ViewHolder> {
    private List<ContactEntity> mContantList;
    private Context mContext;
    /**
     * Must be set before rows are tapped; the handlers call it without a null check.
     */
    private OnItemClickListener mOnItemClickListener;
    private LayoutInflater mInflater;

    public interface OnItemClickListener{
        void onClick(int position);
        void onLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public ContactSearchAdapter2(List<ContactEntity> mContantList, Context mContext) {
        this.mContantList = mContantList;
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(mInflater.inflate(R.layout.item_contacts_search, parent, false),true);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ContactEntity contactEntity = mContantList.get(position);

        // A null or empty name clears the view, since a recycled row may still show an earlier
        // contact's name.
        if(contactEntity.getContactName() != null && !TextUtils.isEmpty(contactEntity.getContactName())){
            ViewUtil.showTextHighlight(holder.tvName,contactEntity.getContactName(), contactEntity.getMatchKeywords().toString());
        }else {
            holder.tvName.setText("");
        }

        // The number is highlighted with the same keywords as the name.
        if(contactEntity.getNumber() != null && !TextUtils.isEmpty(contactEntity.getNumber())){
            ViewUtil.showTextHighlight(holder.tvNumber,contactEntity.getNumber(), contactEntity.getMatchKeywords().toString());

        }else {
            holder.tvNumber.setText("");
        }
        // A header that cannot be decoded gives a null bitmap and gets the default avatar as well.
        if(contactEntity.getHeader() != null) {
            Bitmap bitmap = BitmapAndStringUtils.convertStringToIcon(contactEntity.getHeader());
            if(bitmap !=null) {
                holder.ivHead.setImageBitmap(bitmap);
            }else {
                holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.avatar));
            }
        }else {
            holder.ivHead.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.avatar));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(position);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onLongClick(position);
                // Returning false reports the long press as not consumed.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(mContantList == null || mContantList.isEmpty()){
            return 0;
        }
        return mContantList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvName;
        private TextView tvNumber;
        private CircleImageView ivHead;

        public ViewHolder(View itemView, boolean isItem) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
            ivHead = (CircleImageView) itemView.findViewById(R.id.ivHead);
        }
    }

    /**
     * Colors every non-overlapping occurrence of key in text with the given color; e.g. text anna
     * with key n gets spans over [1,2) and [2,3). An empty key, or a text that does not contain
     * the key, returns the string without spans.
     */
    public static SpannableString matcherSearch(int color,String text, String key) {
        SpannableString s = new SpannableString(text);
        if (text != null && text.contains(key) && !TextUtils.isEmpty(key)) {
            // the key is matched literally, not as a regular expression
            Pattern p = Pattern.compile(Pattern.quote(key));
            Matcher m = p.matcher(s);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                s.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

}
