/*
 * Shows the contacts from ContactProvider as a list with a letter side bar, with marked contacts
 * placed ahead of the rest, and opens the add, detail and delete flows from it. initView wires the
 * handlers and the adapter, then starts a cursor loader whose id is held in LOADER, and the three
 * loader callbacks feed that loader's cursor into the adapter. A delete from the long-press dialog
 * posts a DataChange DELETE event, which this fragment receives and answers by restarting the
 * loader.
 */
package com.lansatra.simbox.view.fragment.contact

import android.content.Intent
import android.database.Cursor
import android.database.MergeCursor
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.LoaderManager
import android.support.v4.content.Loader
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.CustomContactAdapter
import com.lansatra.simbox.adapter.FastContactAdapter
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.loader.cursor.MultiCursorLoader
import com.lansatra.simbox.mvp.BaseMvpFragment
import com.lansatra.simbox.presenter.ListContactsPresenter
import com.lansatra.simbox.provider.ContactProvider
import com.lansatra.simbox.util.Guid
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.util.ToastUtils
import com.lansatra.simbox.view.activity.ContactDetail2Activity
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.widget.ContactBottomSheetDialog
import com.lansatra.simbox.widget.SideBar2

import de.greenrobot.event.EventBus

class ContactsListFragment : BaseMvpFragment<ContactsListFragment, ListContactsPresenter>(), LoaderManager.LoaderCallbacks<Cursor> {

    override fun getPresenterClass(): Class<ListContactsPresenter> = ListContactsPresenter::class.java


    /**
     * Built in initView; every handler and loader callback below dereferences it with !!, so they
     * rely on initView having run first.
     */
    var adapter: CustomContactAdapter? = null


    /**
     * If the "imsi" key is absent, toString on the null value stores the text "null", not null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        if (arguments != null) {
            imsi = arguments!!["imsi"].toString()
        }
        initView()
    }


    private var imsi: String? = null


    override fun needToolBar(): Boolean {
        return false
    }

    override fun tellMeLayout(): Int {
        return R.layout.contacts_list
    }

    /**
     * Holds at most one open contact dialog; showBottomSheetDialog replaces it and the delete
     * callback dismisses it.
     */
    internal var mBottomSheetDialog: ContactBottomSheetDialog? = null

    /**
     * Letters given to the side bar: a blank entry, then "#", then A to Z, 28 in all.
     */
    var alphabetArray = arrayOf(
        " ",
        "#",
        "A",
        "B",
        "C",
        "D",
        "E",
        "F",
        "G",
        "H",
        "I",
        "J",
        "K",
        "L",
        "M",
        "N",
        "O",
        "P",
        "Q",
        "R",
        "S",
        "T",
        "U",
        "V",
        "W",
        "X",
        "Y",
        "Z"
    )


