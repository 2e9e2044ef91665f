// Stand-in for xUtils3's KeyValue (not served by any registry): a column name and the value bound to it.
package org.xutils.common.util;

public class KeyValue {
    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
