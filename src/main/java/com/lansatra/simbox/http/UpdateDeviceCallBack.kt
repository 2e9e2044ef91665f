/*
 * When invoked, it inserts the given string array into the device cache asynchronously. It reloads
 * device data only once the insert's own callback fires, and it ignores the data passed to invoke.
 */
package com.lansatra.simbox.http

import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class UpdateDeviceCallBack(private val array: Array<String>?) : CallBack{

    override fun invoke(data: Any?) {
        val cache = WXCacheModule()
        cache.insertArrayAsync(array, "device", object : CallBack{
            override fun invoke(data: Any?) {
                DataTransfer.queryDevice();
            }
        })
    }
}
