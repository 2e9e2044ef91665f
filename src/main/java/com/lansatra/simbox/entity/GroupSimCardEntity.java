package com.lansatra.simbox.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "groupSimCard")
public class GroupSimCardEntity {
    @Column(name = "groupName")
    String groupName;
    @Column(name = "groupid")
    String groupid;
    @Column(name = "contactKey")
    String contactKey;
    @Column(name = "isBlack")
    boolean isBlack;
    @Column(name = "isMark")
    boolean isMark;
    @Column(name = "isDelete")
    boolean isDelete;
    private boolean isChecked;
    /**
     * rowid is generated by the database on insert, so it reads 0 until the entity has been saved.
     */
    @Column(name = "rowid",isId = true, autoGen = true)
    int rowid;
    String groupSimCard = "create table " + "groupSimCard" + " (groupName text,groupid text," +
            "contactKey text,isBlack bit default '0',isMark bit default '0',isDelete bit default '0',rowid integer primary key autoincrement)";

    public GroupSimCardEntity() {
    }

    /**
     * Only the group and the contact are set. groupName stays null, every flag stays false and
     * rowid stays 0 until the row is inserted.
     */
    public GroupSimCardEntity(String groupid, String contactKey) {
        this.groupid = groupid;
        this.contactKey = contactKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getContactKey() {
        return contactKey;
    }

    public void setContactKey(String contactKey) {
        this.contactKey = contactKey;
    }

    public boolean isBlack() {
        return isBlack;
    }

    public void setBlack(boolean black) {
        isBlack = black;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    /**
     * The output includes isChecked, even though that flag is never stored, so a printed entity
     * can show state the table does not hold.
     */
    @Override
    public String toString() {
        return "GroupSimCardEntity{" +
                "groupName='" + groupName + '\'' +
                ", groupid='" + groupid + '\'' +
                ", contactKey=" + contactKey +
                ", isBlack=" + isBlack +
                ", isMark=" + isMark +
                ", isDelete=" + isDelete +
                ", isChecked=" + isChecked +
                ", rowid=" + rowid +
                '}';
    }
}
