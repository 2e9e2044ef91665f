/*
 * Keeps a local "blocked" table in step with the server blacklist. Each method builds a request
 * body, sends it through BlackApi and maps the reply through RxUtil.filterTsResult(). Once that
 * reply emits, a flatMap changes the table inside Observable.create, so a database exception
 * reaches onError instead of escaping the chain. The chain is then composed with RxUtil.ioMain()
 * and subscribed with the caller's observer, which receives true after the local work ends.
 */
package com.lansatra.simbox.business.blacklist.service

import android.content.ContentValues
import android.database.DatabaseUtils
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.business.blacklist.api.BlackApi
import com.lansatra.simbox.business.blacklist.contants.Urls
import com.lansatra.simbox.business.blacklist.bean.BlackBean
import com.lansatra.simbox.business.blacklist.bean.BlackList
import com.lansatra.simbox.business.common.util.RxUtil
import com.lansatra.simbox.contants.Constants
import com.lansatra.simbox.databases.DBHelper
import com.lansatra.simbox.util.Timber
import io.reactivex.Observable
import io.reactivex.Observer

object BlackService {

    /**
     * Created by RxUtil.createService when the object is first accessed, and shared by all three
     * calls.
     */
    var api: BlackApi = RxUtil.createService(BlackApi::class.java)

    /**
     * The server is asked first, and rows are inserted only after the filtered reply emits, so a
     * request that fails leaves the table untouched. An empty list sends an empty group, inserts
     * nothing and still emits true.
     */
    fun save(list: List<String>, observer: Observer<Boolean>) {
        val blackList = BlackList()
        val group: MutableList<BlackBean> = arrayListOf()
        if (list.isNotEmpty()) {
            for (num in list) {
                val blackBean = BlackBean()
                blackBean.blacklistNumber = num
                group.add(blackBean)
            }
        }

        blackList.blacklistGroup = group

        // Plain concatenation: the base address is followed directly by the path, which starts
        // with a slash.
        val url = Constants.environment.voipIP + Urls.SAVE

        api.save(url, blackList)
            .map(RxUtil.filterTsResult())
            .flatMap {
                Observable.create<Boolean> { emitter ->
                    try {
                        // Iterates the caller's list, which holds the same numbers as group,
                        // adding one row per number in list order.
                        for (num in list) {
                            DBHelper.getInstance(SimboxApp.getInstance())
                                .insertTable("blocked", ContentValues().apply { put("originalNumber", num) })

                        }
                        emitter.onNext(true)
                        emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
            .compose(RxUtil.ioMain())
            .subscribe(observer)
    }

    /**
     * A null or empty list still sends a request with an empty group. The delete loop then runs
     * zero times, and true is emitted.
     */
    fun delete(list: List<String>?, observer: Observer<Boolean>) {
        val blackList = BlackList()
        val group: MutableList<BlackBean> = arrayListOf()
        if (!list.isNullOrEmpty()) {
            for (num in list) {
                Timber.d("delete_num = $num")
                val blackBean = BlackBean()
                blackBean.blacklistNumber = num
                group.add(blackBean)
            }
        }

        blackList.blacklistGroup = group

        val url = Constants.environment.voipIP + Urls.DELETE

        api.delete(url, blackList)
            .map(RxUtil.filterTsResult())
            .flatMap {

                Observable.create<Boolean> { emitter ->
                    try {
                        // Runs one statement per number after the server accepts the request. If
                        // one statement throws, the earlier deletes stay done and the error goes
                        // to onError.
                        for (blackBean in group) {
                            Timber.d("delete_num_sql = ${blackBean?.blacklistNumber}")
                            // the number is escaped and quoted for the SQL literal
                            val sql =
                                "delete from blocked where originalNumber=" +
                                    DatabaseUtils.sqlEscapeString(blackBean?.blacklistNumber.toString())

                            // For number 12'3 the statement becomes: delete from blocked where
                            // originalNumber='12''3'.
                            DBHelper.getInstance(SimboxApp.getInstance())
                                .run { runSQL(sql) }

                        }
                        emitter.onNext(true)
                        emitter.onComplete()
                    } catch (e: Exception) {
                        emitter.onError(e)
                    }
                }
            }
            .compose(RxUtil.ioMain())
            .subscribe(observer)
    }


    /**
     * Replaces the local table with the server copy. An empty BlackBean is sent as the request
     * body, then the table is cleared and refilled.
     */
    fun getBlackList(observer: Observer<Boolean>) {

        val bean = BlackBean()
        val url = Constants.environment.voipIP + Urls.GET_BLACK_LIST

        api.getBlacklist(url, bean)
            .map(RxUtil.filterTsResult())
            .flatMap {
                Timber.d("getBlacklist BlackList= ${it?.data?.blacklistGroup?.size} ")
                val data = it?.data
                Observable.create<Boolean> { emitter ->

                    try {
                        DBHelper.getInstance(SimboxApp.getInstance())
                            .run {
                                // If clearing fails, the error is only printed. Inserts still go
                                // ahead on top of whatever rows remain.
                                runSQL("delete from blocked")
                            }
                    } catch (e: Exception) {
                        print(e.message)
                    }

                    val group = data?.blacklistGroup
                    // A missing or empty group leaves the table cleared and emits true, so an
                    // empty server list wipes the local blacklist.
                    if (group.isNullOrEmpty()) {
                        emitter.onNext(true)
                        emitter.onComplete()
                    } else {
                        // If an insert throws midway, the rows inserted before it stay, and the
                        // error reaches the observer.
                        try {
                            for (blackBean in group) {
                                val number = blackBean.blacklistNumber
                                // Entries without a number are skipped and not inserted.
                                if (number != null) {
                                    DBHelper.getInstance(SimboxApp.getInstance())
                                        .insertTable(
                                            "blocked",
                                            ContentValues().apply { put("originalNumber", number) }
                                        )
                                }
                            }

                            emitter.onNext(true)
                            emitter.onComplete()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            emitter.onError(e)
                        }


                    }
                }
            }
            .compose(RxUtil.ioMain())
            .subscribe(observer)

    }

}
