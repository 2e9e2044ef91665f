package com.lansatra.simbox.bean.response

/**
 * Every field is nullable, and values like csq, onLine and isMasterCard are held as strings, so
 * callers must handle missing fields and parse these values themselves.
 */
data class NetCardInfo (
    val imsi:String?,
    val imei:String?,
    val cardName:String?,
    val psUserCode:String?,//用户ID
    val csUserCode:String?,//用户ID
    val owner:String?,//运营商
    val countryCode:String?,//卡所属国家
    val phone:String?,//MSISDN（手机号）
    val onLine:String?,    //网络状态
    val psImei:String?,//PS注册IMEI
    val psUseType:String?,// PS终端Imei类型
    val psUseFlag:String?,//PS IMEI使用标记
    val csImei:String?,//CS注册IMEI
    val csUseType:String?,// CS终端Imei类型
    val csUseFlag:String?,//CS IMEI使用标记
    val csUseName:String?,//CS IMEI使用标记对应的名称
    val csUseDeviceType:String?,//CS终端类型
    val csUseDeviceTmlType:String?,// CS终端类型
    val slotNo:String?,//卡槽号
    val corporation:String?,
    val csq:String?,//信号值
    val useDeviceName:String?,//当前使用的设备名称
    val useDeviceType:String?,//当前使用的设备类型
    val useDeviceTmlType:String?,//当前使用的设备终端
    val sipCode:String?,//SIP账号
    val isMasterCard:String?,
    val apnInfoList:List<NetApnInfo>?,
)
