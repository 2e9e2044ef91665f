/*
 * Runs a network diagnostic on a background thread: it resolves four fixed host names, pings every
 * address they resolve to, and streams a text report to the activity. The worker thread fills the
 * shared listData and data buffers and posts CHECK_START, UPDATE_RESULT and CHECK_END messages to
 * mHandler, which updates the view on the handler's thread. checkNetWork() with no arguments
 * starts a run on a fresh Thread, and cancelCheck interrupts it. copy puts the device's link
 * addresses, DNS servers and routes, the report and the view's custom IP and route text on the
 * clipboard.
 */
package com.lansatra.simbox.presenter

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Message

import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.CheckNetWorkActvity

import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.InetAddress
import java.net.UnknownHostException

class CheckNetWorkPresenter : RxPresenter<CheckNetWorkActvity>() {

    private var CHECK_START = 0
    private val CHECK_END = 1
    private val UPDATE_RESULT = 2

    private val FOTA = "fota-server.example"
    private val IP1 = "download-server.example"
    private val VOIP = "voip-server.example"
    private val UCLOUD = "platform-server.example"

    /**
     * Resolved name and address pairs waiting to be pinged; initIPsByName fills it on the worker
     * thread and the CHECK_END branch of mHandler clears it.
     */
    var listData = ArrayList<NetWorkConnectModel>()

    /**
     * Report text that the worker thread appends to while mHandler and copy read it;
     * checkNetWork() assigns a new buffer before each run.
     */
    var data: StringBuffer = StringBuffer()

    /**
     * Created with the looper of the thread that constructs the presenter, so view calls happen
     * there and not on the worker thread.
     */
    val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                CHECK_START -> {
                    view?.showCheck(true)
                    view?.showResult("")

                }
                CHECK_END -> {
                    view?.showCheck(false)
                    // Every backslash is stripped before display; copy and getDeviceInfo apply the
                    // same replace.
                    view?.showResult(data.toString().replace("\\", ""))
                    // initIPsByName only adds entries, so clearing here lets the next run start
                    // with an empty address list.
                    listData.clear()
                }

