// Stand-in for the UTDID SDK's id store (not served by any registry): a random device id kept in the
// app's preferences.
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class c {
    private final SharedPreferences prefs;

    private c(Context context) {
        prefs = context.getSharedPreferences("utdid", Context.MODE_PRIVATE);
    }

    public static c a(Context context) {
        return new c(context);
    }

    public synchronized String getValue() {
        String id = prefs.getString("utdid", null);
        if (id == null) {
            // 32 hex digits, not UTDID's 24 characters.
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
