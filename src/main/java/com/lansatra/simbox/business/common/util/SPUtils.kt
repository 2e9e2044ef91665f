/*
 * Reads and writes string preferences through SharedPreferencesUtils, using the application
 * instance as the Context, so callers without a Context can use them.
 */
package com.lansatra.simbox.business.common.util

import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.util.SharedPreferencesUtils

/**
 * The app's preferences without a Context argument.
 */
object SPUtils {

    @JvmStatic
    fun put(key: String, value: String) {
        SharedPreferencesUtils.putString(SimboxApp.getInstance(), key, value)
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String? {
        // Returns a nullable String, so callers must handle null even though a default is passed.
        return SharedPreferencesUtils.getString(SimboxApp.getInstance(), key, defaultValue)
    }
}
