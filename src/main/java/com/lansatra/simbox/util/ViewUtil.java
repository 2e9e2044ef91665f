/*
 * Colours keyword matches in a TextView and passes the system UI height through to the Kotlin
 * extension of the same name.
 */
package com.lansatra.simbox.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.lansatra.simbox.R;

import java.util.Locale;

public class ViewUtil {

    /**
     * Shows the text with every occurrence of the keyword (ignoring case) in the highlight colour.
     */
    public static void showTextHighlight(TextView textView, String text, String keyword) {
        if (textView == null) return;
        // With no text or no keyword, the plain text is shown without spans, or an empty string
        // when the text is null.
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(keyword)) {
            textView.setText(text == null ? "" : text);
            return;
        }
        SpannableString span = new SpannableString(text);
        // Both sides are lowercased in the default locale so the search ignores case, and the
        // spans are set on the original text at the same offsets.
        String lower = text.toLowerCase(Locale.getDefault());
        String key = keyword.toLowerCase(Locale.getDefault());
        int color = ContextCompat.getColor(textView.getContext(), R.color.blue_text_color);
        // Each search resumes after the previous match, so matches never overlap: keyword "aa" in
        // "aaaa" colours 0–2 and 2–4. The bound keeps a span inside the original text if
        // lowercasing changes its length.
        for (int i = lower.indexOf(key); i >= 0 && i + key.length() <= text.length(); i = lower.indexOf(key, i + key.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(span);
    }

    public static int getSystemUiHeightForPx(Context context) {
        return ExtensionsKt.getSystemUiHeightForPx(context);
    }
}
