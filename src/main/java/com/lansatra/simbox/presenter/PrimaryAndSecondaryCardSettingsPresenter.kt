/*
 * Presenter for the card settings screen that reads card rows from the local database, pushes them
 * to the view, rewrites their sort order, and deletes a card together with its contacts, messages
 * and call history. Database and content-provider work in loadData and delete runs on the io
 * scheduler, and results come back on the Android main thread. Each subscription goes through
 * addSubscribe so the base presenter holds it. After a successful delete, loadData runs again so
 * the view shows the new list.
 */
package com.lansatra.simbox.presenter

import com.lansatra.simbox.adapter.FastContactAdapter
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.CardInfoEntity
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.entity.MessageEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.provider.ContactProvider
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.PrimaryAndSecondaryCardSettingsActivity
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.xutils.common.util.IOUtil
import org.xutils.common.util.KeyValue
import org.xutils.db.sqlite.WhereBuilder

class PrimaryAndSecondaryCardSettingsPresenter : RxPresenter<PrimaryAndSecondaryCardSettingsActivity>() {

    fun loadData() {
        // Emits exactly one list, which is empty rather than null when the query returns nothing,
        // so showContent never receives null from a successful load.
        val disposable: Disposable = Observable.create<List<CardInfoEntity>> { e ->
            val datas = ArrayList<CardInfoEntity>()
            val  cardInfoEntities = getOfflineCard()
            if (cardInfoEntities != null) {
                datas.addAll(cardInfoEntities)
            }
            e.onNext(datas)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t: List<CardInfoEntity>? ->
                            if (view != null) {
                                view?.showContent(t)
                            }
                        },
                        { t: Throwable ->
                            if (view != null) {
                                // Errors are only printed, and only while a view is attached; the
                                // screen gets no error state.
                                t.printStackTrace()
                            }
                        }
                )
        addSubscribe(disposable)
    }

    private fun getOfflineCard(): MutableList<CardInfoEntity>? {
        // Selects rows matching onLine = 0, pullOut <> "0" and isDelete = false, ordered by
        // cardOrderBy, so the list follows the positions that order() writes.
        val cards = DbHelper3.getInstance().dbManager.selector(CardInfoEntity::class.java)
                .where("onLine", "=", 0)
                .or("pullOut", "<>", "0")
                .and("isDelete", "=", false)
                .orderBy("cardOrderBy")
                .findAll()

        if (cards != null && !cards.isEmpty()) {
            // An explicit iterator is used so rows can be removed while walking the list; any row
            // whose isDelete flag is set is dropped before the list is returned.
            val it = cards.listIterator()
            while (it.hasNext()) {
                val cardIndex = it.next()
                if (cardIndex.isDelete) {
                    cardIndex.isDelete = true
                    it.remove()
                }
            }
        }
        return cards
    }

    /**
     * 数据库卡排序
     */
    fun order(mItems: ArrayList<CardInfoEntity>) {
        if (!mItems.isEmpty()) {
            val size = mItems.size
            // Positions are 1-based in list order: for cards [A, B, C], A gets 1, B gets 2 and C
            // gets 3, and each row is matched by imsi. The updates run on the calling thread.
            for (i in 0 until size) {
                val cardInfoEntity = mItems[i]
                if (cardInfoEntity != null) {
                    cardInfoEntity.cardOrderBy = i + 1
                    DbHelper3.getInstance().dbManager.update(
                            CardInfoEntity::class.java,
                            WhereBuilder.b("imsi", "=", cardInfoEntity.imsi),
                            KeyValue("cardOrderBy", cardInfoEntity.cardOrderBy)
                    )
                }
                // This runs inside the loop, so orderSucess fires once per element, three times
                // for a three-card list, even for null entries that were not written.
                if (view != null) {
                    view?.orderSucess()
                }
            }
        }
    }

    /**
     * 删除卡
     */
    fun delete(cardInfoEntity: CardInfoEntity ) {
        // Loading is shown before the background work starts and is hidden in either subscriber
        // callback.
        view?.showLoading(false, false)
        val disposable = Observable.create<Boolean> { emitter ->
            cardInfoEntity.isDelete = true
            // The row is only flagged by imsi, not removed, which is why the getOfflineCard filter
            // hides it.
            DbHelper3.getInstance().dbManager.update(CardInfoEntity::class.java,
                    WhereBuilder.b("imsi", "=", cardInfoEntity.imsi),
                    KeyValue("isDelete", true))
            /* 删除联系人 */
            val cursor = view?.mActivity?.contentResolver?.query(ContactProvider.CONTACT_URI, FastContactAdapter.COLUMNS,
                    " rowid in ( select contactKey FROM groupSimCard where groupid = ?) and sortKey NOT NULL ", arrayOf(cardInfoEntity.imsi), "sortKey")
            try {
                while (cursor != null && cursor.moveToNext()) {
                    val rowId = cursor.getInt(cursor.getColumnIndex("rowid"))
                    ContactRepository.getInstance().deleteContact(rowId, cardInfoEntity.imsi)
                }
                cursor?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // This closes the cursor again after the explicit close, so it is still released
                // when deleteContact throws partway through.
                IOUtil.closeQuietly(cursor)
            }
            /* 删除短信 */
            DbHelper3.getInstance().deleteCriteria(MessageEntity::class.java, "imsi", cardInfoEntity.imsi)
            /* 删除通话记录 */
            DbHelper3.getInstance().deleteCriteria(DialHistoryEntity::class.java, "imsi", cardInfoEntity.imsi)
            // Messages and call-history rows with this imsi are removed before true is emitted.
            emitter.onNext(true)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { t: Boolean? ->
                            if (view != null) {
                                /* 删除成功 */
                                view?.hideLoading()
                                /* 触发到联系人页面更新 */
                                EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                                // After the update event is posted, the SIM data is queried again
                                // and the list is reloaded.
                                DataTransfer.querySims()
                                loadData()
                            }
                        },
                        { t: Throwable ->
                            if (view != null) {
                                Timber.e("mgg", t.message)
                                t.printStackTrace()
                                view?.hideLoading()
                            }
                        }
                )
        addSubscribe(disposable)
    }

}
