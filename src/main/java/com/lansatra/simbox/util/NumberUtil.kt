/*
 * Looks up, caches and shows phone-number information for a dialer screen through queries run by
 * WXCacheModule with SQL.DIALING_HISTORY statements. queryMissCallCount works in two steps: a
 * first query finds where counting should start, a second counts unanswered calls, and the count
 * is cached per number and written into a TextView on the main thread. queryContactsByNumber loads
 * candidates once for each leading digit: contacts first, then dial-history entries that match no
 * contact. filterContacts narrows that list by the whole typed key on an io thread. The search
 * state lives in shared object fields, so clearContact resets it between sessions.
 */
package com.lansatra.simbox.util

import android.database.DatabaseUtils
import android.widget.TextView
import com.lansatra.simbox.bean.T9Contact
import com.lansatra.simbox.databases.SQL
import com.lansatra.simbox.weex.module.CallBack
import com.lansatra.simbox.weex.module.WXCacheModule
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 电话号码工具
 */
object NumberUtil {

    /**
     * Handle of the latest filter run; filterContacts and clearContact dispose it so a stale
     * result never reaches the listener.
     */
    private var disposable: Disposable? = null

    /**
     * Region records keyed by phone number, each read by its "province", "city" and
     * "service_provider" keys.
     */
    private val regions = mutableMapOf<String, Map<String, Any?>>()

    /**
     * Returns null when the number has no record, the record is empty, or its provider text is
     * empty; otherwise it joins province and city, a space, then the provider.
     */
    private fun getRegionStr(number: String): String? {
        if (!regions.containsKey(number)) return null
        val map = regions[number]!!
        if (map.isEmpty()) return null
        if (map["service_provider"].toString().isEmpty()) return null
        return "${map["province"]}${map["city"]} ${map["service_provider"]}"
    }

    /**
     * Returns null for a number without a record, else the stored map.
     */
    private fun getRegionMap(number: String): Map<String, Any?>? {
        if (!regions.containsKey(number)) return null
        return regions[number]
    }

    /**
     * Same formatting and null rules as getRegionStr, applied to a record passed in.
     */
    private fun getRegionStrByMap(region: Map<String, Any?>): String? {
        if (region.isEmpty()) return null
        if (region["service_provider"].toString().isEmpty()) return null
        return "${region["province"]}${region["city"]} ${region["service_provider"]}"
    }

    /**
     * Cache of missed-call counts by number; a hit lets queryMissCallCount skip both queries until
     * clearMissCallCount empties it.
     */
    @Deprecated("请调用 getNumberRegion(number) 方法")
    private val missCallCountMap = mutableMapOf<String, Int>()

    fun clearMissCallCount() = missCallCountMap.clear()

