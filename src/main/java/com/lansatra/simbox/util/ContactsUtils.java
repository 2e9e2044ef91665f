/*
 * Reads contacts from the Android contacts provider and links them into the app's own SQLite
 * tables through DBHelper. Most readers first query ContactsContract.Contacts for ids. They then
 * run one ContactsContract.Data query per id, filtered by contact_id and an entry of MIMETYPES, to
 * get names (data1), phone numbers with type labels (data1/data2) or photo blobs (data15). Other
 * methods run SQL on the app database to list contactId/rowid/contactName rows, or turn JSON
 * strings or maps into ContentValues for bulk inserts, adding a "spell" column for groupContact.
 * Results come back as return values or through a CallBack carrying "0"/"1" or a boolean.
 */
package com.lansatra.simbox.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lansatra.simbox.R;
import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.events.OnShowpermissionDialog;
import com.lansatra.simbox.presenter.ProgressNumber;
import com.lansatra.simbox.weex.module.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static android.database.Cursor.FIELD_TYPE_BLOB;
import static android.database.Cursor.FIELD_TYPE_FLOAT;
import static android.database.Cursor.FIELD_TYPE_INTEGER;
import static android.database.Cursor.FIELD_TYPE_NULL;
import static android.database.Cursor.FIELD_TYPE_STRING;

/**
 * All members are static and the class keeps no state apart from the public MIMETYPES array, so
 * methods can be called in any order.
 */
public class ContactsUtils {

    /**
     * Callers pick a Data row kind by index; this file only reads index 0 (StructuredName) and
     * index 1 (Phone). The last two entries are a column name and a directory content type rather
     * than Data row item types, so they are not meant for the mimetype filter in getData1 and its
     * siblings.
     */
    public static String[] MIMETYPES = {
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,//姓名：0
            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,//手机号码：1
            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,//邮箱：2
            ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE,//头像信息：3
            ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,//组织信息：4
            ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE,//即时聊天软件 - IM ：5
            ContactsContract.CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,//昵称：6
            ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE,//备注信息：7
            ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,//通讯地址：8
            ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,//群联系人信息：9
            ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,//Website：10
            ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE,//Event：11
            ContactsContract.CommonDataKinds.Relation.CONTENT_ITEM_TYPE,//Relation：12
            ContactsContract.CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE,//sip：13

            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.Contacts.CONTENT_TYPE
    };

