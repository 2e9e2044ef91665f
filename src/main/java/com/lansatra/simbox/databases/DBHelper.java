/*
 * Opens a per-user SQLite database through SQLiteOpenHelper and wraps it with synchronized insert,
 * update, delete, query and raw-SQL helpers. getInstance builds one shared helper whose file name
 * comes from the stored user name. Its constructor opens the connection, which makes the framework
 * run onCreate for a new file or onUpgrade for an older schema version, and then turns on
 * write-ahead logging. onUpgrade raises the stored version one step at a time, adding columns and
 * tables, and in two steps it recomputes derived name columns of groupContact. All data methods
 * share the single mDb connection and lock on the helper instance. The list-based batch methods
 * run their writes in one transaction that commits only if no write returned -1.
 */
package com.lansatra.simbox.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.repository.ContactRepository;
import com.lansatra.simbox.util.PinYinUtil;
import com.lansatra.simbox.util.SharedPreferencesUtils;
import com.lansatra.simbox.util.Timber;
import com.tellenor.util.PinyinUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.util.IOUtil;

public class DBHelper extends SQLiteOpenHelper {

    private static String TAG = "DBHelper";

    /**
     * Table names used by the helpers and migrations; they must match the names in the create
     * statements of onCreate and the ALTER statements of onUpgrade.
     */
    public static final String TABLE_CONTACTS = "contact";
    public static final String TABLE_PHONE = "phone";
    public static final String TABLE_DEVICE = "device";
    public static final String TABLE_CARDINFO = "cardInfo";
    public static final String TABLE_CALLFORWARD = "callForward";
    public static final String TABLE_DIALHISTORY = "dialHistory";
    public static final String TABLE_MMS = "message";
    public static final String TABLE_BLOCKED = "blocked";
    public static final String TABLE_TAG = "tag";
    public static final String TABLE_GROUPINFO = "groupInfo";
    public static final String TABLE_GROUPCONTACT = "groupContact";
    public static final String TABLE_BLACKLIST = "blackList";

    public static final String TABLE_GROUP_SIMCARD = "groupSimCard";

    //判断短信发件人是不是自己
    public static final String MMS_DATA_MSGFROM_ME = "1";
    public static final String MMS_DTA_MSGFROM_OTHER = "0";

    public static final String TABLE_COMMON_CONTACT = "commonContact";

    public SQLiteDatabase mDb = null;
    public static DBHelper mInstance = null;
    static Context mContext = null;

    /**
     * Schema version passed to SQLiteOpenHelper. Raising it makes onUpgrade run once per step from
     * the stored version, so each increase needs a matching case for the previous number.
     */
    public static final int DB_VERSION = 15;

    /**
     * Each TARGET constant is a stored schema version; its case in onUpgrade turns that version
     * into the next one. Case 3 leads to 4, case 14 leads to 15.
     */
    private static final int TARGET_OLD_VERSION = 3;
    private static final int TARGET_OLD_VERSION_5 = 5;
    private static final int TARGET_OLD_VERSION_6 = 6;
    private static final int TARGET_OLD_VERSION_7 = 7;
    private static final int TARGET_OLD_VERSION_8 = 8;
    private static final int TARGET_OLD_VERSION_9 = 9;
    private static final int TARGET_OLD_VERSION_10 = 10;
    private static final int TARGET_OLD_VERSION_11 = 11;
    private static final int TARGET_OLD_VERSION_12 = 12;
    private static final int TARGET_OLD_VERSION_13 = 13;
    private static final int TARGET_OLD_VERSION_14 = 14;

    /**
     * The constructor opens the database at once, so schema creation or migration happens during
     * construction rather than on first use.
     */
    public DBHelper(Context context, String name) throws SQLiteException {
        super(context, name, null, DB_VERSION);
        // getWritableDatabase runs onCreate or onUpgrade when needed. If it throws for any reason,
        // the helper falls back to a readable connection, and later writes go through that
        // connection.
        try {
            mDb = getWritableDatabase();
        }
        catch(Exception e) {
            e.printStackTrace();
            mDb = getReadableDatabase();
        }
        //加入Wal日志模式
        mDb.enableWriteAheadLogging();
        Log.d(TAG,"DBHelper");
        mContext = context;
    }


