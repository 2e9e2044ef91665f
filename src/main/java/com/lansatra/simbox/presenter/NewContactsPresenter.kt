/*
 * Loads a contact, its phone-number rows and its tags into an OperContactActivity view, and writes
 * new or edited contacts to the local database. On the read side, getContact calls getPhotos,
 * which calls getTags, and each step pushes its result to the view only while one is attached. On
 * the write side, editContact and addContact show a loading state, run editContactEntity or
 * addContactEntity on an IO thread, and then hide loading and finish the screen on the main thread
 * when the result is true. Both writers save PhotoEntity rows per number, relink DialHistoryEntity
 * and MessageEntity rows by number and the mDefaultCard imsi, link the contact to that card
 * through GroupSimCardEntity, and post EventBus events. The view held by RxPresenter is shared
 * state, and the background work reads its imsi.
 */
package com.lansatra.simbox.presenter

import android.database.Cursor
import android.graphics.Bitmap
import android.text.TextUtils

import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.DeviceEntity
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.entity.GroupSimCardEntity
import com.lansatra.simbox.entity.MessageEntity
import com.lansatra.simbox.entity.PhotoEntity
import com.lansatra.simbox.entity.TagEntity
import com.lansatra.simbox.events.EditContactEvent
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.BitmapAndStringUtils
import com.lansatra.simbox.util.EventBusUtil
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.util.MD5Util
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.OperContactActivity
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber

import de.greenrobot.event.EventBus

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers


import org.xutils.common.util.IOUtil
import org.xutils.common.util.KeyValue
import org.xutils.db.sqlite.WhereBuilder

/**
 * Presenter for the add and edit contact screen, with database work done directly through
 * DbHelper3 and ContactRepository.
 */
class NewContactsPresenter : RxPresenter<OperContactActivity>() {

    /**
     * Returns every DeviceEntity row via DbHelper3.search, without touching the view and on the
     * caller's thread.
     */
    fun getDevice(): List<DeviceEntity>? {
        return DbHelper3.getInstance().search(DeviceEntity::class.java)
    }

    /**
     * Does nothing when no view is attached or when the repository has no contact for id;
     * otherwise it shows the contact and then starts the photo and tag chain.
     */
    fun getContact(id: Int) {
        if (view != null) {
            val contactEntity = ContactRepository.getInstance().getContactEntity(id)
            if (contactEntity != null) {
                view?.showContact(contactEntity)
                getPhotos(id)
            }
        }
    }

    /**
     * The photo rows carry the contact's numbers; tags are loaded only after they are shown, so
     * the view sees numbers first.
     */
    private fun getPhotos(rowId: Int) {
        if (view != null) {
            val photoEntities = ContactRepository.getInstance().getPhotos(rowId)
            view?.showPhotos(photoEntities)
            getTags(rowId)
        }
    }

    /**
     * Joins tag names with commas; tags "A" and "B" give "A,B," and then the trimmed "A,B". A null
     * or empty list yields an empty string, and the list passes to showTags as it came.
     */
    fun getTags(rowId: Int) {
        if (view != null) {
            val tagEntities: List<TagEntity>?
            val sb = StringBuffer()
            tagEntities = ContactRepository.getInstance().getTags(rowId)
            if (tagEntities != null && !tagEntities.isEmpty()) {
                run {
                    // The array only holds each name while it is appended; it is not passed on.
                    val tags = arrayOfNulls<String>(tagEntities.size)
                    for (i in tagEntities.indices) {
                        tags[i] = tagEntities[i].tagName
                        sb.append(tags[i] + ",")
                    }
                }
            }
            var array: String = sb.toString()
            if (!TextUtils.isEmpty(array)) {
                // Each appended name ends with a comma, so any non-empty result has one trailing
                // comma, which this substring drops.
                if (array.contains(",")) {
                    array = array.substring(0, sb.toString().length - 1)
                }
            }
            view?.showTags(tagEntities, array)
        }

    }

