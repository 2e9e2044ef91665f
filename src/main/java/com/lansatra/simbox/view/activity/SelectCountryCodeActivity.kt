/*
 * Lets the user pick a country, either from the full list or from search results, and returns its
 * code, name and iso2 to the calling activity as an OK result. initView shows a loading state and
 * asks the presenter to load data, then wires the search box, side bar and back button.
 * showContent fills the main list and side bar, and showSearchContent fills the search list. Text
 * typed into the search box goes to the presenter's queryCountryBySearch. The search adapter and
 * showSearchContent share selectedCountries. The main adapter exists only after a non-empty
 * showContent call, so the side bar must check for it first.
 */
package com.lansatra.simbox.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.view.View
import android.widget.ImageView

import com.lansatra.simbox.R
import com.lansatra.simbox.adapter.CountryCodeAdapter
import com.lansatra.simbox.adapter.CountryCodeSearchAdapter
import com.lansatra.simbox.bean.Country
import com.lansatra.simbox.mvp.BaseMvpActivity
import com.lansatra.simbox.presenter.SelectCountryCodePresenter
import com.lansatra.simbox.util.StatusBarUtil
import com.lansatra.simbox.view.custom.SearchView2
import com.lansatra.simbox.widget.SideBar2
import com.lansatra.simbox.widget.statuslayoutmanager.OnStatusChildClickListener
import com.lansatra.simbox.widget.statuslayoutmanager.StatusLayoutManager
import kotlinx.android.synthetic.main.activity_select_country_code.*

