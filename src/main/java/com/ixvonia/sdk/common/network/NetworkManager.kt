/*
 * Checks network reachability and relays connectivity changes. Listeners added through addListener
 * receive every connectivityChanged call, in the order they were added. isHostConnectAble and ping
 * are blocking probes that turn an IOException or other failure into false. checkNetAvailable
 * pings the configured server host, or a fallback host when none is set, and reports the result to
 * UKSDKManager.accessManager. The subscription is kept so that stopCheckNet can cancel it.
 */
package com.ixvonia.sdk.common.network

import android.net.ConnectivityManager
import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.common.utils.RxUtil
import com.ixvonia.sdk.common.utils.Timber
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

object NetworkManager {

    private val networkListeners = mutableListOf<INetworkListener>()

    private var netDisposable: Disposable? = null

    /**
     * Null listeners are ignored, and a listener added twice is called twice.
     */
    fun addListener(listener: INetworkListener?) {
        listener?.let {
            networkListeners.add(it)
        }
    }

    fun connectivityChanged(cm: ConnectivityManager,noConnectivity: Boolean) {
        networkListeners.forEach {
            it.connectivityChanged(cm,noConnectivity)
        }
    }

    fun isHostConnectAble(host: String, port: Int): Boolean {
        val socket = Socket()
        return try {
            // Blocks for up to 1500 ms waiting for the TCP connect; a timeout throws an
            // IOException, which yields false.
            socket.connect(InetSocketAddress(host, port), 1500)
            true
        } catch (e: IOException) {
            e.printStackTrace()
            false
        } finally {
            try {
                socket.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 执行ping命令，命令进程退出码为0时返回true，否则返回false
     * 若ping命令执行过程产生异常，则直接返回false
     *
     * @param address 待ping的地址
     * @param cmd ping命令及其参数
     */
    fun ping(address: String = "www.baidu.com", cmd: String = "ping -c 1 -w 2"): Boolean {
        try {
            val process = Runtime.getRuntime().exec("$cmd $address")
            // Stdout is read to the end before waitFor, so the child process cannot stall on a
            // full output pipe.
            val tmpInfo = (process.inputStream).bufferedReader().readText ()

            // Only exit code 0 counts as reachable; any other exit code gives false.
            return process.waitFor() == 0
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * Pings [www.baidu.com] once on an io thread.
     *
     * When the network is available, address access is dispatched; otherwise the access is reported as failed.
     */
    fun checkNetAvailable() {
        netDisposable = Observable.just(com.linphone.tools.Environment.serverHost ?: "www.baidu.com")
                .map {
                    Timber.d("开始检查网络可用性 ping")
                    val ping = ping(it)
                    Timber.d("当前网络与 $it 连接${if (ping) "通畅" else "不通畅"}")
                    ping
                }
                .compose(RxUtil.io_main())
                .subscribe {
                    if (it) {
                        UKSDKManager.accessManager.dispatchAddressAccess()
                    } else {
                        UKSDKManager.accessManager.accessFailed()
                    }
                }
    }

    fun stopCheckNet() {
        netDisposable?.dispose()
        netDisposable = null
    }
}
