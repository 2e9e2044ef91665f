/*
 * Callback whose methods are empty by default, so subclasses override only the events they need.
 */
package com.ixvonia.sdk.common.callback

open class UKCallBack<T> {

    open fun onSuccess(data: T) {}
    open fun onError(code:String,message:String) {}
    open fun onCompleted() {}
}
