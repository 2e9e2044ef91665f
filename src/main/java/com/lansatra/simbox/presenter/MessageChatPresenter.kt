/*
 * Drives one SMS conversation screen. It reads and writes the local cache tables through
 * WXCacheModule callbacks and pushes the results to the MessageChatActivity view, switching to the
 * UI thread with runOnUiThread where it touches widgets. Sending runs sendMessage, then an
 * optional contact lookup, then send. send validates the SIM row in cardInfo, inserts the message,
 * records a commonContact row and, when the SIP state equals 2, hands the text to WXMsgModule.
 * Event-bus events received between onCreate and onDestroy trigger reloads. Every string value
 * placed in a SQL condition passes through sqlText first.
 */
package com.lansatra.simbox.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.Common
import com.lansatra.simbox.bean.Contact
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.bean.Message
import com.lansatra.simbox.bean.Param
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.business.subscription.util.UserSubscriptionUtil
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnUpdateMsgState
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.DeviceUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.SimboxNotificationManager
import com.lansatra.simbox.util.SipPhoneUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.MessageChatActivity
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import com.lansatra.simbox.weex.module.WXMsgModule
import com.lansatra.simbox.weex.module.WXUtil
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject
import java.util.Date

/**
 * The view is nullable, so each callback reaches it with view?. If the screen goes away first, the
 * UI steps are silently skipped.
 */
