/*
 * Builds and immediately shows the app's pop-up dialogs: a message action sheet, a refuse-call
 * reply picker, confirm and single-button prompts, a loading box and several fixed-text notices.
 * Each one is returned already visible so the caller can dismiss it later. Every factory first
 * refreshes the shared screen size from the application's display metrics and inflates a layout
 * into a Dialog with R.style.Dialog. It then wires buttons that close the dialog and call the
 * caller's optional callbacks, sets back-key and outside-touch rules, sizes the window and calls
 * show(). The callback interfaces at the end of the class are what callers implement.
 */
package com.lansatra.simbox.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;

public class DialogUtil {
    /**
     * Screen size in pixels, shared by all factories. 480 and 800 hold only until setScreenParams
     * first runs. Every factory calls it before sizing its window, so widths computed here come
     * from the current metrics.
     */
    public static int SCREEN_WIDTH = 480;
    public static int SCREEN_HEIGHT = 800;

    /**
     * Overwrites both static fields from the given context's display metrics. The factories pass
     * the application instance rather than their own context, so the values come from app-level
     * resources.
     */
    public static void setScreenParams(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        SCREEN_WIDTH = dm.widthPixels;
        SCREEN_HEIGHT = dm.heightPixels;
    }

    /**
     * Full-width action sheet with rows for the four OnItemClickListener actions plus a cancel
     * row. listener may be null; the rows then only close the sheet. showNew false hides the
     * ll_new group.
     */
    public static Dialog createMsgMoreDialog(final Context context, boolean showNew, final OnItemClickListener listener) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.msg_more);
        RelativeLayout rlMain = (RelativeLayout) dialog.findViewById(R.id.rl_main);
        LinearLayout llNew = (LinearLayout) dialog.findViewById(R.id.ll_new);
        LinearLayout llOld = (LinearLayout) dialog.findViewById(R.id.ll_old);
        TextView tvCopy = (TextView) dialog.findViewById(R.id.tv_copy);
        // Each action row dismisses first and only then calls its listener method, so the sheet is
        // already closing when the callback runs.
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.copy();
                }
            }
        });
        TextView tvAddNew = (TextView) dialog.findViewById(R.id.tv_add_new);
        tvAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.addNew();
                }
            }
        });
        TextView tvAddOld = (TextView) dialog.findViewById(R.id.tv_add_old);
        tvAddOld.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.addOld();
                }
            }
        });
        TextView tvBlacklist = (TextView) dialog.findViewById(R.id.tv_blacklist);
        tvBlacklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.blackList();
                }
            }
        });

        TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);

        // showNew controls only the ll_new group; the other row groups keep the visibility defined
        // in the layout.
        if (showNew) {
            llNew.setVisibility(View.VISIBLE);
        } else {
            llNew.setVisibility(View.GONE);
        }
        // MATCH_PARENT width with WRAP_CONTENT height lets the sheet span the screen but grow only
        // to its content. No alpha is set here, unlike the confirm-style dialogs.
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlgwin.setAttributes(lp);
        dialog.show();
        // These two close handlers are attached after show(); clicks can only arrive once the
        // dialog is displayed, so the order is harmless. Cancel, or a tap on the rl_main container
        // that no child row consumes, closes the sheet without calling the listener.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * @param backTouchable    按返回键是否能关闭Dialog,true表示能关闭
     */
    public static Dialog createConfirmDialog(Context context, int titleId, int contentId,
                                             OnClickNoListener clickNoListener, OnClickYesListener clickYesListener, boolean outsideTouchable, boolean backTouchable) {


        // A resource id of 0 becomes null instead of being looked up, so the title is hidden and
        // the content keeps the layout's text. Any other id must exist, or Resources.getString
        // throws.
        String titleStr = (titleId != 0 ? context.getResources().getString(titleId) : null);
        String contentStr = (contentId != 0 ? context.getResources().getString(contentId) : null);
        return createConfirmDialog(context, titleStr, contentStr, clickNoListener, clickYesListener, outsideTouchable, backTouchable);
    }

    /**
     * @param backTouchable    按返回键是否能关闭Dialog,true表示能关闭
     */
    public static Dialog createConfirmDialog(Context context, String title, String content,
                                             OnClickNoListener clickNoListener, OnClickYesListener clickYesListener, boolean outsideTouchable, boolean backTouchable) {
        // Empty button labels make the full overload keep the layout's default text on both
        // buttons.
        return createConfirmDialog(context, title, content, "", "", clickNoListener, clickYesListener, outsideTouchable, backTouchable);
    }

    /**
     * Two-button confirm builder. outsideTouchable decides whether a tap outside the window
     * cancels it, and backTouchable false swallows the back key. Empty title, content or labels
     * leave the corresponding layout defaults in place, except the title, which is removed.
     */
    public static Dialog createConfirmDialog(Context context, String title, String content, String leftStr, String rightStr,
                                             OnClickNoListener clickNoListener, OnClickYesListener clickYesListener, boolean outsideTouchable, boolean backTouchable) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_confirm);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_content);
        Button tvLeft = (Button) dialog.findViewById(R.id.dialog_cancel);
        Button tvRight = (Button) dialog.findViewById(R.id.dialog_confirm);

        // A null or empty title sets the title view to GONE so it takes no space. Empty content,
        // by contrast, leaves whatever text the layout defines rather than blanking it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }

        if (!TextUtils.isEmpty(leftStr)) {
            tvLeft.setText(leftStr);
        }

        if (!TextUtils.isEmpty(rightStr)) {
            tvRight.setText(rightStr);
        }

        // The left button dismisses before calling onClickNo; with a null listener it only closes
        // the dialog.
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNoListener != null) {
                    clickNoListener.onClickNo();
                }
            }
        });
        // The right button runs onClickYes before dismissing, the reverse of the left button. The
        // callback therefore sees the dialog still showing, and if the callback throws, dismiss is
        // never reached and the dialog stays open.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
                dialog.dismiss();
            }
        });
        // When back is not allowed, consuming the back key's ACTION_DOWN stops the Dialog's own
        // back handling from starting, so the matching key-up does not cancel it. Every other key,
        // and every key when backTouchable is true, falls through by returning false.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!backTouchable) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
                }
                return false;
            }

        });
        // Width is 80% of the refreshed screen width: a 1080 px wide display gives (int)(1080 *
        // 0.8) = 864 px. Height fits the content, and alpha 0.9f draws the whole window slightly
        // translucent.
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        lp.alpha = 0.9f;
        dlgwin.setAttributes(lp);

        // Outside-touch cancelling is set before show(), so the rule is already in force when the
        // dialog first appears.
        dialog.setCanceledOnTouchOutside(outsideTouchable);
        dialog.show();
        return dialog;
    }

    /**
     * 加载中Dialog
     *
     * @param backTouchable    按返回键是否能关闭Dialog,true表示能关闭
     */
    public static Dialog createLoadingDialog(Context context, String content, boolean outsideTouchable, boolean backTouchable) {
        // Shows dialog_loading_layout with no buttons. It closes through dismiss() on the returned
        // object, through back only when backTouchable is true, or through an outside tap only
        // when outsideTouchable is true.
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_loading_layout);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!backTouchable) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
                }
                return false;
            }

        });

        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Same sizing as the confirm dialog: 80% of screen width, content height, 0.9 alpha.
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        lp.alpha = 0.9f;
        dlgwin.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(outsideTouchable);
        dialog.show();
        return dialog;
    }

    public static Dialog createOneButtonDialog(Context context, String title, String content,
                                               OnClickYesListener clickYesListener, boolean outsideTouchable, boolean backTouchable) {
        // A null button text makes the full overload keep the single button's label from the
        // layout.
        return createOneButtonDialog(context, title, content, null, clickYesListener, outsideTouchable, backTouchable);
    }

    /**
     * @param backTouchable    按返回键是否能关闭Dialog,true表示能关闭
     */
    public static Dialog createOneButtonDialog(Context context, String title, String content, String buttonText,
                                               OnClickYesListener clickYesListener, boolean outsideTouchable, boolean backTouchable) {
        // Reuses the confirm layout: the llConfirm group is hidden and btn_single is shown in its
        // place, so dialog_confirm must contain both.
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_confirm);

        TextView tvTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dialog_content);
        dialog.findViewById(R.id.llConfirm).setVisibility(View.GONE);
        Button tvRight = (Button) dialog.findViewById(R.id.btn_single);
        tvRight.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
            tvTitle.setVisibility(View.VISIBLE);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        // Null or empty buttonText keeps the layout label, and null or empty content keeps the
        // layout text. An empty title is removed as in the confirm dialog.
        if (!TextUtils.isEmpty(buttonText)) {
            tvRight.setText(buttonText);
        }

        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // Unlike the right button of the two-button dialog, this single button dismisses before
        // calling onClickYes.
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
            }
        });

        // Back-key rule identical to the confirm dialog: swallowed only when backTouchable is
        // false.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (!backTouchable) {
                    return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
                }
                return false;
            }

        });
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        lp.alpha = 0.9f;
        dlgwin.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(outsideTouchable);
        dialog.show();
        return dialog;
    }


    /**
     * Dialog that only its buttons or dismiss() can close, whatever the caller wants: the back key
     * is always consumed and outside taps are off. A type equal to "EMAIL" removes the cancel
     * button and the dialog_qa_line_2 view, leaving one confirm action. Any other value, including
     * null, keeps both buttons.
     */
    public static Dialog createLogoutDialog(Context context, String content, OnClickNoListener clickNoListener, OnClickYesListener clickYesListener, String type) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_logout);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title);
        TextView tvContent = dialog.findViewById(R.id.dialog_content);
        Button tvQuite = dialog.findViewById(R.id.dialog_cancel);
        Button tvComplete = dialog.findViewById(R.id.dialog_confirm);
        View mLine = dialog.findViewById(R.id.dialog_qa_line_2);
        if("EMAIL".equals(type)){
            tvQuite.setVisibility(View.GONE);
            mLine.setVisibility(View.GONE);
        }
        // The title is hidden in every case; only the content text, or the layout's own text when
        // content is empty, is shown.
        tvTitle.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(content)) {
            tvContent.setText(content);
        }
        // Both buttons dismiss first and then call their callback if one was given.
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNoListener != null) {
                    clickNoListener.onClickNo();
                }
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // No flag here: back presses are always consumed, so back never cancels this
                // dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }

        });
        // Width is 80% of screen width as elsewhere, but alpha is not touched, unlike the confirm
        // and loading dialogs.
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        dlgwin.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Each time this dialog is shown, the boolean preference key_display_logout is written as
        // false through SharedPreferencesUtils. The write happens after show() has been called.
        SharedPreferencesUtils.putBoolean(context, "key_display_logout", false);
        return dialog;
    }

    /**
     * Fixed-text notice built on the logout layout. The title, content and both button labels all
     * come from string resources. Like the logout dialog, it ignores back and outside taps, so a
     * button press or dismiss() is the only way to close it.
     */
    public static Dialog createTwoTelecomSimRuleDialog(Context context, OnClickNoListener clickNoListener, OnClickYesListener clickYesListener) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_logout);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title);
        TextView tvContent = dialog.findViewById(R.id.dialog_content);
        Button tvQuite = dialog.findViewById(R.id.dialog_cancel);
        Button tvComplete = dialog.findViewById(R.id.dialog_confirm);
        // The title is made visible explicitly here, whereas the logout dialog hides it.
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(context.getResources().getString(R.string.two_china_telecom_title));
        tvQuite.setText(R.string.cancel);
        tvContent.setText(context.getResources().getString(R.string.two_china_telecom_content));
        tvComplete.setText(context.getResources().getString(R.string.check));
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNoListener != null) {
                    clickNoListener.onClickNo();
                }
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }

        });
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        dlgwin.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Same structure as the two-telecom notice, with its own title and content strings and
     * check_settings on the confirm button.
     */
    public static Dialog createMoreSimRuleDialog(Context context, OnClickNoListener clickNoListener, OnClickYesListener clickYesListener) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_logout);
        TextView tvTitle = dialog.findViewById(R.id.dialog_title);
        TextView tvContent = dialog.findViewById(R.id.dialog_content);
        Button tvQuite = dialog.findViewById(R.id.dialog_cancel);
        Button tvComplete = dialog.findViewById(R.id.dialog_confirm);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(context.getResources().getString(R.string.more_than_twosim_title));
        tvContent.setText(context.getResources().getString(R.string.tmore_than_twosim_content));
        tvComplete.setText(context.getResources().getString(R.string.check_settings));
        tvQuite.setText(R.string.cancel);
        tvQuite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNoListener != null) {
                    clickNoListener.onClickNo();
                }
            }
        });
        tvComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }

        });
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        dlgwin.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Uses its own layout, with btCancel and btSubScribe as the only exits besides dismiss(). Both
     * dismiss before calling back, and back presses and outside taps are blocked.
     */
    public static Dialog createHasNotValidDialog(Context context, OnClickNoListener clickNoListener, OnClickYesListener clickYesListener) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.dialog_has_not_valid_goods);
        Button tvCancel = dialog.findViewById(R.id.btCancel);
        Button tvSubScribe = dialog.findViewById(R.id.btSubScribe);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNoListener != null) {
                    clickNoListener.onClickNo();
                }
            }
        });
        tvSubScribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickYesListener != null) {
                    clickYesListener.onClickYes();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN;
            }

        });
        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = (int) (SCREEN_WIDTH * 0.8);
        dlgwin.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Full-width picker of six preset replies from msg_refuse_call. Tapping one closes the picker
     * and reports that reply's text.
     */
    public static Dialog createCallMsgRefuseDialog(final Context context, final OnSingleItemClickListener listener) {
        setScreenParams(SimboxApp.getInstance());
        final Dialog dialog = new Dialog(context, R.style.Dialog);
        dialog.setContentView(R.layout.msg_refuse_call);
        RelativeLayout rlMain = (RelativeLayout) dialog.findViewById(R.id.rl_main);
        TextView tvRefuse1 = (TextView) dialog.findViewById(R.id.tv_refuse1);
        // Each reply view's tag is set to its text as it stands at creation. The shared handler
        // reads the tag rather than the current text, so changing a view's text later would not
        // change what is reported.
        tvRefuse1.setTag(tvRefuse1.getText().toString());
        TextView tvRefuse2 = (TextView) dialog.findViewById(R.id.tv_refuse2);
        tvRefuse2.setTag(tvRefuse2.getText().toString());
        TextView tvRefuse3 = (TextView) dialog.findViewById(R.id.tv_refuse3);
        tvRefuse3.setTag(tvRefuse3.getText().toString());
        TextView tvRefuse4 = (TextView) dialog.findViewById(R.id.tv_refuse4);
        tvRefuse4.setTag(tvRefuse4.getText().toString());
        TextView tvRefuse5 = (TextView) dialog.findViewById(R.id.tv_refuse5);
        tvRefuse5.setTag(tvRefuse5.getText().toString());
        TextView tvRefuse6 = (TextView) dialog.findViewById(R.id.tv_refuse6);
        tvRefuse6.setTag(tvRefuse6.getText().toString());
        // One handler serves all six views and always passes index 0, so callers tell replies
        // apart only by text. A null listener just closes the picker; a view with no tag would
        // make getTag().toString() throw, which is why every reply is tagged above.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    String text = v.getTag().toString();
                    listener.onClick(0, text);
                }
            }
        };
        tvRefuse1.setOnClickListener(onClickListener);
        tvRefuse2.setOnClickListener(onClickListener);
        tvRefuse3.setOnClickListener(onClickListener);
        tvRefuse4.setOnClickListener(onClickListener);
        tvRefuse5.setOnClickListener(onClickListener);
        tvRefuse6.setOnClickListener(onClickListener);

        Window dlgwin = dialog.getWindow();
        WindowManager.LayoutParams lp = dlgwin.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dlgwin.setAttributes(lp);
        dialog.show();
        // A tap on the rl_main container that no reply view consumes dismisses without a callback.
        // No key listener is set, so back keeps the Dialog default behaviour.
        rlMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Negative-button callback; factories that accept it treat null as no action.
     */
    public interface OnClickNoListener {
        void onClickNo();
    }

    /**
     * Positive-button callback; factories that accept it treat null as no action.
     */
    public interface OnClickYesListener {
        void onClickYes();
    }

    /**
     * Receives a picked item; createCallMsgRefuseDialog always passes index 0 together with the
     * chosen text.
     */
    public interface OnSingleItemClickListener {
        void onClick(int index, String text);
    }

    /**
     * Callbacks for the four action rows of createMsgMoreDialog, each invoked after the sheet has
     * been dismissed.
     */
    public interface OnItemClickListener {
        void copy();

        void addNew();

        void addOld();

        void blackList();
    }
}
