/*
 * Passes AlipayCredentialVo results unchanged to the wrapped callback on both success and error;
 * with a null callback only the base methods run.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.payment.bean.response.AlipayCredentialVo

class AlipayCredentialCallback(private val callback: ApiCallBack<AlipayCredentialVo>?) : ApiCallBack<AlipayCredentialVo>(){
    override fun onSuccess(result: Result<AlipayCredentialVo>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<AlipayCredentialVo>?) {
        super.onError(error)
        callback?.onError(error)
    }
}
