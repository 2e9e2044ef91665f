/*
 * RecyclerView adapter for contact search results, where each PhotoModel row shows either a name
 * with its number or the number alone. The parts of the shown text that match the model's keywords
 * are highlighted. onBindViewHolder picks the layout branch by whether the contact name is empty
 * and fills it through ViewUtil.showTextHighlight. Taps and long presses are forwarded to the
 * registered OnItemClickListener by position. Every row uses the same layout with its letter
 * header hidden, so a single view type is used.
 */
package com.lansatra.simbox.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.model.PhotoModel;
import com.lansatra.simbox.util.ViewUtil;

import java.util.List;

public class CallForwardSearchPhoneAdapter extends RecyclerView.Adapter<CallForwardSearchPhoneAdapter.ViewHolder> {

    /**
     * The list is kept by reference, so changes the caller makes to it appear after a notify call
     * on this adapter.
     */
    private List<PhotoModel> mContantList;
    private Context mContext;

    private LayoutInflater mInflater;

    /**
     * There is no null check where it is called, so the listener must be set before any row is
     * tapped or long-pressed.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        void onClick(int postion);

        void onLongClick(int postion);
    }

    public CallForwardSearchPhoneAdapter(List<PhotoModel> contantList, Context context){
        this.mContantList = contantList;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The showCountry argument has no effect in this holder, because its constructor always
        // hides the letter header.
        return new ViewHolder(mInflater.inflate(R.layout.item_callforward_select_phone,parent,false), true);

    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PhotoModel photoModel = mContantList.get(position);

        //set数据
        if(photoModel.getContactName() == null || TextUtils.isEmpty(photoModel.getContactName())){
            holder.tv_name.setText("");
            holder.llNameAndNumber.setVisibility(View.GONE);
            holder.tvNoneNameNumber.setVisibility(View.VISIBLE);
            holder.tvNoneNameNumber.setText(photoModel.getNumber());
            // The keyword object is converted with toString before it is passed as the highlight
            // pattern, so getMatchKeywords must not return null.
            ViewUtil.showTextHighlight(holder.tvNoneNameNumber, photoModel.getNumber(), photoModel.getMatchKeywords().toString());
        }else {
            holder.tv_name.setText(photoModel.getContactName());
            holder.tvNumber.setText(photoModel.getNumber());

            // Both the name and the number are highlighted with the same keyword string, so a
            // match in either field is visible.
            ViewUtil.showTextHighlight(holder.tv_name, photoModel.getContactName(), photoModel.getMatchKeywords().toString());
            ViewUtil.showTextHighlight(holder.tvNumber, photoModel.getNumber(), photoModel.getMatchKeywords().toString());
            holder.llNameAndNumber.setVisibility(View.VISIBLE);
            holder.tvNoneNameNumber.setVisibility(View.GONE);
        }

        //点击和长按监听
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the callback reports the adapter position
                // the row had when it was last bound.
                mOnItemClickListener.onClick(position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mOnItemClickListener.onLongClick(position);
                // Returning false leaves the long press unconsumed by this listener.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be created before data arrives.
        int count = 0;
        if (mContantList != null && !mContantList.isEmpty()){
            count = mContantList.size();
        }
        return count;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private TextView tv_name;
        private TextView tvNumber;

        private TextView tvHead;
        private LinearLayout llNameAndNumber;
        private TextView tvNoneNameNumber;

        public ViewHolder(View view, boolean showCountry) {
            super(view);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            tvNoneNameNumber = (TextView) view.findViewById(R.id.tvNoneNameNumber);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            tvHead = (TextView) view.findViewById(R.id.tvHead);
            llNameAndNumber = (LinearLayout) view.findViewById(R.id.llNameAndNumber);
            tvHead.setVisibility(View.GONE);
        }
    }
}
