/*
 * Parses a JSON array of access-point descriptions into AccessAddress objects, probes each one for
 * reachability, and hands the reachable ones, in sorted order, to a callback. provideAccessAddress
 * stores the callback, then either returns the cached list at once or starts an Rx chain that
 * parses, probes each host with NetworkManager, sorts, and refills the cache in the subscriber.
 * The cache, the callback and the running subscription are shared singleton state. A new request
 * replaces any earlier callback, and a request that finds the cache empty disposes any check still
 * running.
 */
package com.ixvonia.sdk.access

import android.annotation.SuppressLint
import android.text.TextUtils
import com.ixvonia.sdk.common.network.NetworkManager
import com.ixvonia.sdk.common.utils.RxUtil
import com.ixvonia.sdk.common.utils.Timber
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.json.JSONArray
import org.json.JSONObject

@SuppressLint("CheckResult")
object AccessAddressFactory {

    private var TAG = javaClass.name

    /**
     * Only the most recent caller's callback is kept, because each provideAccessAddress call
     * overwrites it.
     */
    private var callBack: AddressCallBack? = null

    /**
     * Cache of addresses from the last finished check; while it is non-empty, no new probing
     * happens.
     */
    private val availableAddresses = ArrayList<AccessAddress>()
    private var disposable: Disposable? = null

    /**
     * Unlike resetAll, this leaves a running check alive, so that check can still refill the
     * cache, but it has no callback to notify.
     */
    fun reset() {
        availableAddresses.clear()
        callBack = null
    }

    fun resetAll() {
        availableAddresses.clear()
        callBack = null
        disposable?.dispose()
        disposable = null
    }

    fun provideAccessAddress(sourceAddress: String?, sortRegex: SortRegex, callBack: AddressCallBack?) {
        this.callBack = callBack
        getAvailableSipIps(sourceAddress, sortRegex)
    }

