/*
 * Binds contacts picked from the phone's system address book to one SIM group, keyed by an imsi
 * string, and reports the outcome to a SelectSysContactActivity. Each public method wraps its work
 * in Observable.create, runs it on the IO scheduler, delivers the result on the main thread and
 * registers the disposable with addSubscribe. bindContactsToCards drives the main path. For each
 * id, bindContact either merges into an existing local ContactEntity (mergeContact) or creates one
 * (insertContact). Both then write PhotoEntity number rows, relabel matching dial-history and
 * message rows, and link the contact to the SIM through GroupSimCardEntity.
 */
package com.lansatra.simbox.presenter

import android.content.ContentUris
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.ContactsContract
import android.text.TextUtils
import com.alibaba.fastjson.util.IOUtils
import com.lansatra.simbox.R
import com.lansatra.simbox.SimboxApp
import com.lansatra.simbox.bean.DataTransfer
import com.lansatra.simbox.databases.DbHelper3
import com.lansatra.simbox.entity.ContactEntity
import com.lansatra.simbox.entity.DialHistoryEntity
import com.lansatra.simbox.entity.GroupSimCardEntity
import com.lansatra.simbox.entity.MessageEntity
import com.lansatra.simbox.entity.PhotoEntity
import com.lansatra.simbox.events.FireGlobalEvent
import com.lansatra.simbox.loader.ContactsDataLoader
import com.lansatra.simbox.mvp.RxPresenter
import com.lansatra.simbox.repository.ContactRepository
import com.lansatra.simbox.util.BitmapAndStringUtils
import com.lansatra.simbox.util.PinYinUtil
import com.lansatra.simbox.util.Timber
import com.lansatra.simbox.view.activity.SelectSysContactActivity
import com.lansatra.simbox.view.fragment.contact.DataChange
import com.tellenor.util.PinyinUtil
import de.greenrobot.event.EventBus
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import org.xutils.common.util.IOUtil
import org.xutils.common.util.KeyValue
import org.xutils.db.sqlite.SqlInfo
import org.xutils.db.sqlite.WhereBuilder

class SelectSysContactPresenter :RxPresenter<SelectSysContactActivity>(){

    /**
     * Emits true when the system contacts loader reports any contacts, which makes the view show
     * its data state; otherwise it shows the empty state. Errors are only logged.
     */
    fun hasSysContacts(){
        val disposable = Observable.create<Boolean> { emittril ->
           val sourceContacts = ContactsDataLoader.getInstance()
            if (sourceContacts.allCounts > 0) {
                emittril.onNext(true)
            } else {
                emittril.onNext(false)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    if (it) {
                        view?.showSysData()
                    } else {
                        view?.showSysEmpty()
                    }
                },{
                    Timber.e("hasSysContacts:" + it.message)
                })
        addSubscribe(disposable)
    }

