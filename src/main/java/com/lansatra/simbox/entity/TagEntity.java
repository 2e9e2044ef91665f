package com.lansatra.simbox.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "tag")
public class TagEntity implements Serializable {

    @Column(name = "rowid", isId = true, autoGen = true)
    int rowid;
    /**
     * The column name is spelled "contactKeY" with a capital Y, and the accessors use the same
     * spelling. Any query or selection must name the column exactly this way.
     */
    @Column(name = "contactKeY")
    String contactKeY;
    @Column(name = "tagName")
    String tagName;
    /**
     * TAG resolves to "TagEntity", the class's simple name.
     */
    public static final String TAG = TagEntity.class.getSimpleName();

    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getContactKeY() {
        return contactKeY;
    }

    public void setContactKeY(String contactKeY) {
        this.contactKeY = contactKeY;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }
}