                UPDATE_RESULT ->
                    view?.showResult(data.toString().replace("\\", ""))


            }
        }
    }

    /**
     * Order of a run: the start message, name resolution of VOIP, IP1, FOTA and UCLOUD in that
     * order, one ping per resolved address, then the end message.
     */
    val runnable = Runnable {

        mHandler.sendEmptyMessage(CHECK_START)

        //检查平台域名网络连通性
        try {
            initIPsByName(VOIP)
        } catch (e: UnknownHostException) {
            val model = NetWorkConnectModel()
            model.name = VOIP
            model.connect = 0
            data.append(model.toString())
            mHandler.sendEmptyMessage(UPDATE_RESULT)
        }
        try {
            initIPsByName(IP1)
        } catch (e: UnknownHostException) {
            val model = NetWorkConnectModel()
            model.name = IP1
            model.connect = 0
            data.append(model.toString())
            mHandler.sendEmptyMessage(UPDATE_RESULT)
        }
        try {
            initIPsByName(FOTA)
        } catch (e: UnknownHostException) {
            val model = NetWorkConnectModel()
            model.name = FOTA
            model.connect = 0
            data.append(model.toString())
            mHandler.sendEmptyMessage(UPDATE_RESULT)
        }
        try {
            initIPsByName(UCLOUD)
        } catch (e: UnknownHostException) {
            val model = NetWorkConnectModel()
            model.name = UCLOUD
            model.connect = 0
            data.append(model.toString())
            mHandler.sendEmptyMessage(UPDATE_RESULT)
        }


        // Addresses from all four names are pinged in listData order, e.g. two VOIP addresses and
        // then one IP1 address.
        for (i in listData.indices) {
            val model = checkNetWork(listData[i].name, listData[i].ip)
            // Checked after the ping, so a ping cut short by cancelCheck is not appended, and
            // CHECK_END is still sent after the break.
            if (Thread.currentThread().isInterrupted) break
            data.append(model.toString())
            mHandler.sendEmptyMessage(UPDATE_RESULT)
        }

        mHandler.sendEmptyMessage(CHECK_END)

    }

    /**
     * Initial thread that is never started; isAlive is false for it, so the first checkNetWork()
     * call goes on to start a replacement.
     */
    var mThread = Thread(runnable)


    fun copy() {
        (view?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
            ClipData.newPlainText(
                "Label",
                getDeviceInfo() + data.toString().replace("\\", "") + view?.getCustomIpAndRoute()
            )
        )
    }

    /**
     * For each network reported as connected, appends its link addresses, DNS servers and routes;
     * the result is also pushed to the view through setDeviceInfo before it is returned.
     */
    fun getDeviceInfo(): String {
        var buffer = StringBuffer()
        val cm = view?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networks = cm.allNetworks
        for (i in networks.indices) {
            val networkInfo = cm.getNetworkInfo(networks[i])
            if (networkInfo != null && networkInfo.isConnected) {
                val properties = cm.getLinkProperties(networks[i])
                // The replace below removes the backslash before each newline and leaves a plain
                // line break.
                buffer.append("IP:" + properties.linkAddresses.toString() + "\\\n")
                buffer.append("DNS:" + properties.dnsServers.toString() + "\\\n")
                buffer.append("GateWay:" + properties.routes.toString())
            }
        }
        view?.setDeviceInfo(buffer.toString().replace("\\", ""))
        return buffer.toString().replace("\\", "")
    }

    /**
     * Pings one address once and returns a model with connect 2 when ping exits with status 0 and
     * 1 otherwise; time is the elapsed milliseconds, process start included.
     */
    fun checkNetWork(ipName: String, address: String): NetWorkConnectModel {
        val model = NetWorkConnectModel()
        val curTime = System.currentTimeMillis()
        model.name = ipName
        model.ip = address
        try {
            // -c 1 sends one echo request and -w 30 limits the whole ping to 30 seconds.
            val process = Runtime.getRuntime().exec("ping -c 1 -w 30 $address")
            val inputStream = process.inputStream
            val inputStreamReader = InputStreamReader(inputStream)
            val bufferedReader = LineNumberReader(inputStreamReader)
            var inputLine = ""
            // The output is read to its end before waitFor, so the process does not block on a
            // full output pipe.
            while (true) {
                val line = bufferedReader.readLine() ?: break
                inputLine += line
            }
            val ret = process.waitFor() == 0
            val endTime = System.currentTimeMillis() - curTime
            // Example: a reply after 45 ms gives exit status 0, connect 2, and a time of about 45
            // plus the process start-up.
            model.connect = if (ret) {
                2
            } else {
                1
            }
            model.time = endTime
        } catch (e: Exception) {
            // Restoring the interrupt flag lets the runnable's loop see the cancel; connect and
            // time then keep the model's defaults.
            if (e is InterruptedException) Thread.currentThread().interrupt()
            e.printStackTrace()
        }
        return model
    }

    fun cancelCheck() {
        // An interrupt only cuts short a pending waitFor. checkNetWork keeps the interrupt flag set
        // and the loop stops before the next address.
        mThread.interrupt()
        view?.showCheck(false)
    }

    /**
     * Refuses to start while a run is still alive, so two runs do not overlap on listData and
     * data.
     */
    fun checkNetWork(): Boolean {
        if (mThread.isAlive) {
            return false
        } else {
            return try {
                data = StringBuffer()
                // Each run gets a new Thread; an exception from start() is reported as false.
                mThread = Thread(runnable)
                mThread.start()
                true
            } catch (e: Exception) {
                false
            }
        }
    }

    @Throws(UnknownHostException::class)
    fun initIPsByName(name: String) {
        // getAllByName can return several addresses for one name, e.g. one IPv4 and one IPv6, and
        // each becomes its own entry; an unknown name throws UnknownHostException to the caller.
        val inetAddresses = InetAddress.getAllByName(name)
        for (i in inetAddresses.indices) {
            val model = NetWorkConnectModel()
            model.name = name
            model.ip = inetAddresses[i].hostAddress
            listData.add(model)
        }
    }

}
