/*
 * Drives the dialing-history screen by keeping the selected SIM filter in a map, turning it into
 * one of three SQL queries, and running them through WXCacheModule so the fragment can switch
 * between its data and empty views. Dialing from history first looks up the card by imsi, then
 * falls back to a device check and a SIM picker. Choosing a SIM saves it per login code in shared
 * preferences, and initImsi reads that entry back. Database callbacks post to the UI thread before
 * touching the view. EventBus registration lasts from onCreate to onDestroy so that search events
 * reach onEventMainThread.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import android.util.Log
import android.widget.TextView
import com.alibaba.fastjson.JSON
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.OnDialingHistorySearch
import com.lansatra.simbox.events.OnUnReadCall
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.fragment.DialingHistoryFragment
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import org.json.JSONObject

class DialingHistoryPresenter : RxPresenter<DialingHistoryFragment>() {

    /**
     * Imsi used for outgoing calls, set by initImsi from the saved preference or by the
     * two-argument chooseSim.
     */
    var callImsi: String? = "" //通话imsi

    /**
     * Current history filter, whose "imsi" entry picks the query in getSql and the title in
     * setSimName; showSimsItemSelected replaces the whole map rather than editing it.
     */
    private var sim: HashMap<String, Any> = HashMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)
        // Starts on the all-history filter "00000000"; "name" holds a string resource id, which
        // setSimName does not read for this imsi.
        sim = hashMapOf("name" to R.string.message_all, "imsi" to "00000000", "isSelected" to false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        Timber.d("通话历史界面结束了")
    }

    /**
     * Forwards the number and imsi straight to the fragment's dial without any lookup here.
     */
    fun checkUserHasGoods(num: String, callImsi: String) {
        getView()?.let {
            it.dial(num, callImsi)

        }
    }

    /**
     * Uses toString on the map value, so a missing key yields the text "null".
     */
    fun getCurrentImsi() = sim["imsi"].toString()


    private fun setSimName() {
        if (sim["imsi"] == "00000000") {
            getView()?.setSimName(SimboxApp.getInstance().getString(R.string.dialing_history_all))
        } else if (sim["imsi"] == "00000001") {
            getView()?.setSimName(SimboxApp.getInstance().getString(R.string.dialing_history_unread))
        } else {
            getView()?.setSimName(sim["name"] as String)
        }
    }

    /**
     * For example, "00000001" selects the unread query, while a card imsi goes to dialingByImsi
     * and must be a String or the cast throws.
     */
    private fun getSql(): String {
        return when (sim["imsi"]) {
            "00000000" -> SQL.DIALING_HISTORY.dialingAll()
            "00000001" -> SQL.DIALING_HISTORY.dialingUnread()
            else -> SQL.DIALING_HISTORY.dialingByImsi(sim["imsi"] as String)
        }
    }

    /**
     * Reads the saved default SIM as JSON; if nothing was saved or the text does not parse, the
     * exception is printed and callImsi keeps its old value.
     */
    fun initImsi() {
        val data = SharedPreferencesUtils.getString(
            SimboxApp.getInstance(),
            DataTransfer.getUserInfo().loginCode + "setDoneDefaultSim"
        )
        try {
            val json = JSONObject(data)
            callImsi = json.optString("imsi")
            if (json.has("slotNo")) {
                // slotNo is stored zero-based and shown one-based, so a saved 0 displays "1".
                val tvSim = json.get("slotNo").toString().toInt() + 1
                // The label update is posted to the UI thread because this method is not tied to
                // it.
                getView()?.activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        getView()?.setTvSim(tvSim.toString())
                    }
                })
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun queryDialingHistory() {
        getView()?.showSelectedView(false)
        // The result only decides which view-helper state is shown; a result that does not cast to
        // a list of maps is caught and the view is left unchanged.
        WXCacheModule().querySQL(getSql(), CallBack {

            getView()?.activity?.runOnUiThread(object : Runnable {
                override fun run() {
                    try {
                        if ((it as MutableList<MutableMap<String, String>>).size > 0) {
                            getView()?.varyViewHelper?.showDataView()
                        } else {
                            getView()?.varyViewHelper?.showEmptyView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            })
        })

    }

    fun showSimsItemSelected(item: HashMap<String, Any>?) {
        if (item == null) return
        // Reselecting the current imsi returns early, so no redundant query or title update runs.
        if (sim["imsi"] == item["imsi"]) return
        sim = item
        setSimName()
        queryDialingHistory()
    }

    /**
     * 点击历史记录拨号时先查询该卡信息，查不到则去选择sim卡
     */
    fun doCallByHistory(imsi: String?, num: String) {
        // Single quotes in imsi are doubled so the value stays inside the quoted SQL literal.
        WXCacheModule().queryTable("cardInfo", "imsi='" + imsi?.replace("'", "''") + "'", "", "", CallBack {
            try {
                val cards = it as MutableList<MutableMap<String, String>>
                getView()?.activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (cards.size == 0) {
                            // No row in cardInfo matched, so the user picks a SIM instead.
                            chooseSim(num)
                            return
                        }
                        getView()?.dialingAndClearInputNum(num, imsi!!)
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()
                // A result that is not a list also falls back to SIM selection, here without going
                // through the UI thread.
                chooseSim(num)
            }
        })

    }

    /**
     * 去选择sim卡拨号
     */
    fun chooseSim(number: String? = null) {
        // Checks the device table first; with no device rows, a toast is shown instead of the SIM
        // list.
        WXCacheModule().queryTable("device", "", "", "", CallBack {
            try {
                val devices = it as MutableList<Any>
                getView()?.activity?.runOnUiThread(object : Runnable {
                    override fun run() {

                        if (devices.size == 0) {
                            ToastUtils.showShort(R.string.dialing_history_bind_device_tip)
                            return
                        }
                        getView()?.showSimList(number)
                    }
                })

            } catch (e: Exception) {
                e.printStackTrace()

            }
        })


    }

    /**
     * 选择好卡
     */
    fun chooseSim(number: String? = null, map: Map<String, String>) {
        Log.e("chooseSim", "number:$number  map:$map")
        try {
            // Keyed by login code plus a fixed suffix, the same key initImsi reads, so each user
            // keeps their own default.
            callImsi = map["imsi"]
            SharedPreferencesUtils.putString(
                SimboxApp.getInstance(),
                DataTransfer.getUserInfo().loginCode + "setDoneDefaultSim", JSON.toJSONString(map)
            )
            // A map without slotNo throws here after the save has already happened; the catch
            // below then skips the label update and the call.
            val tvSim = map["slotNo"]!!.toInt() + 1
            getView()?.setTvSim(tvSim.toString())
            // Dials only when a non-empty number came with the selection; otherwise the choice
            // just becomes the default SIM.
            if (number != null && number.isNotEmpty()) {

                getView()?.dialingAndClearInputNum(number, callImsi!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    //删除历史消息记录

    fun showDeleteDialingDialog(messages: List<Map<String, String>>) {
        DialogUtil.createConfirmDialog(getView()?.mContext, 0, R.string.dialing_history_delete_confirm, null,
            object : DialogUtil.OnClickYesListener {
                override fun onClickYes() {
                    // Builds one where clause per entry, matching number alone when contactKey is
                    // empty and number plus contactKey otherwise, with quotes doubled.
                    val whereClauses = ArrayList<String>()
                    messages.forEach {
                        val key = it["contactKey"]
                        if (key.isNullOrEmpty()) {
                            whereClauses.add("number='" + it["number"]?.replace("'", "''") + "'")
                        } else {
                            whereClauses.add("number='" + it["number"]?.replace("'", "''") + "' and  contactKey='" + it["contactKey"]?.replace("'", "''") + "' ")
                        }

                    }

                    WXCacheModule().deleteTableArray(
                        "dialHistory",
                        whereClauses,
                        CallBack {
                            getView()?.activity?.runOnUiThread(object : Runnable {
                                override fun run() {
                                    // Performs a click on the toolbar's leftEditTitle view so its
                                    // click handler runs after the rows are deleted.
                                    getView()?.let { fragment ->
                                        fragment.view!!.findViewById<ToolBar>(R.id.mToolBar)?.let { bar ->
                                            bar.findViewById<TextView>(R.id.leftEditTitle)?.let { title ->
                                                title.performClick()
                                            }
                                        }
                                    }
                                    // Posts an unread-call event with an empty string, then
                                    // reloads the list for the current filter.
                                    EventBusUtil.post(OnUnReadCall(""))
                                    queryDialingHistory()

                                }
                            })

                        })


                }
            }, true, true)


    }

    fun onEventMainThread(onDialingHistorySearch: OnDialingHistorySearch) {
        // Locks on the event object; if hidden is set the search is hidden, otherwise the fragment
        // searches contacts by the event's text and imsi.
        synchronized(onDialingHistorySearch) {
            if (onDialingHistorySearch.hidden) {
                getView()?.showSearch(false)
                Timber.e("getView()?.showSearch(false)")
            } else {
                getView()?.queryContactsByNumber(onDialingHistorySearch.searchStr, onDialingHistorySearch.imsi)
                Timber.e("getView()?.queryContactsByNumber(onDialingHistorySearch.searchStr, onDialingHistorySearch.imsi)")
            }

        }
    }


}
