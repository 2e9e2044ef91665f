/*
 * Filters contacts by a keyword and tags each hit with how it matched. For each listed model with
 * a name unit, QwertyUtil.match is tried first, and on a match every model linked from it through
 * nextContacts is taken as a name hit. Otherwise each linked model whose number contains the
 * keyword is taken as a phone hit. The hits are then sorted with PhotoModel.mSearchComparator.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.enums.SearchByType
import com.lansatra.simbox.model.PhotoModel
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.view.activity.MessageSelectContactActivity
import com.tellenor.util.QwertyUtil
import java.util.ArrayList
import java.util.Collections

class MessageSelectPresenter : RxPresenter<MessageSelectContactActivity>() {

    // Matches by name pinyin first, otherwise by phone number
    @Throws(Exception::class)
    private fun checkPhones(photoModels: List<PhotoModel>, keyword: String):List<PhotoModel> {
        val len = photoModels.size
        val contacts = ArrayList<PhotoModel>()
        for (i in 0 until len) {
            val model = photoModels[i]
            val nameTelleNorUnit = model.nameTelleNorUnit

            // A model without a name unit is skipped along with its whole nextContacts chain, so
            // its numbers are never checked either.
            if (nameTelleNorUnit == null) {
                continue
            }

            if (QwertyUtil.match(nameTelleNorUnit, keyword)) {
                var m: PhotoModel? = photoModels[i]
                while (m != null) {
                    m.searchByType = SearchByType.SearchByName
                    m.setMatchKeywords(nameTelleNorUnit.matchKeyword.toString())
                    // Start index and length come from the head model's contactName and
                    // matchKeywords and are copied to every chained model. indexOf yields -1 when
                    // the text is not found.
                    m.matchStartIndex = model.contactName.indexOf(model.matchKeywords.toString())
                    m.matchLength = model.matchKeywords.length
                    contacts.add(m)
                    m = m.nextContacts
                }
            } else {
                var m: PhotoModel? = photoModels[i]
                while (m != null) {
                    val number = m.number
                    if (number != null) {
                        // This is a plain substring test: keyword "138" in number "13812345678"
                        // gives start index 0 and length 3.
                        if (number.contains(keyword)) {
                            m.searchByType = SearchByType.SearchByPhoneNumber
                            m.setMatchKeywords(keyword)
                            m.matchStartIndex = m.number.indexOf(keyword)
                            m.matchLength = keyword.length
                            contacts.add(m)
                        }
                    }
                    m = m.nextContacts
                }
            }
        }

        // An empty result is returned as is, without sorting.
        if (contacts.size > 0) {
            Collections.sort(contacts, PhotoModel.mSearchComparator)
        }

        return contacts
    }
}
