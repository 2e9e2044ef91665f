/*
 * Registration states, each with a numeric code and display text that toString returns.
 */
package com.ixvonia.sdk.access

enum class AccessStatus(var code: Int, var message: String) {
    ACCESS_NONE(-1, "AccessNone"),
    ACCESS_FAILED(0, "AccessFailed"),
    ACCESS_PROGRESS(1, "AccessProgress"),
    ACCESS_SUCCESS(2, "AccessSuccess");

    override fun toString(): String {
        return message
    }
}
