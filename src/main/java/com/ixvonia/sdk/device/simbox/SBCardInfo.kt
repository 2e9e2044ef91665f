package com.ixvonia.sdk.device.simbox

/**
 * Every field is nullable, and flags such as psUseFlag hold text like "0" or "1", so callers must
 * null-check them. As a data class, equality compares every field, apnInfoList included.
 */
data class SBCardInfo (
    val imsi: String?, //IMSI号
    val imei: String?, //模块MEI号
    val cardName: String?, // 端口号 Port号
    val psUserCode: String?, //PS卡用户编码
    val csUserCode: String?, //CS卡用户编码
    val owner: String?, //网卡归属
    val countryCode: String?, //网卡归属国
    val phone: String?, // 网卡号码
    val onLine: String?, //在线状态
    val psImei: String?, //PS使用方IMEI
    val psUseType: String?, //PS使用方类型
    val psUseFlag:String?, //0:未使用 1:使用中
    val csImei: String?, //CS使用方IMEI
    val csUseType: String?, //CS使用方类型
    val csUseFlag: String?, //0:未使用 1:使用中
    val csUseName: String?, //CS使用方名字
    val csUseDeviceType: String?, //CS使用方设备类型
    val csUseDeviceTmlType: String?, //CS使用方终端类型
    val slotNo: String?, //槽位号
    val corporation: String?, //0：联通，1：电信
    val csq: String?,
    val useDeviceName: String?, //使用者
    val useDeviceType: String?, //使用设备类型
    val useDeviceTmlType: String?, //使用设备终端类型
    val sipCode: String?, //sip号码前缀
    val apnInfoList: List<SBApnInfo>? //和猫一起响应里的apn
)
