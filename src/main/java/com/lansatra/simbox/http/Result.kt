/*
 * A generic response envelope with mutable fields that start as null until they are filled.
 * toString prints every field except params.
 */
package com.lansatra.simbox.http

class Result<T> {
    var resultCode: String? = null
    var streamNo: String? = null
    var accessToken: String? = null
    var resultDesc: String? = null
    /**
     * The getter is renamed to data on the JVM so it does not clash with the explicit getData
     * below. Both return the same field.
     */
    @get:JvmName("data")
    var data: T? = null
    fun getData(): T? = data
    var url: String? = null
    var params: String? = null
    override fun toString(): String {
        return "Result(resultCode=$resultCode, streamNo=$streamNo, accessToken=$accessToken, resultDesc=$resultDesc, data=$data, url=$url)"
    }


}
