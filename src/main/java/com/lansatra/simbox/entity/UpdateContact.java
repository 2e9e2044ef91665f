/*
 * Carries the values needed to update one contact: a new name, the contact's rowid and its mark
 * flag.
 */
package com.lansatra.simbox.entity;

/**
 * Has no xUtils annotations, so it is never mapped to a table. It is only a value holder passed
 * between callers.
 */
public class UpdateContact {
    private String contactName;
    private int rowid;//联系人id
    private boolean isMark;//收藏

    /**
     * All three values are set at construction, and rowid identifies which contact the name and
     * mark apply to.
     */
    public UpdateContact(String contactName, int rowid, boolean isMark) {
        this.contactName = contactName;
        this.rowid = rowid;
        this.isMark = isMark;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
    }
}
