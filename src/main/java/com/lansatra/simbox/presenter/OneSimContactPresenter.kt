/*
 * Backs the one-SIM contact fragment with lookups in the local database reached through DbHelper3
 * and ContactRepository. querySimCardContactsNums stores the imsi and asks the view for its empty
 * state when no GroupSimCardEntity row has that groupid. queryAlphabetArray runs getAlphabetArray
 * on the io scheduler and hands the resulting letter list to the view's setLetters on the main
 * thread. breakSentence splits text on its own, and the last two methods pass straight through to
 * ContactRepository.
 */
package com.lansatra.simbox.presenter

import android.database.Cursor
import android.text.TextUtils
import android.util.Log

import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.GroupSimCardEntity
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.fragment.OneSimContactFragment

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.BreakIterator

import org.xutils.common.util.IOUtil
import org.xutils.ex.DbException

class OneSimContactPresenter : RxPresenter<OneSimContactFragment>() {

    /**
     * Set by querySimCardContactsNums whether or not a matching SIM card row exists.
     */
    var imsi: String? = null

    fun querySimCardContactsNums(imsi: String) {
        val simCard = DbHelper3.getInstance()
                .searchOne(GroupSimCardEntity::class.java, "groupid", imsi)
        // A missing row only triggers showEmpty; execution still falls through and stores the
        // imsi.
        if (simCard == null) {
            if (view != null) {
                view!!.showEmpty()
            }
        }
        this.imsi = imsi
    }

    fun queryAlphabetArray(imsi: String) {
        // The source emits one list and never calls onComplete, so the subscriber sees a single
        // setLetters call. An exception thrown by getAlphabetArray goes to the error handler,
        // which logs only while a view is attached.
        val subscribe = Observable.create(ObservableOnSubscribe<ArrayList<String>> { e -> e.onNext(getAlphabetArray(imsi)) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ strings ->
                    if (view != null) {
                        view!!.setLetters(strings)
                    }
                },
                        { throwable ->
                            if (view != null) {
                                Timber.e("mgg", throwable.message)
                                throwable.printStackTrace()
                            }
                        })
        addSubscribe(subscribe)
    }

    @Throws(DbException::class)
    fun getAlphabetArray(imsi: String): ArrayList<String> {
        val uikDbManager = DbHelper3.getInstance()
            .getDbManager()
        // A row for this group with isMark 1 puts a single space entry at the head of the list,
        // before any letters.
        val ent = DbHelper3.getInstance()
            .getDbManager()
            .selector(GroupSimCardEntity::class.java)
            .where("groupid", "=", imsi)
            .and("isMark", "=", "1")
            .findFirst() as GroupSimCardEntity?
        var cursor: Cursor? = null
        val lettersList = ArrayList<String>()
        if (ent != null) {
            lettersList.add(" ")
        }
        try {
            // quotes are doubled so the imsi stays inside the SQL string literal
            val sql = "select distinct firstChar from groupContact where  rowid in  (select contactKey from groupSimCard where groupid='" + imsi.replace("'", "''") + "')order by firstChar"
            // The subquery collects the contactKey values that groupSimCard lists for this
            // groupid, and the outer query returns the distinct firstChar of the matching
            // groupContact rows in ascending order.
            cursor = uikDbManager.execQuery(sql)
            while (cursor!!.moveToNext()) {
                val letter = cursor.getString(cursor.getColumnIndex("firstChar"))
                // The contains check stops a firstChar that is itself a space from repeating the
                // leading entry; for example, a marked group with letters A and B gives " ", "A",
                // "B".
                if (lettersList != null && !lettersList.contains(letter)) {
                    lettersList.add(letter)
                }
            }
        } catch (e: Exception) {
            // Query failures are swallowed, so the caller gets the letters read so far, or only
            // the leading space.
            e.printStackTrace()
        } finally {
            IOUtil.closeQuietly(cursor)
        }
        return lettersList
    }

    /**
     * Splits at the word boundaries of the default-locale BreakIterator, keeping spaces and
     * punctuation as their own pieces; for example "Hi, Bob" gives "Hi", ",", " ", "Bob", and
     * empty input gives an empty list.
     */
    fun breakSentence(sentence: String): ArrayList<String> {
        val strings = ArrayList<String>()
        if (!TextUtils.isEmpty(sentence)) {
            Log.i("TEST_PERFORMANCE", "1 ... ")
            val boundary = BreakIterator.getWordInstance()
            Log.i("TEST_PERFORMANCE", "2 ... ")
            boundary.setText(sentence)
            Log.i("TEST_PERFORMANCE", "3 ... ")
            try {
                Log.i("TEST_PERFORMANCE", "4 ... ")
                var start = boundary.first()
                var end = boundary.next()
                while (end != BreakIterator.DONE) {
                    val word = sentence.substring(start, end)
                    if (!TextUtils.isEmpty(word)) {
                        strings.add(word)
                    }
                    start = end
                    end = boundary.next()
                }
                Log.i("TEST_PERFORMANCE", "5 ... ")
            } catch (e: IndexOutOfBoundsException) {
                e.printStackTrace()
                // An index error discards the partial split, so the caller gets an empty list.
                strings.clear()
            }

        }
        return strings
    }

    fun delate(rowId: Int, imsi: String) {
        ContactRepository.getInstance().deleteContact(rowId, imsi)
    }

    fun getContactEntity(rowId: Int): ContactEntity {
        return ContactRepository.getInstance().getContactEntity(rowId)
    }

}
