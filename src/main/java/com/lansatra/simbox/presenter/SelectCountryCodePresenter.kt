/*
 * Loads a country list from a raw resource on an IO thread, keeps it in memory, and filters it by
 * keyword for the attached activity. loadData must run first, because queryCountryBySearch only
 * scans allCountries; before a successful load, every non-empty search yields an empty list. Each
 * search rebuilds selectedCountries and hands that same list to the view. It tries a name match
 * through QwertyUtil first, falls back to a substring match on the code, and in both cases walks
 * each entry's nextContacts chain.
 */
package com.lansatra.simbox.presenter

import android.os.Bundle
import android.text.TextUtils

import com.lansatra.simbox.R
import com.lansatra.simbox.bean.Country
import com.lansatra.simbox.enums.SearchByType
import com.lansatra.simbox.loader.ConuntryCodeLoader
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.SelectCountryCodeActivity
import com.tellenor.util.QwertyUtil

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SelectCountryCodePresenter : RxPresenter<SelectCountryCodeActivity>() {
    /**
     * Full list from the last successful load; it is replaced as a whole and never appended to, so
     * repeated loads do not duplicate entries.
     */
    private val allCountries: ArrayList<Country> = ArrayList()
    /**
     * Reused result buffer: the view receives this same instance, so the next search clears the
     * list it was given.
     */
    private val selectedCountries: ArrayList<Country> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * 获取rate列表
     */
    fun loadData() {
        // The loader runs on the IO scheduler, and the result is delivered on the main thread,
        // where allCountries is replaced and the view updated.
        val subscribe = Observable.create(ObservableOnSubscribe<ArrayList<Country>> { e ->
            val items = ConuntryCodeLoader.getRawCountryRateItems(view?.mContext, R.raw.countrys)
            // A null from the loader makes the !! throw inside create, which sends the error to
            // the error consumer instead of calling onNext.
            e.onNext(items!!)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // A null or empty result keeps the previous allCountries and leaves the view
                    // unchanged.
                    if (view != null && it != null && !it.isEmpty()) {
                        allCountries.clear()
                        allCountries.addAll(it)
                        view?.showContent(it)
                    }
                }, {
                    if (view != null) {
                        it.printStackTrace()
                    }
                })
        addSubscribe(subscribe)
    }

    fun queryCountryBySearch(keyword: String) {
        selectedCountries.clear()
        // An empty keyword passes null to the view rather than an empty list, and leaves
        // selectedCountries empty.
        if (TextUtils.isEmpty(keyword)) {
            view?.showSearchContent(null)
            return
        }
        for (nextContacts in allCountries) {
            val nameTelleNorUnit = nextContacts.nameTelleNorUnit

            if (nameTelleNorUnit != null) {
                // A name match takes priority, and when it succeeds the code of this entry is not
                // checked.
                if (true == QwertyUtil.match(nameTelleNorUnit, keyword)) {
                    // 先搜姓名
                    var nextTemp: Country? = nextContacts
                    // Every node in the chain is added with the match data from the head's unit,
                    // without testing each node on its own.
                    while (nextTemp != null) {
                        nextTemp.searchByType = SearchByType.SearchByName
                        nextTemp.matchKeywords = nameTelleNorUnit.matchKeyword.toString()
                        var length = 0
                        val name = nextContacts.name
                        if (name != null) {
                            // indexOf gives -1 when the matched keywords are not a literal
                            // substring of the name, and the start stays 0 when the name is null.
                            length = name.indexOf(nextContacts.matchKeywords.toString())
                        }
                        nextTemp.matchStartIndex = length
                        nextTemp.matchLength = nextContacts.matchKeywords.length
                        selectedCountries.add(nextTemp)
                        nextTemp = nextTemp.nextContacts
                    }
                } else {
                    // 再搜区号
                    var nextTemp: Country? = nextContacts
                    while (nextTemp != null) {
                        // Only nodes whose code contains the keyword are added; e.g. code 86 with
                        // keyword "6" gives start index 1 and length 1.
                        if (nextTemp.code.toString().contains(keyword)) {
                            nextTemp.searchByType = SearchByType.SearchByPhoneNumber
                            nextTemp.matchKeywords = keyword
                            nextTemp.matchStartIndex = nextTemp.code.toString().indexOf(keyword)
                            nextTemp.matchLength = keyword.length
                            selectedCountries.add(nextTemp)
                        }
                        nextTemp = nextTemp.nextContacts
                    }
                }
            }
        }
        view?.showSearchContent(selectedCountries)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
