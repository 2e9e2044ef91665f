/*
 * Contact record mapped by the xUtils ORM onto the groupContact table with a database-generated
 * rowid key. It also carries in-memory search state used for matching and ordering. The one-, two-
 * and five-argument constructors build a TelleNorUnit from the name, or from the number in the
 * five-argument form when the name is empty, and reset the match fields to a no-match state.
 * Static comparators order contacts by sortKey under a China-locale Collator, by spell, or by
 * match start and length. equals and hashCode use rowid alone. Fields without @Column, such as
 * number, the TelleNorUnit and the match fields, are not stored.
 */
package com.lansatra.simbox.entity;

import android.text.TextUtils;

import com.lansatra.simbox.enums.SearchByType;
import com.tellenor.model.TelleNorUnit;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "groupContact")
public class ContactEntity implements Serializable, Cloneable {


    public static final String KEY_ID = "rowid";
    public static final String KEY_NAME = "contactName";
    public static final String KEY_CONTACTKEY = "contactKey";
    public static final String KEY_MARK = "isMark";
    public static final String KEY_HEAD = "header";
    public static final String KEY_SORTKEY = "sortKey";
    public static final String KEY_FIRSTCHAR = "firstChar";

    String sqlGroupContact="create table groupContact(contactName text,contactKey text," +
            "isBlack bit,isMark bit,isDelete bit,nickName text,contactId text,spell text," +
            "header text,headData blob,identifier text,changeIndetifier text,sortKey text,firstChar text,groupName text," +
            "groupid integer,firstCharSpell text,rowid integer primary key autoincrement)";
    @Column(name = "contactName")
    String contactName;

    @Column(name = "contactKey")
    String contactKey;

    public static final String TAGID = ContactEntity.class.getSimpleName();

    /**
     * One Collator for the China locale, shared by every comparator in this class.
     * Collator.compare casts its arguments to String and throws NullPointerException on a null
     * value, so the compared keys must be non-null.
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);
    
    //按sortKey倒序排列
    public static Comparator<ContactEntity> mDesComparator = new Comparator<ContactEntity>() {
        @Override
        public int compare(ContactEntity leftEntity, ContactEntity rightEntity) {
            // The arguments are swapped, right before left, which reverses plain sortKey
            // collation. With sortKeys "a" and "b" it returns a positive value, so "b" sorts
            // first.
            return mChineseComparator.compare(rightEntity.sortKey, leftEntity.sortKey);
        }
    };
    @Column(name = "isBlack")
    boolean isBlack;

    @Column(name = "isMark")
    boolean isMark;

    @Column(name = "isDelete")
    boolean isDelete;

    @Column(name = "contactId")
    String contactId;

    @Column(name = "nickName")
    String nickName;

    @Column(name = "spell")
    String spell;

    @Column(name = "header")
    String header;

    @Column(name = "identifier")
    String identifier;

    @Column(name = "changeIndetifier")
    String changeIndetifier;

    /**
     * The database fills rowid on insert (autoGen=true). Until then it is 0, unless the
     * five-argument constructor set it. Because equals and hashCode use it, unsaved instances with
     * rowid 0 all compare equal.
     */
    @Column(autoGen = true, isId = true, name = "rowid")
    int rowid;

    @Column(name="sortKey")
    private String sortKey;

    @Column(name="firstChar")
    private String firstChar;

    @Column(name="groupName")
    private String groupName;


