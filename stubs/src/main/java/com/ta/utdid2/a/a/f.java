// Stand-in for the UTDID SDK's string helper (not served by any registry).
package com.ta.utdid2.a.a;

public class f {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
