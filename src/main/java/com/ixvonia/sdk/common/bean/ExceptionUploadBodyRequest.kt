/*
 * Describes one failed call for upload: its error code and URL, and the returned error data and
 * input parameters, which may be of any type or null.
 */
package com.ixvonia.sdk.common.bean

class ExceptionUploadBodyRequest() {
    /**
     * 错误码
     */
    var errorCode = ""

    /**
     * 接口地址
     */
    var url = ""

    /**
     * 错误返回数据
     */
    var errorData:Any? = null

    /**
     * 错误入参数据
     */
    var params:Any? = null

    constructor(errorCode: String, errorData: Any?, params: Any?, url: String):this(){
        this.errorCode = errorCode
        this.errorData = errorData
        this.params = params
        this.url = url
    }
}
