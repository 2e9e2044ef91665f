/*
 * Lets the user pick a phone number from a list that the presenter loads for the "imsi" intent
 * extra, then returns it to the caller as a RESULT_OK intent extra under TELNUMBER. showContent
 * fills the main list, and showLetter fills the alphabet side bar; touching a letter scrolls the
 * main list to that section. Typing in the toolbar search box passes the whole main list and the
 * trimmed text to the presenter, and showMessageBySearch fills a second, search-only list with the
 * matches. A status layout wrapped around the search list shows loading, empty or success. The
 * hasData flag set by showContent decides which of these shows, and whether the side bar returns,
 * when search closes.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.view.View

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.CallForwardSearchPhoneAdapter
import com.lansatra.simbox.adapter.CallForwardSelectPhoneAdapter
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.CallForwardSelectNumberPresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.custom.SearchView
import com.lansatra.simbox.widget.SideBar
import com.lansatra.simbox.widget.statuslayoutmanager.OnStatusChildClickListener
import com.lansatra.simbox.widget.statuslayoutmanager.StatusLayoutManager
import kotlinx.android.synthetic.main.activity_call_forward_select_number.*

class CallForwardSelectNumberActivity : BaseMvpActivity<CallForwardSelectNumberActivity, CallForwardSelectNumberPresenter>() {
    override fun getPresenterClass(): Class<CallForwardSelectNumberPresenter> = CallForwardSelectNumberPresenter::class.java

    override fun tellMeLayout(): Int = R.layout.activity_call_forward_select_number

    // Backing list for the main adapter. Click handling indexes it by adapter position, so it is
    // refilled in place and followed by notifyDataSetChanged.
    private var mPhoneEntities: MutableList<PhotoModel>? = null
    internal var mLinearLayoutManager: LinearLayoutManager? = null
    // Set only by showContent. Read when search closes to choose the success or empty layout and
    // the side bar's visibility.
    var hasData = false
    private val mLetter = ArrayList<String>()
    private var mSearchPhoneLists: MutableList<PhotoModel>? = null
    // Latest trimmed search text. showMessageBySearch compares it with the keyword that results
    // were computed for.
    var msg: String? = null
    private var mSearchAdapter: CallForwardSearchPhoneAdapter? = null
    private var mAdapter: CallForwardSelectPhoneAdapter? = null
    internal var imsi: String? = null
    private var mSearchSM: StatusLayoutManager? = null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        mToolBar.showSearchImageTwo(View.OnClickListener {
            showSearch(true)
        })
        mToolBar.showLeftImage(R.mipmap.back, View.OnClickListener { onBackPressed() })
        mToolBar.setTitle(getString(R.string.select_tel_number))
        mToolBar.setOnSearchListener(object : SearchView.OnSearchListener {
            override fun hiddenSearch() {
                showSearch(false)
            }

            override fun afterTextChanged(s: Editable?) {
                // On every edit the text is trimmed and stored before anything else, so results
                // that arrive later can be checked against it.
                msg = s.toString().trim().toString()
                if (msg != null && !TextUtils.isEmpty(msg)) {
                    // The search runs over the full loaded list, not over earlier search results.
                    mPresenter?.queryMessageBySearch(mPhoneEntities!!, msg.toString())
                } else {
                    // Blank text hides the search list and shows the main list under the mask,
                    // with the side bar hidden.
                    mSearchRecyclerView.visibility = View.GONE
                    mRecyclerView.visibility = View.VISIBLE
                    mSideBar.visibility = View.GONE

                    maskView.visibility = View.VISIBLE
                }
            }
        })
        mToolBar.showLeftEditTitle(R.string.cancel, View.OnClickListener { })

        // The status layout wraps the search list, not the main list, so loading, empty and
        // success states appear over the search area.
        mSearchSM = StatusLayoutManager.Builder(mSearchRecyclerView)
            .setDefaultEmptyText(R.string.empty_find_contacts)
            .setDefaultEmptyImg(R.mipmap.empty_contact)
            .setDefaultEmptyClickViewVisible(false)
            .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                override fun onErrorChildClick(view: View) {
                }

                override fun onEmptyChildClick(view: View) {
                }

                override fun onCustomerChildClick(view: View) {
                }
            })
            .build()

        mSideBar.setOnTouchingLetterChangedListener(object : SideBar.OnChooseLetterChangedListener {
            override fun onChooseLetter(letter: String) {
                // The section key is the character code of the letter's first character, for
                // example "A" gives 65.
                val position = mAdapter?.getPositionForSection(letter[0].code)
                if (!mTvHint.isShown) {
                    mTvHint.visibility = View.VISIBLE
                }
                mTvHint.text = letter
                // -1 means no entry in that section: the hint still shows the letter, but nothing
                // scrolls.
                if (position != null && position == -1) {
                    return
                }
                mRecyclerView.scrollToPosition(position!!)
                if (mLinearLayoutManager != null) {
                    // scrollToPositionWithOffset with offset 0 puts the section's first row at the
                    // top. scrollToPosition alone only brings it into view.
                    mLinearLayoutManager!!.scrollToPositionWithOffset(position!!, 0)
                }
            }


            override fun onNoChooseLetter() {
                mTvHint.visibility = View.GONE
            }

            override fun setSelection(section: Int) {

            }
        })

        mPhoneEntities = ArrayList()
        mLinearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = mLinearLayoutManager

        mRecyclerView.itemAnimator = DefaultItemAnimator()

        mAdapter = CallForwardSelectPhoneAdapter(mPhoneEntities, this)

        mAdapter?.setOnItemClickListener(object : CallForwardSelectPhoneAdapter.OnItemClickListener {
            override fun onLongClick(position: Int) {
            }

            override fun onClick(position: Int) {
                // The position comes from the main adapter, so it indexes mPhoneEntities.
                val photoModel = mPhoneEntities!![position]

                photoModel?.let {
                    val intent = Intent()
                    // The chosen number goes back to the caller under TELNUMBER, and the activity
                    // closes at once.
                    intent.putExtra(TELNUMBER, it.number)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }

        })

        mRecyclerView.adapter = mAdapter

        mSearchPhoneLists = ArrayList()
        mSearchAdapter = CallForwardSearchPhoneAdapter(mSearchPhoneLists, this)

        val recyclerView = findViewById<RecyclerView>(R.id.mSearchRecyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = mSearchAdapter
        mSearchAdapter?.setOnItemClickListener(object : CallForwardSearchPhoneAdapter.OnItemClickListener {
            override fun onLongClick(position: Int) {
            }

            override fun onClick(position: Int) {
                // The search adapter's positions index mSearchPhoneLists, not the main list.
                val photoModel = mSearchPhoneLists!![position]

                photoModel?.let {
                    val intent = Intent()
                    intent.putExtra(TELNUMBER, it.number)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        })

        // A missing "imsi" extra makes the !! below throw before loading starts.
        imsi = intent.getStringExtra("imsi")
        mPresenter?.loadData(imsi!!)

        // Loading shows on the search status layout until showContent switches it to success or
        // empty.
        mSearchSM?.showLoadingLayout()
    }

    // Replaces the main list's contents and records whether any entries exist. A null or empty
    // list counts as no data: the list is cleared, and the search area is made visible so its
    // empty layout shows.
    fun showContent(photoEntities: List<PhotoModel>?) {
        if (photoEntities != null && photoEntities.size > 0) {
            mSearchSM?.showSuccessLayout()
            mRecyclerView.visibility = RecyclerView.VISIBLE
            mPhoneEntities?.clear()
            mPhoneEntities?.addAll(photoEntities)
            mAdapter?.notifyDataSetChanged()
            hasData = true
        } else {
            mPhoneEntities?.clear()
            mAdapter?.notifyDataSetChanged()
            findViewById<View>(R.id.mSearchRecyclerView).visibility = View.VISIBLE
            mSearchSM?.showEmptyLayout()
            hasData = false
        }
    }

    fun showError(msg: String) {

    }

    fun showLetter(letters: ArrayList<String>) {
        mSideBar.visibility = View.VISIBLE
        mLetter.clear()
        mLetter.addAll(letters)
        mSideBar.setLetters(letters)
    }

    // Opening search shows the mask and hides the side bar. Closing it restores the main list,
    // hides the keyboard, and uses hasData to pick the side bar's visibility and the status
    // layout. In both cases the search results are cleared.
    fun showSearch(show: Boolean) {
        if (show) {
            maskView.visibility = View.VISIBLE
            mSideBar.visibility = View.GONE
        } else {
            mSideBar.visibility = View.VISIBLE

            mSearchRecyclerView.visibility = View.GONE

            mRecyclerView.visibility = View.VISIBLE

            maskView.visibility = View.GONE

            if (hasData) {
                mSideBar.visibility = View.VISIBLE
                mSearchSM!!.showSuccessLayout()
            } else {
                mSideBar.visibility = View.GONE
                mSearchSM!!.showEmptyLayout()
            }
            mToolBar?.hideSoftInput()
        }

        mSearchPhoneLists?.clear()
        mSearchAdapter?.notifyDataSetChanged()
    }

    // If the user types "ab" and then "abc", results for "ab" fail the case-sensitive match
    // against msg and are dropped. The search list has already been made visible before that
    // check.
    fun showMessageBySearch(photoEntities: List<PhotoModel>?, keyBoard: String?) {
        mSearchRecyclerView.visibility = View.VISIBLE
        // Only apply results that match the current search text
        if (msg != null && msg.equals(keyBoard, ignoreCase = false)) {
            if (photoEntities != null) {
                if (!photoEntities.isEmpty()) {
                    mSideBar.visibility = View.GONE
                    maskView.visibility = View.GONE

                    mSearchPhoneLists?.clear()
                    mSearchPhoneLists?.addAll(photoEntities)
                    mSearchAdapter?.notifyDataSetChanged()
                    mSearchSM?.showSuccessLayout()
                } else {
                    mSearchPhoneLists?.clear()
                    mSearchAdapter?.notifyDataSetChanged()
                    mSideBar.visibility = View.GONE

                    mSearchRecyclerView.visibility = View.GONE

                    mRecyclerView.visibility = View.VISIBLE

                    maskView.visibility = View.VISIBLE
                }
            } else {
                // Null results give the same fallback view, but the previous search list contents
                // are left in place.
                mSideBar.visibility = View.GONE

                mSearchRecyclerView.visibility = View.GONE

                mRecyclerView.visibility = View.VISIBLE

                maskView.visibility = View.VISIBLE
            }
        }
    }

    // TELNUMBER is the result-intent key that holds the chosen number.
    companion object {
        val TELNUMBER = "TELNUMBER"
    }
}
