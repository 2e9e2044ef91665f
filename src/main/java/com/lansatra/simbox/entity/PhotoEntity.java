package com.lansatra.simbox.entity;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The table is named "phone" even though the class is named PhotoEntity. Queries must use the
 * table name, not the class name.
 */
@Table(name = "phone")
public class PhotoEntity extends BaseType implements Serializable {
    @Column(name = "number")
    String number;
    @Column(name = "countryCode")
    String countryCode;
    @Column(name = "dfPhoneCard")
    String dfPhoneCard;
    @Column(name = "dfMsgCard")
    String dfMsgCard;
    @Column(name = "typeName")
    String typeName;
    @Column(name = "LansaTraID")
    String LansaTraID;
    /**
     * contactKey is an int in this table, so this number joins to the contact it belongs to. It is
     * not unique per row, because rowid is the key.
     */
    @Column(name = "contactKey")
    int contactKey;
    @Column(name = "contactName")
    String contactName;
    boolean isAdded;
    @Column(name = "rowid", isId = true, autoGen = true)
    int rowid;
    @Column(name = "defaultRegion")
    String defaultRegion;
    String firstChar;
    String spell;

    public static final String TAG = "PhotoEntity";

    /**
     * KEY_CONTACTKEY and KEY_NUMBER equal the column names "contactKey" and "number".
     * KEY_ALL_NUMBER matches no column of this table.
     */
    public static final String KEY_CONTACTKEY = "contactKey";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_ALL_NUMBER = "allnumber";

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDfPhoneCard() {
        return dfPhoneCard;
    }

    public void setDfPhoneCard(String dfPhoneCard) {
        this.dfPhoneCard = dfPhoneCard;
    }

    public String getDfMsgCard() {
        return dfMsgCard;
    }

    public void setDfMsgCard(String dfMsgCard) {
        this.dfMsgCard = dfMsgCard;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getLansaTraID() {
        return LansaTraID;
    }

    public void setLansaTraID(String lansaTraID) {
        LansaTraID = lansaTraID;
    }

    public int getContactKey() {
        return contactKey;
    }

    public void setContactKey(int contactKey) {
        this.contactKey = contactKey;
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

    public boolean isAdded() {
        return isAdded;
    }

    // Kotlin callers read the flag as entity.added.
    public boolean getAdded() {
        return isAdded;
    }

    public void setAdded(boolean added) {
        isAdded = added;
    }

    /**
     * itemType is the field inherited from BaseType. These overrides read and write that shared
     * field directly, with no extra logic.
     */
    @Override
    public int getItemType() {
        return itemType;
    }

    @Override
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDefaultRegion() {
        return defaultRegion;
    }

    public void setDefaultRegion(String defaultRegion) {
        this.defaultRegion = defaultRegion;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    /**
     * The string includes itemType and the in-memory fields next to the stored columns, so it
     * reflects the whole object rather than the saved row.
     */
    @Override
    public String toString() {
        return "PhotoEntity{" +
                "number='" + number + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", dfPhoneCard='" + dfPhoneCard + '\'' +
                ", dfMsgCard='" + dfMsgCard + '\'' +
                ", typeName='" + typeName + '\'' +
                ", LansaTraID='" + LansaTraID + '\'' +
                ", contactKey=" + contactKey +
                ", contactName='" + contactName + '\'' +
                ", isAdded=" + isAdded +
                ", itemType=" + itemType +
                ", rowid=" + rowid +
                ", defaultRegion='" + defaultRegion + '\'' +
                ", firstChar='" + firstChar + '\'' +
                ", spell='" + spell + '\'' +
                '}';
    }
}
