/*
 * Presents one SIM's message history in its fragment: it queries message rows by imsi, fills the
 * fragment's adapter, and handles confirmed deletion of selected conversations. The presenter
 * subscribes to the event bus in onCreate and unsubscribes in onDestroy, so both onEventMainThread
 * handlers run only in between. Query and delete results come back through WXCacheModule callbacks
 * and are applied on the UI thread through the fragment's activity. Global events reload or rename
 * the list, and history events switch selection and editor modes for the matching imsi.
 */
package com.lansatra.simbox.presenter

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.entity.MessageEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.events.MessageHistoryEvent
import com.lansatra.simbox.events.OnUnReadMsg
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.state.EditorState
import com.lansatra.simbox.state.StateManager
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.HomeActivity
import com.lansatra.simbox.view.custom.ToolBar
import com.lansatra.simbox.view.fragment.MessageHistoryMainFragment
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule

class MessageHistoryMainPresenter : RxPresenter<MessageHistoryMainFragment>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This subscription is what routes FireGlobalEvent and MessageHistoryEvent to the handlers
        // below, and it must stay paired with the unregister in onDestroy.
        EventBusUtil.register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
    }

    /**
     * 根据imsi号,查询对应的message list
     */
    fun queryMessageByImsi(imsi: String) {
        // Only whether collected messages exist for this imsi is used here, to add or remove the
        // head view; the rows themselves are not kept.
        val list = DbHelper3.getInstance().dbManager.selector(MessageEntity::class.java).where("isCollect", "=", true).and("imsi", "=", imsi).findAll()
        if (list != null && !list.isEmpty()) {
            view?.addHeadView()
        } else {
            view?.removeHeadView()
        }

        // The adapter is emptied before the asynchronous query, so rows from an earlier load are
        // not shown while it runs.
        view?.adapter?.datas = arrayListOf()

        // Editor mode is switched back to normal only when the home activity's lastPosition equals
        // 2.
        if (StateManager.currentSate is EditorState) {
            val parentActivity = this.view?.getParentActivity() as HomeActivity?
            if (parentActivity != null && parentActivity.lastPosition == 2) {
                StateManager.editor2Normal(this.view?.getParentActivity() as HomeActivity?)
            }
        }
        Timber.d("queryMessage sql:" + SQL.MESSAGE_HISTORY.messageByImsi(imsi) + " ")
        // The callback's thread is not assumed, so adapter changes are posted with runOnUiThread,
        // and a result that arrives after the fragment lost its activity is dropped.
        WXCacheModule().querySQL(SQL.MESSAGE_HISTORY.messageByImsi(imsi), CallBack { result ->
            view?.activity?.let {
                it?.runOnUiThread(object : Runnable {
                    override fun run() {
                        try {
                            // Each row gets the view's current cardState as cardStatus; a failed
                            // cast is caught and printed, which leaves the adapter empty from the
                            // earlier clear.
                            val data = result as MutableList<MutableMap<String, String>>
                            for (item in data) {
                                item["cardStatus"] = view?.cardState.toString()
                            }
                            view?.adapter?.setDatas(data)
                            if (data.size > 0) {
                                view?.varyViewHelper?.showDataView()
                            } else {
                                view?.varyViewHelper?.showEmptyView()
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                })
            }

        })
    }

    /**
     * Keys other than these four are ignored.
     */
    fun onEventMainThread(fireGlobalEvent: FireGlobalEvent) {
        when (fireGlobalEvent.key) {
            "kNotifi_EditMsg" -> queryMessageByImsi(this.view?.imsi!!)
            "kNotifi_message_receive" -> {
                // A receive event with no param always reloads; with a param it reloads only when
                // its imsi matches this view's imsi.
                if (fireGlobalEvent.param == null) {
                    queryMessageByImsi(this.view?.imsi!!)
                    return
                }
                val o = fireGlobalEvent.param.get("imsi")
                if (o == this.view?.imsi)
                    queryMessageByImsi(this.view?.imsi!!)
            }
            "updateContact" -> this.view?.imsi?.let { queryMessageByImsi(it) }
            "UPDATE_SIMINFO" -> {
                // The SIM name in the adapter is changed only for an event whose imsi matches this
                // view.
                val s = fireGlobalEvent.param.get("imsi").toString()
                if (s == this.view?.imsi) {
                    this.view?.adapter?.changeSimName(fireGlobalEvent.param.get("imsi").toString(), fireGlobalEvent.param.get("cardName").toString())
                }
            }
        }
    }

    fun onEventMainThread(event: MessageHistoryEvent) {
        // Events for other imsi values are ignored, so each history view acts only on its own SIM.
        if (event.imsi != view?.imsi) {
            return
        }
        val type = event.type
        if (type == MessageHistoryEvent.Type.SELECTED) {
            view?.adapter?.showSelected(event.process)
            view?.setEditor(event.process)
        } else if (type == MessageHistoryEvent.Type.CHECKED) {
            view?.adapter?.setCheckedAll(event.process)
        } else if (type == MessageHistoryEvent.Type.DELETED) {
            view?.deleteMessage()
        }
    }

    /**
     * 删除确认
     */
    fun showDeleteMsgDialog(messages: List<Map<String, String>>) {
        // Each selected message becomes one WHERE clause for the message table, and all of them
        // are deleted in one deleteTableArray call.
        dialog = DialogUtil.createConfirmDialog(view?.mContext, 0, R.string.message_delete_confirm, null, DialogUtil.OnClickYesListener {
            val list = ArrayList<String>()
            for (item in messages) {
                val contactKey = item["contactKey"]
                // single quotes are doubled so the values stay inside the SQL string literals
                val number = item["number"]?.replace("'", "''")
                // A row with no contactKey matches on number alone; otherwise number 123 and
                // contactKey k1 give "number='123' and  contactKey='k1' ".
                if (contactKey == null || contactKey.isEmpty()) {
                    list.add("number='" + number + "'")
                    continue
                }
                list.add("number='" + number + "' and  contactKey='" + contactKey.replace("'", "''") + "' ")
            }

            WXCacheModule().deleteTableArray("message", list, CallBack {
                view?.activity?.let {
                    it?.runOnUiThread {
                        // After deletion the rows leave the adapter, the toolbar's leftEditTitle
                        // is clicked, and OnUnReadMsg is posted with an empty string.
                        view?.adapter?.deleteEnd(messages)
                        view?.rootFragment?.parentActivity?.let {
                            it?.findViewById<ToolBar>(R.id.mToolBar)?.findViewById<TextView>(R.id.leftEditTitle)?.performClick()
                        }

                        if (view?.adapter?.count == 0) {
                            view?.varyViewHelper?.showEmptyView()
                        }
                        EventBusUtil.post(OnUnReadMsg(""))
                    }
                }

            })

        }, true, true)

        // isEditorPrePare stays true while the confirm dialog is open and is reset by the dismiss
        // listener.
        view?.isEditorPrePare = true
        dialog?.setOnDismissListener(object :DialogInterface.OnDismissListener{
            override fun onDismiss(p0: DialogInterface?) {
                view?.isEditorPrePare = false
            }

        })

    }

    /**
     * Holds the most recent confirm dialog; each showDeleteMsgDialog call replaces it.
     */
    var dialog: Dialog? = null

}
