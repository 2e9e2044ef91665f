/*
 * Supplies a reusable RxJava transformer that moves observable work off the Android main thread.
 */
package com.ixvonia.sdk.common.utils

import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtil {
    /**
     * Subscribes and disposes on the IO scheduler and delivers emissions on the Android main
     * thread; apply it with compose.
     */
    fun <T> io_main(): ObservableTransformer<T, T> {
        return ObservableTransformer {
            it.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
