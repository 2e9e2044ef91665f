/*
 * Holds one country's dialling code, name and two-letter code. It also holds state that search and
 * sorting code sets on it: a sort key, a first-letter group, and the kind, keyword and span of the
 * last match. mAscComparator orders countries by that sort key and group, so setSortKey and
 * setFirstChar need to run before a sort.
 */
package com.lansatra.simbox.bean;

import com.lansatra.simbox.enums.SearchByType;
import com.tellenor.model.TelleNorUnit;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * A country of the dialling-code list, with the pinyin search and sort state of its name.
 */
public class Country {

    /**
     * A Collator for Locale.CHINA compares text by Chinese collation rules rather than by raw
     * UTF-16 code values.
     */
    private static final Comparator<Object> CHINESE_COMPARATOR = Collator.getInstance(Locale.CHINA);

    /**
     * Ascending by sort key; "#" entries (names without a letter) last.
     */
    public static final Comparator<Country> mAscComparator = new Comparator<Country>() {
        @Override
        public int compare(Country c1, Country c2) {
            // A country in the "#" group goes after every country outside it, whatever the keys.
            // For example, "#" against "A" gives 1, so the "#" country sorts later. Two "#"
            // countries fall through to the key comparison.
            boolean other1 = "#".equals(c1.firstChar);
            boolean other2 = "#".equals(c2.firstChar);
            if (other1 != other2) {
                return other1 ? 1 : -1;
            }
            return CHINESE_COMPARATOR.compare(c1.sortKey, c2.sortKey);
        }
    };

    private final int code;
    private final String name;
    private final String iso2;
    private final TelleNorUnit nameTelleNorUnit;
    /**
     * Until the setters run, a country has an empty key and sits in the "#" group, so
     * mAscComparator places it last.
     */
    private String sortKey = "";
    private String firstChar = "#";
    private SearchByType searchByType = SearchByType.SearchByNull;
    private String matchKeywords = "";
    /**
     * Starts at -1, which is outside any string index, so no span applies until search code sets
     * one.
     */
    private int matchStartIndex = -1;
    private int matchLength;
    private Country nextContacts;

    public Country(int code, String name, String iso2) {
        this.code = code;
        this.name = name;
        this.iso2 = iso2;
        this.nameTelleNorUnit = new TelleNorUnit(name);
    }

    public int getCode() { return code; }

    public String getName() { return name; }

    public String getIso2() { return iso2; }

    public TelleNorUnit getNameTelleNorUnit() { return nameTelleNorUnit; }

    public void setSortKey(String sortKey) { this.sortKey = sortKey; }

    public String getFirstChar() { return firstChar; }

    public void setFirstChar(String firstChar) { this.firstChar = firstChar; }

    public SearchByType getSearchByType() { return searchByType; }

    public void setSearchByType(SearchByType searchByType) { this.searchByType = searchByType; }

    public String getMatchKeywords() { return matchKeywords; }

    public void setMatchKeywords(String matchKeywords) { this.matchKeywords = matchKeywords; }

    public int getMatchStartIndex() { return matchStartIndex; }

    public void setMatchStartIndex(int matchStartIndex) { this.matchStartIndex = matchStartIndex; }

    public int getMatchLength() { return matchLength; }

    public void setMatchLength(int matchLength) { this.matchLength = matchLength; }

    public Country getNextContacts() { return nextContacts; }

    @Override
    public String toString() {
        return "Country{code=" + code + ", name='" + name + "', iso2='" + iso2 + "', sortKey='" + sortKey
                + "', firstChar='" + firstChar + "'}";
    }
}