    /**
     * The view's tag is set to the number first, so the async callback can check whether the view
     * still shows the same number before writing to it.
     */
    fun queryMissCallCount(number: String, contactKey: String?, defaultTitle: String, textView: TextView?) {
        textView?.tag = number
        // On a cache hit, a count of 1 or less leaves the view text unchanged.
        if (missCallCountMap.containsKey(number)) {
            val intValue = missCallCountMap[number]!!
            if (intValue > 1 && textView != null) {
                textView.text = defaultTitle + "($intValue)"
            }
            return
        }
        // The filter is by number unless a contactKey is given; sqlEscapeString quotes the value,
        // e.g. number 10086 becomes number='10086'.
        var where = "number=${DatabaseUtils.sqlEscapeString(number)}"
        if (!contactKey.isNullOrEmpty()) {
            val key: String = contactKey ?: ""
            where = "contactKey=" + (key.toLongOrNull()?.toString() ?: DatabaseUtils.sqlEscapeString(key))
        }
        WXCacheModule().querySQL(
            SQL.DIALING_HISTORY.missCallCountStep1(where),
            object : CallBack {
                override fun invoke(data: Any?) {
                    try {
                        val list = data as MutableList<Map<String, Any?>>
                        // With no first row, or an empty one, the second query never runs and
                        // nothing is cached.
                        if (list.size != 0 && !list[0].isEmpty()) {
                            val map = list[0]
                            // A null or empty startTime becomes "0".
                            var startTime: Any? = map["startTime"]
                            startTime = startTime?.run {
                                if (startTime.toString().isEmpty()) "0"
                                else startTime
                            } ?: "0"
                            // without a usable dialStatus the query starts from 0
                            startTime = if (!map.containsKey("dialStatus")) "0"
                            else if (map["dialStatus"] == null || map["dialStatus"].toString().isEmpty()) "0"
                            else startTime
                            // Step two counts with the start time from step one and the same where
                            // clause.
                            WXCacheModule().querySQL(SQL.DIALING_HISTORY.missCallCountStep2(startTime.toString(), where), object : CallBack {
                                override fun invoke(data: Any?) {
                                    try {
                                        val list = data as MutableList<Map<String, Any?>>
                                        if (list.size == 0 || list[0].isEmpty()) return
                                        val map = list[0]
                                        // A value that does not parse as an Int throws here; the
                                        // exception is caught and printed, and the cache is left
                                        // unchanged.
                                        val intValue = map["noAcceptCount"].toString().toInt()
                                        if (intValue > 1) {
                                            // If the tag no longer equals this number, the view
                                            // was given to another number, so only the cache is
                                            // updated.
                                            if (number == textView?.tag) {
                                                // The emission is observed on the Android main
                                                // thread, so the TextView is written only from
                                                // there.
                                                Observable.just(1).subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                                        textView?.text = defaultTitle + "($intValue)"
                                                    }
                                            }
                                        }
                                        // Counts of 0 or 1 are cached as well, so later calls for
                                        // this number also skip the queries.
                                        missCallCountMap[number] = intValue
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        )
    }

    /**
     * 先清除 再添加
     */
    private var firstKey: String? = null
    /**
     * The full text typed so far; filterContacts matches against it.
     */
    private var numberKey: String? = null
    /**
     * Candidates loaded for the current leading digit; once the history merge finishes, the field
     * is replaced with a new list.
     */
    private var contactData = mutableListOf<T9Contact>()
    /**
     * Stays true from a reset until the first filterContacts run; while true, longer keys do not
     * trigger local filtering.
     */
    private var isFirstSearch = true

    /**
     * Call between search sessions: it empties the cache and drops the listener, and cancelling
     * the pending filter keeps an old result from arriving later.
     */
    fun clearContact() {
        firstKey = ""
        numberKey = ""
        contactData.clear()
        listener = null
        isFirstSearch = true
        disposable?.dispose()
    }

    /**
     * Reloads only when the leading digit changes; other keystrokes reuse contactData, e.g. typing
     * "2" loads, then "23" and "234" only filter.
     */
    fun queryContactsByNumber(number: String, groupId: String, listener: OnSearchContactsListener?) {
        this.listener = listener
        numberKey = number
        var flag = false
        when (number.length) {
            // An empty key returns an empty list at once and leaves the cache untouched.
            0 -> listener?.onResult(mutableListOf())
            1 -> {
                // Retyping the same single digit returns the cached list without filtering.
                if (firstKey == numberKey) {
                    listener?.onResult(contactData)
                } else {
                    firstKey = numberKey
                    contactData.clear()
                    flag = true
                }
            }
            else -> {
                val firstNum = number.substring(0, 1)
                // If the first load for this digit has not finished, nothing happens here; the
                // filter run at the end of the load uses the latest numberKey.
                if (firstNum == firstKey) {
                    if (!isFirstSearch)
                        filterContacts()
                } else {
                    firstKey = firstNum
                    contactData.clear()
                    flag = true
                }
            }
        }
        // The queries get the whole typed number, not only its first digit.
        if (flag) {
            WXCacheModule().querySQL(SQL.DIALING_HISTORY.contactBySearch(number, groupId), object : CallBack {
                override fun invoke(data: Any?) {
                    try {
                        Observable.just(1).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread()).subscribe {
                                // Rows are parsed on the main thread; each row's comma-separated
                                // "number" field becomes one T9Contact per number.
                                val list = data as MutableList<Map<String, String>>
                                contactData.clear()
                                list.forEach {
                                    val arr = it["number"]!!.split(",")
                                    arr.forEach { num ->
                                        contactData.add(T9Contact(it["contactName"], num, "").apply {
                                            spell = it["spell"]
                                            firstCharSpell = it["firstCharSpell"]
                                        })
                                    }
                                }

                                // A snapshot, so the history merge on the io thread does not read
                                // contactData while it is being replaced.
                                val contacts = contactData.toList()
                                WXCacheModule().querySQL(SQL.DIALING_HISTORY.dialHistoryBySearch(number, groupId), object : CallBack {
                                    override fun invoke(data: Any?) {
                                        try {
                                            // Runs on an io thread: it parses history rows the
                                            // same way and builds the merged list in temp.
                                            Observable.create<List<T9Contact>> { emitter ->
                                                val list = data as MutableList<Map<String, String>>
                                                val history = mutableListOf<T9Contact>()
                                                val temp = mutableListOf<T9Contact>()
                                                list.forEach {
                                                    val arr = it["number"]!!.split(",")
                                                    arr.forEach { num ->
                                                        history.add(T9Contact(it["contactName"], num, "").apply {
                                                            spell = it["spell"]
                                                            firstCharSpell = it["firstCharSpell"]
                                                        })
                                                    }
                                                }

                                                // temp starts as a copy of all contacts, and history
                                                // entries that pass the check are appended after
                                                // them.
                                                temp.clear()
                                                temp.addAll(contacts)
                                                val sourceCount = contacts.size

                                                // eCount counts contacts that differ in name or
                                                // number, e.g. with contacts (A,1) and (B,2),
                                                // history (A,1) gets 1 and is skipped, while (C,3)
                                                // gets 2 and is added.
                                                var eCount = 0
                                                var name2: String?
                                                var number2: String?
                                                var name3: String?
                                                var number3: String?
                                                for (item in history) {
                                                    name2 = item.name
                                                    number2 = item.phoneNum
                                                    eCount = 0
                                                    for (item2 in contacts) {
                                                        name3 = item2.name
                                                        number3 = item2.phoneNum

                                                        if (name2 != name3) {
                                                            eCount += 1
                                                            continue
                                                        }
                                                        if (number2 != number3) {
                                                            eCount += 1
                                                            continue
                                                        }
                                                    }
                                                    // differs from every contact: add the history entry
                                                    if (eCount == sourceCount) {
                                                        // The added entry carries only name and number;
                                                        // spell and firstCharSpell stay unset, so only
                                                        // number or name can match it in filterContacts.
                                                        temp.add(T9Contact(item.name, item.phoneNum, ""))
                                                    }
                                                }

                                                contactData = temp
                                                emitter.onNext(contactData)
                                            }.subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread()).subscribe({
                                                // The emitted list is ignored here; filterContacts
                                                // rereads contactData, which was just replaced.
                                                filterContacts()
                                            }, { it.printStackTrace() })
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                })
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        }
    }

    /**
     * Filters a snapshot of contactData on an io thread and delivers the result to the listener on
     * the main thread.
     */
    fun filterContacts() {
        isFirstSearch = false
        // Disposing the previous run first means only the newest key's result reaches the
        // listener.
        disposable?.dispose()
        disposable = null
        val source = contactData.toList()
        disposable = Observable.just(1).map {
            val data = mutableListOf<T9Contact>()
            // An empty source or an empty key gives an empty list.
            if (source.size == 0) return@map data
            if (numberKey.isNullOrEmpty()) return@map data
            // A single-digit key returns the whole candidate list unfiltered.
            if (firstKey == numberKey) {
                data.addAll(source)
            } else {
                var number: String?
                var name: String?
                var spell: String?
                var firstCharSpell: String?
                source.forEach {
                    number = it.phoneNum
                    name = it.name
                    spell = it.spell
                    firstCharSpell = it.firstCharSpell
                    // An entry is kept if numberKey appears in its number, spell, firstCharSpell
                    // or name, checked in that order; entries with no phone number are always
                    // dropped.
                    if (!number.isNullOrEmpty() && !numberKey.isNullOrEmpty()) {
                        if (number!!.contains(numberKey!!)) {
                            data.add(it)
                        } else if (!spell.isNullOrEmpty() && spell!!.contains(numberKey!!)) {
                            data.add(it)
                        } else if (!firstCharSpell.isNullOrEmpty() && firstCharSpell!!.contains(numberKey!!)) {
                            data.add(it)
                        } else if (!name.isNullOrEmpty() && name!!.contains(numberKey!!)) {
                            data.add(it)
                        }
                    }
                }
            }
            return@map data
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe { listener?.onResult(it) }
    }

    /**
     * Set by each queryContactsByNumber call and cleared by clearContact; results arriving after a
     * reset go nowhere.
     */
    private var listener: OnSearchContactsListener? = null

    /**
     * Receives each search result on the main thread; an empty list means nothing matched or the
     * key was empty.
     */
    interface OnSearchContactsListener {
        fun onResult(contactData: MutableList<T9Contact>)
    }
}
