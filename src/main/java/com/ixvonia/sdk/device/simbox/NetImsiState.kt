/*
 * Immutable pair of a non-null imsi and a nullable csImei, compared by value.
 */
package com.ixvonia.sdk.device.simbox

data class NetImsiState(val imsi: String, val csImei: String?)
