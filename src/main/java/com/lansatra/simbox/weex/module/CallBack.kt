/*
 * Single-method callback that receives one result of any type, possibly null.
 */
package com.lansatra.simbox.weex.module

fun interface CallBack {
    fun invoke(data: Any?)
}
