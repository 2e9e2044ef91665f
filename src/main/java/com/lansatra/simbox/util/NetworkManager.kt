/*
 * Offers two reachability probes and a Wi-Fi check built on one of them. isHostConnectAble opens a
 * TCP socket with a connect timeout and reports whether it connected. ping runs the system ping
 * command and judges success by its exit status. checkWifiIsOk runs ping on a background thread
 * only when the stored network type is WLAN, and only logs the outcome.
 */
package com.lansatra.simbox.util

import com.lansatra.simbox.contants.Constants

import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.InetSocketAddress

object NetworkManager {

    /**
     * Tips.超时时间是以毫秒为单位的。
     * @param host
     * @param port
     * @return
     */
    fun isHostConnectAble(host: String, port: Int): Boolean {
        val socket = java.net.Socket()
        try {
            // The timeout is 1500 ms; any IOException, including a timeout or an unresolved host,
            // gives false, and finally closes the socket on both paths.
            socket.connect(InetSocketAddress(host, port), 1500)
        } catch (e: IOException) {
            e.printStackTrace()
            return false
        } finally {
            try {
                socket.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        return true
    }

    fun ping(address: String = "www.baidu.com"): Boolean {
        var result = ""
        val p: Process
        try {
            p = Runtime.getRuntime().exec("ping -c 1 -w 100 $address")// ping 1次，-w 100 为截止时间（秒）
            val inStream = p.inputStream
            val inputReader = InputStreamReader(inStream)
            val buffreader = LineNumberReader(inputReader)
            var line = ""
            do {
                // Output is read to the end before waitFor, so the child process does not stall on
                // a full output pipe.
                line = buffreader.readLine() ?: break
                result += line
            } while (true)

            val status = p.waitFor()

            // Only exit status 0 counts as reachable; any other status or any exception gives
            // false.
            if (status == 0) {
                return true
            }
            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

    }

    /**
     * 检查Wifi是否可用
     */
    fun checkWifiIsOk() {
        if (Constants.CURRENT_NETWORK_STATE != Constants.NETWORK_TYPE_WLAN) return
        // Runs off the calling thread because ping can block until its deadline.
        ioThread {
            Timber.d("开始检查网络可用性 ping")
            val isWifiOk = NetworkManager.ping()
            Timber.d("当前网络与 www.baidu.com 连接${if (isWifiOk) "通畅" else "不通畅"}")
        }
    }
}
