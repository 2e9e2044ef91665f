/*
 * Keeps shared session state for the app: the logged-in user's profile, cached device and SIM
 * rows, and per-SIM contact lists with T9 keys. User data is rebuilt from a JSON string stored in
 * shared preferences under "loginData" whenever getUserInfo finds a required field empty. Device
 * and SIM rows come from WXCacheModule table queries, whose callbacks pass results to a
 * main-looper Handler. The Handler replaces the cached list, posts refresh events and, for SIMs,
 * starts background contact loading keyed by IMSI. The first-open and first-guide flags are
 * shared-preference booleans that default to true.
 */
package com.lansatra.simbox.bean

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.subscription.event.EventBindDevice
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.OnDeviceRefresh
import com.lansatra.simbox.events.OnSimRefresh
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.T9SearchSupport
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import org.json.JSONObject

object DataTransfer {


    var userInfo: UserInfo = UserInfo()
    val devices = mutableListOf<Map<String, String>>()
    val sims = mutableListOf<Map<String, String>>()
    /**
     * getDevices would clash with the generated getter of devices, so it is exposed to the JVM as
     * devicesOf; the generic cast is unchecked and returns the same list, not a copy.
     */
    @Suppress("UNCHECKED_CAST") @JvmName("devicesOf") fun getDevices() = devices as MutableList<MutableMap<String, String>>
    @Suppress("UNCHECKED_CAST") @JvmName("simsOf") fun getSims() = sims as MutableList<MutableMap<String, String>>

    const val IS_FIRST_OPEN = "IS_FIRST_OPEN"
    const val IS_FIRST_GUIDE = "IS_FIRST_GUIDE"

    /**
     * The defaults apply only when a field is not passed; updateUserInfo passes optString results,
     * which are empty for absent keys, so stored JSON without countryCode gives "", not "86".
     */
    data class UserInfo(
        var pwd: String = "",
        var countryCode: String = "86",// 国码
        var userCode: String = "",

        var loginType: String = "",//登录类型
        var loginCode: String = "",
        var accessToken: String = "",
        var userId: String = "",
        var deviceId: String = "",

        var sipPwd: String = "",
        var sipCode: String = "",
        var orgId: String = "",
        var mvnoId: String = "",
        var mvnoCode: String = "",
    ) {
        /**
         * Prints only some fields; pwd, sipPwd, orgId, mvnoId and mvnoCode are left out.
         */
        override fun toString(): String {
            return "UserInfo(countryCode='$countryCode', userCode='$userCode', loginType='$loginType', loginCode='$loginCode', accessToken='$accessToken', userId='$userId', deviceId='$deviceId', sipCode='$sipCode')"
        }

    }


    /**
     * Reloads when update is true, and again if userCode, userId, accessToken or mvnoCode is
     * empty; for example, update=true with mvnoCode "" reloads twice, and while the stored JSON
     * lacks mvnoCode every call reloads.
     */
    fun getUserInfo(update: Boolean = false): UserInfo {
        if (update) {
            updateUserInfo()
        }
        if (userInfo.userCode.isNotEmpty()) {
            if (userInfo.userId.isNotEmpty()) {
                if (userInfo.accessToken.isNotEmpty()) {
                    if (userInfo.mvnoCode.isEmpty()) {
                        updateUserInfo()
                    }
                } else {
                    updateUserInfo()
                }
            } else {
                updateUserInfo()
            }

        } else {
            updateUserInfo()
        }
        return userInfo
    }

