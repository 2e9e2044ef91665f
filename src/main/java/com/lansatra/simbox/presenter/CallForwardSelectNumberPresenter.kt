/*
 * Loads the contacts of one SIM so the user can pick a call-forward number, and searches them by
 * name or number. Both public methods do their work on an IO thread and deliver the result on the
 * main thread. Each registers its subscription with addSubscribe. Loading tags every contact with
 * an index letter and fills mLetter. The view gets mLetter only after it has the list. Search
 * works on a list the caller passes in, and it sets match fields on each hit so the view can
 * highlight it.
 */
package com.lansatra.simbox.presenter

import android.text.TextUtils
import com.lansatra.simbox.enums.SearchByType
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.MessageRepository
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.CallForwardSelectNumberActivity
import com.tellenor.util.QwertyUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.Collections

class CallForwardSelectNumberPresenter : RxPresenter<CallForwardSelectNumberActivity>() {

    /**
     * This holds the distinct index letters from A to Z in sorted order. "#" is appended after the
     * sort when any contact has no letter, so it follows every letter. checkPhones(imsi) writes it
     * on the IO thread, and the success callback of loadData reads it.
     */
    private val mLetter = ArrayList<String>()
    fun loadData(imsi: String) {
        val subscription = Observable.create<List<PhotoModel>> { e ->
            e.onNext(checkPhones(imsi))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (view != null) {
                    view?.showContent(it)
                    view?.showLetter(mLetter)
                }
            },
                {
                    if (view != null) {
                        // On failure the view still gets an empty list, so old content is
                        // replaced, and then it gets the error text.
                        view?.showContent(ArrayList())
                        view?.showError("${it.message}")
                        Timber.e("mgg", it.message)
                        it.printStackTrace()
                    }
                })
        addSubscribe(subscription)
    }

    private fun checkPhones(imsi: String): List<PhotoModel> {
        val phoneInfoList = MessageRepository.getInstance().getAllPhone(imsi)

        // 是否有需要归入 "#" 的联系人
        var hasJing = false
        // mLetter is cleared and rebuilt only when the result is not empty. With no contacts, the
        // method returns a new empty list and mLetter keeps its previous letters.
        val checkList = if (!phoneInfoList.isNullOrEmpty()) {
            mLetter.clear()
            for (phoneInfo in phoneInfoList) {
                // The index letter is the upper-cased first character of spell when that character
                // is A to Z. A null or blank spell, or one that starts with any other character,
                // goes under "#". Example: the spells "bob", "alice", "3m" and null give B, A, #
                // and #, and the letters A, B, #.
                if (phoneInfo.spell != null && !TextUtils.isEmpty(phoneInfo.spell)) {
                    val pinyinUpperChar: String = phoneInfo.spell.substring(0, 1).toUpperCase()
                    if (pinyinUpperChar.matches(Regex("[A-Z]"))) {
                        phoneInfo.firstChar = pinyinUpperChar
                        if (!mLetter.contains(pinyinUpperChar)) {
                            mLetter.add(pinyinUpperChar)
                        }
                    } else {
                        phoneInfo.firstChar = "#"
                        hasJing = true
                    }
                } else {
                    phoneInfo.firstChar = "#"
                    hasJing = true
                }
            }
            Collections.sort(phoneInfoList, PhotoModel.mAscComparator)
            Collections.sort(mLetter) { o1, o2 -> o1.compareTo(o2) }

            phoneInfoList
        } else {
            ArrayList<PhotoModel>()
        }

        if (hasJing) {
            mLetter.add("#")
        }
        return checkList
    }

    /**
     * 搜索 会话
     *
     * @param photoEntities 所有收件人
     * @param keyBoard      搜索的关键字
     */
    fun queryMessageBySearch(photoEntities: List<PhotoModel>, keyBoard: String) {
        // An empty keyword skips the background work and hands the view two nulls in place of a
        // result list.
        if (TextUtils.isEmpty(keyBoard)) {
            if (view != null) {
                view?.showMessageBySearch(null, null)
            }
            return
        }
        val subscription = Observable.create<List<PhotoModel>> { e ->
            e.onNext(checkPhones(photoEntities, keyBoard))
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (view != null) {
                    view?.showMessageBySearch(it, keyBoard)
                }
            },
                {
                    if (view != null) {
                        view?.showMessageBySearch(ArrayList(), keyBoard)
                        view?.showError("${it.message}")
                        Timber.e("mgg", it.message)
                        it.printStackTrace()
                    }
                })
        addSubscribe(subscription)
    }

    // 已知关键字，在联系人列表中查找满足条件的联系人:
    private fun checkPhones(photoModels: List<PhotoModel>, keyword: String): List<PhotoModel> {
        // Each list entry heads a chain linked by nextContacts. A name match adds the whole chain.
        // Otherwise only the chain members whose number contains the keyword are added. Entries
        // without nameTelleNorUnit are skipped entirely, and their numbers are not searched.
        val photoEntityCount = photoModels.size
        val searchResults = ArrayList<PhotoModel>()
        var i = 0
        while (i < photoEntityCount) {
            val itemUnit = photoModels[i].nameTelleNorUnit
            if (itemUnit != null) {
                // 先以姓名拼音匹配，匹配不到再以号码匹配
                if (QwertyUtil.match(itemUnit, keyword)) {
                    var temp: PhotoModel? = photoModels[i]
                    while (temp != null) {
                        temp.searchByType = SearchByType.SearchByName// 标识着以姓名进行搜索
                        temp.setMatchKeywords(itemUnit.matchKeyword.toString())
                        // The start index is looked up in the contactName of the head entry for
                        // every chain member. indexOf gives -1 when the matched text is not in
                        // that name.
                        temp.matchStartIndex = photoModels[i].contactName.indexOf(temp.matchKeywords.toString())
                        temp.matchLength = itemUnit.matchKeyword.length
                        searchResults.add(temp)
                        temp = temp.nextContacts
                    }
                } else {
                    var temp: PhotoModel? = photoModels[i]
                    while (temp != null) {
                        if (temp.number != null) {
                            if (temp.number.contains(keyword)) {
                                temp.searchByType = SearchByType.SearchByPhoneNumber// 标识着以号码进行搜索
                                temp.setMatchKeywords(keyword)
                                // Example: the keyword "138" in the number "01380000" gives a
                                // start index of 1 and a length of 3.
                                temp.matchStartIndex = temp.number.indexOf(keyword)
                                temp.matchLength = keyword.length
                                searchResults.add(temp)
                            }
                        }
                        temp = temp.nextContacts
                    }
                }
            }
            i++
        }
        /*
         * 按照 搜索到的姓名或电话号码(注：两者取其一) 进行排序，这样便于进行显示
         */
        if (searchResults.size > 0) {
            // Only a non-empty result is sorted with PhotoModel.mSearchComparator.
            Collections.sort(searchResults, PhotoModel.mSearchComparator)
        }
        return searchResults
    }
}