    /**
     * Every lookup here uses view!!, so this needs the fragment's view to exist; the loader starts
     * last, after the adapter is attached, so the first onLoadFinished has an adapter to fill.
     */
    fun initView() {
        view!!.findViewById<RelativeLayout>(R.id.ivAddContact)!!.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                activity?.startActivity(Intent(context, OperContactActivity::class.java))
            }
        })
        adapter = CustomContactAdapter(activity, null)
        val mSideBar2 = view!!.findViewById<SideBar2>(R.id.mSideBar2)!!
        mSideBar2.setLetters(alphabetArray)
        val mSideBar2_2 = view!!.findViewById<SideBar2>(R.id.mSideBar2)!!
        mSideBar2_2.setTextView(view!!.findViewById<TextView>(R.id.mTvHint))

        mSideBar2.setOnTouchingLetterChangedListener(object : SideBar2.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String?, position: Int) {
                // 该字母首次出现的位置
                val position = adapter!!.getPositionForSection(
                    position
                )
                Timber.d("onChooseLetter:%s", position)
                if (position != -1) {
                    view!!.findViewById<ListView>(R.id.lstContact)
                        .setSelection(position)
                }
            }
        })

        view!!.findViewById<ListView>(R.id.lstContact)
            .onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                l: Long
            ) {

                Log.d("listItem", ">>" + l)
                val uri = Uri.parse("content://com.lansatra.simbox/contact/$l")
                Log.e("mgg", "item:" + adapter!!.getItem(position))
                var item = adapter!!.getItem(position)
                if (null != item) {
                    Log.e("mgg", "item:" + item.toString())
                    val intent = Intent(context, ContactDetail2Activity::class.java)
                    intent.putExtra("imsi", imsi)
                    intent.putExtra(ContactDetail2Activity.FORM_ALL_CONTACT, true)
                    // The item's string form is taken as the contact's integer tag id; parseInt
                    // throws NumberFormatException if it is not a decimal number.
                    intent.putExtra(ContactDetail2Activity.TAGID, Integer.parseInt(item.toString()))
                    context?.startActivity(intent)
                }
            }

        }

        view!!.findViewById<ListView>(R.id.lstContact)
            .setOnItemLongClickListener(object : AdapterView.OnItemLongClickListener {
                override fun onItemLongClick(
                    view: AdapterView<*>?,
                    view1: View?,
                    i: Int,
                    l: Long
                ): Boolean {
                    Log.d("listItem", ">>" + id)
                    val uri = Uri.parse("content://com.lansatra.simbox/contact/$id")
                    Log.e("mgg", "item:" + adapter!!.getItem(i))
                    var item = adapter!!.getItem(i)
                    if (null != item) {
                        Log.e("mgg", "item:" + item.toString())
                        // Looks the contact up through the presenter by the same integer id; the
                        // !! makes a missing entity throw here instead of reaching the null check
                        // in showBottomSheetDialog.
                        showBottomSheetDialog(mPresenter!!.getContactEntity(Integer.parseInt(item.toString()))!!)
                    }
                    // Returning true consumes the long press, so the item click does not also
                    // fire.
                    return true
                }
            })
        view!!.findViewById<ListView>(R.id.lstContact).setAdapter(adapter)

        // The same LOADER value selects the branch in every loader callback and is reused for
        // restarts and for destroy.
        LOADER = Integer.parseInt(Guid.getRandomNumber(3))
        loaderManager.initLoader(LOADER!!, Bundle(), this)

    }

    fun showError(msg: String) {
        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.makeToastOnUIShort(msg)
        }
    }

    /**
     * Synchronized on the fragment; a showing dialog is dismissed first so two never stack, and a
     * null entity leaves no new dialog open.
     */
    @Synchronized
    private fun showBottomSheetDialog(contactListEntity: ContactEntity?) {
        if (mBottomSheetDialog != null && mBottomSheetDialog!!.isShowing) {
            mBottomSheetDialog!!.dismiss()
            mBottomSheetDialog = null
        }

        if (contactListEntity != null) {
            mBottomSheetDialog = ContactBottomSheetDialog(activity!!, contactListEntity)
            mBottomSheetDialog!!.setImsi(imsi)
            mBottomSheetDialog!!.setFromAllContact(true)
            mBottomSheetDialog!!.setMdelContact(object : ContactBottomSheetDialog.delContact {
                override fun onDel(entity: ContactEntity?) {
                    // Deletes by rowid, then posts updateContact and a DELETE switch carrying the
                    // entity; that switch comes back to onEventMainThread here and reloads the
                    // list.
                    mPresenter!!.delate(entity!!.rowid)
                    EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                    EventBus.getDefault().post(DataChange.DataChangeSwitch(DataChange.DELETE, entity))
                    mBottomSheetDialog!!.dismiss()
                }
            })
            mBottomSheetDialog!!.show()
        }

    }


    /**
     * Follows greenrobot EventBus's main-thread naming, so it runs on the UI thread for each
     * posted DataChangeSwitch; the kind is not checked, so any non-null switch reloads.
     */
    fun onEventMainThread(fragmentSwitch: DataChange.DataChangeSwitch?) {
        if (fragmentSwitch != null) {
            loaderManager.restartLoader(LOADER!!, Bundle(), this)
        }
    }

    /**
     * 刷新列表
     */
    fun refresh() {
        // Restarting discards the old load and calls onCreateLoader again, which runs fresh
        // queries.
        loaderManager.restartLoader(LOADER!!, Bundle(), this)
    }

    private var LOADER = 1

    companion object {
        val TAG = "ContactsListFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        // Pairs with the register call in onCreate.
        loaderManager.destroyLoader(LOADER)
    }


    override fun onCreateLoader(i: Int, bundle: Bundle?): Loader<Cursor> {

        // Both queries run on the calling thread when the loader is created: first the marked
        // contacts, then every contact with a sortKey, each ordered by sortKey.
        val markcursor = activity?.contentResolver?.query(
            ContactProvider.CONTACT_URI,
            FastContactAdapter.MARKCOLUMNS,
            "isMark = 1",
            null,
            "sortKey"
        )
        val cursor = activity?.contentResolver?.query(
            ContactProvider.CONTACT_URI,
            FastContactAdapter.COLUMNS,
            "sortKey NOT NULL ",
            null,
            "sortKey"
        )

        when (i) {
            LOADER -> {
                // MergeCursor concatenates the two results, so marked rows come before the full
                // list.
                val array = arrayOf(markcursor, cursor)
                var mergeCursor = MergeCursor(array)
                return MultiCursorLoader(activity, mergeCursor)
            }
            else -> throw UnsupportedOperationException("Unknown loader id: $i")
        }

    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        when (loader.id) {
            // A non-empty open cursor is moved to its first row and swapped into the adapter; an
            // empty or closed one posts FragmentSwitch EMPTY instead.
            LOADER -> if (data.count > 0 && !data.isClosed) {
                data.moveToFirst()
                adapter!!.swapCursor(data)
                adapter!!.notifyDataSetChanged()
            } else {
                adapter!!.notifyDataSetChanged()
                EventBus.getDefault().post(FragmentsAvailable.FragmentSwitch(FragmentsAvailable.EMPTY))
            }
            else -> throw UnsupportedOperationException("Unknown loader id: " + loader.id)
        }
    }

    override fun onLoaderReset(loader: Loader<Cursor>) {
        when (loader.id) {
            // Drops the adapter's cursor so nothing keeps reading it after the loader releases it.
            LOADER -> adapter!!.swapCursor(null)
            else -> throw UnsupportedOperationException("Unknown loader id: " + loader.id)
        }
    }


}
