// Stand-in for the pinyin search library's PinyinBaseUnit (not served by any registry): one reading of a
// unit, lowercase pinyin without tone, or the lowercased text of a non-Chinese run.
package com.tellenor.model;

public class PinyinBaseUnit {
    private final String pinyin;

    public PinyinBaseUnit(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }
}
