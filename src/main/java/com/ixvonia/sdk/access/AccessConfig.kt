/*
 * Holds mutable account, password, server domain, port, transport and heartbeat interval settings,
 * with defaults.
 */
package com.ixvonia.sdk.access

class AccessConfig(
        /**
         * 账号
         */
        var account: String = "",
        /**
         * 密码
         */
        var password: String = "",
        /**
         * 服务器域名
         */
        var domain: String = "",
        /**
         * 端口
         */
        var port: String = "",
        /**
         * 传输协议
         */
        var transport: String = "",
        /**
         * 心跳间隔
         */
        var heartbeatInterval: Int = 120
) {

    /**
     * Prints every field except the password, which is shown as a fixed mask.
     */
    override fun toString(): String {
        return "AccessConfig(account='$account', password='***', domain='$domain', port='$port', transport='$transport', heartbeatInterval=$heartbeatInterval)"
    }
}
