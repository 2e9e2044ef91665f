/*
 * Logs each log-upload command result under the sendCmdUploadBoxLog tag after the base handling,
 * then forwards it to the optional wrapped callback. A null result is logged as null.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.util.Timber

class SendCmdUploadBoxLogCallBack(val callback: ApiCallBack<Any>?) : ApiCallBack<Any>() {
    override fun onSuccess(t: Result<Any>?) {
        super.onSuccess(t)
        Timber.d("sendCmdUploadBoxLog", t.toString())
        callback?.onSuccess(t);
    }

    override fun onError(t: Result<Any>?) {
        super.onError(t)
        Timber.d("sendCmdUploadBoxLog", t.toString())
        callback?.onError(t);
    }
}
