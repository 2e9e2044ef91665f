/*
 * Keeps one process-wide xUtils DbManager for the database file of the stored user name and routes
 * reads and writes through it. The constructor builds the configuration (file name, schema version
 * 15, transactions, WAL on open, column additions on upgrade) and opens the manager. getInstance
 * creates the helper lazily, and destory closes the manager and clears the singleton so the next
 * getInstance opens a fresh one. Data methods are synchronized on the single instance and mostly
 * catch query exceptions, reporting failure as false, null or a zero count. Callers pass entity
 * classes and column names, which become equality where-clauses, ordering and paging.
 */
package com.lansatra.simbox.databases;

import android.database.Cursor;
import android.text.TextUtils;

import com.lansatra.simbox.SimboxApp;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.util.SharedPreferencesUtils;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.IOUtil;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Description : 通讯记录数据库
 */
public class DbHelper3 {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a reference to a
     * half-built helper; destory resets it to null.
     */
    private static volatile DbHelper3 singleton;
    /**
     * Manager shared by every query method below; destory closes it and sets it to null.
     */
    DbManager mDBClient;
    DbManager.DaoConfig daoConfig;

    private DbHelper3() {
        // The database file is chosen per user: a stored name of abc gives abc.db. With no stored
        // name the builder is skipped, and daoConfig is still null when it is passed to x.getDb.
        String userName = SharedPreferencesUtils.getString(SimboxApp.getInstance(), "user_name", "");
        if (!TextUtils.isEmpty(userName)) {
            daoConfig = new DbManager.DaoConfig()
                    .setDbName(userName + ".db")
                    .setDbVersion(15)
                    // 开启事务
                    .setAllowTransaction(true)
                    .setDbOpenListener(new DbManager.DbOpenListener() {
                        @Override
                        public void onDbOpened(DbManager db) {
                            // 开启WAL
                            db.getDatabase().enableWriteAheadLogging();
                        }
                    }).setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                        @Override
                        public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                            // Any version increase adds both columns, whatever the old version
                            // was. Errors such as a column that already exists are printed and
                            // ignored. Each addColumn is attempted even if the other throws.
                            if (oldVersion < newVersion) {
                                try {
                                    db.addColumn(ContactEntity.class, "isMark");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                try {
                                    db.addColumn(PhotoEntity.class, "defaultRegion");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
        mDBClient = x.getDb(daoConfig);
    }

    /**
     * Lazily creates the helper on first call; the second null check inside the lock stops two
     * threads that both saw null from building two managers.
     */
    public static DbHelper3 getInstance() {
        if (singleton == null) {
            synchronized (DbHelper3.class) {
                if (singleton == null) {
                    singleton = new DbHelper3();
                }
            }
        }
        return singleton;
    }

    /**
     * Closing and forgetting the singleton makes a later getInstance re-read the user name and
     * open that user's file. If close throws, the exception is printed and neither field is
     * cleared.
     */
    public void destory() {
        try {
            if (mDBClient != null && mDBClient != null) {
                mDBClient.close();
                mDBClient = null;
            }
            if (singleton != null) {
                singleton = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存单条数据
     */
    public synchronized boolean save(Object obj) {
        // True only when the insert completes; only DbException is caught here, so other runtime
        // exceptions reach the caller.
        boolean result = false;
        try {
            mDBClient.save(obj);
            result = true;
        } catch (DbException e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 保存多条数据
     */
    public synchronized boolean saveAll(List<?> list) {
        // Uses saveOrUpdate, so a row whose id already exists is updated rather than duplicated;
        // true when the call completes. Like save, only DbException is caught.
        boolean result = false;
        try {
            mDBClient.saveOrUpdate(list);
            result = true;
        } catch (DbException e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 删除单条数据
     */
    public synchronized boolean delete(Object obj) {
        boolean result = false;
        try {
            mDBClient.delete(obj);
            result = true;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据条件删除
     */
    public synchronized boolean deleteCriteria(Class<?> cls, String key, Object value) {
        boolean result = false;
        try {
            // Deletes every row of cls whose column key equals value; the result is true even when
            // no row matched.
            WhereBuilder b = WhereBuilder.b(key, "=", value);
            mDBClient.delete(cls, b);
            result = true;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 更新单条数据
     */
    public synchronized boolean update(Object obj) {
        boolean result = false;
        try {
            // saveOrUpdate inserts the object when it has no stored row yet, so this update can
            // also create one.
            mDBClient.saveOrUpdate(obj);
            result = true;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 更新单条数据,指定列
     */
    public synchronized boolean update(Object obj, String... updateColumnNames) {
        boolean result = false;
        try {
            // Writes only the named columns of the row identified by the object's id.
            mDBClient.update(obj, updateColumnNames);
            result = true;
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 根据id查找
     */
    public synchronized <T> Object searchOne(Class<T> cls, int Id) {
        // Matches the column named id and returns the first row typed only as Object, so callers
        // cast it; null if the query throws.
        T obj = null;
        try {
            WhereBuilder b = WhereBuilder.b("id", "=", Id);
            obj = mDBClient.selector(cls).where(b).findFirst();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 根据id查找
     */
    public synchronized <T> Object searchOne(Class<T> cls, String Id) {
        // Same lookup as the int overload, with Id bound as a string.
        T obj = null;
        try {
            WhereBuilder b = WhereBuilder.b("id", "=", Id);
            obj = mDBClient.selector(cls).where(b).findFirst();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * 根据某列查找
     */
    public synchronized <T> Object searchOne(Class<T> cls, String name, String value) {
        // Equality match on any named column; first row found, or null on error.
        T obj = null;
        try {
            WhereBuilder b = WhereBuilder.b(name, "=", value);
            obj = mDBClient.selector(cls).where(b).findFirst();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return obj;
    }


    /**
     * 根据某列查找
     */
    public synchronized <T> T searchOne(Class<T> cls, String name, int value) {
        // Unlike the other searchOne overloads this one returns T, so callers need no cast.
        T obj = null;
        try {
            WhereBuilder b = WhereBuilder.b(name, "=", value);
            obj = mDBClient.selector(cls).where(b).findFirst();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return obj;
    }


    /**
     * 查找table所有数据
     */
    public synchronized <T> List<T> search(Class<T> cls) {
        // All rows of the table; null, not an empty list, when the query throws.
        List<T> result = null;
        try {
            result = mDBClient.selector(cls).findAll();
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 逆序查找table所有数据
     */
    public synchronized <T> List<T> searchDesc(Class<T> cls) {
        List<T> result = null;
        try {
            // true selects descending order, so the highest id comes first; errors are dropped
            // without logging and give null.
            result = mDBClient.selector(cls).orderBy("id", true).findAll();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * 根据条件查找
     */
    public synchronized <T> List<T> searchCriteria(Class<T> cls, String key, Object value) {
        List<T> result = null;
        try {
            // All rows where key equals value; errors give null without logging.
            WhereBuilder b = WhereBuilder.b(key, "=", value);
            result = mDBClient.selector(cls).where(b).findAll();
        } catch (Exception e) {
        }
        return result;
    }

    public synchronized <T> boolean drop(Class<T> cls) {
        try {
            // Drops the whole table for cls; false on any exception.
            mDBClient.dropTable(cls);
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    public synchronized <T> List<T> load(Class<T> cls, int pageSize, int pageIndex) {
        try {
            // pageIndex is zero-based: pageSize 20 and pageIndex 2 give offset 40, so rows 41 to
            // 60 are returned.
            return mDBClient
                    .selector(cls)
                    .limit(pageSize)
                    .offset(pageIndex * pageSize)
                    .findAll();
        } catch (Exception e) {
        }
        return null;
    }


    public synchronized <T> List<T> load(Class<T> cls, int pageSize, int pageIndex, String data, boolean flag) {
        try {
            // flag true sorts by column data descending and false ascending, before the same limit
            // and offset paging.
            if (flag) {
                return mDBClient
                        .selector(cls)
                        .orderBy(data, true)
                        .limit(pageSize)
                        .offset(pageIndex * pageSize)
                        .findAll();
            } else {
                return mDBClient
                        .selector(cls)
                        .orderBy(data)
                        .limit(pageSize)
                        .offset(pageIndex * pageSize)
                        .findAll();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public synchronized String getTableNum(String tableName) {
        String result = "0";
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            // tableName is pasted into the SQL text as is, so it must be an exact table name.
            sb.append("SELECT COUNT(*) FROM " + tableName);
            cursor = mDBClient.execQuery(sb.toString());
            if (cursor != null) {
                // COUNT(*) yields a single row, read by its column label as a string; the default
                // "0" remains when the query fails or returns no cursor.
                while (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex("COUNT(*)"));
                }
            }
        } catch (DbException e) {
            if (e != null) {
                e.printStackTrace();
            }
        } finally {
            // Closes the cursor on every path, including after an exception.
            IOUtil.closeQuietly(cursor);
        }
        return result;
    }

    /**
     * Same count as getTableNum, parsed to int; a failed query parses the default "0" to 0.
     */
    public synchronized int getIntTableNum(String tableName) {
        String result = "0";
        Cursor cursor = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT COUNT(*) FROM " + tableName);
            cursor = mDBClient.execQuery(sb.toString());
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    result = cursor.getString(cursor.getColumnIndex("COUNT(*)"));
                }
            }
        } catch (DbException e) {
            if (e != null) {
                e.printStackTrace();
            }
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return Integer.parseInt(result);
    }

    /**
     * 根据条件查找
     */
    public synchronized <T> T searchCriteriaOne(Class<T> cls, String key, Object value) {
        // Fetches every match and returns the first; null for an error, a null list or an empty
        // list.
        List<T> result = null;
        try {
            WhereBuilder b = WhereBuilder.b(key, "=", value);
            result = mDBClient.selector(cls).where(b).findAll();
        } catch (Exception e) {
            return null;
        }
        if (result == null)
            return null;
        if (result.size() > 0) {
            return result.get(0);
        } else {
            return null;
        }
    }

    /**
     * Largest rowid of the table, read through the alias sid; stays 0 if the query throws.
     */
    public synchronized int getMaxRowid(String tableName) {
        int rowid = 0;
        String sql = "select max(rowid) as sid from " + tableName;
        Cursor cursor = null;
        try {
            // Goes through the current singleton's manager rather than this instance's mDBClient
            // field.
            cursor = DbHelper3.getInstance().getDbManager().execQuery(sql);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    rowid = cursor.getInt(cursor.getColumnIndex("sid"));
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(cursor);
        }
        return rowid;
    }

    /**
     * 获取DbManager
     */
    public synchronized DbManager getDbManager() {
        // Hands out the shared manager for queries this class does not wrap; null after destory.
        try {
            return mDBClient;
        } catch (Exception e) {
        }
        return null;
    }
}
