/*
 * Drives SIP registration. It fetches an address list from the server, has AccessAddressFactory
 * order the stored list, and registers with the first entry through the listener's startAccess.
 * Status reports come back through accessStatus. On failure it retries the same address, moves to
 * the next unused one, or restarts the whole fetch-and-access cycle, each via delayed messages on
 * a main-looper Handler. Shared state lives in the object's fields and in SharedPreferences keys
 * for the account, the enabled flag and the last login domain, port and account. Most entry points
 * check the enabled flag first; setAccount turns it on and quit turns it off.
 */
package com.ixvonia.sdk.access

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils

import com.ixvonia.sdk.UKSDKManager
import com.ixvonia.sdk.access.AccessStatus.*
import com.ixvonia.sdk.common.api.simbox.SBService
import com.ixvonia.sdk.common.base.TSResult
import com.ixvonia.sdk.common.callback.UKCallBack
import com.ixvonia.sdk.common.utils.RxUtil
import com.ixvonia.sdk.common.utils.SharedPreferencesUtils
import com.ixvonia.sdk.common.utils.Timber

import io.reactivex.disposables.Disposable

/***
 *  SIP 接入管理：
 *       获取接入地址列表 → 依次尝试接入 → 失败时重试、切换到下一个地址或重走接入流程
 */
object AccessManager {
    /**
     * Failures counted against the current address's registRetryNum; set back to 0 on success,
     * when a new endpoint is tried, or when a cycle restarts.
     */
    private var retryCount = 0
    private var currentAddress: AccessAddress? = null
    private var accessListener: IAccessListener? = null
    private var getAddressDisposables: Disposable? = null
    private var sortRegex: AccessAddressFactory.SortRegex =
        AccessAddressFactory.SortRegex.SORT_BY_CHECK_TIME
    internal var TAG = AccessManager::class.java.name
    const val TCP = "TCP"
    const val TLS = "TLS"
    const val UDP = "UDP"
    private const val ACCESS_REASON_FAILED_BY_NETWORK = 503 //网络原因

    private const val ACCESS_REASON_LOST_AUTH_INFO = 401  //鉴权
    /**
     * Last status passed to accessStatus; only a report that differs from this value triggers any
     * action, so repeated identical reports are ignored.
     */
    private var currentState = ACCESS_NONE

    private val CMD_RE_ACCESS = 0
    private val CMD_REFRESH_ACCESS = 1
    private val CMD_DO_ACCESS = 2

