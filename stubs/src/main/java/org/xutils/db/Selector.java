// Part of the xUtils3 database stand-in (not served by any registry): a SELECT on one entity table,
// built from chained conditions, ordering and paging; values go as "?" parameters.
package org.xutils.db;

import android.database.Cursor;

import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.List;

public final class Selector<T> {
    private final DbManagerImpl db;
    private final TableEntity<T> table;
    private WhereBuilder where;
    private final StringBuilder orderBy = new StringBuilder();
    private int limit = -1;
    private int offset;

    Selector(DbManagerImpl db, TableEntity<T> table) {
        this.db = db;
        this.table = table;
    }

    public Selector<T> where(WhereBuilder whereBuilder) throws DbException {
        where = whereBuilder;
        return this;
    }

    public Selector<T> where(String columnName, String op, Object value) throws DbException {
        where = WhereBuilder.b(columnName, op, value);
        return this;
    }

    public Selector<T> and(String columnName, String op, Object value) throws DbException {
        where = where == null ? WhereBuilder.b(columnName, op, value) : where.and(columnName, op, value);
        return this;
    }

    public Selector<T> or(String columnName, String op, Object value) throws DbException {
        where = where == null ? WhereBuilder.b(columnName, op, value) : where.or(columnName, op, value);
        return this;
    }

    public Selector<T> orderBy(String columnName) throws DbException {
        return orderBy(columnName, false);
    }

    public Selector<T> orderBy(String columnName, boolean desc) throws DbException {
        orderBy.append(orderBy.length() > 0 ? ", " : "").append(columnName).append(desc ? " DESC" : "");
        return this;
    }

    public Selector<T> limit(int limit) throws DbException {
        this.limit = limit;
        return this;
    }

    public Selector<T> offset(int offset) throws DbException {
        this.offset = offset;
        return this;
    }

    /** The first matching row, or null. */
    public T findFirst() throws DbException {
        int saved = limit;
        limit = 1;
        List<T> list = findAll();
        limit = saved;
        return list.isEmpty() ? null : list.get(0);
    }

    /** Every matching row; empty when the table does not exist yet. */
    public List<T> findAll() throws DbException {
        List<T> result = new ArrayList<>();
        try {
            if (!table.exists(db.getDatabase())) {
                // When the table is missing, xUtils3 gives null here rather than an empty list,
                // and findFirst still gives null in both.
                return result;
            }
        } catch (RuntimeException e) {
            throw new DbException(e);
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table.name);
        String clause = where == null ? null : where.getClause();
        if (clause != null) {
            sql.append(" WHERE ").append(clause);
        }
        if (orderBy.length() > 0) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        // xUtils3 adds LIMIT and OFFSET only when the limit is above zero, so there limit(0) means
        // no limit and an offset alone is dropped. Here limit(0) yields no rows, and an offset
        // alone is kept as LIMIT -1.
        if (limit >= 0 || offset > 0) {
            sql.append(" LIMIT ").append(limit).append(" OFFSET ").append(offset);
        }
        Cursor c = db.query(sql.toString(), clause == null ? null : where.getArgs());
        try {
            while (c.moveToNext()) {
                result.add(table.read(c));
            }
        } finally {
            c.close();
        }
        return result;
    }
}
