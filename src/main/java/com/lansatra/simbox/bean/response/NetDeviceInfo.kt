/*
 * Carries one network device's reported state as a flat set of string fields, plus an optional
 * list of card entries. Being a data class, it gets value equality, hashing and copy built from
 * all constructor fields.
 */
package com.lansatra.simbox.bean.response

data class NetDeviceInfo(
    val userCode: String,
    val deviceName: String,
    val deviceVersion: String,
    val deviceSipState: String,
    val imei: String,
    val status: String,
    val battery: String,
    val connectStatus: String,
    val signal: String,
    val location: String,
    val deviceType: String,
    val tmlType: String,
    val country: String,
    val province: String,
    val city: String,
    val devNet: String,
    val wifiStatus: String,
    val wifiName: String,
    val hotStatus: String,
    val hotName: String,
    val cardInfoList: List<NetCardInfo>?
) {
    /**
     * Replaces the generated toString: each string field is wrapped in single quotes, while
     * cardInfoList is printed through the list's own toString, or as null when absent.
     */
    override fun toString(): String {
        return "NetDeviceInfo(userCode='$userCode', deviceName='$deviceName', deviceVersion='$deviceVersion', " +
                "deviceSipState='$deviceSipState', imei='$imei', status='$status', battery='$battery', " +
                "connectStatus='$connectStatus', signal='$signal', location='$location', deviceType='$deviceType', " +
                "tmlType='$tmlType', country='$country', province='$province', city='$city', devNet='$devNet', " +
                "wifiStatus='$wifiStatus', wifiName='$wifiName', hotStatus='$hotStatus', hotName='$hotName', " +
                "cardInfoList=$cardInfoList)"
    }
}
