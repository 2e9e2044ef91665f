/*
 * Feeds test system messages into SipPhoneUtil.receivedSystemMessage. One method builds a
 * missed-call style payload and serializes it to JSON with fastjson; the other sends only a
 * command code with empty content, phone and IMEI.
 */
package com.lansatra.simbox.util

import com.alibaba.fastjson.JSONObject
import java.util.Random

object DebugUtil {

    fun createMissCallNotification(phone: String, randomPhone: Boolean = false) {
        val imei = "440103148762265"
        // nextInt(10000000) is not zero-padded, so the suffix can be shorter than seven digits,
        // e.g. 42 gives "1870042".
        val rPhone = if (randomPhone) {
            "18700" + Random().nextInt(10000000)
        } else {
            phone
        }
        val timeStamp = System.currentTimeMillis()

        //for system message
        val sysMsgContent = mutableMapOf(
                "code" to "14660001",
                "from" to "VOIP",
                "msg" to "由于手机网络原因",
                "phone_num" to rPhone,
                "time" to DeviceUtil.getCurrentTime(),
                "to" to "APP")
        val content = JSONObject.toJSONString(sysMsgContent)
        SipPhoneUtil.receivedSystemMessage(content, rPhone, imei, "14660001",
                DeviceUtil.getCurrentTime(), timeStamp)
    }

    fun receivedSystemmessgae(cmd: String) {
        SipPhoneUtil.receivedSystemMessage("",
                "", "",
                cmd, DeviceUtil.getCurrentTime(),
                System.currentTimeMillis())
    }
}