    /**
     * Returns the shared helper, creating it on the first call that finds a non-empty "user_name"
     * preference. For example, "u1" opens "u1.db". With no stored name and no instance yet, it
     * returns null, so callers must check. Once created, the same instance is returned even if the
     * stored name changes, until clearDBHelper resets it.
     */
    public static synchronized DBHelper getInstance(Context context){
        String databaseName = SharedPreferencesUtils.getString(context, "user_name", "");
        if(!TextUtils.isEmpty(databaseName) && mInstance == null) {
            mInstance = new DBHelper(context, databaseName + ".db");
        }
        return mInstance;
    }

    /**
     * Only drops the shared reference and does not close the connection. The next getInstance call
     * opens a new helper for whatever user name is stored then.
     */
    public static synchronized void clearDBHelper(){
        mInstance = null;
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG,"onCreate");
        db.execSQL("create table contact("
                + "contactName text,"
                + "contactKey text,"
                + "isBlack bit default '0',"
                + "isMark bit default '0',"
                + "isDelete bit default '0',"
                + "nickName text,"
                + "spell text,"
                + "header text,"
                + "identifier text,"
                + "changeIndetifier text,"
                + "sortKey text,"
                + "firstChar text,"
                + "rowid integer primary key autoincrement"
                + ")");


        db.execSQL("create table phone("
                + "number text,"
                + "countryCode text,"
                + "dfPhoneCard text,"
                + "dfMsgCard text,"
                + "typeName text,"
                + "LansaTraID text,"
                + "contactKey integer,"
                + "contactName text,"
                + "defaultRegion text,"
                + "rowid integer primary key autoincrement"
                + ")");

        // device rows are keyed by imei, so a replace with an existing imei overwrites that
        // device's row.
        db.execSQL("create table device("
                + "devNet text,"
                + "hotStatus integer,"
                + "hotName text,"
                + "battery text,"
                + "tmlType text,"
                + "province text,"
                + "connectStatus text,"
                + "deviceType text,"
                + "wifiName text,"
                + "deviceName text,"
                + "location text,"
                + "signal text,"
                + "city text,"
                + "userCode text,"
                + "wifiStatus text,"
                + "deviceSipState text,"
                + "country text,"
                + "status text,"
                + "update_status text,"
                + "update_version text,"
                + "update_time text,"
                + "new_version text,"
                + "version text,"
                + "imei text primary key"
                + ")");

        // cardInfo rows are keyed by imsi. isDelete and isMasterCard default to '0' for rows
        // inserted without them.
        db.execSQL("create table cardInfo("
                + "cardName text,"
                + "cs text,"
                + "csImei text,"
                + "csUseFlag text,"
                + "csUseName text,"
                + "csUseType text,"
                + "csUserCode text,"
                + "csUseDeviceTmlType text,"
                + "csUseDeviceType text,"
                + "ps integer,"
                + "psImei text,"
                + "psUseFlag text,"
                + "psUseName text,"
                + "psUseType text,"
                + "psUserCode text,"
                + "psUseDeviceTmlType text,"
                + "psUseDeviceType text,"
                + "imei text,"
                + "onLine integer,"
                + "owner text,"
                + "countryCode text,"
                + "phone integer,"
                + "useDeviceName text,"
                + "useDeviceTmlType text,"
                + "useDeviceType text,"
                + "corporation text,"
                + "csq text,"
                + "slotNo text,"
                + "sipCode text,"
                + "cardStatus integer,"
                + "pullOut integer,"
                + "cardOrderBy integer,"
                + "carrier text,"
                + "isDelete bit default '0',"
                + "isMasterCard bit default '0',"
                + "imsi text primary key"
                + ")");

        // groupInfo is keyed by imsi, giving at most one group row per imsi.
        db.execSQL("create table groupInfo("
                + "name text,"
                + "type integer, "
                + "imsi text primary key"
                + ")");

