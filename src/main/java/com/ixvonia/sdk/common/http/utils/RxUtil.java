/*
 * A static Java entry to the Kotlin RxUtil object's io_main transformer, returned unchanged.
 */
package com.ixvonia.sdk.common.http.utils;

import io.reactivex.ObservableTransformer;

public class RxUtil {
    public static <T> ObservableTransformer<T, T> _io_main() {
        return com.ixvonia.sdk.common.utils.RxUtil.INSTANCE.io_main();
    }
}
