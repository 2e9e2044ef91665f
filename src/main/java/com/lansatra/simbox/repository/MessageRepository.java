/*
 * Lazily created singleton that uses the shared DbHelper3 database manager to flag and read
 * MessageEntity rows and to build a sortable contact list for one group. Flag methods set one
 * boolean column on rows matched by rowid or by number. Like the read methods, they print and
 * swallow any exception. getAllPhone runs a single joined SQL query and maps each cursor row to a
 * PhotoModel. Each model gets a sort key from PinyinUtil, normalised by praseSortKey.
 */
package com.lansatra.simbox.repository;

import android.database.Cursor;

import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.MessageEntity;
import com.lansatra.simbox.model.PhotoModel;
import com.lansatra.simbox.util.Timber;
import com.tellenor.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.xutils.DbManager;
import org.xutils.common.util.IOUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.SqlInfo;
import org.xutils.db.sqlite.WhereBuilder;

public class MessageRepository {

    private MessageRepository() {
    }

    public static MessageRepository getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * The JVM initialises this holder only on the first getInstance call, so the instance is
     * created lazily and without explicit locking.
     */
    private static class SingletonInstance {
        private static final MessageRepository INSTANCE = new MessageRepository();
    }

    /**
     * Unlike addMark(String), which matches on number and sets isCollect, this overload matches
     * one row by rowid and sets isMark.
     */
    public void addMark(int key) {
        try {
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("rowid", "=", key),
                    new KeyValue("isMark", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isCollect on the row with this rowid; canelItemMark is the inverse.
     */
    public void addItemMark(@Nullable String key) {
        try {
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("rowid", "=", key),
                    new KeyValue("isCollect", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void canelItemMark(@Nullable String key) {
        try {
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("rowid", "=", key),
                    new KeyValue("isCollect", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears isCollect on every row with this number, not on a single message.
     */
    public void cancelMark(String key) {
        try {
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("number", "=", key),
                    new KeyValue("isCollect", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMark(String key) {
        try {
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("number", "=", key),
                    new KeyValue("isCollect", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the row texts with CRLF and adds none after the last, so "hi" and "ok" give
     * "hi\r\nok"; no match or a failed query gives an empty string.
     */
    public String copyText(List<String> keys) {
        StringBuffer sb = new StringBuffer();
        try {
            // No ordering is requested, so the texts follow the database's order, not the order of
            // keys.
            List<MessageEntity> phoneEntities = DbHelper3.getInstance().getDbManager().selector(MessageEntity.class).where("rowid", "in", keys).findAll();
            if (null != phoneEntities && !phoneEntities.isEmpty()) {
                for (int i = 0; i < phoneEntities.size(); i++) {
                    sb.append(phoneEntities.get(i).getText());
                    if (i != phoneEntities.size() - 1) {
                        sb.append("\r\n");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * A failed query counts as false, the same as having no collected row for this number.
     */
    public boolean hasCollect(String number) {
        try {
            List<MessageEntity> phoneEntities =
                    DbHelper3.getInstance().getDbManager().selector(MessageEntity.class).
                            where("number", "=", number).and("isCollect", "=", true).findAll();
            if (null != phoneEntities && !phoneEntities.isEmpty()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public List<PhotoModel> getAllPhone(String simId) {
        long startTime = System.currentTimeMillis();
        // The group test sits in the join condition, so contacts outside the group get a null
        // number and the outer filter drops them. The result is one row per phone number of each
        // group contact, sorted in the subquery by contact rowid.
        String sql = "select * from (SELECT A.contactName,A.header,A.spell, B.contactKey AS contactKey, B.number AS number FROM  groupContact A left join phone B ON A.rowid = B.contactKey  and  A.rowid in ( select contactKey FROM groupSimCard where groupid = ?)order by A.rowid ) as C where C.number IS NOT NULL";
        // the group id is passed as a bind argument, not concatenated into the query
        SqlInfo sqlInfo = new SqlInfo(sql);
        sqlInfo.addBindArg(new KeyValue("groupid", simId));
        List<PhotoModel> list = new ArrayList<>();
        DbManager db = DbHelper3.getInstance().getDbManager();
        Cursor c = null;
        try {
            c = db.execQuery(sqlInfo);
            while (c.moveToNext()) {
                String spell = c.getString(c.getColumnIndex("spell"));
                String contactName = c.getString(c.getColumnIndex("contactName"));
                String header = c.getString(c.getColumnIndex("header"));
                String number = c.getString(c.getColumnIndex("number"));
                int contactKey = c.getInt(c.getColumnIndex("contactKey"));
                PhotoModel model = new PhotoModel(contactName, header, spell, contactKey, number);
                list.add(model);
                // Falls back to "#" when the name or its PinyinUtil sort key is null; otherwise
                // the key is upper-cased.
                String sortKey = "#";
                PinyinUtil.parse(model.getNameTelleNorUnit());
                if (model.getNameTelleNorUnit() != null && PinyinUtil.getSortKey(model.getNameTelleNorUnit()) != null) {
                    sortKey = PinyinUtil.getSortKey(model.getNameTelleNorUnit());
                    sortKey = sortKey.toUpperCase();
                }
                // Keys that start with an ASCII letter stay as they are and others gain a '#'
                // prefix: "ZHANG" stays, "3ABC" becomes "#3ABC" and the "#" fallback becomes "##".
                sortKey = praseSortKey(sortKey);
                model.setSortKey(sortKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success or failure, so the rows built before a failure are still
            // returned.
            IOUtil.closeQuietly(c);
        }
        Timber.e("checkSimcardContacts->imsi:" + simId + " time:" + (System.currentTimeMillis() - startTime));
        return list;
    }

    /**
     * Null or empty input yields null; non-ASCII letters count as non-letters.
     */
    private String praseSortKey(String sortKey) {
        if (sortKey != null && sortKey.length() > 0) {
            if (sortKey.charAt(0) >= 'a' && sortKey.charAt(0) <= 'z' || sortKey.charAt(0) >= 'A' && sortKey.charAt(0) <= 'Z') {
                return sortKey;
            } else {
                return '#' + sortKey;
            }
        }
        return null;
    }
}