        db.execSQL("create table groupContact("
                + "contactName text,"
                + "contactKey text,"
                + "isBlack bit,"
                + "isMark bit,"
                + "isDelete bit,"
                + "nickName text,"
                + "contactId text,"
                + "spell text,"
                + "header text,"
                + "headData blob,"
                + "identifier text,"
                + "changeIndetifier text,"
                + "sortKey text,"
                + "firstChar text,"
                + "groupName text,"
                + "groupid integer,"
                + "firstCharSpell text,"  //首字符的拼音
                + "rowid integer primary key autoincrement"
                + ")");

        db.execSQL("create table tag("
                + "tagName text,"
                + "contactKeY text,"
                + "rowid integer primary key autoincrement"
                + ")");

        // dialHistory uses startTime as its primary key, so two calls with the same start time
        // string cannot both be inserted; replace keeps only the later one. The inline numbers
        // give each column's position for code that reads by index.
        db.execSQL("create table dialHistory ("
                + "number text,"        //ColumnIndex = 0
                + "contactName text,"   //1
                + "cardName text,"      //2
                + "imsi text,"          //3
                + "isDelete bit default '0',"//4
                + "contactKey integer,"      //5
                + "countryCode text,"        //6
                + "duration float,"          //7
                + "dialStatus integer,"      //8
                + "token text,"              //9
                + "isRead bit,"      //10
                + "startTime text primary key" //11
                + ")");

        // The inline numbers are column positions. msgFrom holds the MMS_DATA_MSGFROM_ME or
        // MMS_DTA_MSGFROM_OTHER strings declared above.
        db.execSQL("create table message ( "
                + "imsi text,"          //ColumnIndex = 0
                + "cardName text,"      //1
                + "contactName text,"   //2
                + "msgFrom text,"       //3
                + "time text,"          //4
                + "isGroup bit,"        //5
                + "isRead bit,"         //6
                + "isCollect bit,"      //7
                + "contactKey text,"    //8
                + "isDelete bit,"       //9
                + "text text,"          //10
                + "number text,"        //11
                + "groupId text,"       //12
                + "status integer,"     //13
                + "token text,"         //14
                + "rowid integer primary key autoincrement"
                + ")");

        db.execSQL("create table blackList("
                + "number text,"
                + "contactKey integer,"
                + "contactName text,"
                + "rowid integer primary key autoincrement"
                + ")");

        db.execSQL("create table commonContact("
                + "number text,"
                + "contactKey integer,"
                + "contactName text,"
                + "groupid integer,"
                + "time integer,"
                + "rowid integer primary key autoincrement"
                + ")");
        db.execSQL("create table groupSimCard (groupName text,groupid text,contactKey text,isBlack bit default '0',isMark bit default '0',isDelete bit default '0',rowid integer primary key autoincrement)");

