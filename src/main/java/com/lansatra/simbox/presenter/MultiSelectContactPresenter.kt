/*
 * Lets a multi-select contact screen bind chosen contact ids to a SIM card and keep a local
 * contact database in step with the system address book. Each operation runs on a background
 * thread, either as an Rx observable on the io scheduler added through addSubscribe or as an
 * AsyncTask, and reports back to the view. onLocalSync runs a full load through insertContact on
 * first use and an incremental sync through modifyContacts afterwards. Both end in
 * saveLocalContactIdAndVersion, which stores "#"-joined id and version snapshots in shared
 * preferences. compareContacts diffs the live system data against those snapshots, and the add and
 * modify passes write ContactEntity and PhotoEntity rows and post MODIFY events.
 */
package com.lansatra.simbox.presenter

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.AsyncTask
import android.provider.ContactsContract
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.GroupSimCardEntity
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.PhotoEntity
import com.lansatra.simbox.loader.ContactInfo
import com.lansatra.simbox.loader.ContactsDataLoader
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.util.GeoUtil
import com.lansatra.simbox.util.PinYinUtil
import com.lansatra.simbox.util.SharedPreferencesUtils
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.MultiSelectContactActivity
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.lansatra.simbox.view.fragment.contact.DataChange.DataChangeSwitch
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.google.i18n.phonenumbers.Phonenumber
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.xutils.ex.DbException

class MultiSelectContactPresenter : RxPresenter<MultiSelectContactActivity>() {
    /**
     * Column order is relied on by position: cursors read index 0 as the raw contact id, 1 as its
     * version and 2 as the display name.
     */
    private val CONTACT_PROJECTION = arrayOf(
        ContactsContract.RawContacts._ID,
        ContactsContract.RawContacts.VERSION,
        ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
    )
    /**
     * Filled by compareContacts and consumed by the background sync; each entry is "id#version"
     * for a raw contact absent from the stored snapshot.
     */
    private val addedContacts = ArrayList<String>()
    /**
     * Entries are "id#version" for raw contacts whose id is in the snapshot but whose version
     * differs from the stored one.
     */
    private val modifiedContacts = ArrayList<String>()
    /**
     * Replaced with a fresh list on every compareContacts call and holds the ids read from the
     * current system query in cursor order.
     */
    private var newIds: ArrayList<String>? = null

