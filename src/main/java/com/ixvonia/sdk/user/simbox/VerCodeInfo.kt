/*
 * Carries the expiry time returned with an SMS verification code.
 */
package com.ixvonia.sdk.user.simbox

class VerCodeInfo {
    var expireTime: String=""// 过期时间

}
