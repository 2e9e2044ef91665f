// Stand-in for the pinyin search library's search unit (not served by any registry): a text, the pinyin
// units PinyinUtil.parse makes of it, and the keyword that QwertyUtil.match last matched.
package com.tellenor.model;

import java.util.ArrayList;
import java.util.List;

public class TelleNorUnit implements Cloneable {
    private String baseData;
    private StringBuffer matchKeyword = new StringBuffer();
    private List<PinyinUnit> pinyinUnits = new ArrayList<>();

    public TelleNorUnit(String baseData) {
        this.baseData = baseData;
    }

    public String getBaseData() {
        return baseData;
    }

    public StringBuffer getMatchKeyword() {
        return matchKeyword;
    }

    public List<PinyinUnit> getPinyinUnits() {
        return pinyinUnits;
    }

    @Override
    public Object clone() {
        try {
            TelleNorUnit copy = (TelleNorUnit) super.clone();
            copy.matchKeyword = new StringBuffer(matchKeyword);
            copy.pinyinUnits = new ArrayList<>(pinyinUnits);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
