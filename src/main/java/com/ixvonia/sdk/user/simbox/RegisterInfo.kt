/*
 * Mutable holder with a single customerId string that starts empty.
 */
package com.ixvonia.sdk.user.simbox

class RegisterInfo {
    var customerId = ""     // 客户id
}
