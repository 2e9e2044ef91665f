/*
 * Merges cached upgrade fields into device maps and then sends them on. The cached device list
 * comes in as the result; the maps in data are changed in place. Each device is serialized into
 * tempData, which is appended to and never cleared. The whole array then goes to
 * HttpUtil.updateDevice.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.JSON
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.filterNull
import com.lansatra.simbox.util.overTime
import com.lansatra.simbox.weex.module.CallBack

/**
 * 合并缓存中的设备升级信息后刷新设备数据
 */
class ParseDeviceInfoCallback(private val data: MutableList<MutableMap<String, String>>, private val tempData: MutableList<String>) : CallBack {
    override fun invoke(result: Any?) {
        // A null result or a non-list result fails at this unchecked cast.
        val devices = result as MutableList<MutableMap<String, Any>>
        if (devices.isEmpty()) {
            for (device in data) {
                device.remove("cardInfoList")
                val deviceTemp = JSON.toJSONString(device)
                tempData.add(deviceTemp)
            }
            HttpUtil.updateDevice(tempData.toTypedArray())
        } else {
            for (device in data) {
                device.remove("cardInfoList")
                for (it in devices) {
                    // A cached entry is used only when its imei matches and its new_version is not
                    // empty and differs from the device's version.
                    val newVersion = it["new_version"].toString().filterNull()
                    if (device["imei"] == it["imei"] && newVersion.isNotEmpty()) {
                        if (newVersion != device["version"]) {
                            val updateTime = it["update_time"].toString().filterNull()
                            Timber.d("it[\"new_version\"] = ${it["new_version"]}     device[\"version\"] = ${device["version"]}" +
                                    "   updateTime = $updateTime   ${updateTime.overTime(10 * 60 * 1000)}")
                            device["new_version"] = newVersion
                            // The "-1" marker is copied alone, without update_status or
                            // update_version.
                            if (updateTime == "-1") {
                                device["update_time"] = "-1"
                            } else {
                                // 10 * 60 * 1000 is 600000 ms, or ten minutes. When overTime is
                                // false, the cached status fields are copied.
                                if (!updateTime.overTime(10 * 60 * 1000)) {
                                    device["update_status"] = it["update_status"].toString()
                                    device["update_version"] = it["update_version"].toString()
                                    device["update_time"] = updateTime
                                } else {
                                    // Otherwise the new_version set just above is cleared again,
                                    // so a stale cached upgrade is dropped.
                                    device["new_version"] = ""
                                }
                            }
                        }
                    }
                }
                val deviceTemp = JSON.toJSONString(device)
                tempData.add(deviceTemp)
            }
            Timber.d("updateDevice deviceList--> $tempData")
            HttpUtil.updateDevice(tempData.toTypedArray())
        }
    }
}
