package com.lansatra.simbox.http

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.lansatra.simbox.bean.response.NetCardInfo
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.util.Timber

class QueryDeviceListCallBack : ApiCallBack<List<NetDeviceInfo>?>() {


    override fun onSuccess(t: Result<List<NetDeviceInfo>?>?) {
        super.onSuccess(t)
        // Any exception stops all later steps, so a device parse failure also skips parseCardInfo.
        try {
            Timber.d("新的设备接口：  " + t?.data)
            val deviceList: MutableList<MutableMap<String, Any?>?> = ArrayList<MutableMap<String, Any?>?>()
            val cardList: MutableList<MutableMap<String, Any?>?> = ArrayList<MutableMap<String, Any?>?>()
            val sims: MutableList<NetCardInfo?> = ArrayList<NetCardInfo?>()
            t?.data?.forEach {
                // Cards whose imsi is null are skipped and never reach parseCardInfo.
                it.cardInfoList?.forEach { ci ->
                    if (ci.imsi != null) {
                        sims.add(ci)
                    }
                }
                // A JSON round-trip turns the device into a mutable map, so its keys can be
                // removed and renamed.
                val device: MutableMap<String, Any?> = JSON.parseObject(JSONObject.toJSONString(it), object : TypeReference<MutableMap<String, Any?>>() {})
                device.remove("cardInfoList")
                // deviceVersion is renamed to version; a missing value becomes the string "null",
                // not null.
                device.put("version", device["deviceVersion"].toString())
                device.remove("deviceVersion")
                deviceList.add(device)
            }
            HttpUtil.parseDeviceInfo(deviceList)

            sims.forEach {
                val sim: MutableMap<String, Any?> = JSON.parseObject(JSONObject.toJSONString(it), object : TypeReference<MutableMap<String, Any?>>() {})
                sim.remove("apnInfoList")
                cardList.add(sim)

            }
            HttpUtil.parseCardInfo(cardList)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
