/*
 * Both constructors let RxDialog set up the window first, either plain or with a width, alpha and
 * gravity. Both then inflate the same layout through initView. The text getters and setters read
 * and write the four TextViews directly. The view getters let callers attach their own click
 * listeners, for example on the sure button.
 */
package com.lansatra.simbox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lansatra.simbox.R;

/**
 * Confirm dialog with an optional title, a message and sure/cancel buttons. Cancel dismisses the
 * dialog until the caller sets its own listener; sure does nothing until then.
 */
public class RxDialogSureCancel extends RxDialog {
    private TextView titleView;
    private TextView contentView;
    private TextView sureView;
    private TextView cancelView;

    public RxDialogSureCancel(Context context) {
        super(context);
        initView();
    }

    public RxDialogSureCancel(Context context, float widthScale, float alpha, int gravity) {
        super(context, widthScale, alpha, gravity);
        // initView runs after the base constructor, which has already applied the width, alpha and
        // gravity to the window.
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_sure_cancel);
        titleView = findViewById(R.id.tvTitle);
        contentView = findViewById(R.id.tvContent);
        sureView = findViewById(R.id.tvSure);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(v -> dismiss());
        // The title starts empty, so it stays hidden until setTitle is given text.
        setTitle("");
    }

    public String getTitle() {
        // Returns the text even while the title line is hidden. Right after construction it is "".
        return titleView.getText().toString();
    }

    /**
     * An empty title hides the title line.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public String getContent() {
        return contentView.getText().toString();
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    public String getSure() {
        return sureView.getText().toString();
    }

    public void setSure(String sure) {
        sureView.setText(sure);
    }

    public String getCancel() {
        return cancelView.getText().toString();
    }

    public void setCancel(String cancel) {
        cancelView.setText(cancel);
    }

    public TextView getSureView() {
        return sureView;
    }

    public TextView getCancelView() {
        return cancelView;
    }
}