    /**
     * Stores one GroupSimCardEntity per selected id paired with imsi, then refreshes listeners and
     * closes the screen; iteration follows HashSet order, so save order is unspecified.
     */
    fun bindContactsToCards(
        ids: HashSet<String>,
        imsi: String
    ) {
        // The view is dereferenced before any work starts, so this must be called while the
        // presenter is attached.
        view!!.showLoading(false,false)
        val disposable = Observable.create { e: ObservableEmitter<List<String>> ->
            val selectedArray = arrayListOf<String>()
            for (temp in ids) {
                Timber.e("Selected:" + temp.toString())
                // Each id is saved on the io thread; if a save throws, the remaining ids are
                // skipped and the error branch below runs.
                DbHelper3.getInstance().save(GroupSimCardEntity(imsi, temp))
                selectedArray.add(temp)
            }
            // Only a single list is emitted, after every id has been saved, so the success branch
            // fires once per call.
            e.onNext(selectedArray)
        }!!
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { s: List<String?>? ->
                    if (view != null) {
                        view!!.hideLoading()
                        // Posted sticky so that a screen subscribing after this activity finishes
                        // still receives the REFRESH.
                        EventBus.getDefault()
                            .postSticky(DataChangeSwitch(DataChange.REFRESH))
                        view!!.finish()
                    }
                }
            ) { e: Throwable ->
                if (view != null) {
                    view!!.hideLoading()
                    view!!.showError(e.message ?: e.toString())
                    view!!.finish()
                    e.printStackTrace()
                }
            }
        addSubscribe(disposable)
    }


    /**
     * Picks between a full load and an incremental sync using a per-user flag stored under the key
     * "<user_name>&isContactLoaded".
     */
    fun onLocalSync() {
        val contactNum: Int = ContactsDataLoader.getInstance().getAllCounts()
        // With no system contacts there is nothing to load or compare, so no flag or snapshot is
        // written.
        if (contactNum == 0) {
            return
        }
        val userName: String? = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "user_name", "")
        // The key is prefixed with the stored user name, so each user gets a separate flag; an
        // unset name yields "&isContactLoaded".
        val isContainKey = userName + "&isContactLoaded"
        if (SharedPreferencesUtils.isContain(SimboxApp.getInstance(), isContainKey)) {
            val isContactLoaded: Boolean = SharedPreferencesUtils.getBoolean(
                SimboxApp.getInstance(), userName + "&isContactLoaded", false
            )
            // A false flag is treated the same as a missing key: run a full load and mark it done.
            if (!isContactLoaded) {
                insertContact()
                SharedPreferencesUtils.putBoolean(
                    SimboxApp.getInstance(), userName + "&isContactLoaded",
                    true
                )
            } else {
                modifyContacts()
            }
        } else {
            // The flag is written right after the load is scheduled, before the background work
            // finishes, so a failed load still counts as loaded on the next call.
            insertContact()
            SharedPreferencesUtils.putBoolean(
                SimboxApp.getInstance(), userName + "&isContactLoaded",
                true
            )
        }
    }


    /**
     * Loads every system contact through ContactsDataLoader off the main thread and, on success,
     * records the id and version snapshot used by later incremental syncs.
     */
    private fun insertContact() {
        // A total of -1 is the value passed before the real count is known, matching the
        // indeterminate start used by the AsyncTask sync.
        view!!.showProgressLoading(-1)
        val disposable = Observable.create { e: ObservableEmitter<Boolean?> ->
            val allCounts: Int = ContactsDataLoader.getInstance().getAllCounts()
            // Updates the progress display with the real count once getAllCounts has returned.
            view!!.showProgressLoading(allCounts)
            // The Boolean from loadContacts chooses the branch below: true shows content and
            // snapshots, false only hides progress.
            e.onNext(ContactsDataLoader.getInstance().loadContacts())
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ b: Boolean? ->
                if (b!!) {
                    if (view != null) {
                        view!!.hideProgressLoading()
                        view!!.showContent()
                        // The snapshot is taken only after a successful load, so a failed load
                        // leaves the stored ids and versions as they were.
                        saveLocalContactIdAndVersion()
                    }
                } else {
                    if (view != null) {
                        view!!.hideProgressLoading()
                    }
                }
            }, { e: Throwable ->
                if (view != null) {
                    view!!.hideProgressLoading()
                    view!!.showError(e.message ?: e.toString())
                }
            }) {
            }
        addSubscribe(disposable)
    }


    /**
     * Writes the current raw contact ids and versions to shared preferences as two parallel
     * "#"-terminated strings; for ids 12 and 15 at versions 3 and 7 this yields "12#15#" and
     * "3#7#".
     */
    fun saveLocalContactIdAndVersion() {
        val disposable = Observable.create { observableEmitter: ObservableEmitter<Any?> ->

            var ids = ""
            var versions = ""
            val cr = SimboxApp.getInstance().getContentResolver()
            // Selects raw contacts with DELETED equal to 0 and DIRTY equal to 1, ordered by the
            // localized primary sort key; compareContacts runs the same query, so both see the
            // same rows.
            val cur: Cursor? = cr.query(
                ContactsContract.RawContacts.CONTENT_URI,
                CONTACT_PROJECTION, ContactsContract.RawContacts.DELETED + "==0 and 1==" + ContactsContract.RawContacts.DIRTY,
                null, ContactsContract.RawContacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc"
            )
            // When the query returns no rows, the previous snapshot strings are kept rather than
            // cleared.
            if (cur != null && cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    // Every value is followed by "#", so readers drop the trailing empty piece
                    // after splitting.
                    ids = ids + cur.getString(0) + "#"
                    versions = versions + cur.getString(1) + "#"
                    Timber.e("id: " + cur.getString(0) + ", version: " + cur.getString(1) + ", name: " + cur.getString(2))
                }
                SharedPreferencesUtils.putString(SimboxApp.getInstance(), "contactIds", ids)
                SharedPreferencesUtils.putString(SimboxApp.getInstance(), "contactVersions", versions)
                cur.close()
            }
        }!!
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ o: Any? ->
                // onNext
            }, { e: Throwable? ->
                // onError

            }) {
                // onComplete

            }
        addSubscribe(disposable)
    }


    /**
     * 后台把系统联系人的新增和修改同步到本地数据库
     */
    fun modifyContacts() { //1.找出被修改和新增的
        // Runs the diff and both write passes on an AsyncTask background thread, then refreshes
        // the snapshot on the main thread.
        @SuppressLint("StaticFieldLeak") val task: AsyncTask<Void?, Void?, Void?> =
            object : AsyncTask<Void?, Void?, Void?>() {
                override fun onPreExecute() {
                    if (view != null) {
                        view!!.showProgressLoading(-1)
                    }
                }

                // Order matters: compareContacts must fill addedContacts and modifiedContacts
                // before the two passes read them.
                override fun doInBackground(vararg params: Void?): Void? {
                    compareContacts()
                    //2.存入数据库
                    addContacts(addedContacts)
                    modifyContacts(modifiedContacts)
                    return null
                }


                override fun onPostExecute(aVoid: Void?) {
                    if (view != null) {
                        view!!.hideProgressLoading()
                        // Re-snapshotting makes the next sync compare against the state just
                        // written, so the same changes are not applied twice; it only happens
                        // while a view is attached.
                        saveLocalContactIdAndVersion()
                    }
                }
            }
        task.execute()
    }


    /**
     * 与之前保存的id和版本作比较
     */
    private fun compareContacts() {
        // Both result lists are cleared first so entries from an earlier sync are not applied
        // again.
        addedContacts.clear()
        modifiedContacts.clear()
        newIds = ArrayList()
        val newVersions = ArrayList<String>()
        //从SP中获取旧的id和版本
        val oldIdString: String? = SharedPreferencesUtils.getString(
            SimboxApp.getInstance(),
            "contactIds"
        )
        val oldVersionString: String? = SharedPreferencesUtils.getString(
            SimboxApp.getInstance(),
            "contactVersions"
        )
        // Splitting on "#" and dropping trailing empties turns "12#15#" into ["12","15"];
        // oldVersions lines up with it by index.
        val oldIds = oldIdString!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val oldVersions = oldVersionString!!.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        Timber.e("oldIds:" + oldIds.toString())
        Timber.e("oldVersions:" + oldVersions.toString())
        val cr = SimboxApp.getInstance().getContentResolver()
        // Same projection, filter and order as the snapshot query, so ids and versions are
        // compared on equal terms.
        val cur: Cursor? = cr.query(
            ContactsContract.RawContacts.CONTENT_URI,
            CONTACT_PROJECTION, ContactsContract.RawContacts.DELETED + "==0 and 1==" + ContactsContract.RawContacts.DIRTY,
            null, ContactsContract.RawContacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc"
        )
        if (cur != null && cur.getCount() > 0) {
            while (cur.moveToNext()) {
                newIds!!.add(cur.getString(0))
                newVersions.add(cur.getString(1))
            }
            cur.close()
        }
        Timber.e("newIds:" + newIds)
        Timber.e("newVersions:" + newVersions.toString())
        // Worked case: stored "12#15#" with "3#7#" and live ids [12,15,20] at versions [3,8,1]
        // give modified "15#8" and added "20#1", with 12 unchanged; ids only in the stored list
        // are not reported.
        for (i in newIds!!.indices) {
            var hasContained = false
            for (j in oldIds.indices) {
                if (newIds!![i] == oldIds[j]) { //如果list中包含这个id
                    // Versions are compared as strings at matching indexes of the two stored
                    // arrays.
                    if (newVersions[i] != oldVersions[j]) { //而且版本不一样的话
                        modifiedContacts.add(newIds!![i] + "#" + newVersions[i])
                        Timber.e("modify: " + newIds!![i] + "#" + newVersions[i])
                    }
                    hasContained = true
                    break
                }
            }
            // No stored id matched, so the contact is treated as new.
            if (!hasContained) {
                addedContacts.add(newIds!![i] + "#" + newVersions[i])
                Timber.e("add: " + newIds!![i] + "#" + newVersions[i])
            }
        }
    }


    //ADD执行添加操作
    private fun addContacts(addedContacts: ArrayList<String>) {
        // Each entry is "id#version"; only the id before "#" is used to load the contact.
        for (addedContact in addedContacts) {
            //得到ContactId
            val id = addedContact.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            // sid becomes one more than the largest rowid in groupContact, for example 42 when the
            // maximum is 41; if the query throws, it stays 0.
            var sid = 0
            try {
                val query1Set = DbHelper3.getInstance()
                    .getDbManager().execQuery("select max(rowid) as sid from groupContact")
                while (query1Set.moveToNext()) {
                    sid = query1Set.getInt(query1Set.getColumnIndex("sid")) + 1
                }
                query1Set.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Loads the full contact, including its phone list, from ContactsDataLoader by raw
            // contact id.
            val contact: ContactInfo = ContactsDataLoader.getInstance().getContacts(id)!!
            //查找并保存该人到组里面
            val contactEntity = ContactEntity()
            // contactKey is stored as the string form of the loaded contactId.
            contactEntity.contactKey = contact.contactId.toString() + ""
            contactEntity.contactName = contact.displayName
            contactEntity.spell = PinYinUtil.getPinYin(contact.displayName)
            val list: MutableList<ContactEntity> = ArrayList()
            list.add(contactEntity)
            DbHelper3.getInstance().saveAll(list)
            for (photos in contact.phones) {
                val photoEntity = PhotoEntity()
                // Phone rows are keyed by the computed sid, not by the contactKey string above.
                photoEntity.contactKey = sid
                photoEntity.contactName = contact.displayName
                photoEntity.number = photos.phoneNumber
                photoEntity.typeName = photos.typeName
                try {
                    // Country data is filled in only when GeoUtil accepts the number for the
                    // view's imsi; the view may be null here, in which case a null imsi is passed.
                    if (GeoUtil.checkPhoneNumber(
                            SimboxApp.getInstance(),
                            photoEntity.number,
                            view?.imsi
                        )
                    ) { //根据手机号获取到国家区号和在本地使用的类似国家码
                        val phoneNumberUtil = PhoneNumberUtil.getInstance()
                        // Numbers without an international prefix are parsed with the current
                        // country ISO. Those with a "+" prefix keep their own country code.
                        val number = phoneNumberUtil.parse(photoEntity.number, GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi))
                        // A parse failure jumps to the catch before either field is set, so both
                        // countryCode and defaultRegion stay unset.
                        photoEntity.countryCode = number.countryCode.toString()
                        photoEntity.defaultRegion = GeoUtil.getCurrentCountryIso(
                            SimboxApp.getInstance(),
                            view?.imsi
                        )
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                try {
                    // saveOrUpdate is used here, while the modify pass uses save for numbers it
                    // has already filtered as new.
                    DbHelper3.getInstance().getDbManager().saveOrUpdate(photoEntity)
                } catch (e: DbException) {
                    e.printStackTrace()
                }
                // Posted inside the phone loop, so one event per number, and none for a contact
                // with no numbers.
                EventBus.getDefault().post(DataChangeSwitch(DataChange.MODIFY, contactEntity))
            }
        }
    }


    //MODIFY执行修改操作
    private fun modifyContacts(modifiedContacts: ArrayList<String>) {
        // For each changed contact, the stored ContactEntity is updated and only phone numbers it
        // does not yet have are added; numbers removed from the system contact are left in place.
        for (modifiedContact in modifiedContacts!!) {
            //得到需要修改的联系人的id
            val id = modifiedContact.split("#".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            //在数据库中找到该contactId
            val contactEntity: ContactEntity =
                DbHelper3.getInstance()
                    .searchOne(ContactEntity::class.java, "contactId", id) as ContactEntity
            // The entity is looked up by its "contactId" column; the fresh system data then
            // overwrites its name and spelling.
            val contact: ContactInfo = ContactsDataLoader.getInstance().getContacts(id)!!
            contactEntity.contactName = contact.displayName
            contactEntity.spell = PinYinUtil.getPinYin(contact.displayName)
            DbHelper3.getInstance().update(contactEntity)
            // Existing phone rows are linked by this rowid through their contactKey column.
            val rowId: Int = contactEntity.rowid
            val oldNumberList: MutableList<String?> = ArrayList()
            try {
                // Collects the numbers already stored for this contact so that duplicates are
                // skipped by exact string match.
                val query1Set: Cursor = DbHelper3.getInstance()
                    .getDbManager().execQuery("select number from phone where contactKey=" + rowId)
                while (query1Set.moveToNext()) {
                    oldNumberList.add(query1Set.getString(0))
                }
                query1Set.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            //手机里头才叫电话，储存里头叫number
            for (photos in contact.phones) {
                //查找该人是否有该电话号码
                val isExist = oldNumberList.contains(photos.phoneNumber)
                //没查到就保存这货
                if (!isExist) {
                    // Only numbers missing from oldNumberList reach this point, so each new phone
                    // gets one row keyed by rowId.
                    val photoEntity = PhotoEntity()
                    photoEntity.contactKey = rowId
                    photoEntity.contactName = contact.displayName
                    photoEntity.number = photos.phoneNumber
                    photoEntity.typeName = photos.typeName
                    if (GeoUtil.checkPhoneNumber(
                            SimboxApp.getInstance(),
                            photoEntity.number,
                            view?.imsi
                        )
                    ) { //根据手机号获取到国家区号和在本地使用的类似国家码
                        val phoneNumberUtil = PhoneNumberUtil.getInstance()
                        // Unlike the add pass, a parse failure here still sets defaultRegion; only
                        // countryCode is left unset.
                        var number: Phonenumber.PhoneNumber? = null
                        try {
                            number = phoneNumberUtil.parse(photoEntity.number, GeoUtil.getCurrentCountryIso(SimboxApp.getInstance(), view?.imsi))
                        } catch (e: NumberParseException) {
                            e.printStackTrace()
                        }
                        number?.let { photoEntity.countryCode = it.countryCode.toString() }
                        photoEntity.defaultRegion = GeoUtil.getCurrentCountryIso(
                            SimboxApp.getInstance(),
                            view?.imsi
                        )
                    }
                    try {
                        // A save error is printed and the loop continues with the next number.
                        DbHelper3.getInstance().getDbManager().save(photoEntity)
                    } catch (e: DbException) {
                        e.printStackTrace()
                    }
                }
            }
            // Posted once per modified contact, after all its new numbers are saved.
            EventBus.getDefault().post(DataChangeSwitch(DataChange.MODIFY, contactEntity))
        }
    }


}