class MessageChatPresenter : RxPresenter<MessageChatActivity>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The onEventMainThread handlers below receive events only while this registration is in
        // force, and it is undone in onDestroy.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * Looks up the slot number for an IMSI on an IO thread and shows it 1-based in tv_sim. For
     * example, a stored slotNo of "0" is shown as "1". An empty or missing slotNo yields the -1
     * sentinel, and the label is left unchanged.
     */
    fun querySlotNoByImsi(imsi: String?) {
        // A null or empty IMSI returns before any query is made, so no subscription is created.
        if (imsi.isNullOrEmpty()) return
        val subscribe = Observable.just(SQL.CARD_INFO.QUERY_SLOTNO(imsi))
                .map { sql ->
                    var res = -1
                    val query = DBHelper.getInstance(view).rawQuery(sql, null)
                    if (query != null) {
                        // Only the first row is read, even if several rows match.
                        if (query.moveToNext()) {
                            val slotNo = query.getString(0)
                            res = if (slotNo.isNullOrEmpty()) -1 else slotNo.toInt() + 1
                        }
                        // The cursor is closed only when rawQuery returned one, whether or not a
                        // row was found.
                        query.close()
                    }
                    res
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (it == -1) return@subscribe
                    view?.findViewById<TextView>(R.id.tv_sim)?.text = it.toString()
                }
        // The disposable is passed to addSubscribe, as the blacklist observers are below.
        addSubscribe(subscribe)
    }

    /**
     * imsi 号码的sim卡排序号
     */
    fun querySimIndex(imsi: String?) {
        // Computes the SIM's 1-based position among cardInfo rows whose cardStatus equals the
        // view's cardStatus. For example, if the filtered rows are [A, B, C] and the IMSI matches
        // B, tv_sim shows "2". If several rows share the IMSI, the last match wins because
        // forEachIndexed keeps overwriting index.
        WXCacheModule().queryTable("cardInfo", "", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                // The cast expects the callback to deliver a list of string maps; any other type
                // throws inside the callback.
                data as MutableList<MutableMap<String, String>>
                val listSim = ArrayList<Map<String, String>>()
                data.forEach {
                    val cs = it["cardStatus"]
                    // The comparison uses the string form of view?.cardStatus, so a detached view
                    // compares against "null".
                    if (cs == "${view?.cardStatus}") listSim.add(it)
                }
                var index = -1
                listSim.forEachIndexed { i, it ->
                    val i1 = i + 1
                    if (it["imsi"] == imsi) index = i1
                }
                // The label update is posted to the UI thread because it touches a TextView from
                // inside the cache callback.
                view?.runOnUiThread {
                    if (index != -1) {
                        view?.findViewById<TextView>(R.id.tv_sim)?.text = index.toString()
                    }
                }
            }
        })
    }

    /**
     * Sets the title, then loads the conversation. When the view already holds a contactKey, the
     * contact JSON is rebuilt from the arguments and groupContact is queried first. The messages
     * load only inside that query's callback, whose data is ignored.
     */
    fun reloadMessages(number: String?, imsi: String?, contactName: String?, contactKey: String?) {
        view?.setTitle()

        val tempId = view?.contactKey
        if (!tempId.isNullOrEmpty()) {
            view?.contact = JSON.toJSONString(Contact(number, imsi, contactName, contactKey))
            // Parsing to Long means a non-numeric key produces "rowid=null", which in SQL matches
            // no row. A key of "15" produces "rowid=15".
            val condition = "rowid=${contactKey?.toLongOrNull()}"
            WXCacheModule().queryTable("groupContact", condition, "", "", object : CallBack {
                override fun invoke(data: Any?) {
                    queryMsg(number)
                }
            })
        } else {
            queryMsg(number)
        }
    }

    /**
     * Loads the non-deleted messages for this number and the view's IMSI, oldest first. The imsi
     * argument of reloadMessages is not used here.
     */
    fun queryMsg(number: String?) {
        var condition = "number='${sqlText(number)}' and imsi='${sqlText(view?.imsi)}' and isDelete=0"
        WXCacheModule().queryTable("message", condition, "time", "asc", object : CallBack {
            override fun invoke(data: Any?) {
                Log.e("info", "queryMsg:$data")
                data as MutableList<MutableMap<String, String>>
                view?.runOnUiThread {
                    view?.updateMsg(data)
                }
                // Read-marking starts as soon as the query returns; it does not wait for the
                // posted UI update.
                updateTable(number)
            }
        })
    }

    /**
     * Sets isRead=1 on this conversation's unread rows. The callback then tells weex pages via
     * kNotifi_EditMsg and cancels the missed-message notification for the number, whatever the
     * update returned.
     */
    fun updateTable(number: String?) {
        var condition = "number='${sqlText(number)}' and imsi='${sqlText(view?.imsi)}' and isRead=0"
        WXCacheModule().updateTable("message", JSONObject("""{"isRead":1}"""), condition, object : CallBack {
            override fun invoke(data: Any?) {
                WXUtil.onNotifyAllToWx("kNotifi_EditMsg", null)
                SimboxNotificationManager.cancelMissMessageByPhone(number)
            }
        })
    }

    //选择SIM卡
    fun chooseSim(number: String? = null) {
        // The empty condition queries every device row. Any row at all opens the SIM list; none
        // shows the bind-device tip. A failed cast is caught and printed.
        val condition = ""
        WXCacheModule().queryTable("device", condition, "", "", object : CallBack {
            override fun invoke(data: Any?) {
                try {
                    data as MutableList<Any>
                    view?.runOnUiThread {
                        if (data.size != 0) {
                            view?.showSimList(number)
                        } else {
                            ToastUtils.showShort(R.string.dialing_history_bind_device_tip)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Validates, builds the outgoing Message plus a Common record that mirrors its time and number
     * and keeps the IMSI as groupid, then delegates to send. The checks run in order:
     * subscription, content, number, IMSI. Only the last three show a toast here.
     */
    fun sendMessage(content: String, number: String?, imsi: String?, contactName: String?, contactKey: String?) {
        // view!! requires an attached view and throws if there is none.
        if (!UserSubscriptionUtil.isUserHasSubscription(imsi, view!!.mActivity)) return
        if (content.isEmpty()) {
            ToastUtils.showShort(R.string.message_null_content)
            return
        }
        if (number.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.message_null_number)
            return
        }
        if (imsi.isNullOrEmpty()) {
            ToastUtils.showShort(R.string.message_send_failure_check_sim)
            return
        }
        val contactString = JSON.toJSONString(Contact(number, imsi, contactName, contactKey))

        val message = Message()
        message.contact = contactString
        message.text = content
        message.number = number
        // The initial status is 2; send changes it to 1 when the SIP state is not 2 at insert
        // time.
        message.status = 2
        message.time = Date().time
        message.setisRead(1)
        message.setisGroup(0)
        message.imsi = imsi
        message.setisDelete(0)
        message.msgFrom = "1" //用户手机发送

        // This record is written to commonContact only after the message insert reports success.
        val common: Common = Common()
        common.time = message.time
        common.number = message.number
        common.groupid = message.imsi

        // Sending stays disabled until one of send's result branches re-enables it.
        view?.enabledSend(false)

        // With no contactKey on the message, the contact name and key come from the first row of a
        // lookup by the view's number and IMSI, not by the arguments. send proceeds whether or not
        // that lookup finds a row.
        if (TextUtils.isEmpty(message.contactKey)) {
            WXCacheModule().queryTable("number='${sqlText(view?.number)}'", "imsi='${sqlText(view?.imsi)}'", false, object : CallBack {
                override fun invoke(data: Any?) {
                    data as MutableList<MutableMap<String, String>>
                    if (data.isNotEmpty()) {
                        val map = data[0]
                        message.contactName = map["contactName"]
                        message.contactKey = map["contactKey"]
                        common.contactKey = message.contactKey
                        common.contactName = message.contactName
                    }
                    send(message, common)
                }
            })
        } else {
            common.contactKey = message.contactKey
            common.contactName = message.contactName
            send(message, common)
        }
    }

    /**
     * 按imsi查询SIM卡信息，可用时保存并发送短信
     */
    private fun send(message: Message, common: Common) {
        // Loads the cardInfo row for the message's IMSI. With no row, the user is told to check
        // the SIM. Otherwise the first row must pass five checks: non-empty sipCode and csImei,
        // csUseType not "3", csUserCode equal to the logged-in loginCode, and onLine not "0". Only
        // then is the message inserted and, if possible, sent.
        var condition = "imsi='${sqlText(message.imsi)}'"
        WXCacheModule().queryTable("cardInfo", condition, "", "", object : CallBack {
            override fun invoke(data: Any?) {
                data as List<Map<String, String>>
                if (data.isEmpty()) {
                    view?.runOnUiThread {
                        view?.enabledSend(true)
                        ToastUtils.showShort(R.string.message_send_failure_check_sim)
                    }
                    // Logs the missing-card case with the user's loginCode so failed sends can be
                    // traced.
                    Timber.log("MessageChatActivity", "sendMessage", "imsi='${message.imsi} loginCode:${DataTransfer.getUserInfo().loginCode} , data = $data")
                } else {
                    val map = data[0]
                    Timber.log("MessageChatActivity", "sendMessage", "map = $map")
                    //手机号有效、用户自己的、未禁用
                    if (!TextUtils.isEmpty(map["sipCode"]) && !TextUtils.isEmpty(map["csImei"])
                            && "3" != map["csUseType"]
                            && DataTransfer.getUserInfo().loginCode == map["csUserCode"]
                            && "0" != map["onLine"]) {
                        message.cardName = map["cardName"]
                        // The token is stored with the row and sent as the "token" property, so
                        // reSend can later send the same token from the saved row.
                        val token = DeviceUtil.getCurrentTime()
                        message.token = token
                        // The SIP state is read once, so the stored status, the send attempt and
                        // the closing toast all follow the same value.
                        val currentLinphoneState = SipPhoneUtil.getCurrentLinphoneState() == 2
                        if (!currentLinphoneState) message.status = 1
                        val jsonObject = JSON.toJSON(message)
                        // The insert callback's "0" and "1" are the only results handled. Any
                        // other value leaves the send button disabled.
                        WXCacheModule().insertTable("message", jsonObject, object : CallBack {
                            override fun invoke(data: Any?) {
                                if (data == "0") {
                                    view?.runOnUiThread {
                                        view?.enabledSend(true)
                                        ToastUtils.showShort(R.string.message_send_failure)
                                    }
                                } else if (data == "1") {
                                    val param = Param()
                                    param.contactName = message.contactName
                                    param.contactKey = message.contactKey
                                    param.number = message.number
                                    param.imsi = message.imsi
                                    // This local map shadows the callback's data parameter. The
                                    // posted kNotifi_message_receive key is also handled by this
                                    // presenter's onEventMainThread, which reloads the
                                    // conversation.
                                    val data = LinkedHashMap<String, Any>()
                                    data["imsi"] = "${view?.imsi}"
                                    EventBusUtil.post(FireGlobalEvent("kNotifi_message_receive", data))
                                    view?.runOnUiThread {
                                        view?.setInitData(message.number, message.imsi, message.contactName, message.contactKey)
                                    }

                                    val jsonObject1 = JSON.toJSON(common)
                                    // The commonContact insert passes no callback, so its result
                                    // is not checked.
                                    WXCacheModule().insertTable("commonContact", jsonObject1, null)
                                    // Headers for the SIP message: the number, IMSI, a "default"
                                    // command and the token from this insert.
                                    val propertyMap1 = HashMap<String, String?>()
                                    propertyMap1["X-phone_num"] = message.number
                                    propertyMap1["X-phone_imsi"] = message.imsi
                                    propertyMap1["X-phone_cmd"] = "default"
                                    propertyMap1["token"] = "$token"
                                    // When the SIP state is not 2, nothing is sent. The row stays
                                    // at status 1 and the toast at the end tells the user.
                                    if (currentLinphoneState) WXMsgModule().sendMessage(message.text, map["sipCode"], propertyMap1)
                                    view?.runOnUiThread {
                                        view?.enabledSend(true)
                                        // After a successful insert, the input is cleared and the
                                        // contact suggestions are hidden, whether or not the SIP
                                        // send ran.
                                        view?.findViewById<EditText>(R.id.ed_input)?.setText("")
                                        view?.hideRecyclerViewContact()
                                        if (!currentLinphoneState) ToastUtils.showShort(R.string.dialing_history_exception_sip)
                                    }
                                }
                            }
                        })
                    } else {
                        // The card row exists but fails one of the five checks, so the button is
                        // restored and the same SIM warning is shown.
                        view?.runOnUiThread {
                            view?.enabledSend(true)
                            ToastUtils.showShort(R.string.message_send_failure_check_sim)
                        }
                    }
                }
            }
        })
    }

    /**
     * 重发短信
     */
    fun reSendMessage(message: Map<String, String>, imsi: String?) {
        // Resends a stored message row. A row missing text or number returns silently. A missing
        // IMSI or a SIP state other than 2 returns with a toast. Otherwise the row's time and
        // status are updated, then the list is reloaded and the message resent.
        Timber.d("MessageChatActivity reSendMessage: 手动点击按钮重发短信")
        if (TextUtils.isEmpty(message["text"])
                || TextUtils.isEmpty(message["number"])) return
        if (TextUtils.isEmpty(imsi)) {
            ToastUtils.showShort(R.string.message_select_sim)
            return
        } else {
            if (SipPhoneUtil.getCurrentLinphoneState() != 2) {
                ToastUtils.showShort(R.string.dialing_history_exception_sip)
                return
            }
        }

        val messageTime = Date().time
        // Setting time to now moves the row to the end of the time-ordered list. The condition
        // matches on number and numeric rowid; for example, rowid "42" gives "rowid=42".
        WXCacheModule().updateTable("message", JSONObject("""{"time":$messageTime,"status":2}"""), "number='${sqlText(message["number"])}' and rowid=${message["rowid"]?.toLongOrNull()}", object : CallBack {
            override fun invoke(data: Any?) {
                if ("1" == data) {
                    // queryMsg and reSend are both asynchronous and are started together, with no
                    // ordering between them.
                    queryMsg(message["number"])
                    reSend(message, imsi)
                }
            }
        })
    }

    /**
     * Applies the same five cardInfo checks as send, but inserts nothing. It sends the stored text
     * with the row's own number, IMSI and token.
     */
    private fun reSend(message: Map<String, String>, imsi: String?) {
        WXCacheModule().queryTable("cardInfo", "imsi='${sqlText(imsi)}'", "", "", object : CallBack {
            override fun invoke(data: Any?) {
                data as List<Map<String, String>>
                if (data.isEmpty()) {
                    Timber.log("MessageChatActivity", "reSendMessage", "imsi='$imsi loginCode:${DataTransfer.getUserInfo().loginCode} , data = $data")
                    ToastUtils.showShort(R.string.message_send_failure_check_sim)
                } else {
                    val map = data[0]
                    Timber.log("MessageChatActivity", "reSendMessage", "map = $map")
                    //手机号有效、用户自己的、未禁用
                    if (!TextUtils.isEmpty(map["sipCode"]) && !TextUtils.isEmpty(map["csImei"])
                            && "3" != map["csUseType"]
                            && DataTransfer.getUserInfo().loginCode == map["csUserCode"]
                            && "0" != map["onLine"]) {
                        val propertyMap1 = HashMap<String, String>()
                        // String templates turn a missing map key into the text "null" rather than
                        // leaving the header out.
                        propertyMap1["X-phone_num"] = "${message["number"]}"
                        propertyMap1["X-phone_imsi"] = "${message["imsi"]}"
                        propertyMap1["X-phone_cmd"] = "default"
                        propertyMap1["token"] = "${message["token"]}"
                        WXMsgModule().sendMessage(message["text"], map["sipCode"], propertyMap1)
                    } else {
                        ToastUtils.showShort(R.string.message_send_failure_check_sim)
                    }
                }
            }
        })
    }

    /**
     * A message-state event refreshes the list only when its X-phone_num equals this screen's
     * number; events for other conversations are ignored.
     */
    fun onEventMainThread(onUpdateMsgState: OnUpdateMsgState) {
        val message = onUpdateMsgState.message
        val x_phone_num = message.get("X-phone_num")
        if (x_phone_num == view?.number) {
            queryMsg(x_phone_num)
        }
    }

    /**
     * Only the two keys below are acted on. A received message reloads using the view's current
     * number, IMSI and contact fields.
     */
    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "updateContact" -> updateContact()
            "kNotifi_message_receive" -> reloadMessages(view?.number, view?.imsi, view?.contactName, view?.contactKey)
        }
    }

    /**
     * Re-reads the contact by the view's number and IMSI. If a row is found, the view's name, key
     * and contact JSON are updated and the conversation is reloaded on the UI thread. An empty
     * result changes nothing.
     */
    private fun updateContact() {
        WXCacheModule().queryTable(view?.number, view?.imsi, false, object : CallBack {
            override fun invoke(data: Any?) {
                data as List<Map<String, String>>
                if (data.isNotEmpty()) {
                    view?.contactName = data[0]["contactName"]
                    view?.contactKey = data[0]["contactKey"]
                    view?.contact = JSON.toJSONString(Contact(view?.number, view?.imsi, view?.contactName, view?.contactKey))
                    view?.runOnUiThread {
                        reloadMessages(view?.number, view?.imsi, view?.contactName, view?.contactKey)
                    }
                }
            }
        })
    }

    fun querySim() {
        // The default SIM is stored as JSON under loginCode plus "setDoneDefaultSim"; for example,
        // loginCode "u1" gives the key "u1setDoneDefaultSim".
        val string = SharedPreferencesUtils.getString((SimboxApp.getInstance() as Context),
                DataTransfer.getUserInfo().loginCode + "setDoneDefaultSim")
        // A missing or malformed stored value throws, is caught and printed, and leaves the view's
        // IMSI unchanged.
        try {
            val jsonObject = JSONObject(string)
            view?.imsi = jsonObject.get("imsi").toString()
            querySlotNoByImsi(view?.imsi)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one condition per selected message, matching number, IMSI and numeric rowid, and
     * deletes them all with a single deleteTableArray call.
     */
    fun deleteMessages(messages: List<Map<String, String>>) {
        val where: MutableList<String?> = ArrayList()
        messages.forEach { message ->
            val condition = "number='${sqlText(message["number"])}' and imsi='${sqlText(message["imsi"])}' and rowid=${message["rowid"]?.toLongOrNull()}"
            where.add(condition)
        }
        WXCacheModule().deleteTableArray("message", where, object : CallBack {
            override fun invoke(data: Any?) {
                data as Boolean
                view?.runOnUiThread {
                    // The branch with the success toast asks the adapter whether the deletion
                    // leaves the list empty. If it does, the screen finishes after notifying weex
                    // and returns early, skipping the selection reset below.
                    if (!data) {
                        ToastUtils.showShort(R.string.message_delete_success)
                        if (view?.adapter?.deleteEndAndResultEmpty(messages)!!) {
                            view?.finish()
                            WXUtil.onNotifyAllToWx("kNotifi_EditMsg", null)
                            return@runOnUiThread
                        }
                    } else
                        ToastUtils.showShort(R.string.message_delete_failure)
                    // Every path that reaches here notifies weex pages and leaves selection mode.
                    WXUtil.onNotifyAllToWx("kNotifi_EditMsg", null)
                    view?.adapter?.setShowSelected(false)
                    view?.cancelOperate()
                }
            }
        })
    }

    /**
     * 搜索
     */
    fun searchContact(phone: String?, imsi: String?) {
        // A digits-only phone filters the SIM group's contacts with LIKE; for example, "138" gives
        // '%138%'. Any other value, including an empty string, lists all contacts in groupSimCard
        // for this IMSI.
        val condition: String
        if (!TextUtils.isEmpty(phone) && TextUtils.isDigitsOnly(phone)) {
            condition = "SELECT * from phone A where A.contactKey in ( select contactKey FROM groupSimCard where groupid ='${sqlText(imsi)}') and A.number LIKE '%${sqlText(phone)}%' ORDER BY rowid asc"
        } else {
            condition = "SELECT * from phone A where A.contactKey in ( select contactKey FROM groupSimCard where groupid ='${sqlText(imsi)}')  ORDER BY rowid asc"
        }
        // A null phone skips the query entirely. Non-empty results fill and show the suggestion
        // list; empty results hide it.
        phone?.let {
            WXCacheModule().querySQL(condition, object : CallBack {
                override fun invoke(data: Any?) {
                    try {
                        data as List<MutableMap<String, String>>
                        view?.runOnUiThread {
                            if (data.isNotEmpty()) {
                                view?.contactAdapter?.resetContacts(data, phone)
                                view?.findViewById<RecyclerView>(R.id.recyclerViewContact)?.visibility = View.VISIBLE
                            } else {
                                view?.hideRecyclerViewContact()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Doubles single quotes so the value stays inside a quoted SQL literal; for example, O'Neil
     * becomes O''Neil. Null becomes the text "null".
     */
    private fun sqlText(value: String?): String = value.toString().replace("'", "''")

    /**
     * Adds one number to the blacklist through BlackService. Empty input returns at once, and no
     * network shows a toast. The loading indicator is hidden on completion or error. onNext's
     * value is ignored, and the disposable goes to addSubscribe.
     */
    fun addToBlacklist(number: String?) {
        if (number == null || number.isEmpty()) return
        val context = SimboxApp.getInstance() as Context
        if (!WifiUtil.isNetworkConnected(context)) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_add_without_net))
            return
        }
        view?.showLoading()
        BlackService.save(arrayOf(number).toMutableList(), object : Observer<Boolean> {
            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: Boolean) {
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                view?.hideLoading()
            }
        })
    }

    /**
     * Mirrors addToBlacklist but calls BlackService.delete, with its own no-network message.
     */
    fun removeFormBlacklist(number: String?) {
        if (number == null || number.isEmpty()) return
        val context = SimboxApp.getInstance() as Context
        if (!WifiUtil.isNetworkConnected(context)) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_remove_without_net))
            return
        }
        view?.showLoading()
        BlackService.delete(arrayOf(number).toMutableList(), object : Observer<Boolean> {
            override fun onComplete() {
                view?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onNext(t: Boolean) {
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                view?.hideLoading()
            }
        })
    }
}
