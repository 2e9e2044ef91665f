/*
 * The current piece's text and styles live in the Builder's fields until append or into flushes
 * them into the shared SpannableStringBuilder. The styles are then reset, so they never carry over
 * to the next piece. The last piece reaches the text only through into.
 */
package com.lansatra.simbox.widget;

import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

/**
 * Builds styled text piece by piece: the setters style the current piece, append() starts the
 * next one, into() puts the whole text into a TextView.
 */
public class RxTextTool {

    public static Builder getBuilder(CharSequence text) {
        return new Builder(text);
    }

    public static class Builder {
        /**
         * Collects every flushed piece with its spans. into shows this builder.
         */
        private final SpannableStringBuilder mBuilder = new SpannableStringBuilder();
        private CharSequence text;
        private boolean bold;
        private Layout.Alignment align;
        /**
         * Boxed so that null can mean no colour was set for the current piece.
         */
        private Integer foregroundColor;
        private ClickableSpan clickSpan;

        private Builder(CharSequence text) {
            this.text = text;
        }

        public Builder setBold() {
            bold = true;
            return this;
        }

        public Builder setAlign(Layout.Alignment align) {
            this.align = align;
            return this;
        }

        public Builder setForegroundColor(int color) {
            foregroundColor = color;
            return this;
        }

        public Builder setClickSpan(ClickableSpan clickSpan) {
            this.clickSpan = clickSpan;
            return this;
        }

        public Builder append(CharSequence text) {
            // Flushes the piece set so far with its styles before the new text becomes current.
            applyCurrent();
            this.text = text;
            return this;
        }

        public void into(TextView textView) {
            applyCurrent();
            if (textView != null) {
                textView.setText(mBuilder);
            }
        }

        /**
         * Adds the current piece with its styles and clears the styles for the next one.
         */
        private void applyCurrent() {
            int start = mBuilder.length();
            mBuilder.append(text);
            int end = mBuilder.length();
            // An empty piece gets no spans, since a zero-length range has nothing to style.
            if (end > start) {
                // EXCLUSIVE_EXCLUSIVE keeps a span from growing onto text appended right after it.
                // "Hi" made bold over 0..2 stays 0..2 when " there" follows.
                int flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
                if (bold) mBuilder.setSpan(new StyleSpan(Typeface.BOLD), start, end, flag);
                if (align != null) mBuilder.setSpan(new AlignmentSpan.Standard(align), start, end, flag);
                if (foregroundColor != null) mBuilder.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flag);
                if (clickSpan != null) mBuilder.setSpan(clickSpan, start, end, flag);
            }
            // Clearing the text means a second flush adds nothing, so into can run more than once
            // without repeating the last piece.
            text = "";
            bold = false;
            align = null;
            foregroundColor = null;
            clickSpan = null;
        }
    }
}
