/*
 * Runs one of five contact operations on whatever thread executes it, chosen by the integer passed
 * to the constructor. Each constructor stores only the inputs its operation reads, so the code
 * must match the constructor used: 1 reads the id list, 2 and 4 read the SQL string, and 3 reads
 * the data array and table name. Operations 0 and 1 hand their results to the callback here, while
 * 2, 3 and 4 pass the callback on to ContactsUtils. A private helper writes imported contacts into
 * the groupContact and phone tables and links them to message and dialHistory rows.
 */
package com.lansatra.simbox.weex.util;

import android.content.ContentValues;
import android.database.Cursor;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.databases.DBHelper;
import com.lansatra.simbox.util.ContactsUtils;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.Timber;
import com.lansatra.simbox.weex.module.CallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactRunnable implements Runnable {

    /**
     * Selects the branch in run. Every constructor overwrites it, and a value outside 0 to 4 falls
     * to default and does nothing.
     */
    private int runFun = -1;
    private CallBack callback;
    private String sql;
    private List<Map<String, String>> contactIds;
    private Object[] datas;
    private String table;

    public ContactRunnable(int runFun, CallBack callback) {
        this.runFun = runFun;
        this.callback = callback;
    }

    public ContactRunnable(int runFun, String sql, CallBack callback) {
        this.runFun = runFun;
        this.sql = sql;
        this.callback = callback;
    }

    public ContactRunnable(int runFun, List<Map<String, String>> contactIds, CallBack callback) {
        this.runFun = runFun;
        this.contactIds = contactIds;
        this.callback = callback;
    }

    public ContactRunnable(int runFun, Object[] datas, String table, CallBack callback) {
        this.runFun = runFun;
        this.datas = datas;
        this.table = table;
        this.callback = callback;
    }


    @Override
    public void run() {


        switch (runFun) {
            case 0:
                try {
                    // The "insertContacts" preference is set to "ok" only after the contacts were
                    // read and the callback returned. If either throws, the flag keeps its old
                    // value and the exception is only printed.
                    callback.invoke(ContactsUtils.getContactsBaseInfo(SimboxApp.getInstance()));//耗时操作
                    SharedPreferencesUtils.putString(SimboxApp.getInstance(), "insertContacts", "ok");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // This case has no try block, so an exception from reading phone numbers or from
                // the callback leaves run uncaught.
                callback.invoke(ContactsUtils.getContactsPhoneNum(SimboxApp.getInstance(), contactIds));//耗时操作
                break;
            case 2:
                ContactsUtils.querySQLContactId(sql, callback);
                break;
            case 3:
                ContactsUtils.insertContactsArrayAsync(datas, table, callback);
                break;
            case 4:
                ContactsUtils.addAdditionalContacts(sql, callback);
                break;
            default:
                break;

        }
    }

    /**
     * 导入实际操作
     */
    private void doInsert(ArrayList<HashMap<String, Object>> mContactslist1) {
        Timber.d("doInsert maintest start test inport contacts");
        String sql = "";
        DBHelper dbHelper = DBHelper.getInstance(SimboxApp.getInstance());
        List<ContentValues> contentValues2 = new ArrayList<ContentValues>();
        // Each map is read for "contactName", "header" and a "phone" list of maps holding "number"
        // and "typeName".
        for (int i = 0; i < mContactslist1.size(); i++) {
            int rowId = -1;
            String contactName = (String) mContactslist1.get(i).get("contactName");
            ArrayList<HashMap<String, String>> phone = (ArrayList<HashMap<String, String>>) mContactslist1.get(i).get("phone");
            String header = (String) mContactslist1.get(i).get("header");
            // Selects the rowid of the newest groupContact row with this name (its max rowid). The
            // same text is run again after the insert to fetch the new row's id.
            String tempSql = "select rowid from groupContact as a where rowid = (select max(b.rowid) from  groupContact as b where contactName='" + escapeSql(contactName) + "' ); ";
            sql = tempSql;
            Cursor cursor = dbHelper.querySQL(sql);
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
                }
            }
            // Only names with no existing groupContact row are inserted. A name already present is
            // skipped together with all of its phone entries.
            if (rowId == -1) {
                //不存在，则将其插入到groupContact表中去
                sql = "insert into groupContact (contactName,header)  values('" + escapeSql(contactName) + "','" + escapeSql(header) + "'); ";
                dbHelper.runSQL(sql);
                ContentValues contentValue = new ContentValues();
                contentValue.put("contactName", contactName);
                contentValue.put("header", header);
                contentValues2.add(contentValue);

                // Once the row is inserted, the max rowid for this name is that new row, so this
                // cursor yields the key used for its phone rows.
                Cursor cursor2 = dbHelper.querySQL(tempSql);
                if (cursor2.moveToFirst()) {
                    List<ContentValues> contentValues = new ArrayList<ContentValues>();
                    for (HashMap<String, String> map : phone) {
                        String number = map.get("number");
                        String typeName = map.get("typeName");
                        int rowid1 = cursor2.getInt(cursor2.getColumnIndex("rowid"));
                        Timber.d("doInsert number = " + number + ",typeName = " + typeName
                                + ", rowid = " + rowId + ",rowid1 = " + rowid1);
                        ContentValues contentValue1 = new ContentValues();
                        contentValue1.put("contactName", contactName);
                        contentValue1.put("contactKey", rowid1);
                        // Attaches earlier messages and call history for this number to the new
                        // contact. Only rows whose contactKey is null are changed, so rows already
                        // tied to another contact stay as they are.
                        dbHelper.updateTable("message", contentValue1, "number='" + escapeSql(number) + "' and contactKey is null", null);
                        dbHelper.updateTable("dialHistory", contentValue1, "number='" + escapeSql(number) + "' and contactKey is null", null);

                        ContentValues contentValue2 = new ContentValues();
                        contentValue2.put("number", number);
                        contentValue2.put("typeName", typeName);
                        contentValue2.put("contactKey", rowid1);
                        contentValue2.put("contactName", contactName);
                        contentValues.add(contentValue2);
                    }
                    // All phone rows for the contact are written as one batch after the loop.
                    dbHelper.insertArrayAsync("phone", contentValues);
                    cursor2.close();
                }
                cursor.close();
                Timber.d("doInsert maintest end test inport contacts");
            }
        }
    }

    // 转义 SQL 字符串字面量中的单引号
    private static String escapeSql(String value) {
        // Doubles each single quote so the value fits inside a '...' SQL literal, e.g. O'Neil
        // becomes O''Neil. A null value is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    public void getPhoneContacts() {


    }
}