    /**
     * Does nothing when the preference is empty; malformed JSON is caught and the previous
     * userInfo is kept, otherwise the whole object is replaced rather than merged.
     */
    fun updateUserInfo() {
        val instance = SimboxApp.getInstance()
        val data =
            SharedPreferencesUtils.getString(instance.applicationContext, "loginData", "")
        if (data.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(data)
                val pwd = jsonObject.optString("pwd")
                val countryCode = jsonObject.optString("countryCode")
                val userCode = jsonObject.optString("userCode")
                val loginType = jsonObject.optString("loginType")
                val loginCode = jsonObject.optString("loginCode")
                val accessToken = jsonObject.optString("accessToken")
                val userId = jsonObject.optString("userId")
                val deviceId = jsonObject.optString("deviceId")

                val sipPwd = jsonObject.optString("sipPwd")
                val sipCode = jsonObject.optString("sipCode")
                val orgId = jsonObject.optString("orgId")
                val mvnoId = jsonObject.optString("mvnoId")
                val mvnoCode = jsonObject.optString("mvnoCode")

                userInfo = UserInfo(
                    pwd = pwd,
                    countryCode = countryCode,
                    userCode = userCode,
                    loginType = loginType,
                    loginCode = loginCode,
                    accessToken = accessToken,
                    userId = userId,
                    deviceId = deviceId,

                    sipPwd = sipPwd,
                    sipCode = sipCode,
                    orgId = orgId,
                    mvnoId = mvnoId,
                    mvnoCode = mvnoCode,

                    )

                // Masks the token only in the logged copy; userInfo itself keeps the real value.
                Timber.d("updateUserInfo:${userInfo.copy(accessToken = "***")}")


            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * 当前铃声音量
     */
    var curRingVolume: Int = 0
    /**
     * JvmName avoids a JVM clash with the property's generated setCurRingVolume setter.
     */
    @JvmName("putCurRingVolume") fun setCurRingVolume(volume: Int) { curRingVolume = volume }


    /**
     * Leaves simContactsMap and simsSearchStatusMap intact; clearContactsData resets those.
     */
    fun clearDevicesAndSims() {
        devices.clear()
        sims.clear()
    }

    /**
     * Both queries are asynchronous, so the lists change later, inside mHandler.
     */
    fun queryDevicesAndSims() {
        queryDevice()
        querySims()
    }


    /**
     * Bound to the main looper, so list replacement and event posting run on the main thread
     * whatever thread the query callback uses.
     */
    val mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            @Suppress("UNCHECKED_CAST")
            val o = msg?.obj as MutableList<MutableMap<String, String>>
            when (msg?.what) {
                // Device rows replace the whole list before the view refresh and bind events are
                // posted.
                0x01 -> {
                    devices.clear()
                    devices.addAll(o)
                    Timber.d("query_devices =$o")
                    //刷新设备视图
                    EventBusUtil.post(OnDeviceRefresh())
                    EventBusUtil.post(EventBindDevice(true))
                }
                // After the SIM view refresh, contact loading starts for each SIM that is not
                // loaded or loading.
                0x02 -> {
                    sims.clear()
                    sims.addAll(o)
                    //刷新sim视图
                    EventBusUtil.post(OnSimRefresh())
                    searchSimForContact(sims)
                }
            }
        }
    }


