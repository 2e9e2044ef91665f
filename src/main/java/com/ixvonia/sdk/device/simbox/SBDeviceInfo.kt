/*
 * Holds one SIP box's reported state as an immutable data class, with identity, version, battery,
 * signal, location, network, Wi-Fi and hotspot values kept as strings and its cards as a nullable
 * list of SBCardInfo.
 */
package com.ixvonia.sdk.device.simbox

/**
 * SIP盒设备信息
 */
data class SBDeviceInfo(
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
    val cardInfoList: List<SBCardInfo>?
) {
        /**
         * Replaces the generated toString and prints all twenty-one properties in declaration
         * order under the NetDeviceInfo label; strings are single-quoted, and cardInfoList prints
         * through the list's own toString, or as null when absent.
         */
        override fun toString(): String {
                return "NetDeviceInfo(userCode='$userCode', deviceName='$deviceName', deviceVersion='$deviceVersion', deviceSipState='$deviceSipState', imei='$imei', status='$status', battery='$battery', connectStatus='$connectStatus', signal='$signal', location='$location', deviceType='$deviceType', tmlType='$tmlType', country='$country', province='$province', city='$city', devNet='$devNet', wifiStatus='$wifiStatus', wifiName='$wifiName', hotStatus='$hotStatus', hotName='$hotName', cardInfoList=$cardInfoList)"
        }
}