    /**
     * Stores the bitmap as an encoded string in header and saves the row; a null contact is
     * ignored, and a save failure is only printed, with no view callback.
     */
    fun saveEditHead(contactEntity: ContactEntity?, bitmap: Bitmap) {
        if (contactEntity != null) {
            contactEntity.header = BitmapAndStringUtils.convertIconToString(bitmap)
            try {
                DbHelper3.getInstance().dbManager.saveOrUpdate(contactEntity)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * The view!! call means this must run while a view is attached; the database work happens on
     * Schedulers.io and the result is handled on the main thread.
     */
    fun editContact(contactEntity: ContactEntity, list: MutableList<PhotoEntity>, mDefaultCard: String?, number: String?) {
        view!!.showLoading(false, false)
        // Only onNext is emitted. editContactEntity catches its own exceptions and returns false,
        // so the error consumer sees only failures outside that method.
        val subscribe = Observable.create(ObservableOnSubscribe<Boolean> { e -> e.onNext(editContactEntity(contactEntity, list, mDefaultCard, number)) })
                .subscribeOn(Schedulers.io())//在io线程进行初始化
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程进行绘制
                .subscribe(Consumer<Boolean> { success ->
                    view?.let {
                        // On a false result, loading is hidden, but the screen stays open and no
                        // message is shown.
                        view!!.hideLoading()
                        if (success) {
                            view?.showError(view?.mContext?.getString(R.string.edit_contact_success)!!)
                            view!!.finish()
                            // Posted after finish so listeners can refresh once the edit screen
                            // closes.
                            EventBusUtil.post(EditContactEvent(true))
                        }
                    }
                }, Consumer<Throwable> { throwable ->

                    view?.let {
                        Timber.e("mgg", throwable.message)
                        throwable.printStackTrace()
                        view?.hideLoading()
                    }
                })
        // The subscription goes to RxPresenter through addSubscribe rather than being kept here.
        addSubscribe(subscribe!!)
    }

    /**
     * Returns true only when every step below completes. Any exception stops the remaining steps
     * and returns false, and this method does not roll back writes already made.
     */
    fun editContactEntity(contactEntity: ContactEntity, list: MutableList<PhotoEntity>, mDefaultCard: String?, number: String?): Boolean {
        try {
            Timber.e("editContact ContactEntity")
            // The contact row is written first; history and messages linked to its rowid are then
            // renamed to the new contactName.
            DbHelper3.getInstance().dbManager.saveOrUpdate(contactEntity)
            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("contactKey", "=", contactEntity.rowid), KeyValue("contactName", contactEntity.contactName))
            DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("contactKey", "=", contactEntity.rowid), KeyValue("contactName", contactEntity.contactName))
            // Collects distinct numbers already stored for this contact and deletes duplicate
            // rows. For rows 10 "123", 11 "123" and 12 "456", oldNumbers becomes ["123","456"] and
            // row 11 is deleted.
            val oldPhotoEntitys = DbHelper3.getInstance().searchCriteria(PhotoEntity::class.java, "contactKey", contactEntity.rowid) as List<PhotoEntity>?
            var oldNumbers: ArrayList<String?> = arrayListOf()
            if (oldPhotoEntitys != null && !oldPhotoEntitys.isEmpty()) {
                for (entity in oldPhotoEntitys) {
                    if (!oldNumbers.contains(entity.number)) {
                        oldNumbers.add(entity.number)
                    } else {
                        DbHelper3.getInstance().deleteCriteria(PhotoEntity::class.java, "rowid", entity.rowid)
                    }
                }
                Timber.e("editContact oldPhotoEntitys" + oldPhotoEntitys.size)
            }
            // Walks the submitted list and mutates it: entries get this contact's name and key,
            // and blank numbers are removed from the list.
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                val next = iterator.next()
                next.contactName = contactEntity.contactName
                next.contactKey = contactEntity.rowid

                if (next.number == null || TextUtils.isEmpty(next.number)) {
                    iterator.remove()
                    continue
                }

                if (next.number != null) {
                    // Spaces are stripped so that a number typed as "12 34" matches a stored
                    // "1234" in the queries below.
                    next.number = next.number?.replace(" ", "")
                }
                Timber.e("editContact phone" + next.number)
                try {
                    // Country data is filled in only when checkPhoneNumber accepts the number; any
                    // exception here is printed, and the number is still processed without
                    // countryCode or defaultRegion.
                    if (GeoUtil.checkPhoneNumber(SimboxApp.getInstance(), next.number, view?.imsi)) {
                        val phoneNumberUtil = PhoneNumberUtil.getInstance()
                        var parse: Phonenumber.PhoneNumber? = null
                        parse = phoneNumberUtil.parse(next.number, GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi))
                        // The formatted result is not kept; only the parsed countryCode and
                        // nationalNumber are used.
                        phoneNumberUtil.format(parse, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                        val countryCode = parse!!.countryCode
                        val address = GeoUtil.getGeo(SimboxApp.getInstance(), parse!!.nationalNumber.toString(), parse!!.countryCode)
                        val carrier = GeoUtil.getCarrier(SimboxApp.getInstance(), parse!!.nationalNumber.toString(), parse!!.countryCode)
                        // The number is logged only as its MD5 hash, next to the country code,
                        // location and carrier.
                        Timber.e("phone:" + MD5Util.MD5(next.number) + "countryCode:" + countryCode + "address:" + address + "carrier:" + carrier)
                        next.countryCode = countryCode!!.toString()
                        next.defaultRegion = GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                Timber.e("address:" + next.number + ":" + GeoUtil.getGeocodedLocationFor(SimboxApp.getInstance(), next.number, view?.imsi))

                // number is the number the screen was opened with; its history and messages on
                // mDefaultCard are pointed at this contact whenever it appears in the list.
                if (number != null && !TextUtils.isEmpty(number)) {
                    if (number == next.number) {
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactName", contactEntity.contactName))
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", contactEntity.rowid))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactName", contactEntity.contactName))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", contactEntity.rowid))
                    }
                }
                //之前已存在的号码，更新其记录
                if (oldNumbers.contains(next.number)) {
                    // The number was already on this contact, so its history, messages and photo
                    // row name and typeName are refreshed; the row itself is not re-saved.
                    // Removing it from oldNumbers marks it as kept, so a second copy of the same
                    // number in the list falls to the else branch and is saved as a new row.
                    DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                    DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                    DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                    DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                    DbHelper3.getInstance().dbManager.update(PhotoEntity::class.java, WhereBuilder.b("number", "=", next.number).and("contactKey", "=", next.contactKey), KeyValue("contactName", next.contactName))
                    DbHelper3.getInstance().dbManager.update(PhotoEntity::class.java, WhereBuilder.b("number", "=", next.number).and("contactKey", "=", next.contactKey), KeyValue("typeName", next.typeName))
                    oldNumbers.remove(next.number)
                } else {
                    // A number new to this contact: this looks for another contact holding it,
                    // highest contactKey first. If one exists, history and messages go to that
                    // contact; if not, they go to this one.
                    val photoEntity = DbHelper3.getInstance().dbManager.selector(PhotoEntity::class.java).where("number", "=", next.number).and("contactKey", "!=", next.contactKey).orderBy("contactKey", false).findFirst() as PhotoEntity?
                    if (photoEntity != null && photoEntity.number != null && !TextUtils.isEmpty(photoEntity.number) && photoEntity.number == next.number) {
                        //同一个电话在多个联系人存在时，新增后要更新历史和消息为上一个
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", photoEntity.contactName))
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", photoEntity.contactKey))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", photoEntity.contactName))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", photoEntity.contactKey))
                    } else {
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                        DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                        DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                    }
                    // Only numbers new to this contact are saved here; kept numbers were updated
                    // in place above.
                    DbHelper3.getInstance().dbManager.saveOrUpdate(next)
                }
            }
            // Numbers still in oldNumbers were dropped by this edit. This contact's history and messages
            // on mDefaultCard are unlinked by setting name and key to empty. This contact's photo
            // rows with that number are then deleted.
            for (oldentity in oldNumbers) {
                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", oldentity).and("imsi", "=", mDefaultCard).and("contactKey", "=", contactEntity.rowid), KeyValue("contactName", ""))
                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", oldentity).and("imsi", "=", mDefaultCard).and("contactKey", "=", contactEntity.rowid), KeyValue("contactKey", ""))
                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", oldentity).and("imsi", "=", mDefaultCard).and("contactKey", "=", contactEntity.rowid), KeyValue("contactName", ""))
                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", oldentity).and("imsi", "=", mDefaultCard).and("contactKey", "=", contactEntity.rowid), KeyValue("contactKey", ""))
                DbHelper3.getInstance().dbManager.delete(PhotoEntity::class.java, WhereBuilder.b("number", "=", oldentity).and("contactKey", "=", contactEntity.rowid))
            }
            // Ensures one GroupSimCardEntity link between mDefaultCard and this contact; an
            // existing link is re-saved unchanged, and a missing one is created.
            val groupSimCardEntity = DbHelper3.getInstance().dbManager.selector(GroupSimCardEntity::class.java).where("groupid", "=", mDefaultCard).and("contactKey", "=", contactEntity.rowid).findFirst() as GroupSimCardEntity?
            if (groupSimCardEntity != null) {
                DbHelper3.getInstance().dbManager.saveOrUpdate(groupSimCardEntity)
            } else {
                val entity = GroupSimCardEntity(mDefaultCard, contactEntity.rowid.toString())
                DbHelper3.getInstance().save(entity)
                Timber.e("insertContact: save ContactEntity" + contactEntity.toString())
            }
            // A second dedupe pass, the same as the first, removes duplicate rows that the loop
            // may have inserted for one number.
            oldNumbers = arrayListOf()
            val newPhotoEntitys = DbHelper3.getInstance().searchCriteria(PhotoEntity::class.java, "contactKey", contactEntity.rowid) as List<PhotoEntity>?
            if (newPhotoEntitys != null && !newPhotoEntitys.isEmpty()) {
                for (entity in newPhotoEntitys) {
                    if (!oldNumbers.contains(entity.number)) {
                        oldNumbers.add(entity.number)
                    } else {
                        DbHelper3.getInstance().deleteCriteria(PhotoEntity::class.java, "rowid", entity.rowid)
                    }
                }
                // Logs the size of the list loaded before the edit, not the new one.
                Timber.e("editContact oldPhotoEntitys" + oldPhotoEntitys!!.size)
            }
            // Events are posted from the IO thread: a SIMCARD change and a sticky MODIFY carrying
            // the contact, followed by a global updateContact signal.
            EventBus.getDefault().post(DataChange.DataChangeSwitch(DataChange.SIMCARD, contactEntity))
            EventBus.getDefault().postSticky(DataChange.DataChangeSwitch(DataChange.MODIFY, contactEntity))
            EventBus.getDefault().post(FireGlobalEvent("updateContact"))
            Timber.e("editContact  save ContactEntity sucess")
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Timber.e("editContact  save ContactEntityFailed" + e.message)
        }

        return false
    }

    /**
     * The same flow as editContact, but no EditContactEvent is posted and a different success
     * string is shown.
     */
    fun addContact(mContactEntity: ContactEntity, list: MutableList<PhotoEntity>, mDefaultCard: String?, tags: List<String>, number: String?) {
        view!!.showLoading(false, false)
        // The arguments are passed in addContactEntity's order, which differs from this method's
        // parameter order.
        val subscribe = Observable.create(ObservableOnSubscribe<Boolean> { e -> e.onNext(addContactEntity(mContactEntity, number, list, tags, mDefaultCard)) })
                .subscribeOn(Schedulers.io())//在io线程进行初始化
                .observeOn(AndroidSchedulers.mainThread()) // 在主线程进行绘制
                .subscribe(Consumer<Boolean> { success ->
                    if (view != null) {
                        view!!.hideLoading()
                        if (success) {
                            view?.showError(view?.mContext?.getString(R.string.new_contact_success)!!)
                            view!!.finish()
                        }
                    }
                }, Consumer<Throwable> { throwable ->
                    view?.let {
                        Timber.e("mgg", throwable.message)
                        throwable.printStackTrace()
                        view?.hideLoading()
                    }
                })
        addSubscribe(subscribe!!)

    }

    /**
     * Returns false when the initial save fails or any later step throws; true means the contact,
     * its numbers, tags and card link were all saved.
     */
    fun addContactEntity(mContactEntity: ContactEntity, number: String?, list: MutableList<PhotoEntity>, tags: List<String>, mDefaultCard: String?): Boolean {
        // A contact with no name takes the passed number as its name; a name of "" with number
        // "555" becomes "555". When both are empty, the name stays empty.
        if (mContactEntity.contactName == null || TextUtils.isEmpty(mContactEntity.contactName)) {
            if (number != null && !TextUtils.isEmpty(number)) {
                mContactEntity.contactName = number
            }
        }
        // When saveBindingId reports false, nothing else is written and the method returns false.
        val b = DbHelper3.getInstance().dbManager.saveBindingId(mContactEntity)
        return if (b) {
            Timber.e("addContact  save ContactEntity")
            var cursor: Cursor? = null
            try {
                // The new contact's id is taken as the largest rowid in groupContact. The loop
                // keeps the last row read, and an empty result leaves id at 0.
                cursor = DbHelper3.getInstance().dbManager.execQuery("select max(rowid) as sid from groupContact")
                var id = 0
                while (cursor!!.moveToNext()) {
                    id = cursor.getInt(cursor.getColumnIndex("sid"))
                }
                // The contact is re-read by that id, so the number rows below copy the stored
                // name.
                val contactEntity = DbHelper3.getInstance().searchOne(ContactEntity::class.java, "rowid", id) as ContactEntity
                if (contactEntity != null) {
                    val iterator = list.listIterator()
                    while (iterator.hasNext()) {
                        val next = iterator.next()
                        // Every entry gets the new id and name before the blank check, although
                        // blank entries are then removed.
                        next.contactKey = id
                        next.contactName = contactEntity.contactName

                        if (next.number == null || TextUtils.isEmpty(next.number)) {
                            iterator.remove()
                            continue
                        }

                        if (next.number != null) {
                            next.number = next.number?.replace(" ", "")
                        }
                        Timber.e("addContact phone" + next.number)
                        try {
                            if (GeoUtil.checkPhoneNumber(SimboxApp.getInstance(), next.number, view?.imsi)) {
                                val phoneNumberUtil = PhoneNumberUtil.getInstance()
                                // Numbers here are parsed with the current country ISO, so
                                // numbers without a leading + are read as that country's numbers,
                                // as on the edit path.
                                val parse = phoneNumberUtil.parse(next.number, GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi))
                                phoneNumberUtil.format(parse, PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                                val countryCode = parse.countryCode
                                val address = GeoUtil.getGeo(SimboxApp.getInstance(), parse.nationalNumber.toString(), parse.countryCode)
                                val carrier = GeoUtil.getCarrier(SimboxApp.getInstance(), parse.nationalNumber.toString(), parse.countryCode)
                                Timber.e("phone:" + MD5Util.MD5(next.number) + "countryCode:" + countryCode + "address:" + address + "carrier:" + carrier)
                                next.countryCode = countryCode!!.toString()
                                next.defaultRegion = GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        Timber.e("address:" + next.number + ":" + GeoUtil.getGeocodedLocationFor(SimboxApp.getInstance(), next.number, view?.imsi))
                        val dbManager = DbHelper3.getInstance().dbManager
                        // Same lookup as the edit path: when another contact already has this
                        // number, history and messages stay with the contact that has the highest
                        // contactKey.
                        val photoEntity = dbManager.selector(PhotoEntity::class.java).where("number", "=", next.number).and("contactKey", "!=", next.contactKey).orderBy("contactKey", false).findFirst() as PhotoEntity?
                        if (photoEntity != null && photoEntity.number != null && !TextUtils.isEmpty(photoEntity.number) && photoEntity.number == next.number) {
                            //同一个电话在多个联系人存在时，新增后要更新历史和消息为上一个
                            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", photoEntity.contactName))
                            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", photoEntity.contactKey))
                            DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", photoEntity.contactName))
                            DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", photoEntity.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", photoEntity.contactKey))
                        } else {
                            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                            DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                            DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactName", next.contactName))
                            DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", next.number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", next.contactKey))
                        }
                        // This runs after the block above, so for the number the screen was opened
                        // with, history and messages end up pointing at the new contact even when
                        // another contact shares it.
                        if (number != null && !TextUtils.isEmpty(number)) {
                            if (number == next.number) {
                                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactName", contactEntity.contactName))
                                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", contactEntity.rowid))
                                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactName", contactEntity.contactName))
                                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", mDefaultCard), KeyValue("contactKey", contactEntity.rowid))
                            }
                        }
                    }
                }

                // Builds one TagEntity per tag string, keyed by the id as text; duplicate tag
                // strings are not filtered.
                val tagEntities = ArrayList<TagEntity>()
                val iterator1 = tags.iterator()
                while (iterator1.hasNext()) {
                    val next = iterator1.next()
                    val tagEntity = TagEntity()
                    tagEntity.contactKeY = id.toString()
                    tagEntity.tagName = next
                    tagEntities.add(tagEntity)
                }
                // The card link, tags and numbers are saved only after the loop, so the list no
                // longer contains blank numbers.
                val entity = GroupSimCardEntity(mDefaultCard, contactEntity.rowid.toString())
                DbHelper3.getInstance().save(entity)
                DbHelper3.getInstance().dbManager.save(tagEntities)
                DbHelper3.getInstance().save(list)
                // Unlike the edit path, no SIMCARD event is posted; only the sticky MODIFY event
                // and the global updateContact signal.
                EventBus.getDefault().postSticky(DataChange.DataChangeSwitch(DataChange.MODIFY, contactEntity))
                EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                Timber.e("addContact  save ContactEntitysuccess")
                true
            } catch (e: Exception) {
                e.printStackTrace()
                Timber.e("addContact  save ContactEntityFailedException:" + e.message)
                false
            } finally {
                // The cursor is closed on both success and failure; the save branches run before
                // this finally block.
                IOUtil.closeQuietly(cursor)
            }
        } else {
            Timber.e("addContact  save ContactEntityFailed")
            false
        }
    }

    /**
     * Delegates directly to the repository on the caller's thread, with no loading state or view
     * update here.
     */
    fun delete(rowId: Int, imsi: String) {
        ContactRepository.getInstance().deleteContact(rowId, imsi)
    }
}
