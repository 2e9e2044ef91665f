/*
 * Inflates the edit layout and keeps its four views. It hands out the input field and the sure and
 * cancel views, so the caller reads the text and wires the sure action.
 */
package com.lansatra.simbox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lansatra.simbox.R;

/**
 * Input dialog: an optional title, one line of text input and sure/cancel buttons.
 */
public class RxDialogEditSureCancel extends RxDialog {
    private final TextView titleView;
    private final EditText editText;
    private final TextView sureView;
    private final TextView cancelView;

    public RxDialogEditSureCancel(Context context) {
        super(context);
        setContentView(R.layout.dialog_edit_sure_cancel);
        titleView = findViewById(R.id.tvTitle);
        editText = findViewById(R.id.etContent);
        sureView = findViewById(R.id.tvSure);
        cancelView = findViewById(R.id.tvCancel);
        // By default cancel only dismisses. A caller can replace this listener through
        // getCancelView.
        cancelView.setOnClickListener(v -> dismiss());
        // The title line starts hidden and stays hidden until a non-empty title is set.
        setTitle("");
    }

    public void setTitle(String title) {
        titleView.setText(title);
        // Null or empty text hides the title line, and any other text shows it.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getSureView() {
        return sureView;
    }

    public TextView getCancelView() {
        return cancelView;
    }
}
