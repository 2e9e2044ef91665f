/*
 * Drives the message history screen for one selected entry, kept in the shared sim map. Picking a
 * different entry through showSimsItemSelected replaces the map, updates the shown name and reruns
 * queryMessage. queryMessage asks getSql for a query based on the map's imsi. Query results come
 * back through a callback and are applied on the UI thread. onCreate registers with the event bus
 * and onDestroy unregisters, and search events reach the view through onEventMainThread.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.databases.SQL.MESSAGE_HISTORY
import com.lansatra.simbox.events.OnMessageHistorySearch
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.fragment.MessageHistoryFragment
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class MessageHistoryPresenter : RxPresenter<MessageHistoryFragment>() {
    private var sim: HashMap<String, Any> = HashMap()  //当前展示的Sim

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusUtil.register(this)

        // The starting entry uses imsi "00000000", which getSql turns into messageAll and
        // setSimName into the message_all string, so its name is never read as a String.
        sim = hashMapOf("name" to R.string.message_all, "imsi" to "00000000", "isSelected" to false)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    fun queryMessage() {
        view?.showSelectedView(false)
        Timber.d("queryMessage sql:"+getSql()+" ")
        WXCacheModule().querySQL(getSql(),object: CallBack {
            override fun invoke(data: Any?) {
                view?.activity?.runOnUiThread {
                    try{
                        // If the callback data has any other shape, the exception is caught below
                        // and printed, and the view keeps its current state.
                        val mData = data as MutableList<MutableMap<String, String>>
                        view?.setDatas()
                        // The result list is used only to choose the data or empty view; setDatas
                        // takes no arguments.
                        if (mData.size>0){
                            view?.varyViewHelper?.showDataView()
                        }else{
                            view?.varyViewHelper?.showEmptyView()
                        }
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun queryMessageBySearch(searchStr:String,imsi:String) {
        // The query comes from the given searchStr and imsi, not from the sim map.
        WXCacheModule().querySQL(MESSAGE_HISTORY.messageBySearch(searchStr,imsi),object: CallBack {
            override fun invoke(data: Any?) {
                view?.activity?.runOnUiThread {
                    try{
                        val mData = data as MutableList<MutableMap<String, String>>
                        view?.setSearchDatas(mData,searchStr)
                    }catch (e:Exception){
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun setSimName(){
        when (sim["imsi"]) {
            "00000000" -> view?.setSimName(SimboxApp.getInstance().getString(R.string.message_all))
            "00000001" -> view?.setSimName(SimboxApp.getInstance().getString(R.string.message_unread))
            else -> view?.setSimName(sim["name"] as String)
        }
    }

    private fun getSql():String? = when (sim["imsi"]) {
        "00000000" -> MESSAGE_HISTORY.messageAll()
        "00000001" -> MESSAGE_HISTORY.messageUnread()
        else -> MESSAGE_HISTORY.messageByImsi(sim["imsi"] as String)
    }

    fun showSimsItemSelected(item:HashMap<String,Any>?) {
        item?.let {
            // Uses equals on the values, so selecting the entry already shown neither renames nor
            // re-queries.
            if (sim["imsi"]  != it["imsi"]){
                sim = it
                setSimName()
                queryMessage()
            }
        }
    }

    fun getCurrentImsi():String{
        // A missing imsi key gives the text "null" rather than an exception.
        return sim["imsi"].toString()
    }


    fun onEventMainThread(onMessageHistorySearch: OnMessageHistorySearch) {
        // A hidden event closes the search UI; any other event passes its search string to the
        // view.
        if (onMessageHistorySearch.hidden){
            view?.showSearch(false)
        }else{
            view?.search(onMessageHistorySearch.searchStr)
        }
    }
}
