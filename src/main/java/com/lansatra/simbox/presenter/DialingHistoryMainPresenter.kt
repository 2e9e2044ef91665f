/*
 * Presenter for the dialing history fragment: it loads call records for one IMSI through a
 * WXCacheModule SQL query, adds card status to each row, and fills the adapter while switching
 * between the data and empty views. It registers on the event bus in onCreate and unregisters in
 * onDestroy, so that the onEventMainThread handlers can react to global reload keys and to editor
 * events for the current IMSI. Deleting records goes through a confirm dialog that builds one
 * where clause per row and then leaves edit mode through the toolbar. Blacklist add and remove
 * first check the network, show loading, and hide it on completion or error.
 */
package com.lansatra.simbox.presenter

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.business.blacklist.service.BlackService
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.events.DialingHistoryEvent
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.OnUnReadCall
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.state.EditorState
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.NumberUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.util.WifiUtil
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.fragment.DialingHistoryMainFragment
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DialingHistoryMainPresenter : RxPresenter<DialingHistoryMainFragment>() {

    /**
     * Holds the confirm dialog from the latest showDeleteDialingDialog call; each call replaces
     * it.
     */
    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this registration, neither onEventMainThread overload receives events; the
        // matching unregister is in onDestroy.
        EventBusUtil.register(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        Log.e("info", "DialingHistoryMainPresenter 被销毁了")
    }


    fun queryDialingHistory(imsi: String) {

        // When the editor state is active and the home activity's lastPosition is 0, the selection
        // view is hidden and the state is switched back to normal before the query runs.
        if (StateManager.currentSate is EditorState) {
            if ((view?.getParentActivity() as HomeActivity?)?.lastPosition == 0) {
                view?.rootFragment?.showSelectedView(false)
                StateManager.editor2Normal(view?.getParentActivity() as HomeActivity?)
            }
        }
        // The callback moves to the UI thread with runOnUiThread before touching the adapter or
        // any views.
        WXCacheModule().querySQL(SQL.DIALING_HISTORY.dialingByImsi(imsi), object : CallBack {
            override fun invoke(data: Any?) {
                view?.getActivity()?.runOnUiThread {
                    try {
                        // An unchecked cast: if data is not a list of string maps, the catch below
                        // only prints the trace and the views stay as they were.
                        val dialingList = data as MutableList<MutableMap<String, String>>

                        for (map in dialingList) {
                            // Every row gets the same cardStatus string; with no view attached,
                            // this becomes the text "null".
                            map.put("cardStatus", view?.getCardState().toString())
                        }

                        view?.adapter?.setDatas(dialingList, view?.getImsi())

                        // For example, a query returning 0 rows shows the empty view, and 3 rows
                        // show the data view.
                        if (dialingList.size > 0) {
                            view?.varyViewHelper?.showDataView()
                        } else {
                            view?.varyViewHelper?.showEmptyView()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {

        // Keys other than the three below are ignored.
        when (fireGlobalEvent.key) {
            "updateContact" -> {
                // History and SIM contacts are reloaded only while an attached view has an IMSI.
                val imsi = view?.getImsi()
                if (imsi != null) queryDialingHistory(imsi)
                NumberUtil.clearContact()
                view?.rootFragment?.queryContactsByNumber(view?.rootFragment?.queryNumber, view?.rootFragment?.queryGroupId)
                if (imsi != null) DataTransfer.queryContactsBySimAsync(imsi)
                Timber.e("getView()?.getRootFragment()?.queryContactsByNumber(getView()?.getRootFragment()?.queryNumber, getView()?.getRootFragment()?.queryGroupId)")
            }
            "kNotifi_call_reload" -> {
                NumberUtil.clearMissCallCount()
                // A null param reloads for the view's IMSI; otherwise the reload happens only when
                // the param's "imsi" equals the view's IMSI.
                if (fireGlobalEvent.param == null) {
                    queryDialingHistory(view?.getImsi()!!)
                } else if (fireGlobalEvent.param["imsi"] == view?.getImsi()) {
                    queryDialingHistory(view?.getImsi()!!)
                }

            }
            "UPDATE_SIMINFO" -> {
                // Both values go through toString, so a missing key is passed on as the text
                // "null".
                view?.adapter?.changeSimName(fireGlobalEvent.param["imsi"].toString(), fireGlobalEvent.param["cardName"].toString())
            }
        }
    }

    fun onEventMainThread(event: DialingHistoryEvent) {
        // Editor events for any other IMSI are dropped, so only this view's list reacts.
        if (event.imsi != view?.getImsi()) {
            return
        }

        when (event.type) {
            // SELECTED switches the adapter's selection mode and the fragment's editor flag
            // together, using event.process.
            DialingHistoryEvent.Type.SELECTED -> {
                view?.adapter?.showSelected(event.process)
                view?.setEditor(event.process)
            }
            DialingHistoryEvent.Type.CHECKED -> {
                view?.adapter?.setCheckedAll(event.process)
            }
            DialingHistoryEvent.Type.DELETED -> {
                view?.deleteDialing()
            }
        }

    }

    fun showDeleteDialingDialog(messages: MutableList<MutableMap<String, String>>) {
        dialog = DialogUtil.createConfirmDialog(view?.mContext, 0, R.string.dialing_history_delete_confirm, null,
                object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        val whereClauses: MutableList<String> = arrayListOf()
                        for (item in messages) {
                            // One clause per selected row matches both number and imsi, with
                            // single quotes doubled for the SQL literal; for example, a number O'1
                            // becomes 'O''1'.
                            whereClauses.add("number='${item["number"]?.replace("'", "''")}' and imsi='${item["imsi"]?.replace("'", "''")}'")
                        }
                        WXCacheModule().deleteTableArray("dialHistory", whereClauses, object : CallBack {
                            override fun invoke(data: Any?) {
                                view?.activity?.runOnUiThread {
                                    // Rows are removed from the adapter only after the delete
                                    // callback returns, and the empty view appears once the count
                                    // reaches 0.
                                    view?.adapter?.deleteEnd(messages)
                                    if (view?.adapter?.getCount() == 0) {
                                        view?.varyViewHelper?.showEmptyView()
                                    }
                                    // leave edit mode through the toolbar's edit title
                                    (((view?.rootFragment?.getParentActivity()) as HomeActivity?)
                                            ?.findViewById<ToolBar>(R.id.mToolBar))
                                            ?.findViewById<TextView>(R.id.leftEditTitle)
                                            ?.performClick()
                                    // An OnUnReadCall with an empty string is posted after each
                                    // completed deletion.
                                    EventBusUtil.post(OnUnReadCall(""))
                                }
                            }
                        })
                    }
                }, true, true)
        // The editor preparation flag is set when the dialog is created; the dismiss listener
        // below clears it, whether the user confirmed or cancelled.
        view?.setEditorPrePare(true)
        dialog?.setOnDismissListener(object : DialogInterface.OnDismissListener {

            override fun onDismiss(di: DialogInterface) {
                view?.setEditorPrePare(false)
            }
        })

    }

    fun saveBlack(num: String) {
        // Without a network, only a toast is shown and the method returns before loading starts.
        if (!WifiUtil.isNetworkConnected(SimboxApp.getInstance())) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_add_without_net))
            return
        }

        (view?.getParentActivity() as HomeActivity?)?.showLoading()
        BlackService.save(mutableListOf(num), object : Observer<Boolean> {
            override fun onComplete() {
                (view?.getParentActivity() as HomeActivity?)?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                // Hands the disposable to RxPresenter's addSubscribe, which keeps it with the
                // presenter's subscriptions.
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                // The error message is logged and loading is hidden; onNext ignores the Boolean,
                // so loading ends only through onComplete or onError.
                Timber.d(e.message)
                (view?.getParentActivity() as HomeActivity?)?.hideLoading()
            }

            override fun onNext(t: Boolean) {

            }
        })
    }

    /**
     * Mirrors saveBlack but calls BlackService.delete and shows a different no-network message.
     */
    fun removeBlack(num: String) {
        if (!WifiUtil.isNetworkConnected(SimboxApp.getInstance())) {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().applicationContext.getString(R.string.blacklist_remove_without_net))
            return
        }

        (view?.getParentActivity() as HomeActivity?)?.showLoading()
        BlackService.delete(mutableListOf(num), object : Observer<Boolean> {
            override fun onComplete() {
                (view?.getParentActivity() as HomeActivity?)?.hideLoading()
            }

            override fun onSubscribe(d: Disposable) {
                addSubscribe(d)
            }

            override fun onError(e: Throwable) {
                Timber.d(e.message)
                (view?.getParentActivity() as HomeActivity?)?.hideLoading()
            }

            override fun onNext(t: Boolean) {
            }
        })
    }
}
