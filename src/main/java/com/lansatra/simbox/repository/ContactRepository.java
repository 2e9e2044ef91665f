/*
 * Runs the contact data operations on the database reached through DbHelper3's xUtils DbManager:
 * deleting contacts per SIM card or entirely, toggling blacklist and mark flags, managing tags and
 * default cards, and searching contacts. The class keeps no state of its own, so each call goes to
 * the database, and every write method prints and swallows exceptions, leaving callers no failure
 * signal. Dial history, messages, photo rows carrying phone numbers, tags and group rows point at
 * a contact through a contactKey column holding its rowid, which is why deletion clears or
 * reassigns those columns in a fixed order. The single instance is created lazily and, while being
 * built, removes groupContact rows whose contactName is null.
 */
package com.lansatra.simbox.repository;

import android.database.Cursor;
import android.text.TextUtils;

import com.lansatra.simbox.databases.DbHelper3;
import com.lansatra.simbox.entity.CardInfoEntity;
import com.lansatra.simbox.entity.ContactEntity;
import com.lansatra.simbox.entity.DialHistoryEntity;
import com.lansatra.simbox.entity.GroupSimCardEntity;
import com.lansatra.simbox.entity.MessageEntity;
import com.lansatra.simbox.entity.PhotoEntity;
import com.lansatra.simbox.entity.TagEntity;
import com.lansatra.simbox.util.Timber;
import com.tellenor.util.PinyinUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

public class ContactRepository {


    /**
     * Runs once, when the holder class initializes, so the null-name cleanup finishes before the
     * first caller receives the instance.
     */
    private ContactRepository() {
        deleteIsNullContactName();
    }


    /**
     * JVM class initialization builds INSTANCE on the first getInstance call and only once,
     * without explicit locking.
     */
    private static class SingletonInstance {
        private static final ContactRepository INSTANCE = new ContactRepository();
    }

    public static ContactRepository getInstance() {
        return SingletonInstance.INSTANCE;
    }