    /**
     * Runs all delayed retries on the main thread; every scheduler removes its command before
     * sending, so at most one message per command is pending.
     */
    private val accessHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CMD_RE_ACCESS -> {
                    Timber.d("startAccess--->重走接入流程")
                    if (isPrepared().not()) return
                    getAddressAndAccess()
                }
                CMD_REFRESH_ACCESS -> {
                    Timber.d("startAccess--->重新尝试接入")
                    refreshAccessWhitState()
                }
                CMD_DO_ACCESS -> {
                    // The address put here by startDoAccess.
                    val access: AccessAddress = msg.obj as AccessAddress
                    doAccess(access)
                }
            }
        }
    }

    fun setAccessListener(listener: IAccessListener?) {
        this.accessListener = listener
    }

    fun getAccessStatus(): AccessStatus {
        return currentState
    }

    internal val availableAddresses: ArrayList<AccessAddress> = ArrayList()
    /**
     * Addresses already tried in this cycle; dispatchAddressAccess subtracts them from
     * availableAddresses to find the next candidate.
     */
    private val usedIps = ArrayList<AccessAddress>()

    fun setAccount(account: String, password: String) {
        SharedPreferencesUtils.putString(UKSDKManager.app, "KEY_SIP_NAME", account)
        SharedPreferencesUtils.putString(UKSDKManager.app, "KEY_SIP_PASSWORD", password)
        SharedPreferencesUtils.putBoolean(
            UKSDKManager.app,
            "KEY_ACCESS_ENABLED",
            true
        )
    }

    /**
     * Disposes any earlier pending fetch so only the latest one starts access. The response is not
     * read here; startAccess later builds its list from getSourceAddress.
     */
    fun getAddressAndAccess() {
        getAddressDisposables?.dispose()
        var callBack = object :
            UKCallBack<TSResult<List<AccessAddress>>>() {
            override fun onCompleted() {
                super.onCompleted()
                startAccess()
            }
        }
        getAddressDisposables = SBService.getDisposable(
            SBService.getAccessAddress().compose(RxUtil.io_main()),
            callBack
        )
    }

    /**
     * reset clears the retry count, both address lists and the factory state, so the new list is
     * built from scratch.
     */
    fun startAccess() {
        if (isPrepared().not()) return
        reset()
        startAccessWithoutReset()
    }

    fun setSourceAddress(
        jsonArray: String,
        sortRegex: AccessAddressFactory.SortRegex = AccessAddressFactory.SortRegex.SORT_BY_CHECK_TIME
    ) {
        // The sort order is kept only in memory while the list is persisted, so a new process
        // falls back to SORT_BY_CHECK_TIME.
        this@AccessManager.sortRegex = sortRegex
        SharedPreferencesUtils.putString(
            UKSDKManager.app,
            "KEY_ACCESS_ADDRESS",
            jsonArray
        )
    }

    fun getSourceAddress(): String? {
        return SharedPreferencesUtils.getString(
            UKSDKManager.app,
            "KEY_ACCESS_ADDRESS",
            ""
        )
    }


    /**
     * Returns true when the report is swallowed (access disabled or a 401), false otherwise; any
     * running network check is stopped first.
     */
    fun accessStatus(status: AccessStatus, reason: Int, message: String): Boolean {
        if (isPrepared().not()) return true
        UKSDKManager.networkManager.stopCheckNet()
        var lastDomain = SharedPreferencesUtils.getString(
            UKSDKManager.app,
            "KEY_LOGIN_DOMAIN", ""
        )
        var lastPort = SharedPreferencesUtils.getString(
            UKSDKManager.app,
            "KEY_LOGIN_PORT", "-1"
        )
        // Used only for logging, e.g. "ip = host:5060"; empty when no domain has been saved.
        val lastIp =       if (lastDomain.isNullOrEmpty())"" else  "ip = $lastDomain" +
                    ":$lastPort"
        // A 401 marks ACCESS_FAILED but requests auth info instead of switching address. A
        // following non-401 ACCESS_FAILED report then equals currentState and triggers nothing.
        if (reason == ACCESS_REASON_LOST_AUTH_INFO) {
            currentState = ACCESS_FAILED
            Timber.d(
                "registrationState status = $currentState  message = $message  reason = $reason  $lastIp  isInCall = ${isInCall()}"
            )
            Timber.d(
                "accessState 产生（401）的错误，不切换ip，添加账户信息addAuthInfo"
            )
            accessListener?.addAuthInfo()
            return true
        }

        // Only transitions act; the same status reported twice is handled once.
        if (currentState != status) {
            currentState = status
            Timber.d(
                "registrationState status = $currentState  message = $message  reason = $reason  $lastIp  isInCall = ${isInCall()}"
            )
            when {
                currentState == ACCESS_SUCCESS -> {
                    // Cancels every pending retry so a queued switch cannot replace a working
                    // registration.
                    stopAccess()
                    retryCount = 0
                    accessListener?.onAccessStatus(ACCESS_SUCCESS)
                }
                currentState == ACCESS_PROGRESS -> {
                    accessListener?.onAccessStatus(ACCESS_PROGRESS)
                }
                currentState == ACCESS_FAILED -> {
                    // Order matters: during a call only the same registration is retried after a
                    // delay; otherwise a 503 goes to the network check and any other reason moves
                    // on through dispatchAddressAccess.
                    when {
                        isInCall() -> {
                            startRefreshAccess()
                        }
                        reason == ACCESS_REASON_FAILED_BY_NETWORK -> {
                            Timber.d("由于网络原因 产生（503）的错误，检测网络是否可以用")
                            UKSDKManager.networkManager.checkNetAvailable()
                        }
                        else -> {
                            dispatchAddressAccess()
                        }
                    }
                }
            }
        }
        return false
    }

    /**
     * Defaults to false, so nothing registers until setAccount has stored the flag.
     */
    private fun isPrepared(): Boolean {
        val accessEnabled = SharedPreferencesUtils.getBoolean(
            UKSDKManager.app,
            "KEY_ACCESS_ENABLED",
            false
        )
        return accessEnabled
    }

    /**
     * With no listener there is never a call in progress.
     */
    private fun isInCall(): Boolean {
        accessListener?.apply {
            return this.isInCall()
        }
        return false
    }

    /**
     * The flag is cleared first, so handler commands and doAccess return early. stopAccess then
     * cancels the queue, and resetAll returns currentState to ACCESS_NONE.
     */
    fun quit() {
        SharedPreferencesUtils.putBoolean(
            UKSDKManager.app,
            "KEY_ACCESS_ENABLED",
            false
        )
        stopAccess()
        resetAll()
    }

    /**
     * Without reset, the current retry count and used-address list are kept.
     */
    private fun startAccessWithoutReset() {
        AccessAddressFactory.provideAccessAddress(
            getSourceAddress(),
            sortRegex,
            object : AccessAddressFactory.AddressCallBack {
                override fun provideAccessAddress(addresses: List<AccessAddress>) {
                    availableAddresses.clear()
                    availableAddresses.addAll(addresses)
                    Timber.log(
                        TAG,
                        "startAccess",
                        "first time registered!=========$addresses"
                    )
                    // An empty list schedules nothing, so access stays idle until startAccess runs
                    // again.
                    if (addresses.isEmpty()) {
                        return
                    }
                    val targetAddress: AccessAddress = addresses[0]
                    doAccess(targetAddress)
                }
            })
    }

    /**
     * 接入Sip登录的实现
     */
    internal fun doAccess(address: AccessAddress) {
        if (isPrepared().not()) return
        val config = getAccessConfig()
        val sipName = config.account
        val sipPassword = config.password
        val domain = address.publicip
        var port = address.port
        // Any transport string is normalised first; for TLS the address's tlsport replaces port.
        var transport = getTransport(address.transprotocol)
        if (TLS.equals(transport, true)) {
            port = address.tlsport
        }
        val lastDomain = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_DOMAIN", "")
        val lastPort = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_PORT", "-1")
        val lastSipName = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_SIP_CODE", "")

        Timber.log(
            TAG,
            "doAccess",
            "currentState : $currentState, lastDomain : $lastDomain, lastPort : $lastPort, lastUsername : $lastSipName, isInCall : ${isInCall()}"
        )
        // Nothing happens when account or password is empty or a call is active; currentAddress
        // changes only when an attempt is actually made.
        if (!TextUtils.isEmpty(sipName) && !TextUtils.isEmpty(sipPassword)) {
            if (!isInCall()) {
                currentAddress = address

                // Same endpoint as the last login. ACCESS_NONE starts registration, ACCESS_FAILED
                // asks the listener to retry, and in-progress or successful states are left alone.
                if (lastDomain == domain && lastPort == port.toString() && lastSipName == sipName) {
                    // 地址、端口和账号与上次接入时相同
                    Timber.log(TAG, "doAccess", "the ip is same with the last : $address")
                    // An empty list means the first attempt after reset, so this address starts
                    // the cycle's bookkeeping.
                    if (usedIps.isEmpty()) {
                        retryCount = 0
                        addUsedIp(address)
                    }

                    when (currentState) {
                        AccessStatus.ACCESS_NONE -> {
                            stopAccess()
                            accessListener?.startAccess(
                                AccessConfig(
                                    sipName!!,
                                    sipPassword!!,
                                    domain,
                                    port.toString(),
                                    transport,
                                    address.heartbeatInterval
                                )
                            )
                        }
                        AccessStatus.ACCESS_FAILED -> {
                            stopAccess()
                            refreshAccessWhitState()
                        }
                        else -> {}
                    }
                } else {
                    // New endpoint: the retry count restarts and the address is marked used. The
                    // endpoint is saved under both key styles before registering, so the next
                    // doAccess on it takes the same-endpoint branch.
                    retryCount = 0
                    addUsedIp(address)
                    SharedPreferencesUtils.putString(UKSDKManager.app, "KEY_LOGIN_DOMAIN", domain)
                    SharedPreferencesUtils.putString(UKSDKManager.app, "login_domain", domain)
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "KEY_LOGIN_PORT",
                        port.toString()
                    )
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "login_port",
                        port.toString()
                    )
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app,
                        "KEY_LOGIN_TRANSPORT",
                        transport
                    )
                    SharedPreferencesUtils.putString(
                        UKSDKManager.app, "KEY_LOGIN_SIP_CODE", sipName)
                    stopAccess()
                    accessListener?.startAccess(
                        AccessConfig(
                            sipName!!,
                            sipPassword!!,
                            domain,
                            port.toString(),
                            transport,
                            address.heartbeatInterval
                        )
                    )
                }
            }
        }
    }

    /**
     * Builds the config from stored preferences; the transport lookup passes TCP as its default.
     */
    fun getAccessConfig(): AccessConfig {
        val config = AccessConfig()
        config.account = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_SIP_NAME", "")!!
        config.password = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_SIP_PASSWORD", "")!!
        config.domain = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_DOMAIN")!!
        config.port = SharedPreferencesUtils.getString(UKSDKManager.app, "KEY_LOGIN_PORT", "")!!
        config.transport = SharedPreferencesUtils.getString(
            UKSDKManager.app,
            "KEY_LOGIN_TRANSPORT",
            TCP
        )!!
        return config
    }

    /**
     * Case-insensitive substring match checked in the order TLS, TCP, UDP, so "tls/tcp" gives TLS,
     * "udp" gives UDP and anything else gives TCP.
     */
    fun getTransport(transprotocol: String): String {
        val transport: String = when {
            transprotocol.contains("TLS", true) -> {
                TLS
            }
            transprotocol.contains("TCP", true) -> {
                TCP
            }
            transprotocol.contains("UDP", true) -> {
                UDP
            }
            else -> {
                TCP
            }
        }
        return transport
    }

    /**
     * 根据接入域名的列表，调度到下一个域名的接入。
     */
    fun dispatchAddressAccess() {
        if (isPrepared().not()) {
            stopAccess()
            return
        }
        // Incremented before the check. With registRetryNum 3, failures 1 and 2 refresh after the
        // delay and failure 3 moves on. With no current address the limit is 1, so the first
        // failure moves on.
        retryCount++
        if (retryCount < getRetryCount()) {
            Timber.log(
                TAG,
                "startAccess",
                "当前次数小于最大重试次数，需要刷新注册：retryCount = $retryCount-------$currentAddress"
            )
            startRefreshAccess()
        } else {
            @Suppress("UNCHECKED_CAST")
            val availableList = availableAddresses.clone() as MutableList<AccessAddress>
            availableList.removeAll(usedIps)
            // Every address has been tried: the listener hears ACCESS_FAILED and the whole
            // fetch-and-access cycle is scheduled again.
            if (availableList.isEmpty()) {
                Timber.log(TAG, "startAccess", "register all failure xxxxxxxxxxx")
                val reportParams: HashMap<String, Int> = HashMap()
                reportParams["status"] = 0
                accessListener?.onAccessStatus(ACCESS_FAILED)
                startReAccess() // 重走接入流程
            } else {
                Timber.log(TAG, "startAccess", "registere next ip:${availableList[0]}")
                // The next address is tried after the same delay; doAccess resets retryCount when
                // its endpoint differs from the saved one.
                startDoAccess(availableList[0])
            }
        }
    }

    /**
     * Only notifies the listener; no retry is scheduled.
     */
    fun accessFailed(){
        if(isPrepared())accessListener?.onAccessStatus(ACCESS_FAILED)
    }

    /**
     * Unlike resetAll, keeps currentState and currentAddress, so getDelayed and getRetryCount
     * still use the last address's settings.
     */
    private fun reset() {
        retryCount = 0
        usedIps.clear()
        availableAddresses.clear()
        AccessAddressFactory.reset()
    }

    private fun resetAll() {
        currentState = ACCESS_NONE
        retryCount = 0
        currentAddress = null
        usedIps.clear()
        availableAddresses.clear()
        AccessAddressFactory.resetAll()
    }

    /**
     * After this, the next report counts as a change, and doAccess on the saved endpoint starts a
     * new registration.
     */
    fun resetCurrentState(){
        currentState = ACCESS_NONE
    }

    private fun addUsedIp(accessAddress: AccessAddress) {
        usedIps.add(accessAddress)
    }

    /**
     * registRetryInterval is multiplied by 1000 for the handler delay; without a current address
     * 10 gives 10000 ms.
     */
    private fun getDelayed(): Int {
        val delayed = currentAddress?.registRetryInterval ?: 10
        return delayed * 1000
    }

    private fun getRetryCount(): Int {
        val retryCount = currentAddress?.registRetryNum ?: 1
        return retryCount
    }

    private fun startReAccess() {
        accessHandler.removeMessages(CMD_RE_ACCESS)
        // Five times the retry delay plus 10 s; with interval 10 this is 50000 + 10000 = 60000 ms.
        accessHandler.sendEmptyMessageDelayed(
            CMD_RE_ACCESS,
            getDelayed() * 5 + 10 * 1000L
        )
    }

    fun startRefreshAccess() {
        accessHandler.removeMessages(CMD_REFRESH_ACCESS)
        accessHandler.sendEmptyMessageDelayed(
            CMD_REFRESH_ACCESS,
            getDelayed().toLong()
        )
    }

    private fun startDoAccess(address: AccessAddress) {
        accessHandler.removeMessages(CMD_DO_ACCESS)
        val message = accessHandler.obtainMessage(CMD_DO_ACCESS, address)
        accessHandler.sendMessageDelayed(message, getDelayed().toLong())
    }

    /**
     * Cancels all three commands and the network check; an address fetch already in flight is not
     * disposed.
     */
    fun stopAccess() {
        Timber.d("stopAccess--->结束所有可能发生注册的流程")
        accessHandler.removeMessages(CMD_DO_ACCESS)
        accessHandler.removeMessages(CMD_RE_ACCESS)
        accessHandler.removeMessages(CMD_REFRESH_ACCESS)
        UKSDKManager.networkManager.stopCheckNet()
    }

    /**
     * Asks the listener to retry only when the state is neither success nor progress and access is
     * enabled; otherwise it does nothing.
     */
    fun refreshAccessWhitState() {
        if (onInterruptAccess()) {
        } else {
            if (isPrepared()) {
                accessListener?.retryAccess()
            }
        }
    }

    private fun onInterruptAccess(): Boolean {
        Timber.d("onInterruptAccess  当前接入的状态：$currentState")
        val isIn = when {
            currentState == ACCESS_SUCCESS -> {
                true
            }
            currentState == ACCESS_PROGRESS -> {
                true
            }
            else -> false
        }
        // Clears queued commands before a retry so a scheduled switch or restart cannot run
        // alongside it.
        if (!isIn) {
            stopAccess()
        }
        return isIn
    }
}
