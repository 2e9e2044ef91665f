/*
 * Mutable data holder pairing a device IMEI and name with nullable version and status strings.
 */
package com.lansatra.simbox.business.box

data class DeviceDetailBean(
    var imei: String?,
    var deviceName: String?,
    var updateStatus: String?,
    var newVersion: String?,

    var version: String?,

    var connectStatus: String?,
)
