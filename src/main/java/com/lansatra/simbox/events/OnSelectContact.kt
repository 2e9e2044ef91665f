package com.lansatra.simbox.events

import com.alibaba.fastjson.JSONObject

/**
 * 消息 电话界面  选中一个联系人
 */
data class OnSelectContact(val isPhone: Boolean,val contact: JSONObject)
