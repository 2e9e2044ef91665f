package com.lansatra.simbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Arrays;

/**
 * The index bar of the contact pickers: a {@link SideBar} that also reports the touched letter's
 * index in its letters, which the list adapters take as the section index.
 */
public class SideBar2 extends SideBar {
    private TextView textView;

    public SideBar2(Context context) {
        super(context);
    }

    public SideBar2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBar2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public String[] getLetters() {
        return getB();
    }

    public void setLetters(String[] letters) {
        setArray(letters);
    }

    public TextView getTextView() {
        return textView;
    }

    @Override
    public void setTextView(TextView textView) {
        this.textView = textView;
        // A reference is kept here too, so getTextView() can return it.
        super.setTextView(textView);
    }

    public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
        // The position is the letter's index in getLetters(), looked up on each touch so it
        // follows setLetters(). It is -1 if the letter is absent and the first match if the letter
        // repeats. The listener must not be null.
        super.setOnTouchingLetterChangedListener(
                (SideBar.OnTouchingLetterChangedListener) s -> listener.onTouchingLetterChanged(s, Arrays.asList(getB()).indexOf(s)));
    }

    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s, int position);
    }
}
