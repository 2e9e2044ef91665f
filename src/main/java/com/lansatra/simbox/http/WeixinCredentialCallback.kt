/*
 * Passes WeixinCredentialVo results unchanged to the wrapped callback on both success and error;
 * with a null callback only the base methods run.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.business.payment.bean.response.WeixinCredentialVo

class WeixinCredentialCallback(private val callback: ApiCallBack<WeixinCredentialVo>?) : ApiCallBack<WeixinCredentialVo>(){
    override fun onSuccess(result: Result<WeixinCredentialVo>?) {
        super.onSuccess(result)
        callback?.onSuccess(result)
    }

    override fun onError(error: Result<WeixinCredentialVo>?) {
        super.onError(error)
        callback?.onError(error)
    }
}
