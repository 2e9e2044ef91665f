/*
 * Holds one access server's settings: addresses, ports, transport, heartbeat timing and
 * registration retry limits. Equality and hashing use only publicip, port and registRetryNum, so
 * entries that differ in any other field count as the same key in sets and maps.
 */
package com.ixvonia.sdk.access

data class AccessAddress(
    var heart_throb: String = "259200.0",
    var heartbeatInterval : Int = 120,
    var flag: Int = 0,
    var latitude: String = "",
    var privateip: String = "",
    var publicip: String = "",
    var transport:String = "TCP",
    var version: String = "",
    var codec: String = "",
    var port: Int = 0,
    var registRetryNum: Int = 3,
    var registRetryInterval: Int = 5,
    var servername: String = "",
    var transprotocol: String = "TCP",
    var tlsport: Int = 0,
    var heartbeatTimeOut: Int = 200,
    var uniqueid: String = "",
    var longitude: String = "",
    var status: String = "",
    var timestamp: String = "",
    var available: Boolean = true,
    var checkTime:Long = 0L
) {

    //无参构造使用的值与参数默认值不同
    constructor() : this("", 120, 0, "0", "", "", "TCP", "", "", -1, 3, 15, "", "tls", 0, 200, "", "", "", "", true, 0L)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Requires the exact same runtime class, so a subclass instance is never equal.
        if (javaClass != other?.javaClass) return false

        other as AccessAddress

        //只比较publicip、port和registRetryNum
        if (publicip != other.publicip) return false
        if (port != other.port) return false
        if (registRetryNum != other.registRetryNum) return false

        return true
    }

    /**
     * Mixes the same three fields as equals so equal objects hash alike; publicip "a" (hash 97),
     * port 80 and registRetryNum 3 give 31*(31*97+80)+3 = 95700.
     */
    override fun hashCode(): Int {
        var result = publicip.hashCode()
        result = 31 * result + port
        result = 31 * result + registRetryNum
        return result
    }

    override fun toString(): String {
        // Prints only some fields, leaving out privateip, coordinates, uniqueid, status and
        // timestamp.
        return "AccessAddress(heartbeatInterval=$heartbeatInterval, flag=$flag, publicip='$publicip', port=$port, registRetryNum=$registRetryNum, registRetryInterval=$registRetryInterval, transprotocol='$transprotocol', tlsport=$tlsport, checkTime=$checkTime)"
    }


}
