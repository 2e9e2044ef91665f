// Stand-in for xUtils3's IOUtil (not served by any registry): closes streams and cursors, ignoring errors.
package org.xutils.common.util;

import java.io.Closeable;

public class IOUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
