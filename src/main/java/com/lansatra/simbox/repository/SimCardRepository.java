/*
 * Singleton over DbHelper3 that reads and toggles the isMark flag of group-to-contact link rows
 * and lists a contact's call history for one SIM. The mark methods match rows on both contactKey
 * and groupid and swallow failures. The query methods let DbException reach the caller.
 */
package com.lansatra.simbox.repository;

import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.DialHistoryEntity;
import com.lansatra.simbox.entity.GroupSimCardEntity;

import java.util.List;

import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class SimCardRepository {

    private SimCardRepository() {
    }

    public static SimCardRepository getInstance() {
        return SimCardRepository.SingletonInstance.INSTANCE;
    }

    private static class SingletonInstance {
        private static final SimCardRepository INSTANCE = new SimCardRepository();
    }

    /**
     * Returns false when no link row exists for this contact and group, so an unlinked contact
     * reads as unmarked.
     */
    public boolean isMark(int id, String simId) throws DbException {
        GroupSimCardEntity groupSimCardEntity =
                DbHelper3.getInstance().getDbManager().selector(GroupSimCardEntity.class).where("contactKey", "=", id).and("groupid", "=", simId).findFirst();
        if (null != groupSimCardEntity) {
            return groupSimCardEntity.isMark();
        }
        return false;
    }

    public void cancelMark(int key, String simId) {
        try {
            // Updates every row matching both contactKey and groupid; when none match, nothing
            // changes and no error is raised.
            DbHelper3.getInstance().getDbManager().update(GroupSimCardEntity.class, WhereBuilder.b("contactKey", "=", key).and("groupid", "=", simId),
                    new KeyValue("isMark", false));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addMark(int key, String simId) {
        try {
            DbHelper3.getInstance().getDbManager().update(GroupSimCardEntity.class, WhereBuilder.b("contactKey", "=", key).and("groupid", "=", simId),
                    new KeyValue("isMark", true));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns non-deleted calls for this contact on this imsi, newest startTime first. An empty
     * result comes back as null, so callers must check for null rather than for emptiness.
     */
    public List<DialHistoryEntity> getDialHistorys(int contactKey, String simId) throws DbException {
        List<DialHistoryEntity> list = DbHelper3.getInstance().getDbManager().selector(DialHistoryEntity.class)
                .where("contactKey", "=", contactKey).and("isDelete", "=", false).and("imsi", "=", simId).orderBy("startTime", true).findAll();
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list;
    }

    /**
     * Same query keyed on number instead of contactKey, with the same null-for-empty rule.
     */
    public List<DialHistoryEntity> getDialHistorys(String number, String simId) throws DbException {
        List<DialHistoryEntity> list = DbHelper3.getInstance().getDbManager().selector(DialHistoryEntity.class)
                .where("number", "=", number).and("isDelete", "=", false).and("imsi", "=", simId).orderBy("startTime", true).findAll();
        if (null == list || list.isEmpty()) {
            return null;
        }
        return list;
    }

}
