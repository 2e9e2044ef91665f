/*
 * Lists the message items held by MessageCollectItemSource for the SIM named by the "imsi" intent
 * extra, in a vertical RecyclerView, and lets the user remove an item by tapping it when the
 * "cardStatus" extra is 0. initView builds the item source over the app database and hands it to
 * MessageCollectAsyncAdapter. The adapter is started and stopped with this activity's onStart and
 * onStop. A confirmed removal deletes the row, restarts the adapter so the list reloads, and sends
 * "kNotifi_EditMsg" through WXUtil so other views can refresh.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MessageCollectAsyncAdapter
import com.lansatra.simbox.db.getDatabase
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.MessageCollectsPresenter
import com.lansatra.simbox.source.MessageCollectItemSource
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.weex.module.WXUtil
import kotlinx.android.synthetic.main.activity_meaasge_collects.*

class MeaasgeCollectsActivity : BaseMvpActivity<MeaasgeCollectsActivity,MessageCollectsPresenter>() {
    override fun getPresenterClass(): Class<MessageCollectsPresenter> = MessageCollectsPresenter::class.java

    var imsi : String? = null
    private var cardStatus: Int? = null
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var adapter: MessageCollectAsyncAdapter
    private lateinit var itemSource: MessageCollectItemSource
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.showLeftImage(R.mipmap.back, object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        mToolBar.setTitle(getString(R.string.my_colletcs))
        imsi = intent.getStringExtra("imsi")
        mRecyclerView = findViewById(R.id.mRecyclerView)
        // The non-null assertion throws if the launching intent has no "imsi" extra, so every
        // caller must pass one.
        itemSource = MessageCollectItemSource(getDatabase(this), imsi!!)
        adapter = MessageCollectAsyncAdapter(this, itemSource, mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecyclerView.adapter = adapter

        // A missing extra reads as 0, so taps remove items unless the caller passes a nonzero
        // status; with any other value, taps do nothing.
        cardStatus = intent.getIntExtra("cardStatus", 0)
        if (cardStatus != null && cardStatus == 0) {
            adapter.setOnItemClickListener(object : MessageCollectAsyncAdapter.OnItemClickListener {
                override fun onClick(position: Int) {
                    cancelCollect(position)
                }
                // Long presses are accepted but deliberately do nothing.
                override fun onLongClick(position: Int) {

                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // The adapter has to follow the activity lifecycle; it is given the same RecyclerView it
        // was built with.
        adapter.onStart(mRecyclerView)
    }

    override fun onStop() {
        super.onStop()
        adapter.onStop(mRecyclerView)
    }

    fun cancelCollect(position: Int) {
        DialogUtil.createConfirmDialog(this, "", getString(R.string.cancel_iscollect), null,
                object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        try {
                            // The list position is turned into the stored rowId before deleting,
                            // so the delete targets the record rather than an index.
                            itemSource.delItem(itemSource.getItem(position).rowId)
                            // Running stop then start on the adapter makes it reload from the item
                            // source, which drops the removed row from the list.
                            onStop()
                            onStart()
                            WXUtil.onNotifyAllToWx("kNotifi_EditMsg",null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }, true, true)
    }


    override fun tellMeLayout(): Int = R.layout.activity_meaasge_collects
}