class SelectCountryCodeActivity :
    BaseMvpActivity<SelectCountryCodeActivity, SelectCountryCodePresenter>() {
    // Assigned only in showContent, and only when it receives a non-empty list. Reading it earlier
    // throws, which is why the side bar listener checks isInitialized.
    lateinit var adapter: CountryCodeAdapter
    lateinit var mCountryCodeSearchAdapter: CountryCodeSearchAdapter
    // Stays null until showContent runs with countries, so the offset scroll in the side bar
    // listener is skipped until then.
    internal var mLinearLayoutManager: LinearLayoutManager? = null
    private var statusLayoutManager: StatusLayoutManager? = null
    // This same list object is given to the search adapter, so showSearchContent clears and
    // refills it in place. Assigning a new list here would leave the adapter showing the old one.
    private val selectedCountries = ArrayList<Country>()
    // Set by showSearch to match whether search mode is open.
    private var isSearch: Boolean = false

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.StatusBarLightMode(this)

        /** 刷新栏位管理器  */
        statusLayoutManager = StatusLayoutManager.Builder(mRecyclerView!!).setDefaultEmptyText(R.string.empty_find_contacts)
            .setDefaultEmptyImg(R.mipmap.empty_contact)
            .setDefaultEmptyClickViewVisible(false)
            .setOnStatusChildClickListener(object : OnStatusChildClickListener {
                override fun onCustomerChildClick(view: View) {}

                override fun onEmptyChildClick(view: View) {}

                override fun onErrorChildClick(view: View) {}

            })
            .build()
        // Keeps the list area in a loading state until showContent switches it to the success
        // layout.
        statusLayoutManager!!.showLoadingLayout()
        mPresenter!!.loadData()

        /*搜索事件*/
        mSearchView.setOnSearchListener(object : SearchView2.OnSearchListener {
            override fun afterTextChanged(s: Editable?) {
                // search
                mPresenter?.queryCountryBySearch(s!!.toString())

            }

            override fun showSerachView() {
                showSearch(true)

            }

            override fun hiddenSearch() {
                showSearch(false)
            }

        })

        mCountryCodeSearchAdapter = CountryCodeSearchAdapter(selectedCountries, this)
        val searchLayoutManager = LinearLayoutManager(this)
        mSearchRecyclerView.layoutManager = searchLayoutManager
        mSearchRecyclerView.itemAnimator = DefaultItemAnimator()
        mSearchRecyclerView.adapter = mCountryCodeSearchAdapter
        mCountryCodeSearchAdapter.setOnItemClickListener(
            object : CountryCodeSearchAdapter.OnItemClickListener {
                override fun onClick(position: Int) {
                    // The position indexes selectedCountries, the list the search adapter is
                    // drawing.
                    click(selectedCountries[position])
                }

                override fun onLongClick(position: Int) {}
            }
        )

        // side bar
        val sections = arrayOf("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z")
        // Letters A to Z. A touch reports the letter under the finger, and the hint view shows it.
        mSideBar.letters = sections
        mSideBar!!.textView = findViewById(R.id.mTvHint)
        mSideBar.setOnTouchingLetterChangedListener(object :
            SideBar2.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String, position: Int) {
                // adapter is only assigned by showContent with a non-empty list. Touching the side
                // bar before that does nothing. A result of -1
                // means no country for that letter, and the list is left where it is.
                if (!this@SelectCountryCodeActivity::adapter.isInitialized) return
                // letter[0].code is the character code, so "C" gives 67. The adapter maps it to
                // the first row of that section, or to -1 if there is none.
                val position = adapter!!.getPositionForSection(letter[0].code)
                if (position != -1) {
                    mRecyclerView.scrollToPosition(position)
                    if (mLinearLayoutManager != null) {
                        // scrollToPosition only brings the row into view. Offset 0 pins it to the
                        // top edge of the list.
                        mLinearLayoutManager?.scrollToPositionWithOffset(position, 0)
                    }
                }
            }

        })

        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            finish()
        }
        // Tapping the dimmed mask leaves search mode.
        maskView.setOnClickListener {
            showSearch(false)
        }

    }

    override fun getPresenterClass(): Class<SelectCountryCodePresenter> {
        return SelectCountryCodePresenter::class.java
    }

    // Always switches to the success layout, even for an empty list. An empty list leaves the side
    // bar, adapter and layout manager unchanged. A non-empty list builds a new adapter and layout
    // manager on each call.
    fun showContent(countries: ArrayList<Country>) {
        statusLayoutManager!!.showSuccessLayout()
        if (!countries.isEmpty()) {
            mSideBar.visibility = View.VISIBLE
            adapter = CountryCodeAdapter(countries, this)
            adapter.setOnItemClickListener(object : CountryCodeAdapter.OnItemClickListener {
                override fun onClick(position: Int) {
                    // Looks up the tapped row in the list captured by this call, not in
                    // selectedCountries.
                    click(countries[position])
                }

                override fun onLongClick(position: Int) {}
            })
            mLinearLayoutManager = LinearLayoutManager(this)
            mRecyclerView.layoutManager = mLinearLayoutManager
            mRecyclerView.itemAnimator = DefaultItemAnimator()
            mRecyclerView.adapter = adapter
        }
    }

    // The caller must read the exact keys "COUNTRY_CODE", "COUNTRY_NAME" and "IOS2". The activity
    // then closes.
    fun click(country: Country) {
        //返回值
        val intent = Intent()
        intent.putExtra("COUNTRY_CODE", country.code)
        intent.putExtra("COUNTRY_NAME", country.name)
        intent.putExtra("IOS2", country.iso2)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    // Handles three cases. Null brings back the full list under the mask. An empty list shows an
    // empty search list and hides the full list. A non-empty list shows the search results and
    // hides the mask and side bar, but leaves the full list's visibility as it was.
    fun showSearchContent(countries: ArrayList<Country>?) {
        if (null != countries) {
            if (!countries.isEmpty()) {
                mSearchRecyclerView.visibility = View.VISIBLE
                maskView.visibility = View.GONE
                mSideBar.visibility = View.GONE
                selectedCountries.clear()
                selectedCountries.addAll(countries)
                mCountryCodeSearchAdapter.notifyDataSetChanged()
            } else {
                selectedCountries.clear()
                mCountryCodeSearchAdapter.notifyDataSetChanged()
                mSideBar.visibility = View.GONE
                mSearchRecyclerView.visibility = View.VISIBLE
                mRecyclerView.visibility = View.GONE
                maskView.visibility = View.GONE
            }
        } else {
            mSideBar.visibility = View.GONE
            mSearchRecyclerView.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
            maskView.visibility = View.VISIBLE
        }
    }

    override fun tellMeLayout(): Int {
        return R.layout.activity_select_country_code
    }

    override fun needToolBar(): Boolean {
        return false
    }

    /**
     * 展示搜索栏
     *
     * @param isShow
     */
    private fun showSearch(isShow: Boolean?) {
        // A null argument throws here before any view changes.
        isSearch = isShow!!
        // Opening search shows only the keyboard and mask. The search list itself appears when
        // showSearchContent gets a non-null list.
        if (isShow) {
            mSearchView.showSoftInput()
            mSideBar.visibility = View.GONE
            maskView.visibility = View.VISIBLE

        } else {
            mSearchView.hideSoftInput()
            mSideBar.visibility = View.VISIBLE
            // Closing search restores the full list and side bar, whatever showSearchContent left
            // hidden.
            mSearchRecyclerView.visibility = View.GONE
            mRecyclerView.visibility = View.VISIBLE
            maskView.visibility = View.GONE

        }
    }

    private fun clearSearchView() {
        // Only redraws the search list from selectedCountries as it stands; it does not empty the
        // list.
        mCountryCodeSearchAdapter.notifyDataSetChanged()
    }
}
