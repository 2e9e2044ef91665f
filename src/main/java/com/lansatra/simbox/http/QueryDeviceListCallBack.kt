/*
 * Handles the device-list response. It turns each NetDeviceInfo into a flat map and gives these
 * maps to HttpUtil.parseDeviceInfo. Cards that have an imsi become maps for
 * HttpUtil.parseCardInfo. With a type set, HttpUtil.parseCardRule may also run per device, after
 * the devices and before the cards. Any exception is caught, which skips the remaining steps.
 */
package com.lansatra.simbox.http

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.alibaba.fastjson.TypeReference
import com.lansatra.simbox.bean.response.NetCardInfo
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.util.Timber

/**
 * 解析设备数据并刷新数据库，按类型检测卡规则
 */
class QueryDeviceListCallBack(private val type: String? = null) : ApiCallBack<List<NetDeviceInfo>>() {

    override fun onSuccess(result: Result<List<NetDeviceInfo>>?) {
        // Base handling always runs first, whether or not type is set.
        super.onSuccess(result)
        // Without a type the devices are parsed without the card-rule step.
        if (type == null) {
            onSuccessAll(result)
            return
        }
        try {
            Timber.d("新的设备接口：  ${result?.data}")
            val devices = mutableListOf<MutableMap<String, String>>()
            val cardInfoMapList = mutableListOf<MutableMap<String, String>>()
            val cardInfos = mutableListOf<NetCardInfo>()
            result?.data?.forEach {
                it.cardInfoList?.forEach { cardInfo ->
                    if (cardInfo.imsi != null) {
                        cardInfos.add(cardInfo)
                    }
                }
                val string = JSONObject.toJSONString(it)
                // Round-tripping through JSON turns the bean into a map. The card list is removed
                // because cards are sent separately.
                val deviceMap = JSON.parseObject(string, DeviceMapTypeReference()) as MutableMap<String, String>
                deviceMap.remove("cardInfoList")
                // deviceVersion is renamed to version. If it is missing, toString() on null stores
                // the text "null".
                deviceMap["version"] = deviceMap["deviceVersion"].toString()
                deviceMap.remove("deviceVersion")
                devices.add(deviceMap)
            }

            HttpUtil.parseDeviceInfo(devices)
            result?.data?.forEach {
                // Only types 15010007 and 15010008 run the card-rule check, once per device. Any
                // other type skips it.
                if (type == "15010007" || type == "15010008") {
                    HttpUtil.parseCardRule(it)
                }
            }

            cardInfos.forEach {
                val cardJson = JSONObject.toJSONString(it)
                // apnInfoList is removed so each card map holds only the card's own fields.
                val cardMap = JSON.parseObject(cardJson, CardMapTypeReference()) as MutableMap<String, String>
                cardMap.remove("apnInfoList")
                cardInfoMapList.add(cardMap)
            }
            HttpUtil.parseCardInfo(cardInfoMapList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same flow without the card-rule step. It parses into Map<String, Any?> through inline type
     * tokens instead of the string-map references.
     */
    private fun onSuccessAll(t: Result<List<NetDeviceInfo>>?) {
        try {
            Timber.d("新的设备接口：  " + t?.data)
            val deviceList: MutableList<MutableMap<String, Any?>?> = ArrayList<MutableMap<String, Any?>?>()
            val cardList: MutableList<MutableMap<String, Any?>?> = ArrayList<MutableMap<String, Any?>?>()
            val sims: MutableList<NetCardInfo?> = ArrayList<NetCardInfo?>()
            t?.data?.forEach {
                it.cardInfoList?.forEach { ci ->
                    if (ci.imsi != null) {
                        sims.add(ci)
                    }
                }
                val device: MutableMap<String, Any?> = JSON.parseObject(JSONObject.toJSONString(it), object : TypeReference<MutableMap<String, Any?>>() {})
                device.remove("cardInfoList")
                device.put("version", device["deviceVersion"].toString())
                device.remove("deviceVersion")
                deviceList.add(device)
            }
            // This cast is not checked at runtime because of generic erasure. The values keep
            // whatever types fastjson produced.
            HttpUtil.parseDeviceInfo(deviceList as MutableList<MutableMap<String, String>>)

            sims.forEach {
                val sim: MutableMap<String, Any?> = JSON.parseObject(JSONObject.toJSONString(it), object : TypeReference<MutableMap<String, Any?>>() {})
                sim.remove("apnInfoList")
                cardList.add(sim)

            }
            HttpUtil.parseCardInfo(cardList as MutableList<MutableMap<String, String>>)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