    /**
     * Loads the ids already linked to this imsi off the main thread and hands them to the view.
     */
    fun  getImsiSelected(imsi:String){
        val disposable = Observable.create<ArrayList<String>> { emittril ->
            emittril.onNext(getAllSelected(imsi))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    view?.showImisSelected(it)
                },{
                    Timber.e("hasSysContacts:" + it.message)
                })
        addSubscribe(disposable)
    }

    /**
     * Collects contactId values from groupContact rows whose rowid appears as contactKey in a
     * groupSimCard row for this group; null contactIds are excluded by the query. Duplicates are
     * dropped while first-seen order is kept. If the query throws, the ids read so far are
     * returned.
     */
    fun getAllSelected(imsi: String): ArrayList<String> {
        val ids = ArrayList<String>()
        val dbHelper3 = DbHelper3.getInstance()
        // imsi 以绑定参数传入查询
        val sqlInfo = SqlInfo("select contactId from groupContact where rowid in ( select contactKey FROM groupSimCard where groupid  = ?) and contactId not null")
        sqlInfo.addBindArg(KeyValue("groupid", imsi))
        val cursor = dbHelper3.dbManager.execQuery(sqlInfo)
        try {
            if (cursor != null) {
                // Column 0 is contactId, the only selected column.
                while (cursor.moveToNext()) {
                    val contactId = cursor.getString(0)
                    if (!ids.contains(contactId)) {
                        ids.add(contactId)
                    }
                }
            }
            cursor.close()
        } catch (ex: Exception) {
            ex.printStackTrace()
        } finally {
            // Runs even when reading throws, so the cursor is not left open.
            IOUtil.closeQuietly(cursor)
        }
        return ids
    }


    /**
     * Any value from getTableNum other than the string "0" counts as having local contacts.
     */
    fun hasLocalContacts(imsi: String){
        val observable = Observable.create<Boolean> { emittril ->
            val adapter = DbHelper3.getInstance()
            if (adapter.getTableNum("groupContact") != "0") {
                emittril.onNext(true)
            } else {
                emittril.onNext(false)
            }
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    if (it) {
                        view?.showLocalData()
                    } else {
                        view?.showLocalEmpty()
                    }
                },{
                    Timber.e("hasLocalContacts:" + it.message)
                })
        addSubscribe(observable)
    }


    /**
     * Binds each id to the SIM group one at a time, then resyncs that SIM's contacts. Both the
     * success and the error branch close the screen.
     */
    fun bindContactsToCards(ids: HashSet<String>, imsi:String){
        // Called on the caller's thread before subscribing, so it must be invoked from the main
        // thread.
        view!!.showLoading(false,false)
         val disposable =  Observable.create<List<String>> { emittril ->
            val goodList = ArrayList<String>()
            ids.forEach{
                Timber.e("Selected:" + it.toString())
                // If any bind throws, the remaining ids are skipped and the error branch below
                // runs.
                bindContact(it,imsi)
                goodList.add(it)
            }
            // Runs only after every id has been written, so the sync sees all the new links.
            DataTransfer.queryContactsBySimSync(imsi)
             emittril.onNext(goodList)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        .subscribe ({
            if (view != null){
                view?.hideLoading()
                if (view != null){
                    view?.showError(view?.getString(R.string.sync_complete)!!)
                }
                // Posted sticky so a contact list that subscribes later still receives the REFRESH
                // switch.
                EventBus.getDefault().postSticky(DataChange.DataChangeSwitch(DataChange.REFRESH))
                EventBus.getDefault().post(FireGlobalEvent("updateContact"))
                view?.finish()
            }
        },{
            if (view != null){
                view!!.hideLoading()
                view!!.showError(it.message ?: it.toString())
                view!!.finish()
                it.printStackTrace()
            }
        })
        addSubscribe(disposable)
    }


    /**
     * Looks up the local row by system contactId. An existing row is merged so its rowid, and
     * every row keyed to it, stays valid; a missing row is inserted.
     */
    private fun bindContact(id:  String,imsi:String) {
        val dbHelper = DbHelper3.getInstance()
        val entity = dbHelper.searchOne(ContactEntity::class.java, "contactId", id) as ContactEntity?
        if (entity != null) {
            mergeContact(id, entity,imsi)
        } else {
            insertContact(id,imsi)
        }
    }
    /**
     * 合并联系人
     */
    private fun mergeContact(id: String,entity: ContactEntity,imsi: String) {
        val contact = ContactsDataLoader.getInstance().getContacts(id)
        Timber.e("Selected:ContactInfo->" + contact.toString())
        var contactName: String
        var spell: String
        // A contact without a display name gets an empty name and spell. Its sort key and first
        // char then fall back to "#".
        if (!contact.displayName.isNullOrEmpty()) {
            contactName = contact.displayName
            spell = PinYinUtil.getPinYin(contact.displayName)
        }else{
            contactName = ""
            spell = ""
        }
        val mContactEntity = ContactEntity(contactName, spell)
        var upperCase: String
        // parse is called before getSortKey is read from the same name unit. If the unit or its
        // sort key is null, "#" is used.
        PinyinUtil.parse(mContactEntity.getNameTelleNorUnit())
        if (mContactEntity.getNameTelleNorUnit() != null && PinyinUtil.getSortKey(mContactEntity.getNameTelleNorUnit()) != null) {
            upperCase = PinyinUtil.getSortKey(mContactEntity.getNameTelleNorUnit()).toUpperCase()
        } else {
            upperCase = "#"
        }

         mContactEntity.setContactId(id)
         mContactEntity.setRowid(entity.getRowid())
         mContactEntity.setSortKey(ContactRepository.getInstance().praseSortKey(upperCase))
        // First char is the upper-cased first letter of the spell when it is A–Z, otherwise "#".
        // For example, spell "zhangsan" gives "Z" and spell "3m" gives "#".
        if (!spell.isNullOrEmpty()) {
            var c = spell.substring(0, 1)
            c = c.toUpperCase()
            if (c.matches(Regex("[A-Z]"))) {
                upperCase = c
            } else {
                upperCase = "#"
            }
             mContactEntity.setFirstChar(upperCase)
        } else {
             mContactEntity.setSpell("")
             mContactEntity.setFirstChar("#")
        }

        val header = loadContactPhotoThumbnail(id)
        if (header != null) {
             // The header is set only when a thumbnail was found.
             mContactEntity.setHeader( BitmapAndStringUtils.convertIconToString(header))
        }

        entity.setContactName( mContactEntity.getContactName())
        entity.setSortKey( mContactEntity.getSortKey())
        entity.setSpell( mContactEntity.getSpell())
        // Copied even when no thumbnail was found, so the stored header is replaced by whatever
        // the fresh entity holds.
        entity.setHeader( mContactEntity.getHeader())
        entity.setFirstChar( mContactEntity.getFirstChar())

         mContactEntity.setFirstCharSpell(PinYinUtil.converterToFirstSpell(contactName))
        val adapter = DbHelper3.getInstance()
        adapter.dbManager.saveOrUpdate(entity)
        Timber.e("mergeContact: save ContactEntity")
        val phoneInfos = contact.phones
        // A null phone list throws here, which ends in bindContactsToCards' error branch.
        Timber.e("phone " + phoneInfos!!.toString())
        if (!phoneInfos.isEmpty()) {
            for (item in phoneInfos) {
                var number = item.phoneNumber
                // Spaces are stripped so lookups match stored numbers; "123 456" becomes "123456".
                number = number.replace(" ", "")
                // Reuses an existing number row for this contact, matched by number and
                // contactKey, so repeated merges do not duplicate it. Only its name is refreshed.
                val mPhotoEntity = DbHelper3.getInstance().dbManager.selector(PhotoEntity::class.java)
                        .where("number", "=", number).and("contactKey", "=", entity.getRowid()).findFirst() as PhotoEntity?
                if (mPhotoEntity != null) {
                    mPhotoEntity.setContactName(entity.getContactName())
                    DbHelper3.getInstance().dbManager.saveOrUpdate(mPhotoEntity)
                } else {
                    val photoEntity = PhotoEntity()
                    photoEntity.setContactKey(entity.getRowid())
                    photoEntity.setNumber(number)
                    photoEntity.setContactName(entity.getContactName())
                    DbHelper3.getInstance().dbManager.saveOrUpdate(photoEntity)
                }
                // Only dial-history and message rows for this number on this imsi are relabelled;
                // the same number under another SIM is left untouched. Name and contactKey are
                // written in separate updates.
                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactName", entity.getContactName()))
                DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactKey", entity.getRowid()))
                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactName", entity.getContactName()))
                DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactKey", entity.getRowid()))
            }
        }
        // If no matching groupSimCard row exists, one links this contact to the SIM group.
        val photo = DbHelper3.getInstance().dbManager.selector(GroupSimCardEntity::class.java).where("groupid", "=", imsi).and("contactKey", "=", entity.getRowid()).findFirst() as GroupSimCardEntity?
        if (photo != null) {
            // An existing link is saved again unchanged, so merging the same contact twice adds no
            // second link.
            DbHelper3.getInstance().dbManager.saveOrUpdate(photo)
        } else {
            // contactKey is stored as the rowid turned into a string.
            DbHelper3.getInstance().save(GroupSimCardEntity(imsi, "" + entity.getRowid()))
            Timber.e("insertContact: save ContactEntity" + entity.toString())
        }
        Timber.e("mergeContact: mergeContact ContactEntity" + entity.toString())
    }

    /**
     * 添加联系人
     */
    private fun insertContact(id: String,imsi: String) {
        val  time1 = System.currentTimeMillis()
        val contact = ContactsDataLoader.getInstance().getContacts(id)
        Timber.e("time> loader contact:" + (System.currentTimeMillis() - time1))
        Timber.e("Selected:ContactInfo->" + contact.toString())
        val time = System.currentTimeMillis()
        var contactName: String
        var spell: String
        if (!contact.displayName.isNullOrEmpty()) {
            contactName = contact.displayName
            spell = PinYinUtil.getPinYin(contact.displayName)
        }else{
            contactName = ""
            spell = ""
        }
        val mContactEntity = ContactEntity(contactName, spell)
        var upperCase: String
        PinyinUtil.parse(mContactEntity.getNameTelleNorUnit())
        if (mContactEntity.getNameTelleNorUnit() != null && PinyinUtil.getSortKey(mContactEntity.getNameTelleNorUnit()) != null) {
            upperCase = PinyinUtil.getSortKey(mContactEntity.getNameTelleNorUnit()).toUpperCase()
        } else {
            upperCase = "#"
        }

        mContactEntity.setContactId(id)
        mContactEntity.setSortKey(ContactRepository.getInstance().praseSortKey(upperCase))

        if (!spell.isNullOrEmpty()) {
            var c = spell.substring(0, 1)
            c = c.toUpperCase()
            if (c.matches(Regex("[A-Z]"))) {
                upperCase = c
            } else {
                upperCase = "#"
            }
            mContactEntity.setFirstChar(upperCase)
        } else {
            mContactEntity.setSpell("")
            mContactEntity.setFirstChar("#")
        }

       val header = loadContactPhotoThumbnail(id)
        if (header != null) {
            mContactEntity.setHeader( BitmapAndStringUtils.convertIconToString(header))
        }

        mContactEntity.setFirstCharSpell(PinYinUtil.converterToFirstSpell(contactName))
        Timber.e("time> set contact:" + (System.currentTimeMillis() - time))
        val time3 = System.currentTimeMillis()
        // The number, history and group-link writes run only when the contact row was saved.
        if (DbHelper3.getInstance().dbManager.saveBindingId(mContactEntity)) {
            Timber.e("insertContact: save ContactEntity")
            // Re-reads the saved row by contactId to get its rowid. A missing row throws on the
            // non-null cast.
            val entity = DbHelper3.getInstance().searchOne(ContactEntity::class.java,"contactId",id) as ContactEntity
            val phoneInfos = contact.phones
            Timber.e("phone " + phoneInfos!!.toString())
            if (!phoneInfos.isEmpty()) {
                for (item in phoneInfos) {
                    var number = item.phoneNumber
                    number = number.replace(" ", "")
                    // Always creates a new number row, since a new contact has no earlier rows
                    // keyed to it.
                    val photoEntity = PhotoEntity()
                    photoEntity.setContactKey(entity.getRowid())
                    photoEntity.setNumber(number)
                    photoEntity.setContactName(entity.getContactName())
                    DbHelper3.getInstance().save(photoEntity)
                    DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactName", entity.getContactName()))
                    DbHelper3.getInstance().dbManager.update(DialHistoryEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactKey", entity.getRowid()))
                    DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactName", entity.getContactName()))
                    DbHelper3.getInstance().dbManager.update(MessageEntity::class.java, WhereBuilder.b("number", "=", number).and("imsi", "=", imsi), KeyValue("contactKey", entity.getRowid()))
                }
            }
            // Always adds the link without checking, unlike mergeContact.
            DbHelper3.getInstance().save(GroupSimCardEntity(imsi, "" + entity.getRowid()))
            Timber.e("insertContact: save ContactEntity" + entity.toString())
        }
        Timber.e("time> save contact:" + (System.currentTimeMillis() - time3))
    }


    /**
     * Returns the system contact's photo as a Bitmap, or null when the contact has no photo or any
     * step throws. A non-numeric id fails in toLong and is caught here.
     */
    private fun loadContactPhotoThumbnail(photoData: String): Bitmap? {
        var input: InputStream? = null
        try {
            val uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, photoData.toLong())
            // Built from the contact URI, this stream yields the contact's thumbnail photo. It is
            // null when the contact has none, and then decodeStream returns null.
            input = ContactsContract.Contacts.openContactPhotoInputStream(SimboxApp.getInstance().contentResolver, uri)
            val pic = BitmapFactory.decodeStream(input)
            return pic
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            IOUtils.close(input)
        }
        return null
    }

}