    /**
     * 查询设备
     */
    fun queryDevice() {

        val cacheModule = WXCacheModule()
        cacheModule.queryTable("device", "", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                Log.e("info", "查询设备信息$data")

                // obtain takes a pooled Message; what selects the branch in mHandler and obj
                // carries the raw rows.
                var ms = Message.obtain()

                ms.obj = data
                ms.what = 0x01
                mHandler.sendMessage(ms)


            }
        })
    }

    /**
     * 查询sim
     */
    fun querySims() {

        val cacheModule = WXCacheModule()
        cacheModule.queryTable("cardInfo", "", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                Log.e("info", "查询卡信息$data")

                var ms = Message.obtain()

                ms.obj = data
                ms.what = 0x02
                mHandler.sendMessage(ms)
            }
        })
    }

    /**
     * Keyed by IMSI; filled by queryContactsBySimSync and again in onPostExecute with the same
     * list.
     */
    var simContactsMap: MutableMap<String, MutableList<T9Contact>> = mutableMapOf()
    @JvmName("simContactsMapOf") fun getSimContactsMap() = simContactsMap
    /**
     * "true" while a query for that IMSI runs and "false" once it finishes; an absent key means it
     * has never started.
     */
    var simsSearchStatusMap: MutableMap<String, String> = mutableMapOf()

    /**
     * For example, with SIM A already cached and SIM B at status "false", only B is queried.
     */
    fun searchSimForContact(simList: List<Map<String, String>>) {
        for (sim in simList) {
            val simImsi = sim["imsi"]!!
            if (!simContactsMap.containsKey(simImsi)) { //未存在
                if (simsSearchStatusMap[simImsi] != "true") { //未开始
                    queryContactsBySimAsync(simImsi)
                }
            }
        }
    }

    /**
     * Runs the database query off the main thread; the cast in onPostExecute holds because the
     * sync method returns an ArrayList.
     */
    fun queryContactsBySimAsync(sim: String) {
        object : AsyncTask<Void, Void, List<T9Contact>>() {
            override fun doInBackground(vararg params: Void?): List<T9Contact> {
                return queryContactsBySimSync(sim)
            }

            override fun onPreExecute() {
            }

            override fun onPostExecute(contacts: List<T9Contact>) {
                simContactsMap[sim] = contacts as ArrayList<T9Contact>
            }
        }.execute()

    }

    /**
     * 搜索联系人
     */
    @Synchronized
    fun queryContactsBySimSync(sim: String): ArrayList<T9Contact> {
        // @Synchronized on the object serializes concurrent searches, and marking "true" first
        // lets searchSimForContact skip this IMSI meanwhile.
        simsSearchStatusMap[sim] = "true"
        val cursor: Cursor? = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(
            SQL.DIALING_HISTORY.searchAllContactByImsi(sim)
        )
        val list = ArrayList<T9Contact>()
        // A null cursor still caches an empty list, so that SIM is not queried again until
        // clearContactsData.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                var name = cursor.getString(cursor.getColumnIndex("contactName"))
                var number = cursor.getString(cursor.getColumnIndex("number"))

                // The key is built from the name, so number-only matching depends on
                // T9SearchSupport.
                val key = T9SearchSupport.buildT9Key(name)
                list.add(T9Contact(name, number, key))

            }
            cursor.close()
        }
        simContactsMap[sim] = list
        simsSearchStatusMap[sim] = "false"
        return list
    }

    /**
     * Returns true when the flag has never been written.
     */
    fun isFistOpen(): Boolean {
        return SharedPreferencesUtils.getBoolean(
            SimboxApp.getInstance(),
            IS_FIRST_OPEN, true
        )
    }

    fun setFirstOpen(isFirst: Boolean) {
        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(),
            IS_FIRST_OPEN, isFirst)
    }
    /**
     * JvmName avoids clashing with the isFistOpen() function, because a property starting with
     * "is" keeps that name for its JVM getter.
     */
    @get:JvmName("isFistOpenValue") val isFistOpen: Boolean get() = isFistOpen()
    /**
     * The setter is renamed so it does not collide with setFirstOpen; all three properties read
     * and write the same IS_FIRST_OPEN preference.
     */
    @set:JvmName("putFirstOpen") var firstOpen: Boolean get() = isFistOpen(); set(value) = setFirstOpen(value)
    @set:JvmName("putIsFirstOpen") var isFirstOpen: Boolean get() = isFistOpen(); set(value) = setFirstOpen(value)

    fun isFistGuide(): Boolean {
        return SharedPreferencesUtils.getBoolean(
            SimboxApp.getInstance(),
            IS_FIRST_GUIDE, true
        )
    }

    /**
     * Writes the same kind of boolean preference under IS_FIRST_GUIDE, which isFistGuide reads
     * with a default of true.
     */
    fun setFirstGuide(isFirst: Boolean) {
        SharedPreferencesUtils.putBoolean(SimboxApp.getInstance(),
            IS_FIRST_GUIDE, isFirst)
    }


    /**
     * After this, the next searchSimForContact call reloads contacts for every SIM it is given.
     */
    fun clearContactsData() {
        simContactsMap.clear()
        simsSearchStatusMap.clear()
    }
}
