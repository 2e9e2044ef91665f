/*
 * String key constants grouped under access, login, storage, push and SIP prefixes, plus a flag
 * for forced registration. Each value is the same text as its constant's name.
 */
package com.ixvonia.sdk.constants.simbox

object SBKeyCode {
    /**
     * Renaming a constant leaves its key text unchanged, but editing the value changes the key
     * everywhere it is used.
     */
    const val KEY_ACCESS_ADDRESS = "KEY_ACCESS_ADDRESS"
    const val KEY_ACCESS_ENABLED = "KEY_ACCESS_ENABLED"
    const val KEY_ACCESS_TOKEN = "KEY_ACCESS_TOKEN"

    const val KEY_LOGIN_DOMAIN = "KEY_LOGIN_DOMAIN"
    const val KEY_LOGIN_PORT = "KEY_LOGIN_PORT"
    const val KEY_LOGIN_TRANSPORT = "KEY_LOGIN_TRANSPORT"
    const val KEY_LOGIN_USER_NAME = "KEY_LOGIN_USER_NAME"
    const val KEY_LOGIN_DISPLAY_NAME = "KEY_LOGIN_DISPLAY_NAME"
    const val KEY_LOGIN_SIP_CODE = "KEY_LOGIN_SIP_CODE"
    const val KEY_LOGIN_USER_INFO = "KEY_LOGIN_USER_INFO"
    const val KEY_LOGIN_SUCCESS = "KEY_LOGIN_SUCCESS"

    const val KEY_STORAGE_IMEI = "KEY_STORAGE_IMEI"

    const val KEY_PUSH_PLATFORM = "KEY_PUSH_PLATFORM"
    const val KEY_PUSH_TOKEN = "KEY_PUSH_TOKEN"
    const val KEY_SIP_NAME = "KEY_SIP_NAME"
    const val KEY_SIP_PASSWORD = "KEY_SIP_PASSWORD"

    const val KEY_NEED_FORCE_REG = "KEY_NEED_FORCE_REG"
}
