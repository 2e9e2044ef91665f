/*
 * Groups the membership records kept under one device IMEI. Both fields may be null.
 */
package com.lansatra.simbox.business.subscription.bean

import com.lansatra.simbox.business.subscription.bean.response.QueryMemberShipVo

import java.util.ArrayList

data class DeviceGoodsVo(val imei: String? = null,val goods: ArrayList<QueryMemberShipVo>? = null) {
}
