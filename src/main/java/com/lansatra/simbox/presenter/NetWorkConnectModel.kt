/*
 * Holds one host connectivity check result and formats it as text.
 */
package com.lansatra.simbox.presenter

class NetWorkConnectModel {
    var connect = 0
    var time: Long =0
    var name=""
    var ip=""

    override fun toString(): String {
        var con=""
        // Codes 0 to 2 get a status label; any other value leaves the label empty.
        when(connect){
            0->con="域名无法解析"
            1->con="连接失败"
            2->con="成功"
        }
        return "$name:$ip\\\n$con 耗时:${time}ms \\\n\\\n"
    }
}
