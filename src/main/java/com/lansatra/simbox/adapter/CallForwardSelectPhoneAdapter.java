/*
 * RecyclerView adapter for an alphabetically grouped contact picker. The first row of each
 * initial-letter group shows a letter header. getItemViewType returns type 1 for a row that is the
 * first with its letter and type 0 otherwise. onCreateViewHolder uses that type to decide whether
 * the holder's header is visible, and onBindViewHolder fills the name or number, the letter and
 * the selector background. getSectionForPosition and getPositionForSection map between rows and
 * letter codes, for example for a side index bar.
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

import java.util.List;

public class CallForwardSelectPhoneAdapter extends RecyclerView.Adapter<CallForwardSelectPhoneAdapter.ViewHolder> {

    private List<PhotoModel> mContantList;
    private Context mContext;

    private LayoutInflater mInflater;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private OnItemClickListener mOnItemClickListener;
    public interface OnItemClickListener{
        void onClick(int postion);

        void onLongClick(int postion);
    }

    public CallForwardSelectPhoneAdapter(List<PhotoModel> contantList, Context context){
        this.mContantList = contantList;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header visibility is fixed when the holder is created, so rows with and without a header
        // never reuse each other's holders. Only types 0 and 1 come from getItemViewType.
        switch (viewType) {
            case 1:
                return new ViewHolder(mInflater.inflate(R.layout.item_callforward_select_phone,parent,false), true);
            case 0:
                return new ViewHolder(mInflater.inflate(R.layout.item_callforward_select_phone,parent,false), false);
        }
        return null;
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
        }else {
            holder.tv_name.setText(photoModel.getContactName());
            holder.tvNumber.setText(photoModel.getNumber());
            holder.llNameAndNumber.setVisibility(View.VISIBLE);
            holder.tvNoneNameNumber.setVisibility(View.GONE);
        }

        // The letter is set on every row even when its header is hidden, so a holder created as
        // type 1 always shows the current row's letter.
        holder.tvHead.setText(photoModel.getFirstChar());

        //选中背景色
        holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.item_selector));

        //点击和长按监听
        if(mOnItemClickListener != null){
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
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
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
            tvHead = (TextView) view.findViewById(R.id.tvHead);
            tvNoneNameNumber = (TextView) view.findViewById(R.id.tvNoneNameNumber);
            tvNumber = (TextView) view.findViewById(R.id.tvNumber);
            llNameAndNumber = (LinearLayout) view.findViewById(R.id.llNameAndNumber);
            if(!showCountry){
                tvHead.setVisibility(View.GONE);
            }else{
                tvHead.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * Returns the character code of the row's first letter as stored in the model, with no case
     * change. For example, "B" gives 66.
     */
    public int getSectionForPosition(int position) {
        return mContantList.get(position).getFirstChar().charAt(0);
    }

    /**
     * Scans from the top and returns the first row whose upper-cased first letter has the given
     * code, or 0 when none does. This only matches when getFirstChar already has the case that
     * section stands for. Each call is linear in the list size.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mContantList.get(i).getFirstChar().toUpperCase();
            if (sortStr.charAt(0) == section) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        boolean showCountry = false;
        // A row is a group header when it is the first row with its letter. With first letters A,
        // A, B, position 0 maps to 65 and then back to 0, so it is type 1. Position 1 also maps
        // back to 0, so it is type 0. Position 2 maps to 66 and then back to 2, so it is type 1.
        if(position == getPositionForSection(getSectionForPosition(position))){
            showCountry = true;
        }
        if(showCountry){
            return 1;
        }else {
            return 0;
        }
    }
}
