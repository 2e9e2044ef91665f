/*
 * Full-screen bottom sheet of options for one phone number: add to a new contact, add to an
 * existing one, copy, add to or remove from the blacklist, and cancel. Each option dismisses the
 * sheet first and then calls the matching listener method, so the listener does the real work. The
 * blacklist label is read from ContactRepository when the view is built. The constructor that
 * takes true for isConatct hides both add options.
 */
package com.lansatra.simbox.widget;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.repository.ContactRepository;

public class MessageBottomSheetDialog extends BottomSheetDialog {

    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Stays false with the three-argument constructor, so both add options are shown.
     */
    private boolean isContract = false;
    private String number;

    public MessageBottomSheetDialog(Context context, String number, OnItemClickListener listener) {
        super(context);
        mContext = context;
        onItemClickListener = listener;
        this.number = number;
        // Stretches the dialog window to the full width and height of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    public MessageBottomSheetDialog(Context context, String number, boolean isConatct, OnItemClickListener listener) {
        super(context);
        mContext = context;
        onItemClickListener = listener;
        this.number = number;
        this.isContract = isConatct;
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        View view = getLayoutInflater().inflate(R.layout.message_bottom_sheet_dialog_layout, null);
        setContentView(view);
        TextView tvAddNew = view.findViewById(R.id.tv_add_new);
        tvAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Every option checks for a null listener, so a sheet built without one only
                // closes.
                if (onItemClickListener != null) {
                    onItemClickListener.addNew();
                }
            }
        });
        TextView tvAddOld = view.findViewById(R.id.tv_add_old);
        tvAddOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.addOld();
                }
            }
        });
        TextView tvCopy = view.findViewById(R.id.tv_copy);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onItemClickListener != null) {
                    onItemClickListener.copy();
                }
            }
        });
        //是否在黑名单中
        TextView tvBlackList = view.findViewById(R.id.tv_blacklist);
        // The label shows the blacklist state at the moment the sheet is built.
        if (ContactRepository.getInstance().isInBlacklist(number)) {
            tvBlackList.setText(mContext.getString(R.string.dialing_history_remove_from_black));
        } else {
            tvBlackList.setText(mContext.getString(R.string.join_black));
        }

        tvBlackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Does nothing beyond closing the sheet when there is no listener or the number is
                // null or empty.
                if (onItemClickListener != null && !TextUtils.isEmpty(number)) {
                    try {
                        // The direction comes from the stored state at click time, not from the
                        // label. The label is switched before the listener runs, and the store is
                        // changed only by the listener.
                        if (ContactRepository.getInstance().isInBlacklist(number)) {
                            tvBlackList.setText(mContext.getString(R.string.join_black));
                            onItemClickListener.removeFromBlacklist();
                        } else {
                            tvBlackList.setText(mContext.getString(R.string.dialing_history_remove_from_black));
                            onItemClickListener.blackList();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Numbers already known as contacts (isContract true) get no add options; the copy,
        // blacklist and cancel rows always remain.
        tvAddNew.setVisibility(isContract ? View.GONE : View.VISIBLE);
        tvAddOld.setVisibility(isContract ? View.GONE : View.VISIBLE);
    }

    public interface OnItemClickListener {
        /**
         * 加入到新联系人
         */
        void addNew();

        /**
         * 加入到已有联系人
         */
        void addOld();

        /**
         * 点击复制
         */
        void copy();

        /**
         * 加入到黑名单
         */
        void blackList();

        /**
         * 从黑名单中移除
         */
        void removeFromBlacklist();
    }


    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
