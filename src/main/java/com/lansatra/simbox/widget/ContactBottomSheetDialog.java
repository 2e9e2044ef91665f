/*
 * Full-screen bottom sheet of actions for one contact: open details, edit, toggle its mark, delete
 * after confirmation, and add a desktop shortcut. Mark state lives in one of two stores. The
 * per-SIM store is keyed by contact rowid and imsi and is used when imsi is non-empty and the
 * dialog was not opened from the all-contacts list; otherwise the contact store is used. The
 * constructor builds the view while imsi is still null, so setImsi and setFromAllContact refresh
 * the mark label after changing those fields. Deletion itself is left to the delContact callback;
 * the dialog only asks for confirmation.
 */
package com.lansatra.simbox.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.repository.SimCardRepository;
import com.lansatra.simbox.util.ShortCutUtils;
import com.lansatra.simbox.view.activity.ContactDetail2Activity;
import com.lansatra.simbox.view.activity.OperContactActivity;
import com.lansatra.simbox.view.fragment.contact.DataChange;

import de.greenrobot.event.EventBus;

import org.xutils.ex.DbException;

public class ContactBottomSheetDialog extends BottomSheetDialog implements View.OnClickListener {

    private Context mContext;
    private ContactEntity mContactEntity;
    /**
     * Null until setImsi is called. Together with isFromAllContact it decides which store holds
     * the mark and which extras the detail screen receives.
     */
    String imsi;
    boolean isFromAllContact = false;
    RxDialogSureCancel rxDialogSureCancel = null;

    public ContactBottomSheetDialog(@NonNull Context context, ContactEntity contactEntity) {
        super(context);
        // Stretches the dialog window to the full width and height of the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mContext = context;
        mContactEntity = contactEntity;
        initView();
    }

    public void setMdelContact(ContactBottomSheetDialog.delContact mdelContact) {
        this.mdelContact = mdelContact;
    }

    private delContact mdelContact;

    public void setImsi(String imsi) {
        this.imsi = imsi;
        // initView already set the label while imsi was null, so the lookup is repeated with the
        // new value.
        setImsi();
    }

    public void setFromAllContact(boolean fromAllContact) {
        isFromAllContact = fromAllContact;
        setImsi();
    }

    /**
     * Does the actual deletion. The dialog calls it only after the user confirms, passing the
     * contact it was built with.
     */
    public interface delContact {
        void onDel(ContactEntity contactEntity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private static int getScreenHeight(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int result = 0;
        // Looks up the platform dimension by name. A result of 0 means it was not found, and the
        // method then returns 0 pixels.
        int resourceId = res.getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = res.getDimensionPixelSize(resourceId);
        }
        return result;
    }


    public void initView() {
        View view = getLayoutInflater().inflate(R.layout.bottomsheetdialog_contacts_operate, null);
        setContentView(view);
        TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);
        TextView tvContactLook = (TextView) view.findViewById(R.id.tvContactLook);
        TextView tvContactEdit = (TextView) view.findViewById(R.id.tvContactEdit);
        TextView tvContactDelete = (TextView) view.findViewById(R.id.tvContactDelete);
        TextView tvContactSendDesktop = (TextView) view.findViewById(R.id.tvContactSendDesktop);
        // Kept as a field because setImsi and the mark toggle rewrite its text after the view is
        // built.
        tvContactMaker = (TextView) view.findViewById(R.id.tvContactMaker);

        tvContactName.setText(mContactEntity.getContactName());
        tvContactName.setOnClickListener(this);
        tvContactLook.setOnClickListener(this);
        tvContactEdit.setOnClickListener(this);
        tvContactDelete.setOnClickListener(this);
        tvContactSendDesktop.setOnClickListener(this);
        tvContactMaker.setOnClickListener(this);

        setImsi();
    }