    @Column(name = "groupid")
    private int groupid;
    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }


    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    @Column(name="firstCharSpell")
    private String firstCharSpell;

    String number;

    private TelleNorUnit mNameTelleNorUnit;

    private SearchByType mSearchByType;

    private StringBuffer mMatchKeywords;

    /**
     * -1 means no match. mSearchComparator subtracts these values, so a smaller start index sorts
     * earlier.
     */
    private int mMatchStartIndex;

    private int mMatchLength;

    private boolean mSelected;

    /**
     * Link to another contact, held by reference. clone shares this reference instead of copying
     * it.
     */
    private ContactEntity mNextContacts;



    /**
     * Leaves mNameTelleNorUnit, mSearchByType and mMatchKeywords null, and mMatchStartIndex at 0
     * rather than -1. setMatchKeywords(String), clearMatchKeywords and clone throw
     * NullPointerException until the unit and buffer are assigned.
     */
    public ContactEntity(){
    }

    /**
     * Null or empty names become "" so that TelleNorUnit always gets a non-null string. A
     * start index of -1 marks "no match yet".
     */
    public ContactEntity(String contactName){
        this.contactName = contactName;
        if (this.contactName == null || TextUtils.isEmpty(this.contactName)) {
            this.contactName = "";
        }

        mNameTelleNorUnit = new TelleNorUnit(this.contactName);
        mSearchByType = SearchByType.SearchByNull;
        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchStartIndex = -1;
        mMatchLength = 0;
        mNextContacts = null;
        mSelected = false;
    }
    /**
     * Same as the one-argument form, and also turns a null spell into "". This keeps
     * mSpellComparator from meeting a null spell on these instances.
     */
    public ContactEntity(String contactName,String spell){
        this.contactName = contactName;
        this.spell = spell;
        if (this.contactName == null || TextUtils.isEmpty(this.contactName)) {
            this.contactName = "";
        }

        mNameTelleNorUnit = new TelleNorUnit(this.contactName);
        mSearchByType = SearchByType.SearchByNull;
        if (this.spell == null) {
            this.spell = "";
        }

        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchStartIndex = -1;
        mMatchLength = 0;
        mNextContacts = null;
        mSelected = false;
    }

    /**
     * Sets only these three fields. The TelleNorUnit, search type and match buffer stay null, and
     * mMatchStartIndex stays 0 instead of -1, so the preconditions noted for the no-argument
     * constructor apply here too.
     */
    public ContactEntity( String contactName, String spell,String number){
        this.contactName = contactName;
        this.spell = spell;
        this.number=number;



    }


    /**
     * With no name, the TelleNorUnit is built from the number and the search type becomes
     * SearchByPhoneNumber. For example, name "" and number "12345" give a unit built from "12345".
     * Any non-empty name gives SearchByNull. Unlike the one- and two-argument forms, a null name
     * is not replaced with "".
     */
    public ContactEntity( String contactName, String spell, String header, int rowid, String number){

        this.contactName = contactName;
        this.header=header;
        this.rowid=rowid;
        this.number=number;
        this.spell=spell;
        if (this.contactName == null || TextUtils.isEmpty(this.contactName)) {
            mNameTelleNorUnit = new TelleNorUnit(this.number);
            mSearchByType = SearchByType.SearchByPhoneNumber;
        } else {
            mNameTelleNorUnit = new TelleNorUnit(this.contactName);
            mSearchByType = SearchByType.SearchByNull;
        }


        if (this.spell == null) {
            this.spell = "";
        }

        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchStartIndex = -1;
        mMatchLength = 0;
        mNextContacts = null;
        mSelected = false;
    }
    //"❤"排在最前，"#"排在最后，其余按sortKey排序
    public static Comparator<ContactEntity> mAscComparator = new Comparator<ContactEntity>() {
        @Override
        public int compare(ContactEntity lhs, ContactEntity rhs) {
            // The marker checks run before the sortKey comparison, so firstChar must be non-null
            // on both sides. sortKey is used when the markers do not decide the order.
            if ((lhs.getFirstChar().equals("❤") && !rhs.getFirstChar().equals("❤"))
                    || (rhs.getFirstChar().equals("#") && !lhs.getFirstChar().equals("#"))) {
                // Worked cases: lhs "❤" with rhs "A" gives -1, and lhs "A" with rhs "#" gives -1.
                // lhs "#" with rhs "❤" fails the first test and returns 1 from the second.
                return -1;
            } else if ((lhs.getFirstChar().equals("#") && !rhs.getFirstChar().equals("#"))
                    || (rhs.getFirstChar().equals("❤") && !lhs.getFirstChar().equals("❤"))) {
                return 1;
            } else {
                // Reached when both sides share a marker or neither has one. sortKey must then be
                // non-null on both sides for the Collator.
                return mChineseComparator.compare(lhs.sortKey, rhs.sortKey);
            }
        }
    };
    public static Comparator<ContactEntity> mSpellComparator = new Comparator<ContactEntity>() {
        @Override
        public int compare(ContactEntity lhs, ContactEntity rhs) {
            // Orders by spell with the same Collator. The three-argument constructor and setSpell
            // can leave spell null, which makes this comparison throw.
            return mChineseComparator.compare(lhs.spell, rhs.spell);
        }
    };

    public static Comparator<ContactEntity> mSearchComparator = new Comparator<ContactEntity>() {
        @Override
        public int compare(ContactEntity lhs, ContactEntity rhs) {
            // An earlier match start sorts first, and on equal starts the longer match sorts
            // first. Starts 0 and 2 give -2, so lhs comes first. Equal starts with lengths 3 and 5
            // give 5-3=2, so the length-5 contact comes first.
            int i = lhs.mMatchStartIndex - rhs.mMatchStartIndex;
            if (i == 0) {
                i = rhs.mMatchLength - lhs.mMatchLength;
            }
            return i;
        }
    };

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }



    /**
     * getIsBlack/setIsBlack and isBlack/setBlack are two accessor pairs for the same isBlack
     * field.
     */
    public boolean getIsBlack() {
        return isBlack;
    }

    public void setIsBlack(boolean isBlack) {
        this.isBlack=isBlack;
    }



    public int getRowid() {
        return rowid;
    }

    public void setRowid(int rowid) {
        this.rowid = rowid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isMark() {
        return isMark;
    }

    public void setMark(boolean mark) {
        isMark = mark;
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

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean delete) {
        isDelete = delete;
    }

    public String getFirstCharSpell() {
        return firstCharSpell;
    }

    public void setFirstCharSpell(String firstCharSpell) {
        this.firstCharSpell = firstCharSpell;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly. The TelleNorUnit is then cloned and the keyword
        // buffer copied, so the copy's search state can change independently. mNextContacts stays
        // a shared reference. A null unit or buffer throws NullPointerException here.
        ContactEntity ret = (ContactEntity) super.clone();

        ret.mNameTelleNorUnit = (TelleNorUnit)this.mNameTelleNorUnit.clone();
        ret.mSearchByType = this.mSearchByType;
        ret.mMatchKeywords = new StringBuffer(this.mMatchKeywords);
        ret.mNextContacts = this.mNextContacts;

        return ret;
    }

    public TelleNorUnit getNameTelleNorUnit() {
        return mNameTelleNorUnit;
    }

    public void setNameTelleNorUnit(TelleNorUnit nameTelleNorUnit) {
        this.mNameTelleNorUnit = nameTelleNorUnit;
    }

    public String getSortKey() {
        return sortKey;
    }

    public void setSortKey(String sortKey) {
        this.sortKey = sortKey;
    }

    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    public void setSearchByType(SearchByType searchByType) {
        this.mSearchByType = searchByType;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    /**
     * Stores the given buffer itself, so later edits the caller makes to it show up in this
     * contact. The String overload instead copies text into the existing buffer.
     */
    public void setMatchKeywords(StringBuffer matchKeywords) {
        this.mMatchKeywords = matchKeywords;
    }

    /**
     * Clears and refills the current buffer in place, so anyone holding it from getMatchKeywords
     * sees the new text. StringBuffer.append turns a null argument into the four characters null.
     */
    public void setMatchKeywords(String matchKeywords) {
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(matchKeywords);
    }

    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int matchStartIndex) {
        this.mMatchStartIndex = matchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int matchLength) {
        this.mMatchLength = matchLength;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        this.mSelected = selected;
    }

    public ContactEntity getNextContacts() {
        return mNextContacts;
    }

    public void setNextContacts(ContactEntity nextContacts) {
        this.mNextContacts = nextContacts;
    }

    /**
     * Equality depends only on rowid. If rowid changes while the contact sits in a HashSet or
     * HashMap key, lookups stop finding it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactEntity)) return false;
        ContactEntity that = (ContactEntity) o;
        return this.getRowid()
                == that.getRowid();
    }

    @Override
    public int hashCode() {
        return getRowid();
    }

    @Override
    public String toString() {
        // mNextContacts is printed through its own toString, so the whole linked chain appears in
        // the output.
        return "ContactEntity{" +
                "sqlGroupContact='" + sqlGroupContact + '\'' +
                ", contactName='" + contactName + '\'' +
                ", contactKey='" + contactKey + '\'' +
                ", isBlack=" + isBlack +
                ", isMark=" + isMark +
                ", isDelete=" + isDelete +
                ", contactId='" + contactId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", spell='" + spell + '\'' +
                ", header='" + header + '\'' +
                ", identifier='" + identifier + '\'' +
                ", changeIndetifier='" + changeIndetifier + '\'' +
                ", rowid=" + rowid +
                ", sortKey='" + sortKey + '\'' +
                ", firstChar='" + firstChar + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupid=" + groupid +
                ", firstCharSpell=" + firstCharSpell +
                ", number='" + number + '\'' +
                ", mNameTelleNorUnit=" + mNameTelleNorUnit +
                ", mSearchByType=" + mSearchByType +
                ", mMatchKeywords=" + mMatchKeywords +
                ", mMatchStartIndex=" + mMatchStartIndex +
                ", mMatchLength=" + mMatchLength +
                ", mSelected=" + mSelected +
                ", mNextContacts=" + mNextContacts +
                '}';
    }
}
