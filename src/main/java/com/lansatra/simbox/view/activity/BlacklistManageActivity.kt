/*
 * Shows the blocked numbers, joined with matching contact names, in a list loaded by cursor loader
 * id 1, with a normal mode and a multi-select edit mode for batch removal. Setup draws the normal
 * header, wires the listeners and asks the presenter to load; the public showBlacklistData and
 * reloadBlacklistData start or re-run the loader. onLoadFinished fills the adapter and redraws
 * whichever mode isEditStatus records. A delete tap opens a confirm dialog that hands the
 * adapter's selected map to the presenter. A shared-preferences key decides whether onResume
 * re-queries.
 */
package com.lansatra.simbox.view.activity

import android.app.Dialog
import android.content.Intent
import android.database.Cursor
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.MultiSelectBlacklistContactAdapter
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.BlacklistManagePresenter
import com.lansatra.simbox.util.DialogUtil
import com.lansatra.simbox.util.NoDoubleClickUtils
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.readyGo
import com.lansatra.simbox.view.custom.EmptyView
import kotlinx.android.synthetic.main.activity_blacklist_manage.*

class BlacklistManageActivity :
        BaseMvpActivity<BlacklistManageActivity, BlacklistManagePresenter>(),
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<Cursor> {
    // Created in initView(Bundle) with no cursor and filled later through swapCursor. Most uses
    // below dereference it with !!, so those paths assume setup has already run.
    private var blacklistContactAdapter: MultiSelectBlacklistContactAdapter? = null
    // True only between initEditStatusView and the next initView. onItemClick ignores taps while
    // false, and onLoadFinished reads it to decide which mode to redraw after a reload.
    private var isEditStatus = false

    override fun getPresenterClass(): Class<BlacklistManagePresenter> = BlacklistManagePresenter::class.java

    override fun initView(savedInstanceState: Bundle?) {
        // 设置浅色模式
        StatusBarUtil.StatusBarLightMode(this)
        // Lets the helper swap the list for its empty view (showEmptyView) and back
        // (showDataView).
        varyViewHelper?.bindView(mBlacklistLv)
        blacklistContactAdapter = MultiSelectBlacklistContactAdapter(mActivity, null)
        // The adapter has to exist before this, because the handlers and the loader callbacks
        // dereference it.
        initView()
        initEvent()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // The "inviteManagement" key works as a first-resume flag. The first resume after creation
        // only writes it, because loadData already starts the first load. Every later resume
        // re-runs loader 1 so that newly added entries appear. onDestroy removes the key, so the
        // next instance starts over.
        if (SharedPreferencesUtils.isContain(this, "inviteManagement")) {
            supportLoaderManager.restartLoader(1, null, this)
        } else {
            SharedPreferencesUtils.putInt(this, "inviteManagement", 1)
        }
    }

    /**
     * 初始化黑名单列表头
     */
    private fun initView() {
        // Every return to normal mode passes through here, including from initToolbarStatusView
        // and reloadBlacklistData.
        isEditStatus = false
        mToolBar.visibility = View.VISIBLE
        mToolBar.showLeftImage(R.mipmap.back, {
            onBackPressed()
        })
        mToolBar.setTitle(R.string.setting_black_list)
        llBlacklistOperate.visibility = View.VISIBLE
        rlEditTitleLayout.visibility = View.GONE
        tvDelete.visibility = View.GONE
    }

    private fun initToolbarStatusView() {
        initView()
        // Hides the row checkboxes. notifyDataSetChanged is needed to redraw the visible rows with
        // that flag.
        blacklistContactAdapter?.useCheckBox = false
        blacklistContactAdapter?.notifyDataSetChanged()
    }

    /**
     * 初始化批量删除列表头
     */
    private fun initEditStatusView() {
        // Edit mode cannot be entered while the list has no rows.
        if (blacklistContactAdapter!!.count == 0) return
        isEditStatus = true
        mToolBar.visibility = View.GONE
        llBlacklistOperate.visibility = View.GONE
        rlEditTitleLayout.visibility = View.VISIBLE
        tvDelete.visibility = View.VISIBLE
        blacklistContactAdapter?.useCheckBox = true
        blacklistContactAdapter?.notifyDataSetChanged()
    }

    private fun initEvent() {
        mTvCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initToolbarStatusView()
                // Clearing the map before formatting makes selectCount, and so the label, read
                // zero.
                blacklistContactAdapter?.selectedDataMap?.clear()
                mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectCount)
                mTvSelect.text = getString(R.string.select_all)
            }
        })
        tvDelete.setOnClickListener(this)
        mTvSelect.setOnClickListener(this)
        mTvBlacklistEdit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initEditStatusView()
            }
        })
        mTvBlacklistAdd.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showChoiceDialog()
            }
        })

        // ListView item 点击事件
        mBlacklistLv?.onItemClickListener = this
    }

    /**
     * 加载数据
     */
    private fun loadData() {
        // The edit button starts with the greyed look; onLoadFinished switches it to the active
        // look only when rows arrive.
        initEditBtnNoData()
        mPresenter?.loadContacts()
    }

    private fun showEmpty() {
        initEditBtnNoData()
        varyViewHelper?.emptyView?.changeType(EmptyView.Type.EMPTY_BLACKLIST)
        varyViewHelper?.showEmptyView()
    }

    private fun initEditBtnNoData() {
        // The bounds are set by hand because setCompoundDrawables draws a drawable at the bounds
        // it already has and does not size it.
        mTvBlacklistEdit.setTextColor(resources.getColor(R.color.gray))
        val drawable1 = resources.getDrawable(R.mipmap.blacklist_not_edit)
        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
        mTvBlacklistEdit.setCompoundDrawables(null, drawable1, null, null)
    }

    private fun initEditBtnExistData() {
        mTvBlacklistEdit.setTextColor(resources.getColor(R.color.color_ff333333))
        val drawable1 = resources.getDrawable(R.mipmap.edit_message)
        drawable1.setBounds(0, 0, drawable1.minimumWidth, drawable1.minimumHeight)
        mTvBlacklistEdit.setCompoundDrawables(null, drawable1, null, null)
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_blacklist_manage
    }


    fun showBlacklistData() {
        // initLoader reuses an existing loader 1 and redelivers its data. reloadBlacklistData uses
        // restartLoader instead, which forces a fresh query.
        supportLoaderManager.initLoader(1, null, this)
    }

    fun reloadBlacklistData() {
        // Returns to normal mode, empties the selection and re-queries, in that order.
        initView()
        quitEditStatus()
        supportLoaderManager.restartLoader(1, null, this)
    }

    private fun quitEditStatus() {
        blacklistContactAdapter?.selectedDataMap?.clear()
        mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectCount)
        mTvSelect.text = getString(R.string.select_all)
    }

    private fun showChoiceDialog() {
        // Each choice dismisses the dialog before opening its add screen.
        var dialog: Dialog? = Dialog(this, R.style.Dialog)
        dialog?.setContentView(R.layout.add_blacklist_choice_dialog)
        dialog?.setCanceledOnTouchOutside(true)
        val tvInputNumManual = dialog?.findViewById<TextView>(R.id.tvInputNumManual)
        tvInputNumManual?.setOnClickListener {
            dialog?.dismiss()
            val intent = Intent(mContext, BlacklistAddActivity::class.java)
            readyGo(intent)
        }
        val tvChooseFromContact = dialog?.findViewById<TextView>(R.id.tvChooseFromContact)
        tvChooseFromContact?.setOnClickListener {
            dialog?.dismiss()
            val intent = Intent(mContext, SelectBlacklistContactActivity::class.java)
            readyGo(intent)
        }

        // The window attributes are edited and then assigned back at 193, so the dialog spans the
        // full width and sits at the bottom.
        val lp = dialog?.window!!.attributes
        dialog?.window!!.setGravity(Gravity.BOTTOM)

        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT

        dialog?.window!!.attributes = lp
        dialog?.show()
    }

    /**
     * 全选/取消全选
     * 批量删除
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mTvSelect -> {
                blacklistContactAdapter?.let {
                    // The branch follows mTvSelect's checked state at the moment of the click.
                    // Checked selects every row and enables delete; unchecked clears the selection
                    // and disables delete.
                    if (mTvSelect.isChecked) {
                        it.addAllContacts()
                        mTvSelect.text = getString(R.string.cancel_select_all)
                        tvDelete.isEnabled = true
                    } else {
                        it.removeAllContacts()
                        tvDelete.isEnabled = false
                        mTvSelect.text = getString(R.string.select_all)
                    }
                    blacklistContactAdapter!!.notifyDataSetChanged()
                    mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectCount)
                }
            }

            R.id.tvDelete -> {
                // A second tap within 800 ms is ignored, so a quick double tap cannot open two
                // confirm dialogs.
                if (NoDoubleClickUtils.isDoubleClick(800L))
                    return
                if (blacklistContactAdapter == null) return
                val selectedDataMap = blacklistContactAdapter!!.selectedDataMap
                // An empty selection opens no dialog.
                if (selectedDataMap!!.isNotEmpty()) {
                    Timber.e("selectContactsIdSet:${blacklistContactAdapter!!.selectedDataMap.toString()}")
                    delete(blacklistContactAdapter!!.selectCount)
                }
            }
        }

    }

    // num only fills the confirmation text. The selected map is read when "yes" is pressed, not
    // when delete was tapped.
    private fun delete(num: Int) {
        DialogUtil.createConfirmDialog(
                this,
                getString(R.string.dialing_history_remove_from_black),
                String.format(getString(R.string.blacklist_del_confirm_with_num), num),
                null,
                object : DialogUtil.OnClickYesListener {
                    override fun onClickYes() {
                        mPresenter?.delBlacklist(blacklistContactAdapter!!.selectedDataMap)
                    }

                },
                true,
                true
        )
    }

    /**
     * 编辑状态下点击选中
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, l: Long) {
        // Outside edit mode, row taps do nothing.
        if (!isEditStatus) return
        // The tag on each row view must be the adapter's Holder. The tap toggles its checkbox, and
        // that new state decides whether the position is added or removed.
        val holder = view?.tag as MultiSelectBlacklistContactAdapter.Holder
        holder.cb_selected.toggle()
        if (holder.cb_selected.isChecked) {
            blacklistContactAdapter!!.addContact(position)
        } else {
            blacklistContactAdapter!!.removeContact(position)
        }
        // Keeps the select-all toggle in step with the selection. With 3 rows, selecting 2
        // unchecks it, and selecting the third checks it and shows the cancel text. The count text
        // set here is replaced at 273 by selectCount.
        if (blacklistContactAdapter!!.selectedDataMap.size < blacklistContactAdapter!!.count) {
            mTvSelect.isChecked = false
            mTvSelect.text = getString(R.string.select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), 0)
        } else if (blacklistContactAdapter!!.selectedDataMap.size == blacklistContactAdapter!!.count) {
            mTvSelect.isChecked = true
            mTvSelect.text = getString(R.string.cancel_select_all)
            mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectedDataMap.size)
        }
        // Delete is enabled exactly when at least one row is selected.
        tvDelete.isEnabled = !blacklistContactAdapter!!.selectedDataMap.isEmpty()
        blacklistContactAdapter!!.notifyDataSetChanged()
        mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectCount)
    }


    override fun onCreateLoader(i: Int, args: Bundle?): Loader<Cursor> {
        val db = DbHelper3.getInstance().dbManager
        // The left join keeps every blocked row, with contactName null when no phone entry
        // matches. Ordering by rowid keeps the list in ascending rowid order.
        val phoneSql = "select A.originalNumberCode,A.originalNumber,A.e164Number,B.contactName from blocked A left join phone B on A.originalNumber=B.number order by A.rowid"
        val query = db.execQuery(phoneSql)
        // The query runs here, in onCreateLoader, and the resulting cursor is passed into
        // MultiCursorLoader.
        return MultiCursorLoader(mActivity, query)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, cursor: Cursor?) {
        // A null, empty or closed cursor shows the empty view instead of the list.
        if (cursor != null && cursor!!.count > 0 && !cursor!!.isClosed) {
            initEditBtnExistData()
            cursor.moveToFirst()
            blacklistContactAdapter!!.swapCursor(cursor)
            blacklistContactAdapter!!.useAlphaIndexer = false
            // Checkboxes are switched off here first. If edit mode was active, initEditStatusView
            // below turns them back on.
            blacklistContactAdapter!!.useCheckBox = false
            mBlacklistLv!!.adapter = blacklistContactAdapter
            mTvSelected.text = String.format(getString(R.string.message_checked_count), blacklistContactAdapter!!.selectCount)
            varyViewHelper?.showDataView()
            // A reload keeps the current mode, so an edit session survives a re-query that still
            // returns rows.
            if (isEditStatus) {
                initEditStatusView()
            } else {
                initToolbarStatusView()
            }
        } else {
            showEmpty()
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        // Drops the adapter's cursor when the loader is reset, so the list no longer reads it.
        blacklistContactAdapter!!.swapCursor(null)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Tears down loader 1 and clears the first-resume flag that onResume depends on.
        supportLoaderManager.destroyLoader(1)
        SharedPreferencesUtils.remove(this, "inviteManagement")
    }

}
