/*
 * Reads contacts from the Android contacts provider into ContactInfo objects and, in loadContacts,
 * copies them into the app's own database with pinyin-based sort data. Each reader queries
 * Contacts.CONTENT_URI for contact rows, then calls getRawContact, which defers to getContactData
 * to query the phone table and append one DataInfo per number. getContactsByPage and getContacts()
 * share the singleton's one mContactInfos list: they clear it and return that same object, so a
 * later call empties the list an earlier caller still holds. Failures inside the cursor loops are
 * printed and swallowed rather than thrown.
 */
package com.lansatra.simbox.loader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.util.PinYinUtil;
import com.lansatra.simbox.util.Timber;
import com.tellenor.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.IOUtil;

/*****
 * 核心联系人读取
 */
public class ContactsDataLoader {

        public static final String TAG = "ContactsDataLoader";


    /*
     * 联系人集合
     */
    private List<ContactInfo> mContactInfos = new ArrayList<>();


        /***** <p>
         * 获取联系人
         *
         * @param limit  limit
         * @param offset offset  偏移量
         */
    public List<ContactInfo> getContactsByPage(int limit, int offset) {
            // Clearing at the start means a page replaces the previous result rather than
            // extending it.
            if (mContactInfos.size() > 0)
                    mContactInfos.clear();
            Cursor cursor = null;
            ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
            // 获取通讯录URI，ContactsContract.Contacts.CONTENT_URI与ContactsContract.Data.CONTENT_URI返回值不一样
            Uri uri = ContactsContract.Contacts.CONTENT_URI;//获取通讯录联系人信息。
            // 获取联系人信息的Cursor，按sort_key倒序分页加载
            cursor = contentResolver.
                    query
                            (uri,
                                    null,
                                    null,
                                    null,
                                    " sort_key desc" +
                                            " limit " + limit + " offset " + offset);
            // The sort-order string carries the SQL tail, so the provider returns rows in
            // descending sort_key order, skips offset rows and takes at most limit of them. For
            // example, limit 20 and offset 40 gives the 41st to 60th rows.
            try {
                    // 循环遍历
                    if (cursor.moveToFirst()) {
                            do {
                                    // A fresh ContactInfo per row; its phones come from a separate
                                    // query in getRawContact, so one page costs one query plus one
                                    // more per contact.
                                    ContactInfo contactInfo = new ContactInfo();
                                    // 获取联系人ID
                                    int contactId = cursor.getInt(cursor.getColumnIndex
                                            (ContactsContract.Contacts._ID));
                                    // 获取联系人的Display Name
                                    String displayName = cursor.getString(cursor.
                                            getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                    int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex
                                            (ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                    contactInfo.setContactId(contactId);
                                    contactInfo.setDisplayName(displayName);
                                    contactInfo.setHasPhoneNumber(hasPhoneNumber);
                                    // Phone rows are attached before the contact is logged and
                                    // stored, so both the log line and the caller see the numbers.
                                    getRawContact(contactId, contactInfo);
                                    // toString calls getPhones, which rebuilds the contact's phone
                                    // list from its data rows as a side effect.
                                    Log.e(TAG, "info = " + contactInfo.toString());
                                    // 已加入集合中
                                    mContactInfos.add(contactInfo);

                            } while (cursor.moveToNext());
                            // Closed here on the normal path; the finally block closes it as well,
                            // which covers the exception path.
                            cursor.close();
                    }
            } catch (Exception e) {
                    // A failure mid-loop leaves the contacts read so far in the list, and the
                    // error is not rethrown.
                    e.printStackTrace();
            } finally {
                    IOUtil.closeQuietly(cursor);
            }
            // Returns the shared field itself, not a copy.
            return mContactInfos;
    }

        /*****
         * 获取所有的联系人的总数
         *
         * @return
         */
        public int getAllCounts() {
                Cursor cursor1 = null;
                ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
                // 获取通讯录URI，ContactsContract.Contacts.CONTENT_URI与ContactsContract.Data.CONTENT_URI返回值不一样
                Uri uri1 = ContactsContract.Contacts.CONTENT_URI;
                //获取通讯录联系人信息。
                // 获取联系人信息的Cursor
                cursor1 = contentResolver.query(uri1, null, null, null, null);
                // Counts by stepping through every contact row rather than asking the cursor for
                // its count. Stays 0 when there are no contacts or when the loop fails before the
                // first row.
                int count = 0;
                try {
                        while (cursor1.moveToNext()) {
                                count++;
                        }
                        cursor1.close();
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        IOUtil.closeQuietly(cursor1);
                }
                return count;
        }


        /*****
         * 根据contact_id 加载用户信息
         *
         * @param contactId contactId
         * @return
         */
        public ContactInfo getContacts(String contactId) {
                Cursor cursor = null;
                ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
                Uri uri = ContactsContract.Contacts.CONTENT_URI;//获取通讯录联系人信息。
                // 获取联系人信息的Cursor
                cursor = contentResolver.query(uri, null, ContactsContract.Contacts._ID + "=?", new String[]{contactId}, null);  //获取指定ID的联系人信息
                // Stays null when no contact has the given id. The selection is on _ID, so at most
                // one row is expected; if more came, the last one would win.
                ContactInfo contactInfo = null;
                try {
                        // 循环遍历
                        if (cursor.moveToFirst()) {
                                do {
                                        contactInfo = new ContactInfo();
                                        String displayName = cursor.getString(cursor.
                                                getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                        int hasPhoneNumber = cursor.getInt
                                                (cursor.getColumnIndex(ContactsContract.Contacts
                                                        .HAS_PHONE_NUMBER));
                                        // parseInt is applied to the caller's string; a
                                        // non-numeric id throws here, and the catch below swallows
                                        // it.
                                        contactInfo.setContactId(Integer.parseInt(contactId));
                                        contactInfo.setDisplayName(displayName);
                                        contactInfo.setHasPhoneNumber(hasPhoneNumber);
                                        getRawContact(Integer.parseInt(contactId), contactInfo);
                                        Log.e(TAG, "info = " + contactInfo.toString());
                                } while (cursor.moveToNext());
                                cursor.close();
                        }

                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        IOUtil.closeQuietly(cursor);
                }
                return contactInfo;
        }

        /*****
         * 单例
         * @return
         */
        public static ContactsDataLoader getInstance() {
                // Lazy holder idiom: the JVM initialises SingletonInstance, and so creates the one
                // loader, on the first call. Class initialisation guarantees a single instance
                // across threads.
                return SingletonInstance.INSTANCE;
        }

        /*****
         * 内部类构造单例
         */
        private static class SingletonInstance {
                private static final ContactsDataLoader INSTANCE = new ContactsDataLoader();
        }

        /**
         * 私有构造
         */
        private ContactsDataLoader() {
        }

        /*****
         * 加载所有联系人
         *
         */
        public List<ContactInfo> getContacts() {
                // Reads every contact and its phone rows into mContactInfos, replacing whatever an
                // earlier call left in it.
                if (mContactInfos.size() > 0)
                        mContactInfos.clear();
                // Same per-contact steps as getContactsByPage, but over every row in the
                // provider's default order with no paging.
                Cursor cursor = null;
                ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
                // 获取通讯录URI，ContactsContract.Contacts.CONTENT_URI与ContactsContract.Data.CONTENT_URI返回值不一样
                Uri uri = ContactsContract.Contacts.CONTENT_URI;//获取通讯录联系人信息。
                // 获取联系人信息的Cursor
                cursor = contentResolver.query(uri, null, null, null, null);
                try {
                        // 循环遍历
                        if (cursor.moveToFirst()) {
                                do {
                                        ContactInfo contactInfo = new ContactInfo();
                                        // 获取联系人ID
                                        int contactId = cursor.getInt(cursor.getColumnIndex
                                                (ContactsContract.Contacts._ID));
                                        // 获取联系人的Display Name
                                        String prefix_pinyin = "";
                                        String displayName = cursor.getString(cursor.
                                                getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                        if (displayName != null && !TextUtils.isEmpty(displayName))
                                                prefix_pinyin = PinYinUtil.getPinYin(displayName);
                                // 拼音
                                        String sort_key = cursor.getString(cursor.getColumnIndex
                                                (ContactsContract.Contacts.SORT_KEY_PRIMARY));
                                        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex
                                                (ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                        contactInfo.setContactId(contactId);
                                        contactInfo.setDisplayName(displayName);
                                        contactInfo.setHasPhoneNumber(hasPhoneNumber);
                                        getRawContact(contactId, contactInfo);
                                        Log.e(TAG, "info = " + contactInfo.toString());
                                        mContactInfos.add(contactInfo);

                                } while (cursor.moveToNext());
                                cursor.close();
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        IOUtil.closeQuietly(cursor);
                }
                return mContactInfos;
        }

        /*****
         * 加载所有联系人
         *
         */
        public synchronized boolean loadContacts() {
                //获取联系人总量
                int contactCount = getAllCounts();
                Cursor cursor = null;
                ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
                // 获取通讯录URI，ContactsContract.Contacts.CONTENT_URI与ContactsContract.Data.CONTENT_URI返回值不一样
                Uri uri = ContactsContract.Contacts.CONTENT_URI;//获取通讯录联系人信息。
                // 获取联系人信息的Cursor
                cursor = contentResolver.query(uri, null, null, null, null);
                try {
                        // Numbers the contacts processed; it is logged against contactCount as
                        // "total:done" to show progress.
                        int counter = 0;
                        // 循环遍历
                        if (cursor.moveToFirst()) {
                                do {
                                        ContactInfo contactInfo = new ContactInfo();
                                        // 获取联系人ID
                                        int contactId = cursor.getInt(cursor.getColumnIndex
                                                (ContactsContract.Contacts._ID));
                                        // 获取联系人的Display Name
                                        String prefix_pinyin = "";
                                        String displayName = cursor.getString(cursor.
                                                getColumnIndex(ContactsContract.Contacts
                                                        .DISPLAY_NAME));
                                        // A null or empty name becomes "" with an empty pinyin, so
                                        // the entity below never gets a null name and falls
                                        // through to the "#" first character.
                                        if (displayName != null && !TextUtils.isEmpty(displayName)) {
                                                prefix_pinyin = PinYinUtil.getPinYin(displayName);
                                        } else {
                                                displayName = "";
                                                prefix_pinyin = "";
                                        }
                                        int hasPhoneNumber = cursor.getInt(cursor.getColumnIndex
                                                (ContactsContract.Contacts.HAS_PHONE_NUMBER));
                                        contactInfo.setContactId(contactId);
                                        contactInfo.setDisplayName(displayName);
                                        contactInfo.setHasPhoneNumber(hasPhoneNumber);
                                        getRawContact(contactId, contactInfo);
                                /*
                                 * 保存用户信息
                                 * 集成到数据库，形成unit 与  Rowid 的关系
                                 * 形成出列unit的拼音支持
                                 * */
                                        Timber.e("info =" + contactInfo.toString());
                                        /***
                                         * 进行接触unit的拼音解析
                                         */
                                        ContactEntity contactEntity = new ContactEntity(displayName, prefix_pinyin);
                                        // Called for its effect on the entity's name unit, whose
                                        // sort key is read next; its return value is not used.
                                        PinyinUtil.parse(contactEntity.getNameTelleNorUnit());

                                        /***
                                         * 生成排序key
                                         */
                                        String sortKeytext = "#";
                                        //取出lowercase拼音的首字母
                                        //置为大写
                                        //判断首字母类型   英文 还是 中文
                                        sortKeytext = (contactEntity.getNameTelleNorUnit() != null
                                                && PinyinUtil.
                                                getSortKey(contactEntity.getNameTelleNorUnit()) != null) ? PinyinUtil.
                                                getSortKey(contactEntity.getNameTelleNorUnit()).toUpperCase() : "#";
                                        // The sort text is the unit's sort key in upper case, or
                                        // "#" when the unit or its key is null. It then passes
                                        // through the repository's praseSortKey before being
                                        // stored.
                                        contactEntity.setContactId(String.valueOf(contactId));
                                        contactEntity.setSortKey(ContactRepository.getInstance().praseSortKey
                                                (sortKeytext));

                                        /***
                                         * 进行排序的firstCahr的检索，检索的字母为 A Z 的
                                         * 切割首字母
                                         */
                                        if (prefix_pinyin != null && !TextUtils.isEmpty(prefix_pinyin)) {
                                                // Takes the first letter of the pinyin in upper
                                                // case: "zhangsan" gives "Z", while a pinyin
                                                // starting with a digit or symbol, such as "9abc",
                                                // gives "#".
                                                String letter = prefix_pinyin.substring(0, 1).toUpperCase();
                                                if (letter.matches("[A-Z]")) {
                                                        contactEntity.setFirstChar(letter);
                                                } else {
                                                        contactEntity.setFirstChar("#");
                                                }
                                        } else {
                                                // With no pinyin, the spelling is set empty and the
                                                // contact is filed under "#".
                                                contactEntity.setSpell("");
                                                contactEntity.setFirstChar("#");
                                        }

                                        // Phone rows are stored only after a successful save. The
                                        // entity is then read back by contactId to get the rowid
                                        // the database assigned, and each phone record uses that
                                        // rowid as its contactKey.
                                        if (DbHelper3.getInstance().getDbManager().saveBindingId
                                                (contactEntity)) {
                                                Timber.e("addContact  save ContactEntity");
                                                ContactEntity contactEntity1 = DbHelper3.getInstance()
                                                        .searchOne(ContactEntity.class, "contactId",
                                                                contactId);
                                                if (contactEntity1 != null) {
                                                        // getPhones merges rows with the same number and
                                                        // type, so each distinct pair gives one PhotoEntity;
                                                        // the same number with two types is saved twice.
                                                        List<ContactInfo.Phone> phone = contactInfo
                                                                .getPhones();
                                                        Timber.e("phone " + phone.toString());
                                                        if (phone != null && !phone.isEmpty()) {
                                                                for (ContactInfo.Phone phoneB : phone) {
                                                                        PhotoEntity photoEntity = new PhotoEntity();
                                                                        photoEntity.
                                                                                setContactKey(contactEntity1
                                                                                        .getRowid());
                                                                        photoEntity.setNumber(phoneB
                                                                                .phoneNumber);
                                                                        photoEntity
                                                                                .setContactName
                                                                                        (contactEntity1.getContactName
                                                                                                ());
                                                                        // One record per phone, carrying the contact name
                                                                        // from the read-back entity rather than the raw
                                                                        // display name.
                                                                        DbHelper3.getInstance().save(photoEntity);
                                                                }
                                                        }
                                                }
                                                Timber.e("addContact  save ContactEntity" + contactEntity1
                                                        .toString());
                                        }

                                        counter++;
                                        Log.e("mgg", "loadContact" + contactCount + ":" + counter);

                                } while (cursor.moveToNext());
                                cursor.close();
                                // Returns true only when the provider had at least one contact and
                                // the loop finished; an empty address book or any exception yields
                                // false.
                                return true;
                        }

                } catch (Exception e) {
                        // Contacts saved before the failure stay in the database; nothing here
                        // undoes them.
                        e.printStackTrace();
                } finally {
                        IOUtil.closeQuietly(cursor);
                }
                return false;
        }


        /*****
         * 读取联系人的电话数据
         *
         * @param contactId
         * @param contactInfo
         */
        private synchronized void getRawContact(int contactId, ContactInfo contactInfo) {
                // Only delegates. Both methods are synchronized on the same loader, so phone
                // queries from the readers and from loadContacts never run at the same time.
                getContactData(contactId, contactInfo);
        }

        /*****
         * 获取 详情表 信息
         *
         * @param contactId
         * @param contactInfo
         */
        private synchronized void getContactData(int contactId, ContactInfo contactInfo) {
                // Queries the phone table filtered by contact id, with the id concatenated into
                // the selection. Each row is one number of the aggregated contact, which may come
                // from several raw contacts.
                ContentResolver contentResolver = SimboxApp.getInstance().getContentResolver();
                // 根据contactId查询联系人的电话数据
                Cursor rawContactIdCursor = contentResolver.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                        null, null);
                Log.e(TAG, "datainfo cursor getcount = " + rawContactIdCursor.getCount());
                try {
                        // 循环遍历
                        while (rawContactIdCursor.moveToNext()) {

                                // Despite the field name, this stores the phone data row's own
                                // _ID.
                                int rawContactId = rawContactIdCursor.getInt(rawContactIdCursor
                                        .getColumnIndex
                                                (ContactsContract.CommonDataKinds.Phone._ID));
                                ContactInfo.DataInfo dataInfo = new ContactInfo.DataInfo();
                                dataInfo.rawContactId = rawContactId;
                                dataInfo.data1 = rawContactIdCursor.getString(rawContactIdCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                dataInfo.data2 = rawContactIdCursor.getString(rawContactIdCursor
                                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));

           /*
            * Phone.TYPE_HOME    1
            * Phone.TYPE_MOBILE 2
            * Phone.TYPE_WORK   3
            */
                                String typeName = dataInfo.data2;
                                try {
                                        if (typeName != null) {
                                                // The TYPE column is read as a string and then
                                                // parsed: "7" reaches default and becomes "Other". A
                                                // null type falls back to "Mobile", and a
                                                // non-numeric string throws NumberFormatException,
                                                // which is caught below and also becomes "Mobile".
                                                switch (Integer.valueOf(typeName)) {
                                                        case 1:
                                                                dataInfo.typeName = "Home";
                                                                break;
                                                        case 2:
                                                                dataInfo.typeName = "Mobile";
                                                                break;
                                                        case 3:
                                                                dataInfo.typeName = "Work";
                                                                break;
                                                        default:
                                                                dataInfo.typeName = "Other";
                                                                break;
                                                }
                                        } else {
                                                dataInfo.typeName = "Mobile";
                                        }
                                } catch (Exception ex) {
                                        ex.printStackTrace();

                                        //使用 Mobile 进行 标记
                                        dataInfo.typeName = "Mobile";
                                }
                                Log.e(TAG, "dataInfo = " + dataInfo.toString());
                                //加入联系人的Data集合中
                                contactInfo.dataInfos.add(dataInfo);
                        }
                        // Rows are appended, so calling this twice for the same ContactInfo
                        // doubles its data rows; getPhones then merges the exact duplicates.
                        rawContactIdCursor.close();
                } catch (Exception e) {
                        e.printStackTrace();
                } finally {
                        IOUtil.closeQuietly(rawContactIdCursor);
                }
        }

        /**
         * Dumps every Data row of the contact, of any kind, to the log through log(); the id goes
         * in as a bound argument.
         */
        private static void logData(ContentResolver contentResolver, String id) {
                Cursor c = contentResolver.query(ContactsContract.
                        Data.CONTENT_URI, null, "contact_id=?", new String[]{String.valueOf(id)}, null);
                log(c);
        }

        /**
         * Logs each row column by column with its name, storage type and value, then closes the
         * cursor. A null cursor is skipped; an empty one logs nothing but is still closed.
         */
        private static void log(Cursor c) {
                if (c != null) {
                        if (c.getCount() > 0) {
                                Log.e(TAG, "----------------------start--------------------");
                                Log.e(TAG, "数量:" + c.getCount() + " 列数:" + c.getColumnCount());
                                if (c.moveToFirst()) {
                                        do {
                                                for (int i = 0; i < c.getColumnCount(); i++) {
                                                        String name = c.getColumnName(i);
                                                        int index = c.getColumnIndex(name);
                                                        int type = c.getType(index);
                                                        String value = "";
                                                        String ty = "";
                                                        if (type == Cursor.FIELD_TYPE_NULL) {
                                                                ty = "NULL";
                                                                value = "空值";
                                                        } else if (type == Cursor.FIELD_TYPE_BLOB) {
                                                                ty = "BLOB";
                                                                byte[] data = c.getBlob(index);
                                                                // A blob is shown as the array reference plus its
                                                                // size in KB: 2048 bytes prints as 2.0KB.
                                                                value = data + " " + data.length * 1.0f / 1024 + "KB";
                                                        } else if (type == Cursor.FIELD_TYPE_FLOAT) {
                                                                ty = "FLOAT";
                                                                value = c.getFloat(index) + "";
                                                        } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                                                                ty = "INTEGER";
                                                                value = c.getInt(index) + "";
                                                        } else if (type == Cursor.FIELD_TYPE_STRING) {
                                                                ty = "STRING";
                                                                value = c.getString(index);
                                                        }
                                                        Log.e(TAG, "第" + i + "列->名称:" + name + " 索引:" + index + " 类型:" + ty + " 值:" + value);
                                                }
                                        } while (c.moveToNext());
                                }
                                Log.e(TAG, "------------------------end---------------------");
                        }
                        c.close();
                }
        }

}
