// Stand-in for xUtils3's WhereBuilder (not served by any registry): builds a WHERE clause whose values
// are all "?" parameters.
package org.xutils.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WhereBuilder {
    private final StringBuilder clause = new StringBuilder();
    private final List<Object> args = new ArrayList<>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().append(null, columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        return append("AND", columnName, op, value);
    }

    public WhereBuilder or(String columnName, String op, Object value) {
        return append("OR", columnName, op, value);
    }

    private WhereBuilder append(String join, String columnName, String op, Object value) {
        if (clause.length() > 0 && join != null) {
            clause.append(' ').append(join).append(' ');
        }
        clause.append(columnName);
        String o = op.trim().toUpperCase();
        if (value == null) {
            clause.append("=".equals(o) ? " IS NULL" : ("!=".equals(o) || "<>".equals(o)) ? " IS NOT NULL" : " " + o + " NULL");
        } else if ("IN".equals(o) || "NOT IN".equals(o)) {
            clause.append(' ').append(o).append(" (");
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else if (value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            } else {
                items.add(value);
            }
            for (int i = 0; i < items.size(); i++) {
                clause.append(i == 0 ? "?" : ",?");
            }
            clause.append(')');
            args.addAll(items);
        } else {
            // BETWEEN and NOT BETWEEN also land here with a single ?, while xUtils3 takes their
            // two bounds from a collection or an array.
            clause.append(' ').append(o).append(" ?");
            args.add(value);
        }
        return this;
    }

    /** The clause text without "WHERE", or null when empty. */
    public String getClause() {
        return clause.length() == 0 ? null : clause.toString();
    }

    public String[] getArgs() {
        return toArgs(args);
    }

    /** SQLite binds booleans as 1/0; every other value goes as its text (columns convert by affinity). */
    static String[] toArgs(List<Object> values) {
        String[] out = new String[values.size()];
        for (int i = 0; i < out.length; i++) {
            Object v = values.get(i);
            out[i] = v instanceof Boolean ? ((Boolean) v ? "1" : "0") : v == null ? null : String.valueOf(v);
        }
        return out;
    }
}
