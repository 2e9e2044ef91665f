// Stand-in for the pinyin search library's PinyinUtil (not served by any registry): splits a text into
// pinyin units through pinyin4j (each Chinese character with its toneless readings; other runs as they
// are, lowercased for matching) and gives its sort key and first letter.
package com.tellenor.util;

import com.tellenor.model.PinyinBaseUnit;
import com.tellenor.model.PinyinUnit;
import com.tellenor.model.TelleNorUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.List;

public class PinyinUtil {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static void parse(TelleNorUnit unit) {
        if (unit == null || unit.getBaseData() == null) {
            return;
        }
        String text = unit.getBaseData();
        List<PinyinUnit> units = unit.getPinyinUnits();
        units.clear();
        StringBuilder run = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] readings = readings(c);
            if (readings == null) {
                run.append(Character.toLowerCase(c));
                continue;
            }
            addRun(units, run, i);
            PinyinUnit pu = new PinyinUnit(true, i);
            for (String r : readings) {
                boolean seen = false;
                for (PinyinBaseUnit b : pu.getPinyinBaseUnitIndex()) {
                    seen |= b.getPinyin().equals(r);
                }
                if (!seen) {
                    pu.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(r));
                }
            }
            units.add(pu);
        }
        addRun(units, run, text.length());
    }

    private static String[] readings(char c) {
        try {
            String[] r = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            return r == null || r.length == 0 ? null : r;
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
    }

    private static void addRun(List<PinyinUnit> units, StringBuilder run, int end) {
        if (run.length() > 0) {
            PinyinUnit pu = new PinyinUnit(false, end - run.length());
            pu.getPinyinBaseUnitIndex().add(new PinyinBaseUnit(run.toString()));
            units.add(pu);
            run.setLength(0);
        }
    }

    /** The first reading of each unit joined by spaces ("张三" gives "zhang san"), or null for no text. */
    public static String getSortKey(TelleNorUnit unit) {
        if (unit == null || unit.getPinyinUnits().isEmpty()) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (PinyinUnit pu : unit.getPinyinUnits()) {
            if (key.length() > 0) {
                key.append(' ');
            }
            key.append(pu.getPinyinBaseUnitIndex().get(0).getPinyin());
        }
        return key.toString();
    }

    /** The first letter of the sort key, or null for no text. */
    public static String getFirstLetter(TelleNorUnit unit) {
        String key = getSortKey(unit);
        return key == null ? null : key.substring(0, 1);
    }
}
