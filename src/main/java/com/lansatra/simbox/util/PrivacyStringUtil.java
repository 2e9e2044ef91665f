package com.lansatra.simbox.util;

public class PrivacyStringUtil {

    /**
     * Masks an account for display: "abcdef@x.com" gives "abc****@x.com", "13812345678" gives
     * "138****5678"; short values keep only their first character.
     */
    public static String getPrivacyEmail(String account) {
        if (account == null || account.isEmpty()) return "";
        int at = account.indexOf('@');
        if (at >= 0) {
            String name = account.substring(0, at);
            String shown = name.length() > 3 ? name.substring(0, 3) : name.isEmpty() ? "" : name.substring(0, 1);
            return shown + "****" + account.substring(at);
        }
        if (account.length() > 7) {
            return account.substring(0, 3) + "****" + account.substring(account.length() - 4);
        }
        // Seven characters or fewer, with no '@': "12345" gives "1****".
        return account.substring(0, 1) + "****";
    }
}
