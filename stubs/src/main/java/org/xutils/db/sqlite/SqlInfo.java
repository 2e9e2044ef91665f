// Stand-in for xUtils3's SqlInfo (not served by any registry): SQL text with its bound values.
package org.xutils.db.sqlite;

import org.xutils.common.util.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class SqlInfo {
    private final String sql;
    private final List<Object> bindArgs = new ArrayList<>();

    public SqlInfo(String sql) {
        this.sql = sql;
    }

    public void addBindArg(KeyValue kv) {
        bindArgs.add(kv.value);
    }

    public String getSql() {
        return sql;
    }

    public String[] getBindArgsAsStrArray() {
        return WhereBuilder.toArgs(bindArgs);
    }
}
