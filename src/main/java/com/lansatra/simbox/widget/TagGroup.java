/*
 * Lays tags out in wrapping rows. onMeasure and onLayout walk the children in the same order with
 * the same wrap rule, so the rows that were measured are the rows that get laid out. Tags are
 * TagView children. In append mode the EditText stays the last child, and new tags are inserted
 * before it. Tags appended from the box and removals through deleteTag are reported to
 * OnTagChangeListener, and other clicks go to OnTagClickListener. A TagView's checked state sets
 * both its colours and whether a click deletes it.
 */
package com.lansatra.simbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.lansatra.simbox.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Tags laid out in wrapping rows. In append mode (attribute isAppendMode) an input box follows the
 * tags: the IME action or Enter appends its text as a tag, Delete in the empty box first checks
 * the last tag and then deletes it, and a click on a checked tag deletes it.
 */
public class TagGroup extends ViewGroup {
    /**
     * Read once from the attribute. It decides whether the input box exists and whether a click on
     * a checked tag deletes the tag.
     */
    private final boolean isAppendMode;
    /**
     * Gap in pixels, 8dp, between tags in a row and between rows.
     */
    private final int spacing;
    /**
     * Stays null outside append mode, and getInputMsg, setTags and appendTag check for that.
     */
    private AppCompatEditText inputView;
    private OnTagChangeListener mOnTagChangeListener;
    private OnTagClickListener mOnTagClickListener;

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup);
        isAppendMode = a.getBoolean(R.styleable.TagGroup_isAppendMode, false);
        a.recycle();
        spacing = dp(8);
        if (isAppendMode) {
            appendInputView();
        }
    }

    private int dp(float value) {
        // Converts dp to pixels and truncates. At density 2.75, 8dp is 22.0, which becomes 22.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void appendInputView() {
        inputView = new AppCompatEditText(getContext());
        inputView.setBackground(null);
        inputView.setMinWidth(dp(80));
        inputView.setSingleLine(true);
        inputView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        inputView.setOnEditorActionListener((v, actionId, event) -> {
            // Both the Done action and a hardware Enter key-down submit the input. Enter key-up is
            // not handled, so one press adds at most one tag.
            if (actionId == EditorInfo.IME_ACTION_DONE || (event != null
                    && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                submitInput();
                return true;
            }
            return false;
        });
        inputView.setOnKeyListener((v, keyCode, event) -> {
            // Delete acts on tags only when the box is empty, so it still erases typed text as
            // usual.
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                    && TextUtils.isEmpty(inputView.getText())) {
                List<TagView> tagViews = getTagViews();
                if (!tagViews.isEmpty()) {
                    TagView last = tagViews.get(tagViews.size() - 1);
                    // The last tag takes two presses to remove: the first marks it checked, and
                    // the second deletes it and reports onDelete.
                    if (last.isChecked()) {
                        deleteTag(last);
                    } else {
                        last.setChecked(true);
                    }
                    return true;
                }
            }
            // Other keys, and Delete when there are no tags, go on to the EditText.
            return false;
        });
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires after every edit, including the setText calls made by submitInput and
                // setTags.
                if (mOnTagChangeListener != null) {
                    mOnTagChangeListener.onTextChange(s, s.toString(), s.length());
                }
            }
        });
        addView(inputView);
    }

    private void submitInput() {
        // Surrounding spaces are trimmed. Blank input adds no tag and leaves the box unchanged.
        String tag = inputView.getText().toString().trim();
        if (tag.isEmpty()) {
            return;
        }
        // The box is cleared before the tag is added, so onTextChange reports empty text before
        // onAppend fires.
        inputView.setText("");
        TagView tagView = appendTag(tag);
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.onAppend(this, tagView, tag);
        }
    }

    /**
     * Returns a new list of the tags in child order, leaving out the input box.
     */
    private List<TagView> getTagViews() {
        List<TagView> tagViews = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof TagView) {
                tagViews.add((TagView) getChildAt(i));
            }
        }
        return tagViews;
    }

    public String[] getTags() {
        List<String> tags = new ArrayList<>();
        for (TagView tagView : getTagViews()) {
            tags.add(tagView.getText().toString());
        }
        return tags.toArray(new String[0]);
    }

    /**
     * The tags followed by the text in the input box, if there is any.
     */
    public String[] getTags2() {
        List<String> tags = new ArrayList<>();
        for (TagView tagView : getTagViews()) {
            tags.add(tagView.getText().toString());
        }
        // The box text is added as typed, without the trim that submitInput applies.
        String input = getInputMsg();
        if (!input.isEmpty()) {
            tags.add(input);
        }
        return tags.toArray(new String[0]);
    }

    public String getInputMsg() {
        return inputView == null ? "" : inputView.getText().toString();
    }

    public void setTags(List<String> tags) {
        setTags("", tags);
    }

    /**
     * Replaces the tags and puts inputMsg into the input box.
     */
    public void setTags(String inputMsg, List<String> tags) {
        // getTagViews returns a separate list, so removing views inside this loop does not disturb
        // it. These removals do not call onDelete.
        for (TagView tagView : getTagViews()) {
            removeView(tagView);
        }
        for (String tag : tags) {
            appendTag(tag);
        }
        if (inputView != null) {
            inputView.setText(inputMsg);
            // Puts the cursor after the text that was just set.
            inputView.setSelection(inputView.length());
        }
    }

    public void setTagsAndSelected(String inputMsg, List<String> tags, boolean selected) {
        setTags(inputMsg, tags);
        setTagsChecked(selected);
    }

    public void setTagsChecked(boolean checked) {
        for (TagView tagView : getTagViews()) {
            tagView.setChecked(checked);
        }
    }

    public void setTagsChecked(List<String> tags, boolean checked) {
        for (TagView tagView : getTagViews()) {
            // Matches by exact text, and every tag with a matching text is changed.
            if (tags.contains(tagView.getText().toString())) {
                tagView.setChecked(checked);
            }
        }
    }

    public TagView appendTag(CharSequence tag) {
        TagView tagView = new TagView(getContext(), tag);
        // Inserting at the box's index keeps the box after every tag. Without a box the tag goes
        // at the end.
        addView(tagView, inputView == null ? getChildCount() : indexOfChild(inputView));
        return tagView;
    }

    /**
     * Unlike setTags, this reports the removed tag's text to onDelete.
     */
    public void deleteTag(TagView tagView) {
        removeView(tagView);
        if (mOnTagChangeListener != null) {
            mOnTagChangeListener.onDelete(this, tagView.getText().toString());
        }
    }

    public void setOnTagChangeListener(OnTagChangeListener listener) {
        mOnTagChangeListener = listener;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // When the width is unspecified the limit is effectively unbounded, so no row wraps.
        int maxRight = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            // A child that is first in its row never wraps, so one wider than the row gets a row
            // of its own. For example, with maxRight 300 and x at 200, a 120-wide tag gives 320 >
            // 300, so it starts the next row at the left padding and y grows by the row height
            // plus spacing.
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            x += w;
            // The width is taken before the trailing gap is added, so a row's last tag adds no
            // spacing to usedWidth.
            usedWidth = Math.max(usedWidth, x);
            x += spacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        int height = y + rowHeight + getPaddingBottom();
        // Under EXACTLY the given width is used. Otherwise the widest row plus right padding is
        // used, and resolveSize caps it under AT_MOST.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Wraps against the width actually assigned, using the same rule as onMeasure, so the rows
        // match the measured height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, TagView tagView, String tag);

        void onDelete(TagGroup tagGroup, String tag);

        void onTextChange(Editable editText, String tag, int length);
    }

    public interface OnTagClickListener {
        void onTagClick(TagView tagView, String tag);
    }

    /**
     * One tag; checked tags are drawn filled.
     */
    public class TagView extends AppCompatTextView {
        private boolean checked;

        TagView(Context context, CharSequence text) {
            super(context);
            setText(text);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            setPadding(dp(12), dp(6), dp(12), dp(6));
            setOnClickListener(v -> {
                // In append mode a click on a checked tag deletes it. Any other click, including
                // on an unchecked tag, goes to OnTagClickListener when one is set.
                if (isAppendMode && checked) {
                    deleteTag(this);
                } else if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(this, getText().toString());
                }
            });
            // Builds the initial unchecked look, since the background is only created in
            // setChecked.
            setChecked(false);
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
            int color = ContextCompat.getColor(getContext(), R.color.blue_text_color);
            // A new drawable is made on each call: a 14dp-rounded 1dp outline in the blue text
            // colour, filled blue when checked and white when not. The text colour is swapped the
            // other way.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(14));
            background.setStroke(dp(1), color);
            background.setColor(checked ? color : ContextCompat.getColor(getContext(), R.color.white));
            setBackground(background);
            setTextColor(checked ? ContextCompat.getColor(getContext(), R.color.white) : color);
        }
    }
}
