// Stand-in for the pinyin search library's PinyinUnit (not served by any registry): one Chinese character
// with its readings (isPinyin), or one run of other characters, starting at startPosition of the text.
package com.tellenor.model;

import java.util.ArrayList;
import java.util.List;

public class PinyinUnit {
    private final boolean pinyin;
    private final int startPosition;
    private final List<PinyinBaseUnit> pinyinBaseUnitIndex = new ArrayList<>();

    public PinyinUnit(boolean pinyin, int startPosition) {
        this.pinyin = pinyin;
        this.startPosition = startPosition;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public List<PinyinBaseUnit> getPinyinBaseUnitIndex() {
        return pinyinBaseUnitIndex;
    }
}
