/*
 * Pairs a required imsi string with a csImei value that may be null.
 */
package com.lansatra.simbox.bean.response

data class NetImsiState(val imsi: String, val csImei: String?)
