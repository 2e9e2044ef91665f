/*
 * Drives the call screen from a CallActivity view: it resolves the SIM record and contact for a
 * number, places outgoing SIP calls and records finished or failed calls as dial history. Database
 * lookups go through WXCacheModule with callbacks, so results come back later and every UI change
 * is posted with runOnUiThread. getSimInfo stores imsi and sipCode, which showContact and
 * sendRefuseMessage read afterwards, so it must run first. Call progress arrives as EventBus
 * events, handled only between the registration in onCreate and the unregistration in onDestroy.
 */
package com.lansatra.simbox.presenter

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.DatabaseUtils
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnOpenFloatButton
import com.lansatra.simbox.imagepicker.BitmapTools
import com.lansatra.simbox.linphone.LinphoneManager
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.pojo.DialMMICodeInfo
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.getNumberRegion
import com.lansatra.simbox.view.activity.CallActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXMsgModule
import java.util.Date

class CallPresenter : RxPresenter<CallActivity>() {

    private var number: String? = null
    private var imsi: String? = null
    private var mCurVolume: Int = 0
    private var maxVolume: Int = 0
    /**
     * Filled from the cardInfo row in getSimInfo and used as the SIP target when sendRefuseMessage
     * sends the refusal text.
     */
    internal var sipCode: String? = null
    private var contactKey: String? = null
    internal var cardName: String? = null

    /**
     * Set only when the lookup gives a name that differs from the raw number.
     */
    internal var contactName: String? = null