    /**
     * Detaches the contact from one SIM card (imsi) only, and removes the contact itself when no
     * group row for any card still references it.
     */
    public void deleteContact(int rowId, String imsi) {
        try {
            // contactName is cleared before contactKey because both updates select rows by
            // contactKey; clearing the key first would leave the name update matching nothing.
            DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("contactKey", "=", rowId)
                    .and("imsi", "=", imsi), new KeyValue("contactName", ""));
            DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class,
                    WhereBuilder.b("contactKey", "=", rowId)
                            .and("imsi", "=", imsi), new KeyValue("contactKey", ""));

            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("contactKey", "=", rowId)
                    .and("imsi", "=", imsi), new KeyValue("contactName", ""));
            DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("contactKey", "=", rowId)
                    .and("imsi", "=", imsi), new KeyValue("contactKey", ""));

            // Removes only this card's group link, with groupid compared against the imsi.
            DbHelper3.getInstance().getDbManager().delete(GroupSimCardEntity.class, WhereBuilder.b("groupid", "=", imsi).and("contactKey", "=", rowId));

            // Any group row left for the contact, on any card, keeps it; only when none remains
            // does the full delete run. For example, a contact on two cards survives removal from
            // the first and is deleted with the second.
            GroupSimCardEntity groupSimCardEntity = DbHelper3.getInstance().getDbManager().selector(GroupSimCardEntity.class)
                    .where("contactKey", "=", String.valueOf(rowId))
                    .orderBy("contactKey", false).findFirst();
            if (groupSimCardEntity == null) {
                deleteContact(rowId);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Removes the contact row, its tags, its photo rows and its group rows, while its history and
     * messages either pass to another contact sharing a number or lose their link. The contact is
     * read before its row is deleted so the later null check can still tell whether it existed.
     */
    public void deleteContact(int rowId) {
        try {
            ContactEntity contactEntity = getContactEntity(rowId);
            DbHelper3.getInstance().deleteCriteria(ContactEntity.class, "rowid", rowId);

            DbHelper3.getInstance().deleteCriteria(TagEntity.class, "contactKeY", rowId);


            // Reassignment runs before the photo rows are deleted because it needs this contact's
            // numbers; rows moved here get the other contact's key, so the clearing step below,
            // which matches contactKey = rowId, leaves them alone.
            List<PhotoEntity> photoEntitys = getPhotos(rowId);
            if (photoEntitys != null && !photoEntitys.isEmpty()) {
                for (int i = 0; i < photoEntitys.size(); i++) {
                    PhotoEntity photoEntity = photoEntitys.get(i);
                    // Looks for another contact holding the same number, taking the first by
                    // ascending contactKey if there are several. Example: deleting contact 5 whose
                    // number is also stored under contact 8 moves every history and message row
                    // with that number to contact 8, with contact 8's name.
                    PhotoEntity photoEntityTemp = DbHelper3.getInstance().getDbManager().selector(PhotoEntity.class).where("number", "=", photoEntity.getNumber())
                            .and("contactKey", "!=", rowId).orderBy("contactKey", false).findFirst();
                    if (photoEntityTemp != null && photoEntityTemp.getNumber() != null && !TextUtils.isEmpty(photoEntityTemp.getNumber()) &&
                            photoEntityTemp.getNumber().equals(photoEntity.getNumber())) {
                        DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("number", "=", photoEntityTemp.getNumber()),
                                new KeyValue("contactName", photoEntityTemp.getContactName()));
                        DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("number", "=", photoEntityTemp.getNumber()),
                                new KeyValue("contactKey", photoEntityTemp.getContactKey()));
                        DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("number", "=", photoEntityTemp.getNumber()),
                                new KeyValue("contactName", photoEntityTemp.getContactName()));
                        DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("number", "=", photoEntityTemp.getNumber()),
                                new KeyValue("contactKey", photoEntityTemp.getContactKey()));
                    }
                }
            }
            DbHelper3.getInstance().deleteCriteria(PhotoEntity.class, "contactKey", rowId);


            // Clears the links on rows no other contact took over; skipped when no contact row
            // existed for rowId.
            if (contactEntity != null) {
                DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("contactKey", "=", rowId),
                        new KeyValue("contactName", ""));
                DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("contactKey", "=", rowId),
                        new KeyValue("contactKey", ""));
                DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("contactKey", "=", rowId),
                        new KeyValue("contactName", ""));
                DbHelper3.getInstance().getDbManager().update(MessageEntity.class, WhereBuilder.b("contactKey", "=", rowId),
                        new KeyValue("contactKey", ""));

            }
            // Drops the contact's group rows for every card, unlike the per-card overload.
            DbHelper3.getInstance().getDbManager().delete(GroupSimCardEntity.class, WhereBuilder.b("contactKey", "=", rowId));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Returns false both when the flag is off and when no contact has this rowid.
     */
    public boolean isBlack(int rowId) {
        ContactEntity contactEntity = (ContactEntity) DbHelper3.getInstance().searchOne(ContactEntity.class, "rowid", rowId);
        if (contactEntity != null) {
            return contactEntity.getIsBlack();
        }
        return false;
    }

    /**
     * Toggles by reading the flag through isBlack and writing the opposite; for an unknown rowid
     * isBlack gives false, and the update to true then matches no row.
     */
    public void switchBlack(int rowId) {
        try {
            if (isBlack(rowId)) {
                DbHelper3.getInstance().getDbManager().update(ContactEntity.class, WhereBuilder.b("rowid", "=", rowId), new KeyValue("isBlack", false));
            } else {
                DbHelper3.getInstance().getDbManager().update(ContactEntity.class, WhereBuilder.b("rowid", "=", rowId), new KeyValue("isBlack", true));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public boolean isMark(int rowId) {
        ContactEntity contactEntity = (ContactEntity) DbHelper3.getInstance().searchOne(ContactEntity.class, "rowid", rowId);
        if (contactEntity != null) {
            return contactEntity.isMark();
        }
        return false;
    }

    /**
     * Like addMark, this update matches by rowid and changes nothing for an unknown one.
     */
    public void cancelMark(int rowId) {
        try {
            DbHelper3.getInstance().getDbManager().update(ContactEntity.class, WhereBuilder.b("rowid", "=", rowId), new KeyValue("isMark", false));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void addMark(int rowId) {
        try {
            DbHelper3.getInstance().getDbManager().update(ContactEntity.class, WhereBuilder.b("rowid", "=", rowId), new KeyValue("isMark", true));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    public ContactEntity getContactEntity(int rowId) {
        return DbHelper3.getInstance().searchCriteriaOne(ContactEntity.class, "rowid", rowId);
    }

    /**
     * Photo rows are linked by contactKey; deleteContact uses their numbers to hand history over
     * to other contacts.
     */
    public List<PhotoEntity> getPhotos(int rowId) {
        Timber.d("getPhotos rowId = " + rowId);
        return DbHelper3.getInstance().searchCriteria(PhotoEntity.class, "contactKey", rowId);
    }

    /**
     * 查询联系人的所有标签
     */
    public List<TagEntity> getTags(int rowId) {
        return DbHelper3.getInstance().searchCriteria(TagEntity.class, "contactKeY", rowId);
    }

    /**
     * Replaces the contact's tags: the new entities are built first, then every stored tag with
     * this contactKeY is deleted and the new list saved. An empty list therefore clears all tags,
     * while a null list throws inside the loop before the delete, leaving stored tags as they
     * were.
     */
    public void saveTags(int rowId, ArrayList<String> tags) {
        try {
            List<TagEntity> tagEntities = new ArrayList<>();
            for (String tag : tags) {
                TagEntity tagEntity = new TagEntity();
                tagEntity.setContactKeY(String.valueOf(rowId));
                tagEntity.setTagName(tag);
                tagEntities.add(tagEntity);
            }
            List<TagEntity> tagEntitiesTemp = DbHelper3.getInstance().searchCriteria(TagEntity.class, "contactKeY", rowId);
            DbHelper3.getInstance().getDbManager().delete(tagEntitiesTemp);

            DbHelper3.getInstance().getDbManager().save(tagEntities);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Common tags get a blank contactKeY, the same value getCommonTags selects on, so they never
     * mix with the per-contact tags that getTags reads by rowid.
     */
    public void saveCommonTags(TagEntity tagEntity) {
        try {
            tagEntity.setContactKeY("");
            DbHelper3.getInstance().getDbManager().save(tagEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public List<TagEntity> getCommonTags() {
        return DbHelper3.getInstance().searchCriteria(TagEntity.class, "contactKeY", "");
    }

    /**
     * Points both the default dial card and the default message card of every photo row of the
     * contact at imsi, and rewrites imsi on all of the contact's dial history rows, older calls
     * included.
     */
    public void changeDefaultSimCard(int contactKey, String imsi) {
        try {
            //更换默认拨打卡
            DbHelper3.getInstance().getDbManager().update(PhotoEntity.class, WhereBuilder.b("contactKey", "=", contactKey),
                    new KeyValue("dfPhoneCard", imsi));
            //更换默认发信卡
            DbHelper3.getInstance().getDbManager().update(PhotoEntity.class, WhereBuilder.b("contactKey", "=", contactKey),
                    new KeyValue("dfMsgCard", imsi));

            DbHelper3.getInstance().getDbManager().update(DialHistoryEntity.class, WhereBuilder.b("contactKey", "=", contactKey),
                    new KeyValue("imsi", imsi));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns every card info row stored for this imsi.
     */
    public List<CardInfoEntity> getDefaultSimCard(String imsi) {
        return DbHelper3.getInstance().searchCriteria(CardInfoEntity.class, "imsi", imsi);
    }

    /**
     * Searches contacts whose name, spell or a phone number contains checkString, and builds
     * entries with a sort key and an index letter. Being synchronized, concurrent searches through
     * the shared instance run one at a time.
     */
    public synchronized List<ContactEntity> checkContacts(String checkString) throws Exception {
        // quote characters are doubled so the input stays inside the SQL string literal
        String escaped = checkString == null ? null : checkString.replace("'", "''");
        // The search terms sit in the inner join's condition, and Group By A.rowid folds the phone
        // rows into one result per contact, with group_concat joining the numbers of the phone
        // rows that passed. Only quotes are escaped, so % and _ in the input still act as LIKE
        // wildcards.
        String sql = "" +
                "SELECT A.contactKey,A.contactName,A.header,A.spell, A.rowid,group_concat(B.number) AS number FROM  groupContact A \n" +
                "INNER JOIN phone B \n" +
                "ON  A.rowid=B.contactKey\n" +
                "AND (A.contactName like '%" + escaped + "%' or A.spell like '%" + escaped + "%' or number like'%" + escaped + "%') \n" +
                "Group By A.rowid";
        List<ContactEntity> contactEntities = new ArrayList<ContactEntity>();
        DbManager dbManager = DbHelper3.getInstance().getDbManager();
        Cursor cursor = null;
        try {
            cursor = dbManager.execQuery(sql);
            while (cursor.moveToNext()) {
                int rowId = cursor.getInt(cursor.getColumnIndex("rowid"));
                String spell = cursor.getString(cursor.getColumnIndex("spell"));
                String name = cursor.getString(cursor.getColumnIndex("contactName"));
                String header = cursor.getString(cursor.getColumnIndex("header"));
                String singlePhone = cursor.getString(cursor.getColumnIndex("number"));
                String contactKey = cursor.getString(cursor.getColumnIndex("contactKey"));
                ContactEntity contactEntity = new ContactEntity(name, spell, header, rowId, singlePhone);
                contactEntity.setRowid(rowId);
                contactEntity.setHeader(header);
                contactEntity.setContactKey(contactKey);
                PinyinUtil.parse((contactEntity.getNameTelleNorUnit()));
                // When the name unit or its sort key is null the key falls back to "#", otherwise
                // it is upper-cased; praseSortKey then turns "#" into "##" and "9AB" into "#9AB".
                String sortKey = contactEntity.getNameTelleNorUnit() == null || PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()) == null ? "#" : PinyinUtil.getSortKey(contactEntity.getNameTelleNorUnit()).toUpperCase();
                contactEntity.setSortKey(praseSortKey(sortKey));
                // The index letter is the upper-cased first character of spell when it is A to Z,
                // e.g. "zhang" gives "Z"; a digit, symbol or empty spell gives "#", and a null
                // spell is replaced by an empty string.
                if (spell != null && !TextUtils.isEmpty(spell)) {
                    String firstChar = spell.substring(0, 1).toUpperCase();
                    if (firstChar.matches("[A-Z]")) {
                        contactEntity.setFirstChar(firstChar);
                    } else {
                        contactEntity.setFirstChar("#");
                    }
                } else {
                    contactEntity.setSpell("");
                    contactEntity.setFirstChar("#");
                }
                contactEntities.add(contactEntity);
            }


        } catch (Exception ex) {
            // A failure mid-query is printed and the entries read so far are still returned; the
            // cursor is closed in finally either way.
            ex.printStackTrace();
        } finally {
            org.xutils.common.util.IOUtil.closeQuietly(cursor);
        }

        return contactEntities;

    }


    /**
     * Prefixes "#" to any key not starting with an ASCII letter, so "123" becomes "#123" while
     * "Abc" stays; null or empty input returns null.
     */
    public String praseSortKey(String sortString) {
        String ret = null;
        if (null != sortString && sortString.length() > 0) {
            if (!(sortString.charAt(0) >= 'a' && sortString.charAt(0) <= 'z') && !(sortString.charAt(0) >= 'A' && sortString.charAt(0) <= 'Z'))
                ret = '#' + sortString;
            else
                ret = sortString;
        }
        return ret;

    }

    /**
     * 获取一个联系人的历史记录
     */
    public List<DialHistoryEntity> getDialHistorys(int contactKey) throws DbException {
        // Only rows not flagged isDelete are returned, newest first since orderBy with true sorts
        // descending in xUtils; an empty result becomes null, so callers must check for null
        // rather than emptiness.
        List<DialHistoryEntity> dialHistoryEntities = DbHelper3.getInstance().getDbManager()
                .selector(DialHistoryEntity.class).where("contactKey", "=", contactKey)
                .and("isDelete", "=", false)
                .orderBy("startTime", true)
                .findAll();
        if (dialHistoryEntities != null && !dialHistoryEntities.isEmpty()) {
            return dialHistoryEntities;
        }
        return null;
    }


    /**
     * Same query keyed by number instead of contactKey, so it also finds calls from numbers linked
     * to no contact; null when nothing matches.
     */
    public List<DialHistoryEntity> getDialHistorys(String number) throws DbException {
        List<DialHistoryEntity> dialHistoryEntities = DbHelper3.getInstance().getDbManager()
                .selector(DialHistoryEntity.class).where("number", "=", number)
                .and("isDelete", "=", false)
                .orderBy("startTime", true)
                .findAll();
        if (dialHistoryEntities != null && !dialHistoryEntities.isEmpty()) {
            return dialHistoryEntities;
        }
        return null;
    }


    /**
     * Saves, or updates if already present, a contact with a null name under a fixed contactKey.
     */
    private void saveNullContactName() {
        try {
            ContactEntity contactEntity = new ContactEntity();
            contactEntity.setContactName(null);
            contactEntity.setContactKey("9999999999999999");
            DbHelper3.getInstance().getDbManager().saveOrUpdate(contactEntity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs a raw delete of groupContact rows whose contactName IS NULL; any error is printed and
     * construction continues.
     */
    private void deleteIsNullContactName() {
        try {
            try {
                DbManager dbManager = DbHelper3.getInstance().getDbManager();
                dbManager.execNonQuery("DELETE FROM groupContact where contactName IS NULL");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Prefixes each LIKE-special character with '/' and doubles single quotes. The '/' itself must
     * be doubled first, or the slashes added for the other characters would be doubled too; e.g.
     * "50%_a" becomes "50/%/_a". A null keyword throws NullPointerException.
     */
    public String sqliteEscape(String keyWord) {
        keyWord = keyWord.replace("/", "//");
        keyWord = keyWord.replace("'", "''");
        keyWord = keyWord.replace("[", "/[");
        keyWord = keyWord.replace("]", "/]");
        keyWord = keyWord.replace("%", "/%");
        keyWord = keyWord.replace("&", "/&");
        keyWord = keyWord.replace("_", "/_");
        keyWord = keyWord.replace("(", "/(");
        keyWord = keyWord.replace(")", "/)");
        return keyWord;
    }


    /**
     * True when the blocked table holds a row whose originalNumber equals number exactly; quotes
     * are doubled so 12'3 is matched as '12''3', and any query error yields false.
     */
    public boolean isInBlacklist(String number) {
        Cursor cursor = null;
        try {
            String escaped = number == null ? null : number.replace("'", "''");
            String sql = "select * from blocked where originalNumber='" + escaped+"'";
            DbManager dbManager = DbHelper3.getInstance().getDbManager();
            cursor = dbManager.execQuery(sql);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            org.xutils.common.util.IOUtil.closeQuietly(cursor);
        }
        return false;
    }

    /**
     * 判断一组好友手机号是否都在黑名单列表中
     */
    public boolean isAllNumbersInBlacklist(List<String> numbers) {
        // A null or empty list gives false. Each entry costs one query and duplicates are counted
        // each time; with ["1","2"] where only "1" is blocked, the count is 1 of 2 and the result
        // false.
        if (numbers == null || numbers.isEmpty()) {
            return false;
        }
        int len = numbers.size();
        int count = 0;
        for (String str : numbers) {
            if (isInBlacklist(str)) {
                count++;
            }
        }
        if (count == len) {
            return true;
        }
        return false;
    }


}
