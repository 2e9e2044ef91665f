/*
 * When an unbind succeeds, it deletes that IMEI's device row and marks its cardInfo rows with
 * cardStatus 1 and pullOut 1. It then reloads device and SIM data before notifying the caller.
 */
package com.lansatra.simbox.http

import android.content.ContentValues

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.DBHelper

class UnBindDeviceCallBack(val imei: String,val callback: ApiCallBack<Any>?) : ApiCallBack<Any>() {
    override fun onSuccess(t: Result<Any>?) {
        super.onSuccess(t)
        // The delete runs before queryDevice and the card update runs before querySims, so each
        // reload comes after its own table change.
        DBHelper.getInstance(SimboxApp.getInstance()).deleteTable("device","imei=?",arrayOf(imei))
        DataTransfer.queryDevice()
        val cv = ContentValues().apply {
            put("cardStatus", "1")
            put("pullOut", "1")
        }
        DBHelper.getInstance(SimboxApp.getInstance()).updateTable("cardInfo",cv,"imei=?",arrayOf(imei))
        DataTransfer.querySims()
        callback?.onSuccess(t);
    }

    override fun onError(t: Result<Any>?) {
        super.onError(t)
        callback?.onError(t);
    }
}
