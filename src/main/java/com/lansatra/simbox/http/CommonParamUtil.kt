/*
 * Gathers fixed request parameters with values derived from the environment and the user. Constant
 * codes, plus values read from Constants.environment once at object initialization, sit beside
 * getters that recompute the stream number, language tag and mvnoCode on every read. streamNo
 * follows the same format as BaseHttpUtil's: the shared prefix, a 14-digit UTC time and six random
 * digits.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.contants.Constants

import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object CommonParamUtil {

    /**
     * Captured once when the object initializes, so later changes to Constants.environment are not
     * reflected.
     */
    val enterpriseCode = Constants.environment.enterpriseCode
    const val loginType = "PHONE"
    const val paramCode = "noLogo_MvnoParamInfo"
    const val channelType = "SIMBOX"
    const val partnerCode = "UKWEB"
    val clientId = Constants.environment.clientId
    val clientSecret = Constants.environment.clientSecret

    /**
     * Renaming the getter frees the JVM name for the explicit getStreamNo() below.
     */
    @get:JvmName("streamNo")
    val streamNo: String
        get() {
            val rand = ((Math.random() * 9 + 1) * 100000).toInt()
            return BaseHttpUtil.MVNO_CODE + date + rand
        }

    //当前UTC时间，格式 yyyyMMddHHmmss
    private val date: String
    get() {
        val isoDate = Calendar.getInstance(TimeZone.getTimeZone("GMT+00:00"))
        return isoDate.get(Calendar.YEAR).toString() + (if (isoDate.get(Calendar.MONTH) + 1 < 10) "0" + (isoDate.get(Calendar.MONTH) + 1) else (isoDate.get(Calendar.MONTH) + 1)
                .toString()) + (if (isoDate.get(Calendar.DAY_OF_MONTH) < 10) "0" + isoDate.get(Calendar.DAY_OF_MONTH) else isoDate.get(
            Calendar.DAY_OF_MONTH).toString()) + (if (isoDate.get(Calendar.HOUR_OF_DAY) < 10) "0" + isoDate.get(Calendar.HOUR_OF_DAY) else isoDate.get(
            Calendar.HOUR_OF_DAY).toString()) + (if (isoDate.get(Calendar.MINUTE) < 10) "0" + isoDate.get(Calendar.MINUTE) else isoDate.get(
            Calendar.MINUTE).toString()) + if (isoDate.get(Calendar.SECOND) < 10) "0" + isoDate.get(Calendar.SECOND) else isoDate.get(
            Calendar.SECOND).toString()
    }

    @get:JvmName("langType")
    val langType: String
        get() {
            val locale = Locale.getDefault()
            // Only the default locale's country decides the result. For example, Hong Kong maps to
            // zh-TW, and any other country, including an empty one, maps to en-US.
            when (locale.country.toUpperCase()) {
                "CN" ->
                    return "zh-CN"
                "TW", "HK" ->
                    return "zh-TW"
                else ->
                    return "en-US"
            }
        }

    @get:JvmName("mvnoCode")
    val mvnoCode: String
        get() = DataTransfer.getUserInfo().mvnoCode

    /**
     * These functions return the properties under the Java-style names freed by the JvmName
     * renames.
     */
    fun getStreamNo() = streamNo
    fun getLangType() = langType
    fun getMvnoCode() = mvnoCode

}