    /**
     * Builds one map per contact with "contactId" and "contactName". It issues one extra Data
     * query per contact, so the cost grows with the number of contacts. It returns an empty list
     * when the provider yields no rows or a null cursor. When the permission check fails it shows
     * a toast and returns null, so callers must handle null separately from an empty list.
     */
    public static ArrayList<HashMap<String, Object>> getContactsBaseInfo(Context mContext) {

        // The permission is checked against the application singleton, not mContext; reading
        // depends only on the app-wide grant.
        int permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance(),
                Manifest.permission.WRITE_CONTACTS);
        Timber.d("start getContactsBaseInfo permissionCheck = " + permissionCheck);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ArrayList<HashMap<String, Object>> contactsLists = new ArrayList<>();
            ContentResolver resolver = mContext.getContentResolver();
            // Only _id is projected, because the name comes from a separate Data lookup.
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                    null, null, null);

            // A null cursor or zero rows skips the loop and leaves contactsLists empty.
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int indexId = cursor.getColumnIndex("_id");
                    do {
                        HashMap<String, Object> contactsList = new HashMap<>();
                        String contactId = cursor.getString(indexId);
                        // getData1 returns "" when the contact has no StructuredName row, so
                        // contactName can be an empty string.
                        String name = getData1(resolver, contactId, MIMETYPES[0]);

                        contactsList.put("contactId", contactId);
                        contactsList.put("contactName", name);
                        contactsLists.add(contactsList);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }

            Timber.d("end getContactsBaseInfo permissionCheck = " + permissionCheck);
            return contactsLists;
        }

        // Reached only when the permission is not granted; the method shows a short toast and
        // returns null instead of a list.
        ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_open_contacts_permission));
        return null;
    }

    /**
     * 方法描述：getContactsBaseInfo2 --出现异常时返回已读取的部分
     *
     * @param mContext mContext
     * @return java.util.ArrayList<java.util.HashMap < java.lang.String, java.lang.String>>
     */
    public static ArrayList<HashMap<String, String>> getContactsBaseInfo2(Context mContext) {

        // Same result shape as getContactsBaseInfo but with String values. Any exception thrown
        // while iterating is caught, and the maps added before the failure stay in contactsLists.
        // For example, if the third contact's lookup throws, the first two maps are still
        // returned.
        int permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance(),
                Manifest.permission.WRITE_CONTACTS);
        Timber.d("start getContactsBaseInfo permissionCheck = " + permissionCheck);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            ArrayList<HashMap<String, String>> contactsLists = new ArrayList<>();
            ContentResolver resolver = mContext.getContentResolver();
            // The lint suppression is needed because the cursor is closed in the finally block
            // rather than right after the query.
            @SuppressLint("Recycle") Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                    null, null, null);
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int indexId = cursor.getColumnIndex("_id");
                        do {
                            HashMap<String, String> contactsList = new HashMap<>();
                            String contactId = cursor.getString(indexId);
                            String name = getData1(resolver, contactId, MIMETYPES[0]);

                            contactsList.put("contactId", contactId);
                            contactsList.put("contactName", name);
                            contactsLists.add(contactsList);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }

                Timber.d("end getContactsBaseInfo permissionCheck = " + permissionCheck);
                // On the normal path the method returns here; the finally block still runs and
                // closes the cursor.
                return contactsLists;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Only reached after the catch block, returning the partial list built so far.
            return contactsLists;
        } else {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_open_contacts_permission));
            return null;
        }
    }

    /**
     * 方法描述：getContactsPhoneNum
     *
     * @param mContext mContext
     * @return java.util.ArrayList<java.util.HashMap < java.lang.String, java.lang.String>>
     */
    public static ArrayList<HashMap<String, String>> getContactsPhoneNum(Context mContext, List<Map<String, String>> selectedContact) {
        // Collects every phone number of the selected contacts into one flat list. Each input map
        // must carry "contactName", "contactId" and "rowid", the keys produced by
        // querySQLContactId2. An empty selection returns an empty list. There is no permission
        // check here, and each lookup also writes to the message and dialHistory tables.
        ContentResolver resolver = mContext.getContentResolver();

        // The same list instance is passed into every getData1MapWithContactKey call and returned
        // from it, so numbers from all contacts accumulate in order of the selection.
        ArrayList<HashMap<String, String>> phones = new ArrayList<>();
        for (Map<String, String> map : selectedContact) {
            String name = map.get("contactName");
            String contactId = map.get("contactId");
            String rowId = map.get("rowid");
            phones = getData1MapWithContactKey(resolver, name, contactId, rowId, MIMETYPES[1], phones);
        }

        return phones;
    }


    /**
     * 方法描述：getContactsMap
     *
     * @param mContext mContext
     * @return java.util.ArrayList<java.util.HashMap < java.lang.String, java.lang.Object>>
     */
    public static ArrayList<HashMap<String, Object>> getContactsMap(Context mContext) {
        // Returns one map per contact holding "contactName", a "phone" list of number/typeName
        // maps, and an empty "header" string. It runs two Data queries per contact. Like the other
        // readers, it returns null with a toast when the permission is missing.
        Timber.d("doInsert maintest begin test inport contacts");
        int permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance(),
                Manifest.permission.WRITE_CONTACTS);
        Timber.d("getContactsMap permissionCheck = " + permissionCheck);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            ArrayList<HashMap<String, Object>> contactsLists = new ArrayList<>();
            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                    ContactsContract.Contacts._ID}, null, null, null);

            if (cursor != null && cursor.getCount() > 0) {
                // 获取联系人数量
                int countContact = cursor.getCount();
                Timber.d("getContactsMap begin countContact = " + countContact);

                if (cursor.moveToFirst()) {
                    int indexId = cursor.getColumnIndex("_id");
                    do {
                        HashMap<String, Object> value = new HashMap<>();
                        String contactId = cursor.getString(indexId);

                        // Phone rows for this contact, with spaces removed from each number and
                        // the type mapped to Home/Mobile/Work/Other by getData1Map.
                        ArrayList<HashMap<String, String>> phones =
                                getData1Map(mContext, resolver, contactId, MIMETYPES[1]);

                        String name = getData1(resolver, contactId, MIMETYPES[0]);

                        value.put("contactName", name);
                        value.put("phone", phones);
                        //排序的字段
                        value.put("header", "");

                        contactsLists.add(value);
                    } while (cursor.moveToNext());
                    cursor.close();
                }

                Timber.d("getContactsMap end countContact = " + countContact);
            }
            // Covers the path where the cursor is non-null but empty, which skips the close inside
            // the loop branch.
            if (cursor != null) {
                cursor.close();
            }

            return contactsLists;

        }

        ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_open_contacts_permission));
        return null;
    }

    /**
     * 方法描述：getContactsCount
     *
     * @param mContext mContext
     * @return int
     */
    public static int getContactsCount(Context mContext) {
        // Counts provider contacts by the row count of an _id-only query. It returns 0 both when
        // there are no contacts and when the permission is denied. In the denied case it also
        // posts an OnShowpermissionDialog event through EventBusUtil so another component can
        // prompt the user.
        int permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance(),
                Manifest.permission.WRITE_CONTACTS);
        Timber.d("getContactsCount permissionCheck = " + permissionCheck);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {

            ContentResolver resolver = mContext.getContentResolver();
            Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                    ContactsContract.Contacts._ID}, null, null, null);
            int countContact = 0;
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    // 获取联系人数量
                    countContact = cursor.getCount();
                    Timber.d("getContactsCount end countContact = " + countContact);
                }
                return countContact;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return countContact;
        } else {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_open_contacts_permission));
            EventBusUtil.post(new OnShowpermissionDialog("showPermissionDialog"));
            return 0;
        }
    }

    /**
     * 描述 从数据库中读取
     *
     * @param mContext mContext
     * @return 联系人数量
     */
    public static int getAppContactsCount(Context mContext) {
        // Counts rows of the app's own groupContact table rather than the provider, though it is
        // gated by the same contacts permission. It returns 0 if DBHelper.getInstance yields null,
        // if the query returns nothing, or if permission is denied (which also posts the dialog
        // event).
        int permissionCheck = ContextCompat.checkSelfPermission(SimboxApp.getInstance(),
                Manifest.permission.WRITE_CONTACTS);
        Timber.d("getContactsCount permissionCheck = " + permissionCheck);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            DBHelper dbHelper = DBHelper.getInstance(SimboxApp.getInstance());
            if (dbHelper == null) {
                return 0;
            }

            // Only rowid is projected; the count comes from getCount, so the column choice does
            // not affect the result.
            final Cursor cursor = dbHelper.queryTable("groupContact", new
                    String[]{"rowid"}, null, null, null, null, null);
            int countContact = 0;
            if (cursor != null && cursor.getCount() > 0) {
                // 获取联系人数量
                countContact = cursor.getCount();
                Timber.d("getContactsCount end countContact = " + countContact);
            }
            if (cursor != null) {
                cursor.close();
            }
            return countContact;
        } else {
            ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getResources().getString(R.string.message_open_contacts_permission));
            EventBusUtil.post(new OnShowpermissionDialog("showPermissionDialog"));
            return 0;
        }
    }

    /**
     * Logging-only walk over all contacts. For each one it logs the id, name, decoded photo bitmap
     * and one phone number (the last row getData1 sees). Decoding every photo makes this costly on
     * large address books, and nothing is returned.
     */
    public static void getContacts(Context mContext) {
        String name = "";
        ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{
                ContactsContract.Contacts._ID}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int indexId = cursor.getColumnIndex("_id");
                do {
                    String contactId = cursor.getString(indexId);
                    String data1 = getData1(resolver, contactId, MIMETYPES[1]);
                    name = getData1(resolver, contactId, MIMETYPES[0]);
                    //bitmap:
                    Bitmap bitmap = getPhoto(resolver, contactId);
                    String logStr = "contactId = " + contactId + "," +
                            "name = " + name + ", bitmap = " + bitmap + " ,data1 = " + data1 + ", getCount = " + cursor.getCount();
                    Timber.d("getContacts " + logStr);
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * 读取data表 mimetype=phone:手机号码 /name:姓名 /email:邮件信息 /photo:头像信息
     *
     * @param resolver ContentResolver
     * @param id       用户的id
     * @param strType  类别
     * @return data1
     */
    private static String getData1(ContentResolver resolver, String id, String strType) {
        // Returns the data1 value of the last Data row matching the contact id and MIME type,
        // because each loop pass overwrites data1. For example, a contact whose phone rows come
        // back as "111" then "222" yields "222". It returns "" when the cursor is null or has no
        // rows, and null if the last row's data1 is null. strType is placed inside quotes in the
        // selection while the id is bound, so strType must be a quote-free MIME string such as the
        // MIMETYPES entries.
        String data1 = "";
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA1
        }, "contact_id=? AND mimetype='" + strType + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int indexData1 = cursor.getColumnIndex("data1");
                do {
                    data1 = cursor.getString(indexData1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return data1;
    }


    /**
     * @param resolver ContentResolver
     * @param id       用户的id
     * @param strType  类别
     * @return 号码及类型列表
     */
    private static ArrayList<HashMap<String, String>> getData1Map(Context mContext
            , ContentResolver resolver, String id, String strType) {

        // Lists all phone rows of one contact as maps with "number" and "typeName". For Phone
        // rows, Phone.NUMBER and Phone.TYPE are the platform aliases of DATA1 and DATA2, which is
        // why looking them up by those names finds the projected columns. An id with no phone rows
        // returns an empty list.
        ArrayList<HashMap<String, String>> datas = new ArrayList<>();

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2
        }, "contact_id=? AND mimetype='" + strType + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int indexData1 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int indexData2 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                do {
                    String number = cursor.getString(indexData1);

                    int phoneType = cursor.getInt(indexData2);
                    String typeName;
                    // Only three platform phone types get their own label; every other type,
                    // including a custom type or a missing type read as 0, becomes "Other".
                    switch (phoneType) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            typeName = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            typeName = "Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            typeName = "Work";
                            break;
                        default:
                            typeName = "Other";
                            break;
                    }

                    HashMap<String, String> data1 = new HashMap<>();
                    // Only spaces are stripped here, so "138 0013-8000" becomes "1380013-8000";
                    // getData1MapWithContactKey also strips dashes.
                    data1.put("number", number.replace(" ", ""));
                    data1.put("typeName", typeName);
                    datas.add(data1);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * Appends one map per phone row of the contact to datas and returns that same list. Each map
     * carries the number, typeName, contactKey (the app rowid) and contactName. For every number
     * it also links orphan records: message and dialHistory rows whose number equals the
     * normalised number and whose contactKey is null get this contactName and contactKey. Rows
     * that already have a contactKey are left alone.
     */
    private static ArrayList<HashMap<String, String>> getData1MapWithContactKey(ContentResolver resolver, String nameKey, String id, String rowIdKey, String strType, ArrayList<HashMap<String, String>> datas) {

        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA1, ContactsContract.Data.DATA2
        }, "contact_id=? AND mimetype='" + strType + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {

                // The helper and the ContentValues are created once per contact and reused for
                // every phone row, since the values written are the same for all of that contact's
                // numbers.
                DBHelper dbHelper = DBHelper.getInstance(SimboxApp.getInstance());
                ContentValues updateValues = new ContentValues();

                int indexData1 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int indexData2 = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                do {
                    String number = cursor.getString(indexData1);

                    int phoneType = cursor.getInt(indexData2);
                    String typeName;
                    switch (phoneType) {
                        case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                            typeName = "Home";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                            typeName = "Mobile";
                            break;
                        case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                            typeName = "Work";
                            break;
                        default:
                            typeName = "Other";
                            break;
                    }

                    HashMap<String, String> data1 = new HashMap<>();
                    // Dashes and spaces are removed, for example "010-1234 5678" becomes
                    // "01012345678". The updates below only match table rows stored in exactly
                    // this normalised form.
                    String numberWithoutDash = number.replace("-", "")
                            .replace(" ", "");
                    data1.put("number", numberWithoutDash);
                    data1.put("typeName", typeName);
                    data1.put("contactKey", rowIdKey);
                    data1.put("contactName", nameKey);
                    datas.add(data1);

                    // 给尚未关联联系人的短信和通话记录补上联系人
                    updateValues.put("contactName", nameKey);
                    updateValues.put("contactKey", rowIdKey);
                    // sqlEscapeString wraps the number in single quotes and doubles any quote
                    // inside it, so the number is embedded as a SQL literal in the where clause.
                    dbHelper.updateTable("message", updateValues,
                            "number=" + DatabaseUtils.sqlEscapeString(numberWithoutDash) + " and contactKey is null", null);
                    dbHelper.updateTable("dialHistory", updateValues,
                            "number=" + DatabaseUtils.sqlEscapeString(numberWithoutDash) + " and contactKey is null", null);
                } while (cursor.moveToNext());
                Timber.d("getData1MapWithContactKey update message,dialHistory table,notify contact list change");
            }
            cursor.close();
        }
        return datas;
    }

    /**
     * 获取相应的图片
     *
     * @param resolver ContentResolver
     * @param id       用户的id
     * @return 头像，没有时为null
     */
    public static Bitmap getPhoto(ContentResolver resolver, String id) {
        // Decodes the first Photo row's data15 blob into a Bitmap. It returns null when there is
        // no cursor, no photo row, or a null blob; BitmapFactory.decodeByteArray also returns null
        // for bytes it cannot decode. Only the first row is read even if several photo rows exist.
        Bitmap bitmap = null;
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA15
        }, "contact_id=? AND mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                byte[] mContactPhoto = cursor.getBlob(cursor.getColumnIndex("data15"));
                if (mContactPhoto != null) {
                    bitmap = BitmapFactory.decodeByteArray(mContactPhoto, 0, mContactPhoto.length);
                }
            }
            cursor.close();
        }
        return bitmap;
    }

    /**
     * Same lookup as getPhoto but returns the raw data15 bytes of the first Photo row without
     * decoding them, or null when there is none.
     */
    public static byte[] getPhotoByte(ContentResolver resolver, String id) {
        byte[] mContactPhoto = null;
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA15
        }, "contact_id=? AND mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                mContactPhoto = cursor.getBlob(cursor.getColumnIndex("data15"));
            }
            cursor.close();
        }
        return mContactPhoto;
    }

    /**
     * Has three outcomes. With no cursor or no photo row it returns null. With a photo row whose
     * blob is null or empty it returns the default drawable call_start_body_default. Otherwise it
     * returns the decoded blob. Callers get a placeholder only when a photo row exists but is
     * empty.
     */
    public static Bitmap getPhotoBitmap(ContentResolver resolver, String id) {
        Bitmap bitmap = null;
        // Starting from an empty array means that if moveToFirst fails, the length check below
        // picks the default drawable.
        byte[] mContactPhoto = new byte[0];
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, new String[]{
                ContactsContract.Data.DATA15
        }, "contact_id=? AND mimetype='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", new String[]{
                String.valueOf(id)
        }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {

                if (cursor.moveToFirst()) {
                    mContactPhoto = cursor.getBlob(cursor.getColumnIndex("data15"));
                }
                // The cursor is closed here because both branches below return before reaching the
                // close further down.
                cursor.close();

                if (mContactPhoto == null || mContactPhoto.length == 0) {
                    Timber.d("getPhotoBitmap data is null");
                    bitmap = BitmapFactory.decodeResource(SimboxApp.getInstance().getResources(), R.drawable.call_start_body_default);
                    return bitmap;
                } else {
                    Timber.d("getPhotoBitmap data is not null");
                    bitmap = BitmapFactory.decodeByteArray(mContactPhoto, 0, mContactPhoto.length);
                    return bitmap;
                }
            }
            // Only reached when the cursor has zero rows; the method then returns null, not the
            // default image.
            cursor.close();
        }
        return bitmap;
    }

    /**
     * @param resolver  ContentResolver
     * @param contactID 用户的id
     */
    private static void logData(ContentResolver resolver, String contactID) {
        // Dumps every column of every Data row of one contact to Log.i for debugging. A null
        // projection asks the provider for all columns.
        Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI, null, "contact_id=?", new String[]{
                String.valueOf(contactID)
        }, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        for (int i = 0; i < cursor.getColumnCount(); i++) {
                            String columnName = cursor.getColumnName(i);
                            // Looking the name back up normally gives index equal to i, except
                            // that with duplicate column names getColumnIndex returns the first
                            // match.
                            int index = cursor.getColumnIndex(columnName);
                            int type = cursor.getType(index);
                            String columnType = "";
                            String columnValue = "";
                            if (type == FIELD_TYPE_NULL) {
                                columnType = "NULL";
                                columnValue = "空值";
                            } else if (type == FIELD_TYPE_BLOB) {
                                columnType = "BLOB";
                                byte[] columnBlob = cursor.getBlob(index);
                                // String.valueOf on a byte[] produces the array's type-and-hash
                                // text, not its contents, so blob values are logged only as
                                // identities.
                                columnValue = String.valueOf(columnBlob);
                            } else if (type == FIELD_TYPE_FLOAT) {
                                columnType = "FLOAT";
                                columnValue = String.valueOf(cursor.getFloat(index));
                            } else if (type == FIELD_TYPE_INTEGER) {
                                columnType = "INTEGER";
                                columnValue = "" + cursor.getInt(index);
                            } else if (type == FIELD_TYPE_STRING) {
                                columnType = "STRING";
                                columnValue = cursor.getString(index);
                            }
                            String logStr = "第" + i + "列->名称:" + columnName + " 索引:"
                                    + index + " 类型:" + columnType + " 值:" + columnValue;
                            Log.i("ContactsUtils", logStr);
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
    }

    /**
     * Builds one map per raw_contacts row with optional "phone", "name" and "photo_id" keys. When
     * several Data rows share a MIME type, the last one read overwrites the earlier ones. The
     * fixed sleep blocks the calling thread for three seconds before any query, so this must not
     * run on the main thread.
     */
    @Deprecated
    public static List<HashMap<String, String>> getAllContactInfo(Context mContext) {
        SystemClock.sleep(3000);//先让线程睡眠三秒
        ArrayList<HashMap<String, String>> contactList = new ArrayList<>();//创建一个ArrayList用于存放联系人信息
        ContentResolver resolver = mContext.getContentResolver();//获得内容提供者
        Uri uri1 = Uri.parse("content://com.android.contacts/raw_contacts");//访问raw_contacts表
        Uri uri2 = Uri.parse("content://com.android.contacts/data");//访问data表
        //读取通讯录首先需要读取raw_contacts表,查询contact_id字段
        Cursor cursor1 = resolver.query(uri1, new String[]{"contact_id"}, null, null, null);
        while (cursor1.moveToNext()) {
            String contact_id = cursor1.getString(0);//通过列索引获取数据
            if (!TextUtils.isEmpty(contact_id)) {//如果获取到有效的id，不为空
                //根据id读取data表中的数据
                Cursor cursor2 = resolver.query(uri2, new String[]{"data1", "mimetype"}, "raw_contact_id=?",
                        new String[]{contact_id}, null);
                HashMap<String, String> contact = new HashMap<>();
                while (cursor2.moveToNext()) {
                    String data1 = cursor2.getString(0);
                    String mimeType = cursor2.getString(1);
                    if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {//如果mimeType是这个，就获得电话信息
                        contact.put("phone", data1);
                    } else if (mimeType.equals("vnd.android.cursor.item/name")) {//如果mimeType是这个，就获得姓名信息
                        contact.put("name", data1);
                    } else if (mimeType.equals("vnd.android.cursor.item/photo_id")) {//如果mimeType是这个，就获得头像id
                        contact.put("photo_id", data1);
                    }
                }
                contactList.add(contact);//添加一条联系人信息到contactList
                cursor2.close();
            }
        }
        cursor1.close();
        return contactList;
    }

    /**
     * 将sql查询到的contactId等信息返回
     *
     * @param sql sql
     */
    public static void querySQLContactId(String sql, CallBack callBack) {
        // Runs caller-supplied SQL on the app database and hands a list of
        // contactId/rowid/contactName maps to the callback. An empty sql still invokes the
        // callback with an empty list. The query must select columns with exactly those names; a
        // missing one gives index -1 and getString throws. Any exception is only printed, and the
        // callback is then not invoked at all.
        try {
            Timber.d("querySQLq" + sql);
            List<Map<String, String>> resultList = new ArrayList<>();
            if (!TextUtils.isEmpty(sql)) {

                Cursor cursor = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(sql);

                if (cursor != null) {

                    // moveToFirst returning false means an empty result; the loop is skipped and
                    // the list stays empty.
                    if (cursor.moveToFirst()) {

                        int contactIdIndex = cursor.getColumnIndex("contactId");
                        int rowidIndex = cursor.getColumnIndex("rowid");
                        int nameIndex = cursor.getColumnIndex("contactName");

                        do {
                            Map<String, String> map = new HashMap<>();
                            String contactId = cursor.getString(contactIdIndex);
                            String rowid = cursor.getString(rowidIndex);
                            String contactName = cursor.getString(nameIndex);
                            map.put("contactId", contactId);
                            map.put("rowid", rowid);
                            map.put("contactName", contactName);
                            resultList.add(map);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }

            }
            if (callBack != null) {
                callBack.invoke(resultList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same query and row mapping as the callback overload, but it returns the list with Object
     * values. On an exception it returns whatever rows were added before the failure instead of
     * dropping them.
     */
    public static List<Map<String, Object>> querySQLContactId(String sql) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        try {
            Timber.d("querySQLq" + sql);

            if (!TextUtils.isEmpty(sql)) {

                Cursor cursor = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(sql);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        int contactIdIndex = cursor.getColumnIndex("contactId");
                        int rowidIndex = cursor.getColumnIndex("rowid");
                        int nameIndex = cursor.getColumnIndex("contactName");

                        do {
                            Map<String, Object> map = new HashMap<>();
                            String contactId = cursor.getString(contactIdIndex);
                            String rowid = cursor.getString(rowidIndex);
                            String contactName = cursor.getString(nameIndex);
                            map.put("contactId", contactId);
                            map.put("rowid", rowid);
                            map.put("contactName", contactName);
                            resultList.add(map);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * String-valued copy of the overload above; its maps are the input shape that
     * getContactsPhoneNum expects.
     */
    public static List<Map<String, String>> querySQLContactId2(String sql) {
        List<Map<String, String>> resultList = new ArrayList<>();
        try {
            Timber.d("querySQLq" + sql);

            if (!TextUtils.isEmpty(sql)) {

                Cursor cursor = DBHelper.getInstance(SimboxApp.getInstance()).querySQL(sql);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        int contactIdIndex = cursor.getColumnIndex("contactId");
                        int rowidIndex = cursor.getColumnIndex("rowid");
                        int nameIndex = cursor.getColumnIndex("contactName");

                        do {
                            Map<String, String> map = new HashMap<>();
                            String contactId = cursor.getString(contactIdIndex);
                            String rowid = cursor.getString(rowidIndex);
                            String contactName = cursor.getString(nameIndex);
                            map.put("contactId", contactId);
                            map.put("rowid", rowid);
                            map.put("contactName", contactName);
                            resultList.add(map);
                        } while (cursor.moveToNext());

                    }
                    cursor.close();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }


    /**
     * 方法描述：insertContactsArrayAsync
     *
     * @param array    array
     * @param table    table
     * @param callBack callBack
     */
    public static void insertContactsArrayAsync(Object[] array
            , final String table, CallBack callBack) {

        // Parses each array element's toString() as a JSON object into a string map, copies every
        // key as a column, and bulk-inserts the rows into table. Elements that parse to null are
        // skipped. For groupContact it also adds "spell" from PinYinUtil.getPinYin(contactName),
        // or "" when the name or result is empty. The callback receives "1" when
        // DBHelper.insertArrayAsync returns false, and "0" otherwise. Because the flag starts
        // true, an empty table name or empty array also reports "0".
        Timber.d("insertContactsArrayAsync table=" + table);

        boolean insertArrayFail = true;

        if (!TextUtils.isEmpty(table) && array != null && array.length > 0) {
            List<ContentValues> valuesList = new ArrayList<>();

            for (int i = 0; i < array.length; i++) {
                // Each element must be a JSON object with string-convertible values; an element
                // that is not valid JSON makes the parse throw, and nothing here catches it.
                Map<String, String> map = JSON.parseObject(array[i].toString()
                        , new TypeReference<Map<String, String>>() {
                        });
                ContentValues values = new ContentValues();
                if (map != null) {
                    for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                        values.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                    }

                    //特殊处理
                    if ("groupContact".equals(table)) {
                        String name = map.get("contactName");
                        if (!TextUtils.isEmpty(name)) {
                            String spell = PinYinUtil.getPinYin(name);
                            if (TextUtils.isEmpty(spell)) {
                                spell = "";
                            }
                            values.put("spell", spell);
                        } else {
                            values.put("spell", "");
                        }
                    }

                    valuesList.add(values);
                }
            }
            insertArrayFail = DBHelper.getInstance(SimboxApp.getInstance()).insertArrayAsync(table, valuesList);

            Timber.d("insertArrayAsync table=" + table + ", fail=" + insertArrayFail);
        }
        if (callBack != null) {
            callBack.invoke(insertArrayFail ? "0" : "1");
        }
    }

    /***
     * @param list     map
     * @param table    table
     * @return 失败标志
     */
    public static boolean insertContactsArrayAsync(ArrayList<HashMap<String, String>> list
            , final String table, ProgressNumber mProgress) {
        // Map-list variant of the insert above, with the same column copying and groupContact
        // spell rule. It returns the failure flag directly: true when nothing was inserted or when
        // DBHelper reports true. Progress runs as start(size), then porgress(i) for i from 0 to
        // size-1, including skipped null maps. end() is always called, even when start was not
        // because the list was empty.
        Timber.e("insertContactsArrayAsync table=" + table);
        boolean insertArrayFail = true;
        if (!TextUtils.isEmpty(table) && list != null && list.size() > 0) {
            if (mProgress != null) {
                mProgress.start(list.size());
            }
            List<ContentValues> valuesList = new ArrayList<ContentValues>();
            for (int i = 0; i < list.size(); i++) {
                HashMap<String, String> map = list.get(i);
                ContentValues values = new ContentValues();
                if (map != null) {
                    for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                        values.put((String) stringStringEntry.getKey(), (String) stringStringEntry
                                .getValue());
                    }

                    //特殊处理
                    if ("groupContact".equals(table)) {
                        String spell;
                        String name = map.get("contactName");
                        if (name != null && !TextUtils.isEmpty(name)) {
                            spell = PinYinUtil.getPinYin(name);
                            if (TextUtils.isEmpty(spell)) {
                                spell = "";
                            }
                            values.put("spell", spell);
                        } else {
                            values.put("spell", "");
                        }
                    }

                    valuesList.add(values);
                }

                if (mProgress != null) {
                    mProgress.porgress(i);
                }
            }
            insertArrayFail = DBHelper.getInstance(SimboxApp.getInstance()).insertArrayAsync(table, valuesList);

            Timber.e("insertArrayAsync table=" + table + ", fail=" + insertArrayFail);
        }
        if (mProgress != null) {
            mProgress.end();
        }

        return insertArrayFail;
    }

    /**
     * 增加联系人，手机号
     *
     * @param count    count
     * @param callBack callBack
     */
    public static void addAdditionalContacts(String count, CallBack callBack) {
        // Generates count random contacts, each with one random mobile number, in the app tables.
        // count must be a decimal integer, or Integer.parseInt throws NumberFormatException.
        // callBack is invoked unconditionally, so it must not be null. The callback gets true only
        // when both the contact insert and the phone insert succeed.
        ToastUtils.makeToastOnUIShort(SimboxApp.getInstance().getString(R.string.background_insert_contact_please_wait));
        int addContactsCount = Integer.parseInt(count);
        boolean addContactsBool = false;
        boolean addPhoneBool = false;
        List<ContentValues> contactValuesList = new ArrayList<>();
        List<ContentValues> phoneValuesList = new ArrayList<>();
        for (int index = 0; index < addContactsCount; index++) {
            String randomName = RandomValue.getChineseName();
            ContentValues contentValues = new ContentValues();
            contentValues.put("contactName", randomName);
            // contactId is stored as "" because these rows exist only in the app database and have
            // no provider contact behind them.
            contentValues.put("contactId", "");
            String spell = PinYinUtil.getPinYin(randomName);
            if (TextUtils.isEmpty(spell)) {
                spell = "";
            }
            contentValues.put("spell", spell);
            contactValuesList.add(contentValues);
        }
        //添加联系人
        Map<String, List<String>> map = DBHelper.getInstance(SimboxApp.getInstance()).insertAdditionalArrayAsync("groupContact", contactValuesList);
        // insertAdditionalArrayAsync is expected to return "addContactKeys" with the new row keys
        // followed by one trailing element holding the failure flag as a boolean string. It also
        // returns "addContactNames" with one name per key. The list must not be empty, or the
        // get(size - 1) below throws.
        List<String> addContactId = map.get("addContactKeys");
        List<String> addContactNames = map.get("addContactNames");
        boolean failedContacts = Boolean.parseBoolean(addContactId.get(addContactId.size() - 1));
        addContactsBool = !failedContacts;
        //给联系人添加手机号
        int shouldAddRowContact = addContactId.size() - 1;

        if (addContactsBool) {
            // Keys and names are paired by position, so phones are added only when both lists have
            // the same length; otherwise no phone rows are built.
            if (shouldAddRowContact == addContactNames.size()) {
                for (int index = 0; index < shouldAddRowContact; index++) {
                    String cellPhoneNumber = RandomValue.getTel();
                    ContentValues cv = new ContentValues();
                    cv.put("number", cellPhoneNumber);
                    cv.put("contactKey", addContactId.get(index));
                    cv.put("contactName", addContactNames.get(index));
                    // The typeName is lowercase "mobile", unlike the "Mobile" label that
                    // getData1Map produces from provider rows.
                    cv.put("typeName", "mobile");
                    phoneValuesList.add(cv);
                }
            } else {
                Log.e("ContactsUtils", "addContactKeys.size()==addContactNames.size())");
            }
        } else {
            Log.e("ContactsUtils", "successContact is false");
        }
        // The phone insert runs even when phoneValuesList is empty, and a false return from
        // insertArrayAsync counts as success.
        if (!DBHelper.getInstance(SimboxApp.getInstance()).insertArrayAsync("phone", phoneValuesList)) {
            addPhoneBool = true;
        }
        // The result is simply addContactsBool && addPhoneBool, so a phone insert that succeeds
        // after a failed contact insert still reports false.
        if (addContactsBool && addPhoneBool) {
            addPhoneBool = true;
        } else {
            addPhoneBool = false;
        }
        callBack.invoke(addPhoneBool);
    }

    /**
     * 方法描述：updateTableArrayAsync
     *
     * @param array    array
     * @param table    table
     * @param callBack callBack
     */
    public static void updateTableArrayAsync(Object[] array
            , final String table, CallBack callBack) {

        // Converts each JSON element into ContentValues the same way as insertContactsArrayAsync,
        // but without the spell column. The rows go through DBHelper.insertArrayAsync, so how they
        // are written depends on that method. The callback gets "1" when it returns false; an
        // empty table name or array, or any other outcome, gives "0".
        Timber.d("insertContactsArrayAsync table=" + table);

        boolean insertArrayFail = true;

        if (!TextUtils.isEmpty(table) && array != null && array.length > 0) {
            List<ContentValues> valuesList = new ArrayList<ContentValues>();

            for (int i = 0; i < array.length; i++) {
                Map<String, String> map = JSON.parseObject(array[i].toString(), new
                        TypeReference<Map<String, String>>() {
                        });
                ContentValues values = new ContentValues();
                if (map != null) {
                    for (Map.Entry<String, String> stringStringEntry : map.entrySet()) {
                        values.put((String) stringStringEntry.getKey(), (String) stringStringEntry
                                .getValue());
                    }
                    valuesList.add(values);
                }
            }
            insertArrayFail = DBHelper.getInstance(SimboxApp.getInstance()).insertArrayAsync(table, valuesList);

            Timber.d("insertArrayAsync table=" + table + ", fail=" + insertArrayFail);
        }
        if (callBack != null) {
            callBack.invoke(insertArrayFail ? "0" : "1");
        }
    }
}