    /**
     * The region text is set on the UI thread before the empty check, so an empty number still
     * gets a region label but no contact lookup. imsi must already be set by getSimInfo, because
     * it is dereferenced with !!.
     */
    fun showContact(number: String, tvRegion: TextView?) {
        this.number = number
        view!!.runOnUiThread {
            tvRegion?.text = getNumberRegion(number, view!!.imsi!!)
        }
        if (number.isEmpty()) {
            return
        }
        // Shows the raw number first, so the screen has a name before the asynchronous lookup
        // answers.
        view?.setName(number)
        val cache = WXCacheModule()
        cache.queryTable(number, imsi!!, true, object : CallBack {
            override fun invoke(data: Any?) {
                try {
                    val list = data as MutableList<Map<String, String?>>
                    // Builds the display name from the number of matches. With three matches it is
                    // the first contactName, then the "orOther" text, then 2, then the "person"
                    // text.
                    val tmp: String? = when (list.size) {
                        0 -> {
                            number
                        }
                        1 -> {
                            list[0]["contactName"]
                        }
                        2 -> {
                            list[0]["contactName"] + SimboxApp.getInstance().getString(R.string.or) + list[1]["contactName"]
                        }
                        else -> {
                            list[0]["contactName"] + SimboxApp.getInstance().getString(R.string.orOther) +
                                    (list.size - 1) + SimboxApp.getInstance().getString(R.string.person)
                        }
                    }
                    view?.runOnUiThread {
                        if (!TextUtils.isEmpty(tmp)) {
                            view?.setName(tmp!!)

                            if (tmp != number) {
                                contactName = tmp
                            }
                        }
                    }
                    // Only the first match's contactKey is used to load the avatar.
                    if (list.size > 0) {
                        getHeader(list[0]["contactKey"])
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * contactKey is stored even when empty. The lookup is then skipped and the current image is
     * kept.
     */
    internal fun getHeader(rowid: String?) {
        contactKey = rowid
        if (rowid == null || rowid.isEmpty()) {
            return
        }
        val cache = WXCacheModule()
        // The row id is escaped with sqlEscapeString before it is put into the where clause.
        cache.queryTable("groupContact", "rowid=" + DatabaseUtils.sqlEscapeString(rowid), "", "", object : CallBack {
            override fun invoke(data: Any?) {
                try {
                    val list = data as MutableList<Map<String, String?>>
                    // Removes the PNG data URI prefix so that only the Base64 payload reaches the
                    // decoder. An empty result throws at list[0], and the outer catch swallows it.
                    val head = list[0]["header"]?.replace("data:image/png;base64,", "")
                    view?.runOnUiThread {

                        if (head == null || head.isEmpty()) {
                            view?.findViewById<ImageView>(R.id.imgHead)?.setImageResource(R.mipmap.avatar)
                        } else {
                            // If the Base64 cannot be decoded, the default avatar is shown, so the
                            // view never keeps a stale image from a failed decode.
                            try {
                                val tmp = BitmapTools.getBitmapFrimBase64(head)
                                view?.findViewById<ImageView>(R.id.imgHead)?.setImageBitmap(BitmapTools.toRound(tmp))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                view?.findViewById<ImageView>(R.id.imgHead)?.setImageResource(R.mipmap.avatar)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    fun getSimInfo(imsi: String?) {
        this.imsi = imsi
        val cache = WXCacheModule()
        // A null imsi becomes the SQL literal null, so the clause reads imsi=null. In SQL that
        // comparison is never true, so the list is empty and checkSimInfo reports that no SIM
        // exists.
        val imsiValue = if (imsi == null) "null" else DatabaseUtils.sqlEscapeString(imsi)
        cache.queryTable("cardInfo", "imsi=" + imsiValue, "", "", object : CallBack {
            override fun invoke(data: Any?) {
                try {
                    val list = data as MutableList<Map<String, String?>>
                    if (list.size > 0) {
                        sipCode = list[0]["sipCode"]
                        cardName = list[0]["cardName"]
                        view?.runOnUiThread {
                            if (!cardName.isNullOrEmpty()) {
                                view?.findViewById<TextView>(R.id.tvCardName)?.text = cardName
                                view?.findViewById<TextView>(R.id.tvCardName)?.visibility = View.VISIBLE
                            } else {
                                view?.findViewById<TextView>(R.id.tvCardName)?.visibility = View.GONE
                            }
                        }
                    }
                    // Runs even when no row matched, so that a dial attempt with an unknown SIM
                    // still ends the screen.
                    view?.runOnUiThread {
                        checkSimInfo(list)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Only outgoing dials are checked. The checks run in this order: SIM offline, no csImei,
     * csUseType "3", no sipCode, no Linphone core, a call already active, SIM owned by another
     * login. The first failure shows a toast, logs the message and switches the view to END. Most
     * failures also save a history row with dialStatus 2 and the current time as token and
     * startTime.
     */
    internal fun checkSimInfo(sims: MutableList<Map<String, String?>>) {
        if (view?.type != CallActivity.Type.DIAL) {
            return
        }
        if (sims.size > 0) {
            if (sims[0]["onLine"] == "0") {
                ToastUtils.showShort(R.string.dialing_page_sim_off_line)
                Timber.e("doCall " + view?.getString(R.string.dialing_page_sim_off_line))
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            val simei = sims[0]["csImei"]
            if (simei.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.dialing_page_sim_no_setted)
                Timber.e("doCall " + SimboxApp.getInstance().getString(R.string.dialing_page_sim_no_setted))
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            if (sims[0]["csUseType"] == "3") {
                ToastUtils.showShort(R.string.dialing_page_sim_shared_call_fail)
                Timber.e("doCall " + SimboxApp.getInstance().getString(R.string.dialing_page_sim_shared_call_fail))
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            // This local sipCode hides the field of the same name. It is the value from this row
            // that is passed to doCall.
            val sipCode = sims[0]["sipCode"]
            if (sipCode.isNullOrEmpty()) {
                ToastUtils.showShort(R.string.dialing_page_null_sipcode)
                Timber.e("doCall " + SimboxApp.getInstance().getString(R.string.dialing_page_null_sipcode))
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            if (LinphoneManager.getLc() == null) {
                ToastUtils.showShort(R.string.dialing_page_lc_null)
                Timber.d("doCall newOutgoingCall linphonecore is null ")
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            val lc = LinphoneManager.getLc()
            if (lc!!.isIncall) {
                ToastUtils.showShort(R.string.dialing_page_is_in_call)
                Timber.d("doCall newOutgoingCall is Incall error")
                saveDialHistory(mutableMapOf("dialStatus" to 2, "token" to DeviceUtil.getCurrentTime(), "startTime" to DeviceUtil.getCurrentTime()), false)
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            if (sims[0]["csUserCode"] != DataTransfer.getUserInfo().loginCode) {
                ToastUtils.showShort(R.string.dialing_page_sim_belong_else)
                Timber.e("doCall " + SimboxApp.getInstance().getString(R.string.dialing_page_sim_belong_else))
                view?.changeStatus(CallActivity.Status.END)
                return
            }
            // The view switches to DIAL before the SIP call is started.
            view?.changeStatus(CallActivity.Status.DIAL)
            SipPhoneUtil.doCall(sipCode, hashMapOf("phone_imsi" to view?.imsi, "phone_num" to view?.number))
        } else {
            ToastUtils.showShort(R.string.dialing_page_check_sim_exist)
            Timber.e("doCall " + SimboxApp.getInstance().getString(R.string.dialing_page_check_sim_exist))
            view?.changeStatus(CallActivity.Status.END)
        }
    }

    /**
     * number and imsi always come from the view, not from params. params must hold an Int under
     * dialStatus, or the cast throws. A missing token or startTime is stored as the text "null".
     */
    private fun saveDialHistory(params: Map<String, Any?>?, showMms: Boolean) {
        if (params == null) {
            return
        }
        val values = ContentValues()
        values.put("number", view?.number)
        values.put("dialStatus", params["dialStatus"] as Int)
        values.put("duration", getDuration())
        values.put("imsi", view?.imsi)
        values.put("startTime", params["startTime"].toString())
        values.put("token", params["token"].toString())
        SipPhoneUtil.saveMissedPhone(values, view?.number, showMms, null, params["startTime"].toString())
    }

    /**
     * 检查来电是否通话还存在，并且，要求通话必须是未接通
     */
    fun checkIfCallIsEnded() {
        // Treats the call as missed only when Linphone reports zero calls, the screen is for an
        // incoming call and its status is still 0.
        val lc = LinphoneManager.getLc()
        if (lc.callsNb == 0 && view?.type == CallActivity.Type.INCOMING && view?.status == 0) {
            Timber.d("CallActivity 当前电话已经结束了，未接到来电，结束通话界面，并提示")

            val dialToken = SharedPreferencesUtils.getString(SimboxApp.getInstance() as Context, "CURRENT_DIAL_TOKEN")
            // Saved with dialStatus 1. showMms is true only on this path. The token is the one
            // stored under CURRENT_DIAL_TOKEN.
            saveDialHistory(mutableMapOf("number" to view?.number!!,
                    "dialStatus" to 1,
                    "imsi" to view?.imsi!!,
                    "startTime" to System.currentTimeMillis(),
                    "token" to dialToken), true)
            view?.finish()
        }
    }

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            ("kNotifi_ConnectCall") -> {
                view?.changeStatus(CallActivity.Status.CONNECT)
            }
            ("kNotifi_EndCall") -> {
                view?.mackScreenOn()
                // Skips saving when the screen is already END, so a call that checkSimInfo already
                // recorded as failed does not get a second history row.
                if (view?.status != CallActivity.Status.END) {
                    saveDialHistory(fireGlobalEvent.param, false)
                }
                view?.changeStatus(CallActivity.Status.END)
            }
        }
    }

    fun onEventMainThread(dialMMICodeInfo: DialMMICodeInfo) {
        // Hangs up only when the MMI event's number equals the number shown here. number must have
        // been set by showContact because of the !!.
        if ((dialMMICodeInfo.telNum != null) && !TextUtils.isEmpty(dialMMICodeInfo.telNum) && (dialMMICodeInfo.telNum == number!!)) {
            ToastUtils.makeToastOnUIShort(view?.mContext?.getString(R.string.call_mmi_code))
            view?.hangUp()
        }
    }

    fun onEventMainThread(onOpenFloatButton: OnOpenFloatButton) = view?.showFloatCallButton()

    /**
     * Returns milliseconds, and 0 when the call never connected. If endTime is still 0, it is set
     * to now first, so startTime 1000 and endTime 6000 give 5000f.
     */
    private fun getDuration(): Float {
        if (view?.hadConnected!!) {
            if (view?.endTime == 0L) {
                view?.endTime = Date().time
            }
            return (view?.endTime!! - view?.startTime!!).toFloat()
        }
        return 0F
    }

    fun dialStart() {
        // Broadcasts the music service "pause" command to the system so that media playback stops
        // while dialing.
        val commandIntent = Intent("com.android.music.musicservicecommand").putExtra("command", "pause")
        view?.sendBroadcast(commandIntent)
    }

    fun dialEnd() {
        // Sends "togglepause" to undo the pause sent by dialStart. It should be paired with that
        // call.
        val commandIntent = Intent("com.android.music.musicservicecommand").putExtra("command", "togglepause")
        view?.sendBroadcast(commandIntent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration makes the onEventMainThread handlers receive events. onDestroy removes it
        // again.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun sendRefuseMessage(content: String) {
        Timber.d("CallActivity 短信拒接")
        //创建短信发送对象
        val cmd = HashMap<String, String>()
        // Uses toString, so a number or imsi that was never set is sent as the text "null".
        cmd.put("X-phone_num", number.toString())
        cmd.put("X-phone_imsi", imsi.toString())
        cmd.put("X-phone_cmd", "default")
        val t = DeviceUtil.getCurrentTime()
        cmd.put("token", t)
        // The message goes to the SIP code loaded by getSimInfo, with the number, imsi, command
        // and a time token as extra fields.
        WXMsgModule().sendMessage(content, sipCode, cmd)
    }
}