        //屏蔽号码表
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BLOCKED + " ("
                + "rowid INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "originalNumberCode TEXT,"
                + "originalNumber TEXT NOT NULL UNIQUE,"
                + "e164Number TEXT"
                + ")");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG,"onUpgrade oldVersion=" + oldVersion + "newVersion=" + newVersion);
        for (int version = oldVersion; version < newVersion; ++version) {
            Timber.d("onUpgrade version is " + version);
            switch (version) {
                case TARGET_OLD_VERSION:
                    // Step 3 adds groupContact.isMark and phone.defaultRegion.
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN isMark bit");
                    db.execSQL("ALTER TABLE " + TABLE_PHONE + " ADD COLUMN defaultRegion text");
                    break;
                case TARGET_OLD_VERSION_5:
                    // Step 5 adds defaultRegion again only when it is missing. ALTER TABLE ADD
                    // COLUMN fails on an existing column, so the check is needed for databases
                    // that already got it in step 3.
                    boolean isExist = checkColumnExist(db, TABLE_PHONE, "defaultRegion");
                    Timber.d("TARGET_OLD_VERSION_5 isExist = " + isExist);
                    if(!isExist) {
                        db.execSQL("ALTER TABLE " + TABLE_PHONE + " ADD COLUMN defaultRegion text");
                    }
                    break;
                case TARGET_OLD_VERSION_6:
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN update_status text");
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN update_version text");
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN new_version text");
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN version text");
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN update_time text");
                    break;
                case TARGET_OLD_VERSION_7:
                    // Step 7 adds the name-indexing columns first, because the loop below writes
                    // sortKey and firstChar into them.
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN headData blob");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN identifier text");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN changeIndetifier text");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN sortKey text");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN firstChar text");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN isDelete bit default '0'");
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN contactKey text");
                    //查询所有联系人，重新计算sortKey和firstChar
                    Cursor cursor = db.query(TABLE_GROUPCONTACT, new String[]{"rowid", "contactName"}, null, null,
                            null, null, null);
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String name = cursor.getString(cursor.getColumnIndex("contactName"));
                                int rowid = cursor.getInt(cursor.getColumnIndex("rowid"));
                                String spell = "";
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    spell = PinYinUtil.getPinYin(name);//联系人名称的拼音
                                }
                                // The sort key comes from PinyinUtil parsing the entity's name
                                // unit and is upper-cased. It falls back to "#" when either the
                                // unit or its sort key is null, and is then passed through
                                // ContactRepository.praseSortKey.
                                ContactEntity contactEntity = new ContactEntity(name, spell);
                                contactEntity.setRowid(rowid);
                                PinyinUtil.parse(contactEntity.getNameTelleNorUnit());
                                String sortkeyTemp =
                                        contactEntity.getNameTelleNorUnit()!= null ?
                                                (PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()) != null ?
                                 PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()).toUpperCase() : "#")
                                                : "#";
                                String sortKey = ContactRepository.getInstance().praseSortKey(sortkeyTemp);
                                contactEntity.setSortKey(sortKey);
                                // firstChar is the upper-cased first letter of the pinyin spelling
                                // when it is A–Z, otherwise "#". For example, spell "zhang" gives
                                // "Z", spell "1abc" gives "#", and an empty or null name gives
                                // "#".
                                if (spell != null && !TextUtils.isEmpty(spell)) {
                                    String cahrStr = spell.substring(0, 1).toUpperCase();
                                    if (cahrStr.matches("[A-Z]")) {
                                        contactEntity.setFirstChar(cahrStr);
                                    } else {
                                        contactEntity.setFirstChar("#");
                                    }
                                } else {
                                    contactEntity.setSpell("");
                                    contactEntity.setFirstChar("#");
                                }
                                ContentValues values = new ContentValues();
                                values.put("sortKey", contactEntity.getSortKey());
                                values.put("firstChar", contactEntity.getFirstChar());
                                Timber.e("updateContact  update ContactEntity" + contactEntity.toString());
                                db.update(TABLE_GROUPCONTACT, values, "rowid = ?",
                                        new String[]{String.valueOf(rowid)});
                                Timber.e("updateContact  update ContactEntity  contentvalues" + values.toString());
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtil.closeQuietly(cursor);
                    }
                    break;
                case TARGET_OLD_VERSION_8:
                    // Step 8 adds cardStatus and pullOut to cardInfo.
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN cardStatus integer");
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN pullOut integer");
                    break;
                case TARGET_OLD_VERSION_9:
                    // Step 9 creates groupSimCard with the same columns as onCreate. IF NOT EXISTS
                    // keeps the step harmless when the table is already present.
                    db.execSQL("CREATE TABLE IF NOT EXISTS  groupSimCard (groupName text,groupid text,contactKey text,isBlack bit default '0',isMark bit default '0',isDelete bit default '0',rowid integer primary key autoincrement)");
                    break;
                case TARGET_OLD_VERSION_10:
                    // Step 10 adds deviceSipState to device.
                    db.execSQL("ALTER TABLE " + TABLE_DEVICE + " ADD COLUMN deviceSipState text");
                    break;
                case TARGET_OLD_VERSION_11:
                    // Step 11 adds firstCharSpell and fills it for every groupContact row from
                    // PinYinUtil.converterToFirstSpell(contactName). Rows with a null or empty
                    // name get an empty string.
                    db.execSQL("ALTER TABLE " + TABLE_GROUPCONTACT + " ADD COLUMN firstCharSpell text");
                    //查询所有联系人，计算首字符的拼音
                    Cursor firstCharCursor = db.query(TABLE_GROUPCONTACT, new String[]{"rowid", "contactName"}, null, null,
                            null, null, null);
                    try {
                        if (firstCharCursor != null && firstCharCursor.moveToFirst()) {
                            do {
                                String name = firstCharCursor.getString(firstCharCursor.getColumnIndex("contactName"));
                                int rowid = firstCharCursor.getInt(firstCharCursor.getColumnIndex("rowid"));
                                String firstCharSpell = "";
                                if (name != null && !TextUtils.isEmpty(name)) {
                                    firstCharSpell = PinYinUtil.converterToFirstSpell(name);
                                }
                                ContentValues values = new ContentValues();
                                values.put("firstCharSpell", firstCharSpell);
                                db.update(TABLE_GROUPCONTACT, values, "rowid = ?",
                                        new String[]{String.valueOf(rowid)});
                            } while (firstCharCursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtil.closeQuietly(firstCharCursor);
                    }
                    break;
                case TARGET_OLD_VERSION_12:
                    // Step 12 adds carrier, cardOrderBy and isDelete to cardInfo. Existing rows
                    // read isDelete as '0' through the column default.
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN carrier text");
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN cardOrderBy integer");
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN isDelete bit default '0'");
                    break;
                case TARGET_OLD_VERSION_13:
                    // Step 13 creates the blocked table with the same definition as onCreate, so
                    // upgraded and new databases share one schema.
                    db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_BLOCKED + " ("
                            + "rowid INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "originalNumberCode TEXT,"
                            + "originalNumber TEXT NOT NULL UNIQUE,"
                            + "e164Number TEXT"
                            + ")");
                    break;
                case TARGET_OLD_VERSION_14:
                    // Step 14 adds isMasterCard to cardInfo, defaulting to '0' for existing cards.
                    db.execSQL("ALTER TABLE " + TABLE_CARDINFO + " ADD COLUMN isMasterCard bit default '0'");
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * 查询指定表是否存在已经指定的字段
     *
     * @param tableName  表名(不能null)
     * @param columnName 字段名(不能null)
     */
    private synchronized boolean checkColumnExist(SQLiteDatabase db, String tableName,
                                                  String columnName
    ) {
        // Returns false both when the column is absent and when the query throws, for example
        // because the table does not exist.
        boolean result = false;
        Cursor cursor = null;

        try {
            //查询一行
            cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0", null );
            result = cursor != null && cursor.getColumnIndex(columnName) != -1;
        } catch (Exception e) {
            Timber.e(TAG, "checkColumnExists1..." + e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 新增单条数据，返回新数据的rowID
     *
     * @param tableName
     * @param values
     * @return
     */
    public synchronized long insertTable(String tableName, ContentValues values) {
        // Returns the new row id or -1. The table and column names in values must exist in the
        // schema above.
        try {
            return mDb.insert(tableName, null, values);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }


    /**
     * 根据条件删除数据
     *
     * @param tableName
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public synchronized int deleteTable(String tableName, String whereClause, String[] whereArgs) {
        // Returns the number of deleted rows, or -1 when an SQLException is caught. A null
        // whereClause deletes every row of the table.
        try {
            return mDb.delete(tableName, whereClause, whereArgs);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Each list entry is a separate where clause, and the same whereArgs array is bound to each
     * one. All deletes share one transaction, committed only when no delete returned -1. The
     * return value is true on failure, false on success; an empty list commits nothing and returns
     * false.
     */
    public synchronized boolean deleteTableArray(String tableName, List<String> list, String[] whereArgs) {
        boolean insertArrayFail = true;
        try {
            mDb.beginTransaction();
            insertArrayFail = false;
            for (int i = 0; i < list.size(); i++) {
                if (mDb.delete(tableName, list.get(i), whereArgs) == -1) {
                    insertArrayFail = true;
                    Log.d(TAG,"insertArrayAsync fail=" + insertArrayFail);
                }

            }
            if (!insertArrayFail)
                mDb.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
            // The early return still runs endTransaction in finally. No success mark was set, so
            // the whole batch is rolled back.
            return true;
        } finally {
            mDb.endTransaction();
        }
        return insertArrayFail;
    }

    /**
     * 根据条件更新数据
     *
     * @param tableName
     * @param values
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public synchronized int updateTable(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
        // Returns the number of updated rows, or -1 when an SQLException is caught.
        try {
            return mDb.update(tableName, values, whereClause, whereArgs);
        } catch (SQLException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Applies list.get(i) with whereClause.get(i), so whereClause needs at least as many entries
     * as list. An IndexOutOfBoundsException is not caught here, though finally still ends and
     * rolls back the transaction. Returns true on failure; a null list returns true without
     * touching the database.
     */
    public synchronized boolean updateTableArray(String tableName, List<ContentValues> list, List<String> whereClause, String[] whereArgs) {
        boolean insertArrayFail = true;
        if (list != null) {
            try {
                mDb.beginTransaction();
                insertArrayFail = false;
                for (int i = 0; i < list.size(); i++) {
                    if (mDb.update(tableName, list.get(i), whereClause.get(i), null) == -1) {
                        insertArrayFail = true;
                        Log.d(TAG,"insertArrayAsync fail=" + insertArrayFail);
                    }

                }
                if (!insertArrayFail)
                    mDb.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
                insertArrayFail = true;
            } finally {
                mDb.endTransaction();
            }
        }
        return insertArrayFail;
    }

    /**
     * 通用查询接口
     *
     * @param table
     * @param columns
     * @param whereClause
     * @param whereArgs
     * @param groupBy
     * @param having
     * @param orderBy
     * @return cursor
     */
    public synchronized Cursor queryTable(String table, String[] columns, String whereClause, String whereArgs[], String groupBy, String having, String orderBy) {
        // Returns null when the query throws an SQLException. Otherwise the caller owns the cursor
        // and must close it. isCursorEmptyOrNotPrepared covers the null, closed and empty cases.
        Cursor cursor = null;

        try {
            cursor = mDb.query(table, columns, whereClause, whereArgs, groupBy, having, orderBy);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * 批量新增数据接口
     *
     * @param table
     * @param list
     * @return
     */
    public synchronized boolean insertArrayAsync(String table, List<ContentValues> list) {
        // Runs on the calling thread while holding the helper's lock. It writes each entry with
        // replace, so a row that conflicts on a primary or unique key replaces the stored row
        // instead of failing. Null entries are skipped. Returns true when the list is null, when
        // any write returned -1, or on SQLException; in those last two cases the whole batch is
        // rolled back.
        boolean insertArrayFail = true;
        if (list != null) {
            try {
                insertArrayFail = false;
                mDb.beginTransaction();
                long insertResult = 0;
                for (int i = 0; i < list.size(); i++) {
                    if(null != list.get(i))
                        insertResult = mDb.replace(table, null, list.get(i));

                    if (insertResult == -1) {
                        insertArrayFail = true;
                        Log.d(TAG,"insertArrayAsync fail=" + insertArrayFail);
                    }
                }
                if (!insertArrayFail) {
                    mDb.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                insertArrayFail = true;
            } finally {
                mDb.endTransaction();
            }
        }

        return insertArrayFail;
    }

    /**
     * Inserts every entry in one transaction and reports what happened in a map. "addContactKeys"
     * holds one row id string per entry, with the overall failure flag appended last.
     * "addContactNames" holds the matching names. For example, two successful inserts with ids 7
     * and 8 give keys ["7","8","false"] and names ["A","B"], while a null list gives keys ["true"]
     * and empty names.
     */
    public synchronized Map<String,List<String>> insertAdditionalArrayAsync(String table, List<ContentValues> list) {
        Map<String,List<String>> addListData = new HashMap<>();
        List<String> addContactKeys = new ArrayList<>();
        List<String> addContactNames = new ArrayList<>();
        boolean insertArrayFail = true;
        if (list != null) {
            try {
                insertArrayFail = false;
                mDb.beginTransaction();
                long insertResult = 0;
                StringBuilder nameStr = new StringBuilder();
                for (int i = 0; i < list.size(); i++) {
                    if(null != list.get(i)) {
                        insertResult = mDb.insert(table, null, list.get(i));
                        // Each non-null entry must carry a contactName value; otherwise toString
                        // throws a NullPointerException, which is not caught and ends the
                        // transaction without committing.
                        nameStr.replace(0, nameStr.length(), list.get(i).get("contactName").toString());//一个字符串存数据库的名称
                    }
                    // A failed row is listed as "-1" with the name "insert error". Because the
                    // batch is then rolled back, ids reported for earlier rows in the same call
                    // are not kept in the database.
                    if (insertResult == -1) {
                        insertArrayFail = true;
                        nameStr.replace(0, nameStr.length(), "insert error");
                        Log.d(TAG,"insertArrayAsync fail=" + insertArrayFail);
                    }
                    addContactKeys.add(String.valueOf(insertResult));
                    addContactNames.add(nameStr.toString());
                }

                if (!insertArrayFail) {
                    mDb.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                insertArrayFail = true;
            } finally {
                mDb.endTransaction();
            }
        }
        // Callers read the last element of addContactKeys as "true" or "false" to learn whether
        // the batch committed.
        addContactKeys.add(String.valueOf(insertArrayFail));
        addListData.put("addContactKeys", addContactKeys);
        addListData.put("addContactNames", addContactNames);
        return addListData;
    }

    /**
     * Plain-insert batch: a row that breaks a unique or primary key makes insert return -1 and
     * rolls back the whole list. Null entries are skipped. Returns true on failure or when the
     * list is null.
     */
    public synchronized boolean insertHashMap(String table, List<ContentValues> list){
        boolean insertArrayFail = true;
        if (list != null) {
            try {
                insertArrayFail = false;
                mDb.beginTransaction();
                long insertResult = 0;
                for (int i = 0; i < list.size(); i++) {
                    if(null != list.get(i)) {
                        insertResult = mDb.insert(table, null, list.get(i));
                    }
                    if (insertResult == -1) {
                        insertArrayFail = true;
                        Log.d(TAG,"insertArrayAsync fail=" + insertArrayFail);
                    }

                }
                if (!insertArrayFail) {
                    mDb.setTransactionSuccessful();
                }
            } catch (SQLException e) {
                e.printStackTrace();
                insertArrayFail = true;
            } finally {
                mDb.endTransaction();
            }
        }
        return insertArrayFail;
    }

    /**
     * Runs a SELECT without bound arguments. A null or empty string returns null without touching
     * the database, as does a query that throws an SQLException.
     */
    public synchronized Cursor querySQL(String sql) {
        Cursor cursor = null;
        if ((sql != null) && (!sql.equals(""))) {
            try {
                cursor =  mDb.rawQuery(sql, null);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * Same as querySQL, but binds selectionArgs to the ? placeholders in sql.
     */
    public synchronized Cursor rawQuery(String sql, String[] selectionArgs) {
        Cursor cursor = null;
        if ((sql != null) && (!sql.equals(""))) {
            try {
                cursor =  mDb.rawQuery(sql, selectionArgs);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return cursor;
    }

    /**
     * 执行sql
     *
     * @param sql
     * @return
     */
    public synchronized boolean runSQL(String sql) {
        // Returns true when sql is null or empty or execSQL throws an SQLException, and false only
        // after it ran. The meaning is inverted compared to a success flag.
        boolean hasError = true;
        if ((sql != null) && (!sql.equals(""))) {
            try {
                mDb.execSQL(sql);
                hasError = false;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return hasError;
    }

    /**
     * Has no exception handling of its own. It returns the row id written, or -1 when replace
     * fails.
     */
    public synchronized long replace(String table, ContentValues values) {
        long replaceResult = mDb.replace(table, null, values);
        Log.d(TAG, "replace = "+ replaceResult);
        return replaceResult;
    }

    /**
     * Hands out the shared connection. Work done directly on it does not take this helper's lock,
     * unlike the wrapper methods.
     */
    public synchronized SQLiteDatabase getDb() {
        return mDb;
    }


    /**
     * 判断Cursor是否为空
     *
     * @param cursor
     * @return Cursor为null、已关闭或没有数据时返回true，否则返回false
     */
    public synchronized boolean isCursorEmptyOrNotPrepared(Cursor cursor) {
        // The null check comes first so isClosed and getCount are never called on a null cursor.
        // getCount may run the query to count its rows.
        if (cursor == null) {
            return true;
        }
        if (cursor.isClosed()) {
            return true;
        }
        if (cursor.getCount() == 0) {
            return true;
        }
        return false;
    }

    public void isExistsTable(String table){
    }

}
