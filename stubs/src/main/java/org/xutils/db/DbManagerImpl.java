// Part of the xUtils3 database stand-in (not served by any registry): DbManager over one SQLiteDatabase
// file in the app's databases folder. Tables are created when first written; values always go as
// parameters. The file's user_version is read to call the upgrade listener and is left to the app's
// own SQLiteOpenHelper, which opens the same file with the same version.
package org.xutils.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DbManagerImpl implements DbManager {
    private static final Map<String, DbManagerImpl> OPEN = new HashMap<>();

    private final DaoConfig config;
    private final SQLiteDatabase database;
    private final Map<Class<?>, TableEntity<?>> tables = new HashMap<>();

    public static synchronized DbManagerImpl getInstance(DaoConfig config) {
        DbManagerImpl db = OPEN.get(config.getDbName());
        if (db == null || !db.database.isOpen()) {
            db = new DbManagerImpl(config);
            OPEN.put(config.getDbName(), db);
            int oldVersion = db.database.getVersion();
            // Unlike xUtils3, which also calls the upgrade listener when the version goes down and
            // drops every table when no upgrade listener is set, this stub calls the listener only
            // when the version rises. In every other case it leaves the tables as they are.
            if (oldVersion != 0 && oldVersion < config.getDbVersion() && config.getDbUpgradeListener() != null) {
                config.getDbUpgradeListener().onUpgrade(db, oldVersion, config.getDbVersion());
            }
            if (config.getDbOpenListener() != null) {
                config.getDbOpenListener().onDbOpened(db);
            }
        }
        return db;
    }

    private DbManagerImpl(DaoConfig config) {
        this.config = config;
        this.database = x.app().openOrCreateDatabase(config.getDbName(), Context.MODE_PRIVATE, null);
    }

    @SuppressWarnings("unchecked")
    synchronized <T> TableEntity<T> table(Class<T> type) throws DbException {
        TableEntity<T> t = (TableEntity<T>) tables.get(type);
        if (t == null) {
            t = new TableEntity<>(type);
            tables.put(type, t);
        }
        return t;
    }

    @Override
    public <T> Selector<T> selector(Class<T> entityType) throws DbException {
        return new Selector<>(this, table(entityType));
    }

    @Override
    public void save(final Object entity) throws DbException {
        inTransaction(entity, new Op() {
            public void run(Object e) throws DbException {
                insert(e);
            }
        });
    }

    @Override
    public boolean saveBindingId(Object entity) throws DbException {
        // Here a List is looked up as table(List.class) and fails for want of @Table. xUtils3
        // instead saves each element of the list inside one transaction.
        return insert(entity) != -1;
    }

    @Override
    public void saveOrUpdate(Object entity) throws DbException {
        inTransaction(entity, new Op() {
            public void run(Object e) throws DbException {
                TableEntity<?> t = table(e.getClass());
                Object id = t.idValue(e);
                if (id == null || updateById(t, e) == 0) {
                    insert(e);
                }
            }
        });
    }

    @Override
    public void update(Object entity, String... updateColumnNames) throws DbException {
        TableEntity<?> t = table(entity.getClass());
        if (t.idValue(entity) == null) {
            throw new DbException("update: the entity has no id value");
        }
        updateById(t, entity, updateColumnNames);
    }

    @Override
    public int update(Class<?> entityType, WhereBuilder whereBuilder, KeyValue... nameValuePairs) throws DbException {
        TableEntity<?> t = table(entityType);
        ContentValues cv = new ContentValues();
        for (KeyValue kv : nameValuePairs) {
            TableEntity.put(cv, kv.key, kv.value);
        }
        try {
            if (!t.exists(database) || cv.size() == 0) {
                return 0;
            }
            return database.update(t.name, cv, clause(whereBuilder), args(whereBuilder));
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void delete(Object entity) throws DbException {
        inTransaction(entity, new Op() {
            public void run(Object e) throws DbException {
                TableEntity<?> t = table(e.getClass());
                Object id = t.idValue(e);
                if (id == null) {
                    throw new DbException("delete: the entity has no id value");
                }
                if (t.exists(database)) {
                    database.delete(t.name, t.idName() + " = ?", new String[]{String.valueOf(id)});
                }
            }
        });
    }

    @Override
    public int delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        TableEntity<?> t = table(entityType);
        try {
            return t.exists(database) ? database.delete(t.name, clause(whereBuilder), args(whereBuilder)) : 0;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void dropTable(Class<?> entityType) throws DbException {
        TableEntity<?> t = table(entityType);
        try {
            database.execSQL("DROP TABLE IF EXISTS " + t.name);
            t.forget();
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void addColumn(Class<?> entityType, String column) throws DbException {
        TableEntity<?> t = table(entityType);
        try {
            if (t.exists(database)) {
                database.execSQL("ALTER TABLE " + t.name + " ADD COLUMN " + column + " " + t.sqlTypeOf(column));
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public void execNonQuery(String sql) throws DbException {
        try {
            database.execSQL(sql);
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public Cursor execQuery(String sql) throws DbException {
        return query(sql, null);
    }

    @Override
    public Cursor execQuery(SqlInfo sqlInfo) throws DbException {
        return query(sqlInfo.getSql(), sqlInfo.getBindArgsAsStrArray());
    }

    /** Runs the statement at once (a cursor steps lazily), so that statements other than SELECT take effect. */
    Cursor query(String sql, String[] args) throws DbException {
        try {
            Cursor c = database.rawQuery(sql, args);
            c.getCount();
            return c;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    @Override
    public SQLiteDatabase getDatabase() {
        return database;
    }

    @Override
    public void close() {
        synchronized (DbManagerImpl.class) {
            OPEN.remove(config.getDbName());
        }
        database.close();
    }

    private long insert(Object entity) throws DbException {
        TableEntity<?> t = table(entity.getClass());
        try {
            t.create(database);
            long rowId = database.insertOrThrow(t.name, null, t.values(entity));
            t.setGeneratedId(entity, rowId);
            return rowId;
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private int updateById(TableEntity<?> t, Object entity, String... columns) throws DbException {
        try {
            if (!t.exists(database)) {
                return 0;
            }
            ContentValues cv = t.values(entity, columns);
            return database.update(t.name, cv, t.idName() + " = ?", new String[]{String.valueOf(t.idValue(entity))});
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }

    private static String clause(WhereBuilder wb) {
        return wb == null ? null : wb.getClause();
    }

    private static String[] args(WhereBuilder wb) {
        return wb == null ? null : wb.getArgs();
    }

    private interface Op {
        void run(Object entity) throws DbException;
    }

    /** Runs op on the entity, or on each entity of a List, inside one transaction when allowed. */
    private void inTransaction(Object entity, Op op) throws DbException {
        try {
            if (!(entity instanceof List)) {
                op.run(entity);
                return;
            }
            boolean tx = config.isAllowTransaction();
            if (tx) {
                database.beginTransaction();
            }
            try {
                for (Object e : (List<?>) entity) {
                    op.run(e);
                }
                if (tx) {
                    database.setTransactionSuccessful();
                }
            } finally {
                if (tx) {
                    database.endTransaction();
                }
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
    }
}