    private void setImsi() {
        // Example: imsi "x" with isFromAllContact false uses the per-SIM store; the same imsi with
        // isFromAllContact true, or an empty imsi, uses the contact store.
        if (imsi != null && !TextUtils.isEmpty(imsi) && !isFromAllContact) {
            try {
                if (SimCardRepository.getInstance().isMark(mContactEntity.getRowid(), imsi)) {
                    tvContactMaker.setText(R.string.cancelmark);
                } else {
                    tvContactMaker.setText(R.string.addmark);
                }
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else {
            if (ContactRepository.getInstance().isMark(mContactEntity.getRowid())) {
                tvContactMaker.setText(R.string.cancelmark);
            } else {
                tvContactMaker.setText(R.string.addmark);
            }
        }
    }

    TextView tvContactMaker;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The name row and the view row both fall through to the same detail screen.
            case R.id.tvContactName: //详情
            case R.id.tvContactLook://查看
            {
                dismiss();
                Intent intentDetail = new Intent(getContext(), ContactDetail2Activity.class);
                intentDetail.putExtra(ContactDetail2Activity.Companion.getTAGID(), mContactEntity.getRowid());
                // The imsi and the all-contacts flag are sent only when imsi is non-empty;
                // otherwise the detail screen gets just the contact rowid.
                if (imsi != null && !TextUtils.isEmpty(imsi)) {
                    intentDetail.putExtra("imsi", imsi);
                    intentDetail.putExtra(ContactDetail2Activity.Companion.getFORM_ALL_CONTACT(), isFromAllContact);
                }
                mContext.startActivity(intentDetail);
            }
            break;
            case R.id.tvContactMaker:
                // Reads the current mark, flips it, then reads again so the label shows the stored
                // result rather than the assumed one.
                try {
                    if (imsi != null && !TextUtils.isEmpty(imsi) && !isFromAllContact) {
                        if (SimCardRepository.getInstance().isMark(mContactEntity.getRowid(), imsi)) {
                            SimCardRepository.getInstance().cancelMark(mContactEntity.getRowid(), imsi);
                        } else {
                            SimCardRepository.getInstance().addMark(mContactEntity.getRowid(), imsi);
                        }
                        if (SimCardRepository.getInstance().isMark(mContactEntity.getRowid(), imsi)) {
                            tvContactMaker.setText(R.string.cancelmark);
                        } else {
                            tvContactMaker.setText(R.string.addmark);
                        }
                    } else {

                        if (ContactRepository.getInstance().isMark(mContactEntity.getRowid())) {
                            ContactRepository.getInstance().cancelMark(mContactEntity.getRowid());
                        } else {
                            ContactRepository.getInstance().addMark(mContactEntity.getRowid());
                        }
                        if (ContactRepository.getInstance().isMark(mContactEntity.getRowid())) {
                            tvContactMaker.setText(R.string.cancelmark);
                        } else {
                            tvContactMaker.setText(R.string.addmark);
                        }
                    }
                    // Closes the dialog and posts a MODIFY change for this contact on the default
                    // EventBus so subscribers can refresh. If any store call throws, neither step
                    // runs and the dialog stays open.
                    dismiss();
                    EventBus.getDefault().post(new DataChange.DataChangeSwitch(DataChange.MODIFY, mContactEntity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvContactEdit:  //编辑
            {

                dismiss();
                Intent intent = new Intent(getContext(), OperContactActivity.class);
                intent.putExtra(ContactEntity.TAGID, mContactEntity.getRowid());
                intent.putExtra("Edit", true);
                // Unlike the detail branch, imsi is always put into the intent, even when it is
                // null.
                intent.putExtra("imsi", imsi);
                mContext.startActivity(intent);
            }
            break;

            case R.id.tvContactDelete:      //删除

                // The confirmation dialog is its own window, so it stays up after this sheet is
                // dismissed.
                isDelete();
                dismiss();

                break;
            case R.id.tvContactSendDesktop:   //添加到桌面
                if (imsi != null && !TextUtils.isEmpty(imsi)) {
                    // Casts the context to Activity, so it must have been built with one. A
                    // shortcut is added only when imsi is non-empty, but the sheet closes either
                    // way.
                    ShortCutUtils.addShortcut((Activity) mContext, mContactEntity.getRowid(), imsi);
                }
                dismiss();
                break;
        }

    }

    /**
     * 是否删除 提示窗口
     */
    public void isDelete() {
        // Reuses an existing confirmation dialog. Both buttons set the field back to null after
        // closing it, so the next call builds a fresh one.
        if (rxDialogSureCancel == null)
            rxDialogSureCancel = new RxDialogSureCancel(getContext());
        rxDialogSureCancel.setContent(getContext().getString(R.string.ask_del_contact));
        rxDialogSureCancel.setTitle("");
        rxDialogSureCancel.getSureView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdelContact != null) {
                    // Without a listener set, confirming only closes the dialog and nothing is
                    // deleted.
                    mdelContact.onDel(mContactEntity);
                }
                if (rxDialogSureCancel != null && rxDialogSureCancel.isShowing()) {
                    rxDialogSureCancel.dismiss();
                    rxDialogSureCancel = null;
                }
            }
        });
        rxDialogSureCancel.getCancelView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rxDialogSureCancel != null && rxDialogSureCancel.isShowing()) {
                    rxDialogSureCancel.dismiss();
                    rxDialogSureCancel = null;
                }
            }
        });
        rxDialogSureCancel.show();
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
