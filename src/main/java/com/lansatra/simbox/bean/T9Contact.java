/*
 * Carries one name and number for the dial-pad search, plus the key string, the spellings and the
 * match spans that search code writes back. The name, number and key are fixed at construction.
 * The spellings and both match arrays stay null until their setters are called.
 */
package com.lansatra.simbox.bean;

/**
 * A contact number for the dial-pad search. The match infos ({start, end} in name or number) are
 * set by T9SearchSupport.filter.
 */
public class T9Contact {

    private String name;
    private String phoneNum;
    private String t9Key;
    private String spell;
    private String firstCharSpell;
    /**
     * Null until a match is set, so readers must check for null before reading start and end.
     */
    private int[] nameMatchInfo;
    private int[] phoneNumMatchInfo;

    public T9Contact(String name, String phoneNum, String t9Key) {
        this.name = name;
        this.phoneNum = phoneNum;
        this.t9Key = t9Key;
    }

    public String getName() { return name; }

    public String getPhoneNum() { return phoneNum; }

    public String getT9Key() { return t9Key; }

    public String getSpell() { return spell; }

    public void setSpell(String spell) { this.spell = spell; }

    public String getFirstCharSpell() { return firstCharSpell; }

    public void setFirstCharSpell(String firstCharSpell) { this.firstCharSpell = firstCharSpell; }

    public int[] getNameMatchInfo() { return nameMatchInfo; }

    public void setNameMatchInfo(int[] nameMatchInfo) { this.nameMatchInfo = nameMatchInfo; }

    public int[] getPhoneNumMatchInfo() { return phoneNumMatchInfo; }

    public void setPhoneNumMatchInfo(int[] phoneNumMatchInfo) { this.phoneNumMatchInfo = phoneNumMatchInfo; }
}