    /**
     * Any exception, including a null or malformed string or a missing "publicip" or "port" key,
     * ends the loop. Entries parsed before the failure are kept, so the result may be partial or
     * empty.
     */
    private fun getAllAccessAddress(sourceAddress: String?): MutableList<AccessAddress> {
        val rtIps = mutableListOf<AccessAddress>()

        try {
            val jarray = JSONArray(sourceAddress)
            for (i in 0 until jarray.length()) {
                val jsonObject = jarray.getJSONObject(i)
                val ip = jsonObject.getString("publicip")
                val port = jsonObject.getString("port")
                if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(port)) {
                    rtIps.add(parseIp(jsonObject))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.d(TAG, "getSipIps  " + e.message)
        }
        Timber.log(TAG, "checkIp====所有可以尝试接入地址===", rtIps.toString())
        return rtIps
    }

    private fun parseIp(jsonObject: JSONObject): AccessAddress {
        val ip = AccessAddress()
        val publicIp = jsonObject.getString("publicip")
        ip.publicip = publicIp

        val portStr = jsonObject.getString("port")
        // Numbers may arrive as decimal strings, so "5060.0" becomes 5060. A non-numeric value
        // throws, which aborts the caller's whole loop.
        ip.port = portStr.toDouble().toInt()

        val flag = jsonObject.optString("flag")
        if (!TextUtils.isEmpty(flag)) {
            ip.flag = (flag.toDouble().toInt())
        }

        val transportProtocol = jsonObject.optString("transprotocol")
        if (!TextUtils.isEmpty(transportProtocol)) {
            ip.transprotocol = (transportProtocol)
        }

        val tlsPortStr = jsonObject.optString("tlsport")
        if (!TextUtils.isEmpty(tlsPortStr)) {
            ip.tlsport = (tlsPortStr.toDouble().toInt())
        }

        if (!TextUtils.isEmpty(jsonObject.optString("heart_throb"))) {
            val heartBeats = jsonObject.optString("heart_throb")
            ip.heart_throb = (heartBeats)
        }

        val latitudeStr = jsonObject.optString("latitude")
        if (!TextUtils.isEmpty(latitudeStr)) {
            ip.latitude = (latitudeStr)
        }

        val longitude = jsonObject.optString("longitude")
        if (!TextUtils.isEmpty(longitude)) {
            ip.longitude = (longitude)
        }

        val heartbeatInterval = jsonObject.optString("heartbeatInterval")
        if (!TextUtils.isEmpty(heartbeatInterval)) {
            ip.heartbeatInterval = (heartbeatInterval.toDouble().toInt())
        }

        if (!TextUtils.isEmpty(jsonObject.optString("privateip"))) {
            val privateip = jsonObject.optString("privateip")
            ip.privateip = (privateip)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("transport"))) {
            val transport = jsonObject.optString("transport")
            ip.transport = (transport)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("version"))) {
            val version = jsonObject.optString("version")
            ip.version = (version)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("codec"))) {
            val codec = jsonObject.optString("codec")
            ip.codec = (codec)
        }
        val registRetryNum = jsonObject.optString("registRetryNum")
        if (!TextUtils.isEmpty(registRetryNum)) {
            ip.registRetryNum = (registRetryNum.toDouble().toInt())
        }
        val registRetryInterval = jsonObject.optString("registRetryInterval")
        if (!TextUtils.isEmpty(registRetryInterval)) {
            ip.registRetryInterval = (registRetryInterval.toDouble().toInt())
        }
        val heartbeatTimeOut = jsonObject.optString("heartbeatTimeOut")
        if (!TextUtils.isEmpty(heartbeatTimeOut)) {
            ip.heartbeatTimeOut = (heartbeatTimeOut.toDouble().toInt())
        }
        if (!TextUtils.isEmpty(jsonObject.optString("servername"))) {
            val servername = jsonObject.optString("servername")
            ip.servername = (servername)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("uniqueid"))) {
            val uniqueid = jsonObject.optString("uniqueid")
            ip.uniqueid = (uniqueid)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("status"))) {
            val status = jsonObject.optString("status")
            ip.status = (status)
        }
        if (!TextUtils.isEmpty(jsonObject.optString("timestamp"))) {
            val timestamp = jsonObject.optString("timestamp")
            ip.timestamp = (timestamp)
        }

        // A tlsport of 0 forces TCP and overrides any transprotocol parsed above.
        if (ip.tlsport == 0) {
            ip.transprotocol = "TCP"
        }
        return ip
    }

    /**
     * The list passed to the callback is the cache itself, not a copy.
     */
    private fun getAvailableSipIps(sourceAddress: String?, sortRegex: SortRegex) {
        if (availableAddresses.size > 0) {
            callBack?.provideAccessAddress(availableAddresses)
        } else {
            // 可用地址为空，重新检查所有地址的可用性
            disposable?.dispose()
            disposable = null
            // just() takes an already computed value, so the JSON is parsed on the calling thread.
            // Only the probing in map runs on the scheduler that the transformer applies.
            disposable = Observable.just(getAllAccessAddress(sourceAddress))
                    .map {
                        for (accessAddress in it) {
                            val checkStartTime = System.currentTimeMillis()

                            var port = accessAddress.port
                            // Addresses whose transport resolves to TLS are probed on tlsport
                            // rather than port.
                            if ("TLS".equals(AccessManager.getTransport(accessAddress.transprotocol), ignoreCase = true)) {
                                port = accessAddress.tlsport
                            }
                            // Hosts are probed one after another, so the total time is the sum of
                            // the individual checks.
                            val available = NetworkManager.isHostConnectAble(accessAddress.publicip, port)
                            val checkEndTime = System.currentTimeMillis()
                            val checkTime = checkEndTime - checkStartTime
                            accessAddress.checkTime = checkTime
                            accessAddress.available = (available)
                        }
                        sort(it, sortRegex)
                        return@map it
                    }
                    .compose(RxUtil.io_main())
                    .subscribe({
                        availableAddresses.clear()
                        for (avaAdd in it) {
                            if (avaAdd.available) {
                                availableAddresses.add(avaAdd)
                            }
                        }
                        // If nothing is reachable, every address is used in sorted order, so
                        // callers still get candidates.
                        if (availableAddresses.size == 0) {
                            Timber.log(TAG, "checkIp====全部不可用===", "")
                            availableAddresses.addAll(it)
                        }
                        Timber.log(TAG, "checkIp====全部检测完===可用Ip:", availableAddresses.toString())
                        callBack?.provideAccessAddress(availableAddresses)
                    }, {
                        Timber.e(TAG, "Throwable:" + it.message)
                        // This branch runs only when the cache was empty, so the callback usually
                        // gets an empty list.
                        callBack?.provideAccessAddress(availableAddresses)
                    })
        }
    }

    /**
     * Sorts in place. flag is always the primary key, and because sortBy is stable, the earlier
     * order breaks ties. For example, with check time, A(flag 1, 80ms), B(flag 0, 200ms) and
     * C(flag 1, 30ms) become C, A, B after the time sort and B, C, A after the flag sort.
     */
    internal fun sort(sipIps: MutableList<AccessAddress>, sortRegex: SortRegex) {
        if (sortRegex == SortRegex.SORT_BY_CHECK_TIME) {
            sipIps.sortWith(Comparator { o1, o2 -> (o1.checkTime - o2.checkTime).toInt() })
        }
        if (sipIps.size > 1) {
            sipIps.sortBy {
                it.flag
            }
        }
    }

    /**
     * Receives the ordered address list once a request finishes.
     */
    interface AddressCallBack {
        fun provideAccessAddress(addresses: List<AccessAddress>)
    }

    enum class SortRegex {
        SORT_BY_DEFAULT, // 默认排序
        SORT_BY_CHECK_TIME, // 按检测时间排序
    }
}
