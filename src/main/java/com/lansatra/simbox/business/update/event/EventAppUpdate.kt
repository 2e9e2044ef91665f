package com.lansatra.simbox.business.update.event

/**
 * 升级的类型
 */
class EventAppUpdate(//强制升级
        val isForce: Boolean = false)
