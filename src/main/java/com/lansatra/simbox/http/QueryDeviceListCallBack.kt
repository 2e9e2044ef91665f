package com.lansatra.simbox.http

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lansatra.simbox.bean.response.NetCardInfo
import com.lansatra.simbox.bean.response.NetDeviceInfo
import com.lansatra.simbox.util.Timber

/**
 * 解析设备数据并刷新数据库，按类型检测卡规则
 */
class QueryDeviceListCallBack(private val type: String) : ApiCallBack<MutableList<NetDeviceInfo>>() {

    /**
     * Each device round-trips through JSON into a flat string map. Cards with a null imsi are left
     * out.
     */
    override fun onSuccess(result: Result<MutableList<NetDeviceInfo>>?) {
        super.onSuccess(result)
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
                val deviceMap = JSON.parseObject(string, DeviceMapTypeReference()) as MutableMap<String, String>
                deviceMap.remove("cardInfoList")
                // deviceVersion is renamed to version. If it is absent, the value becomes the text
                // "null".
                deviceMap["version"] = deviceMap["deviceVersion"].toString()
                deviceMap.remove("deviceVersion")
                devices.add(deviceMap)
            }

            // Device rows are handled before card rows.
            HttpUtil.parseDeviceInfo(devices)
            result?.data?.forEach {
                // Card rules are checked only for these two type codes.
                if (type == "15010007" || type == "15010008") {
                    HttpUtil.parseCardRule(it)
                }
            }

            cardInfos.forEach {
                val cardJson = JSONObject.toJSONString(it)
                val cardMap = JSON.parseObject(cardJson, CardMapTypeReference()) as MutableMap<String, String>
                // apnInfoList is dropped so the card map holds plain fields.
                cardMap.remove("apnInfoList")
                cardInfoMapList.add(cardMap)
            }
            HttpUtil.parseCardInfo(cardInfoMapList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
