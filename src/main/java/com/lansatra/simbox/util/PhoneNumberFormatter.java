package com.lansatra.simbox.util;

import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.widget.EditText;

public class PhoneNumberFormatter {

    /**
     * Formats the number as it is typed, in the style of the given country. The watcher is built
     * on the io thread (its set-up is slow) and attached on the main thread.
     */
    public static void setPhoneNumberFormattingTextWatcher(Context context, final EditText editText, final String countryIso) {
        ExecutorsKt.ioThread(() -> {
            final PhoneNumberFormattingTextWatcher watcher = new PhoneNumberFormattingTextWatcher(countryIso);
            // Views may only be touched on the main thread, so the listener is attached through
            // post.
            editText.post(() -> editText.addTextChangedListener(watcher));
            // A Kotlin lambda with no result expects Unit from Java.
            return kotlin.Unit.INSTANCE;
        });
    }
}
