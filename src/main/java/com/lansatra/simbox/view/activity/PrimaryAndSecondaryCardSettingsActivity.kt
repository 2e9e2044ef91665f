/*
 * Lists card records so the user can delete one after confirming in a dialog, or reorder them by
 * dragging. The presenter delivers records through showContent, which refills mItems, the list
 * handed to the adapter. Tapping Done passes mItems to the presenter through order, and
 * orderSucess then calls DataTransfer.querySims, returns to normal mode and reloads. The orderBy
 * flag, set only by switch_, decides whether a tap opens the delete dialog.
 */
package com.lansatra.simbox.view.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.helper.ItemTouchHelper
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.PrimaryAndSecondaryCardSettingsAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.PrimaryAndSecondaryCardSettingsPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.custom.EmptyView
import com.lansatra.simbox.widget.RxDialogSureCancel
import com.lansatra.simbox.widget.helper.ItemTouchHelperAdapter
import com.lansatra.simbox.widget.helper.OnStartDragListener
import com.lansatra.simbox.widget.helper.SimpleItemTouchHelperCallback

import kotlinx.android.synthetic.main.activity_primary_and_secondary_card_settings.*

class PrimaryAndSecondaryCardSettingsActivity :
        BaseMvpActivity<PrimaryAndSecondaryCardSettingsActivity, PrimaryAndSecondaryCardSettingsPresenter>(),
        OnStartDragListener, PrimaryAndSecondaryCardSettingsAdapter.OnItemClickListener {

    var rxDialogSureCancel: RxDialogSureCancel? = null
    // True only while reorder mode is active; onClick checks it so taps made while dragging never
    // open the delete dialog.
    var orderBy: Boolean = false
    // Cleared before every refill in showContent, so rows from an earlier load never remain.
    private var mItems: ArrayList<CardInfoEntity> = ArrayList()
    var adapter: PrimaryAndSecondaryCardSettingsAdapter? = null
    var mItemTouchHelper: ItemTouchHelper? = null

    override fun tellMeLayout(): Int {
        return R.layout.activity_primary_and_secondary_card_settings
    }

    override fun getPresenterClass(): Class<PrimaryAndSecondaryCardSettingsPresenter> {
        return PrimaryAndSecondaryCardSettingsPresenter::class.java
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)
        mToolBar.setTitle(R.string.offline_card_setting)
        // The helper switches the recycler view between loading, empty and data views; loading
        // stays visible until showContent runs.
        getVaryViewHelper()?.bindView(mRecyclerView)
        getVaryViewHelper()?.showLoadingView()
        adapter = PrimaryAndSecondaryCardSettingsAdapter(this, this, mItems)
        adapter?.setOnItemClickListener(this)
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.setAdapter(adapter)
        mRecyclerView.setLayoutManager(LinearLayoutManager(getMActivity()))
        // The cast requires the adapter to implement ItemTouchHelperAdapter. The helper is built
        // here but is attached only in reorder mode.
        val callback = SimpleItemTouchHelperCallback(adapter as ItemTouchHelperAdapter)
        mItemTouchHelper = ItemTouchHelper(callback)
        // Starts in normal mode, which also installs the back and sort toolbar buttons.
        switch_(false)
        mPresenter?.loadData()
    }

    // Switches the toolbar and list between normal mode and drag-to-reorder mode
    private fun switch_(order: Boolean) {
        if (order) {
            mToolBar.showLeftTitle(R.string.cancel, View.OnClickListener {
                switch_(false)
            })
            mToolBar.showRightTitle(R.string.done, View.OnClickListener {
                order()
            })
            mToolBar.hideLeftImage()
            adapter?.setDrag(true)
            // Attaching the helper enables drag gestures on the list.
            mItemTouchHelper?.attachToRecyclerView(mRecyclerView)
            orderBy = true
        } else {
            mToolBar.hidenLeftTitle()
            mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener {
                onBackPressed()
            })
            mToolBar.showRightTitle(R.string.orderby, View.OnClickListener {
                // The sort button does nothing while the list is empty.
                if (mItems.size > 0) {
                    switch_(true)
                }
            })
            mToolBar.showLeftImage()
            adapter?.setDrag(false)
            // Attaching null detaches the helper, so rows cannot be dragged outside reorder mode.
            mItemTouchHelper?.attachToRecyclerView(null)
            orderBy = false
        }
        // Redraws every row so the drag setting passed to setDrag takes effect.
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    fun showContent(cardInfoEntitys: List<CardInfoEntity>?) {
        // A null list and an empty list both take the empty branch and show the offline SIM empty
        // view.
        if (cardInfoEntitys != null && cardInfoEntitys.size > 0) {
            mItems.clear()
            mItems.addAll(cardInfoEntitys)
            getVaryViewHelper()?.showDataView()
        } else {
            mItems.clear()
            getVaryViewHelper()?.getEmptyView()?.changeType(EmptyView.Type.EMPTY_OFFLINE_SIM_MAIN);
            getVaryViewHelper()?.showEmptyView()
        }
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    // Drags take place only while the helper is attached, that is, in reorder mode.
    override fun onStartDrag(viewHolder: RecyclerView.ViewHolder?) {
        mItemTouchHelper?.startDrag(viewHolder)
    }


    override fun onClick(position: Int) {
        if (!orderBy) {
            isDelete(position)
        }
    }

    override fun onLongClick(position: Int) {

    }

    // Any dialog still showing is dismissed first, so at most one stays open. A new dialog is
    // built on each call, and its listeners capture this position.
    fun isDelete(position: Int) {
        if (rxDialogSureCancel != null) {
            if (rxDialogSureCancel?.isShowing ?: throw NullPointerException()) {

                rxDialogSureCancel?.dismiss()
                rxDialogSureCancel = null
            }
        }
        rxDialogSureCancel = RxDialogSureCancel(getMContext())
        rxDialogSureCancel?.setContent(getString(R.string.delete_offlinecard_data_tip))
        rxDialogSureCancel?.setTitle("")
        rxDialogSureCancel?.getSureView()?.setOnClickListener {
            rxDialogSureCancel?.cancel()
            // The row is looked up in mItems when Sure is tapped, not when the dialog opens.
            val entity = mItems.get(position)
            if (null != entity) {
                mPresenter?.delete(entity)
            }
        }
        rxDialogSureCancel?.getCancelView()?.setOnClickListener {
            rxDialogSureCancel?.cancel()
        }
        rxDialogSureCancel?.show()
    }

    // Called from the Done button with the list in its current order.
    fun order() {
        mPresenter?.order(mItems)
    }

    // The order is saved, so the screen leaves reorder mode and reloads the list from the
    // presenter.
    fun orderSucess() {
        DataTransfer.querySims()
        switch_(false)
        mPresenter?.loadData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes an open dialog so it is not left showing after the activity is destroyed.
        if (rxDialogSureCancel != null) {
            if (rxDialogSureCancel?.isShowing ?: throw NullPointerException()) {

                rxDialogSureCancel?.dismiss()
                rxDialogSureCancel = null
            }
        }
    }
}
