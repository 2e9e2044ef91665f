/*
 * A result callback with two outcomes, success or failure; neither passes any data back.
 */
package com.lansatra.simbox.business.bssapp.utils

interface PolicyCallBack {
    fun onSuccess()
    fun onFail()
}
