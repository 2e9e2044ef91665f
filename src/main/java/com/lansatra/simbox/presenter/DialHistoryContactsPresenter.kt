/*
 * Loads a contact's dial history and shows it in the dial history screen, and marks that history
 * as deleted. Each getHistorys overload fetches a list by row id or by number: without an imsi it
 * uses ContactRepository, and with an imsi it uses SimCardRepository to limit the list to one SIM.
 * It then removes entries whose isDelete flag is set from that list and passes the list to the
 * attached view's showContent. The deleteAll overloads match rows on the same keys and set
 * isDelete through DbHelper3's dbManager. Every method catches exceptions itself, so callers never
 * see a failure.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.repository.SimCardRepository
import com.lansatra.simbox.view.activity.DialHistoryActivity
import org.xutils.common.util.KeyValue
import org.xutils.db.sqlite.WhereBuilder

class DialHistoryContactsPresenter : RxPresenter<DialHistoryActivity>() {
    /**
     * The list is filtered in place, so the list object the repository returned is the one shown.
     * A null or empty result skips the loop and goes to showContent as it is.
     */
    fun getHistorys(rowId: Int) {
        try {
            val dialHistoryList = ContactRepository.getInstance().getDialHistorys(rowId)
            var iterator: MutableIterator<DialHistoryEntity?>
            if (dialHistoryList != null && dialHistoryList.isNotEmpty()) {
                // Removal goes through the iterator so the list can shrink while it is walked.
                // Calling remove on the list itself inside the loop would fail on the usual
                // java.util lists.
                iterator = dialHistoryList.listIterator()
                // Drop entries already flagged as deleted
                while (iterator.hasNext()) {
                    val entity = iterator.next() as DialHistoryEntity
                    if (entity != null && entity.isDelete) {
                        entity.isDelete = true
                        iterator.remove()
                    }
                }
            }
            if (view != null) {
                // The safe call skips showContent when no view is attached to the presenter.
                view?.showContent(dialHistoryList)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }

    /**
     * This overload filters the same way, keyed by phone number instead of row id. Its catch block
     * prints nothing.
     */
    fun getHistorys(number: String) {
        try {
            var dialHistoryList = ContactRepository.getInstance().getDialHistorys(number)
            var iterator: MutableIterator<DialHistoryEntity?>
            if (dialHistoryList != null && dialHistoryList.isNotEmpty()) {
                iterator = dialHistoryList.listIterator()
                // Drop entries already flagged as deleted
                while (iterator.hasNext()) {
                    val entity = iterator.next() as DialHistoryEntity
                    if (entity != null && entity.isDelete) {
                        entity.isDelete = true
                        iterator.remove()
                    }
                }
            }
            if (view != null) {
                view?.showContent(dialHistoryList)
            }
        } catch (e: java.lang.Exception) {
        }

    }

    /**
     * The SIM-scoped lookup passes both keys, so only history tied to this imsi is loaded.
     */
    fun getHistorys(rowId: Int, imsi: String) {
        try {
            var dialHistoryList = SimCardRepository.getInstance().getDialHistorys(rowId, imsi)
            var iterator: MutableIterator<DialHistoryEntity?>
            if (dialHistoryList != null && dialHistoryList.isNotEmpty()) {
                iterator = dialHistoryList.listIterator()
                // Drop entries already flagged as deleted
                while (iterator.hasNext()) {
                    val entity = iterator.next() as DialHistoryEntity
                    if (entity != null && entity.isDelete) {
                        entity.isDelete = true
                        iterator.remove()
                    }
                }
            }
            if (view != null) {
                view?.showContent(dialHistoryList)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * This overload combines the number key with the imsi scope, and its catch block also prints
     * nothing.
     */
    fun getHistorys(number: String, imsi: String) {
        try {
            var dialHistoryList = SimCardRepository.getInstance().getDialHistorys(number, imsi)
            var iterator: MutableIterator<DialHistoryEntity?>
            if (dialHistoryList != null && dialHistoryList.isNotEmpty()) {
                iterator = dialHistoryList.listIterator()
                // Drop entries already flagged as deleted
                while (iterator.hasNext()) {
                    val entity = iterator.next() as DialHistoryEntity
                    if (entity != null && entity.isDelete) {
                        entity.isDelete = true
                        iterator.remove()
                    }
                }
            }
            if (view != null) {
                view?.showContent(dialHistoryList)
            }
        } catch (e: java.lang.Exception) {
        }
    }

    // Soft delete: matching rows are only flagged with isDelete
    fun deleteAll(rowId: Int) {
        // No overload refreshes the view, so getHistorys has to run again before the flagged
        // entries disappear from the screen.
        try {
            // rowId is compared with the contactKey column. For example, deleteAll(5) flags every
            // row whose contactKey is 5, whatever SIM it belongs to.
            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b(
                "contactKey", "=", rowId), KeyValue("isDelete", true))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAll(number: String) {
        try {
            // The number must match exactly, and rows from every imsi are flagged.
            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b(
                "number", "=", number), KeyValue("isDelete", true))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAll(rowId: Int, imsi: String) {
        try {
            // The extra imsi condition narrows the match. For example, deleteAll(5, imsi) leaves
            // contact 5's rows on other SIMs unflagged.
            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b(
                "contactKey", "=", rowId).and("imsi", "=", imsi), KeyValue("isDelete", true))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun deleteAll(number: String, imsi: String) {
        try {
            // Only rows that have both this number and this imsi are flagged.
            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java,
                WhereBuilder.b("number", "=", number).and(
                    "imsi", "=", imsi), KeyValue("isDelete", true))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
