/*
 * A serializable, cloneable contact entry that carries a name, number and key plus the state used
 * for searching and sorting: a TelleNorUnit built from the name (or from the number when the name
 * is empty), a sort key, match keywords, and a match start and length. Three static comparators
 * order lists of entries: ascending by sort key with special first-character groups, descending by
 * sort key, and by match position for search results. The sort key and first character are filled
 * in only through setters, so callers must set them before sorting. Equality and hash use only the
 * contact key and number.
 */
package com.lansatra.simbox.model;

import android.text.TextUtils;

import com.lansatra.simbox.enums.SearchByType;
import com.tellenor.model.TelleNorUnit;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class PhotoModel implements Serializable, Cloneable {
    /**
     * 中文升序排序比较器
     */
    private static Comparator<Object> mChineseComparator = Collator.getInstance(Locale.CHINA);
    /**
     * 姓名拼音降序排序比较器
     */
    public static Comparator<PhotoModel> mDesComparator = new Comparator<PhotoModel>() {
        @Override
        public int compare(PhotoModel pContacts1, PhotoModel pContacts2) {
            // The arguments are swapped compared with a normal comparison, so the sort key that
            // collates later comes first.
            return mChineseComparator.compare(pContacts2.mSortKey, pContacts1.mSortKey);
        }
    };
    /**
     * 姓名拼音升序排序比较器
     */
    public static Comparator<PhotoModel> mAscComparator = new Comparator<PhotoModel>() {
        @Override
        public int compare(PhotoModel pContacts1, PhotoModel pContacts2) {
            // Entries whose first character is the heart mark go before all others, and entries
            // marked "#" go after all others. For example, heart against "A" gives -1, and "A"
            // against "#" also gives -1, while two heart entries fall through to the collator.
            // getFirstChar must be non-null on both sides, since equals is called on it.
            if ((pContacts1.getFirstChar().equals("❤") && !pContacts2.getFirstChar().equals("❤"))
                    || (pContacts2.getFirstChar().equals("#") && !pContacts1.getFirstChar().equals("#"))) {
                return -1;
            }
            if ((pContacts1.getFirstChar().equals("#") && !pContacts2.getFirstChar().equals("#"))
                    || (pContacts2.getFirstChar().equals("❤") && !pContacts1.getFirstChar().equals("❤"))) {
                return 1;
            }
            // When both entries are in the same group, the locale collator decides by the sort
            // keys, which must already be set through setSortKey.
            return mChineseComparator.compare(pContacts1.mSortKey, pContacts2.mSortKey);
        }
    };
    /**
     * 搜索排序比较器
     */
    public static Comparator<PhotoModel> mSearchComparator = new Comparator<PhotoModel>() {
        @Override
        public int compare(PhotoModel pContacts1, PhotoModel pContacts2) {
            // Search results are ordered by where the match starts, earlier first; starts 0 and 2
            // give 0 - 2 = -2. On a tie the longer match comes first: lengths 3 and 5 give 5 - 3 =
            // 2, which puts the second entry ahead.
            if (pContacts1.mMatchStartIndex == pContacts2.mMatchStartIndex) {
                return (pContacts2.mMatchLength - pContacts1.mMatchLength);
            } else {
                return (pContacts1.mMatchStartIndex - pContacts2.mMatchStartIndex);
            }
        }
    };


    String contactName;
    String header;
    String spell;
    int contactKey;
    String number;
    /**
     * mAscComparator reads this field but neither constructor assigns it, so setFirstChar must run
     * before sorting with that comparator.
     */
    String firstChar;
    /**
     * 姓名拼音
     */
    private TelleNorUnit mNameTelleNorUnit;
    /**
     * 姓名拼音排序键
     */
    private String mSortKey;
    /**
     * 搜索方式
     */
    private SearchByType mSearchByType;
    /**
     * 匹配关键字
     */
    private StringBuffer mMatchKeywords;
    /**
     * 匹配起始位置
     */
    private int mMatchStartIndex;
    /**
     * 匹配长度
     */
    private int mMatchLength;
    /**
     * 是否被选中
     */
    private boolean mSelected;
    /**
     * 当前用于显示的下一个联系人
     */
    private PhotoModel mNextContacts;

    public PhotoModel(String contactName, String header, String spell, int contactKey, String number) {
        super();
        this.contactName = contactName;
        this.header = header;
        this.spell = spell;
        this.contactKey = contactKey;
        this.number = number;
        // A non-empty name becomes the search unit with type SearchByNull; otherwise the number
        // becomes the unit and the type is SearchByPhoneNumber.
        if (contactName!=null&&!TextUtils.isEmpty(contactName)){ // 如果姓名为空使用电话号码作为搜索目标
            setNameTelleNorUnit(new TelleNorUnit(contactName));
            setSearchByType(SearchByType.SearchByNull);
        }else{
            setNameTelleNorUnit(new TelleNorUnit(number));
            setSearchByType(SearchByType.SearchByPhoneNumber);
        }
        // Search state starts empty: no keywords, start index -1, length 0, no linked next entry,
        // and not selected.
        setMatchKeywords(new StringBuffer());
        getMatchKeywords().delete(0, getMatchKeywords().length());
        setMatchStartIndex(-1);
        setMatchLength(0);
        setNextContacts(null);
        setSelected(false);
    }

    /**
     * Only the name, key and number are set; the unit, keyword buffer, search type and sort key
     * stay null. clone and the keyword methods therefore need an object built with the
     * five-argument constructor.
     */
    public PhotoModel(String name, int id, String phone) {

        this.contactName = name;
        this.contactKey = id;
        this.number = phone;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies every field shallowly. The unit and the keyword buffer are then
        // replaced with copies, so editing the clone's match state leaves this object unchanged,
        // while the next-entry link still points to the same object.
        PhotoModel tContacts = (PhotoModel) super.clone();
        tContacts.mNameTelleNorUnit = (TelleNorUnit) mNameTelleNorUnit.clone();
        tContacts.mSearchByType = mSearchByType;
        tContacts.mMatchKeywords = new StringBuffer(mMatchKeywords);
        tContacts.mNextContacts = mNextContacts;
        return tContacts;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String mContactName) {
        this.contactName = mContactName;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getSpell() {
        return spell;
    }

    public void setSpell(String spell) {
        this.spell = spell;
    }

    public int getContactKey() {
        return contactKey;
    }

    public void setContactKey(int contactKey) {
        this.contactKey = contactKey;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getFirstChar() {
        return firstChar;
    }

    public void setFirstChar(String firstChar) {
        this.firstChar = firstChar;
    }

    public TelleNorUnit getNameTelleNorUnit() {
        return mNameTelleNorUnit;
    }

    public void setNameTelleNorUnit(TelleNorUnit pNameTelleNorUnit) {
        this.mNameTelleNorUnit = pNameTelleNorUnit;
    }

    public String getSortKey() {
        return mSortKey;
    }

    public void setSortKey(String mSortKey) {
        this.mSortKey = mSortKey;
    }

    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    public void setSearchByType(SearchByType mSearchByType) {
        this.mSearchByType = mSearchByType;
    }

    public StringBuffer getMatchKeywords() {
        return mMatchKeywords;
    }

    public void setMatchKeywords(StringBuffer mMatchKeywords) {
        this.mMatchKeywords = mMatchKeywords;
    }

    /**
     * The text replaces the contents of the existing buffer in place, so a buffer obtained earlier
     * from getMatchKeywords sees the new text.
     */
    public void setMatchKeywords(String mMatchKeywords) {
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
        this.mMatchKeywords.append(mMatchKeywords);
    }

    public void clearMatchKeywords() {
        this.mMatchKeywords.delete(0, this.mMatchKeywords.length());
    }

    public int getMatchStartIndex() {
        return mMatchStartIndex;
    }

    public void setMatchStartIndex(int pMatchStartIndex) {
        this.mMatchStartIndex = pMatchStartIndex;
    }

    public int getMatchLength() {
        return mMatchLength;
    }

    public void setMatchLength(int pMatchLength) {
        this.mMatchLength = pMatchLength;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean pSelected) {
        this.mSelected = pSelected;
    }

    public PhotoModel getNextContacts() {
        return mNextContacts;
    }

    public void setNextContacts(PhotoModel pNextContacts) {
        this.mNextContacts = pNextContacts;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoModel)) {
            return false;
        }

        PhotoModel that = (PhotoModel) o;

        // Two entries are equal when the contact key and the number match; name and search state
        // are ignored. For example, two entries with key 5 and null numbers are equal. hashCode
        // uses the same two fields, which keeps it consistent with equals.
        if (getContactKey() != that.getContactKey()) {
            return false;
        }
        return getNumber() != null ? getNumber().equals(that.getNumber()) : that.getNumber() == null;
    }

    @Override
    public int hashCode() {
        int result = getContactKey();
        result = 31 * result + (getNumber() != null ? getNumber().hashCode() : 0);
        return result;
    }
}
