package com.lansatra.simbox.http

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.weex.module.CallBack

class UpdateCardInfoCallBack : CallBack {
    override fun invoke(data: Any?) {
        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(), DataTransfer.getUserInfo().userId + "FIRST_UPDATE_SIMINFO", false)
        DataTransfer.querySims()
    }
}
