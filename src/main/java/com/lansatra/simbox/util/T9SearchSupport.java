package com.lansatra.simbox.util;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.lansatra.simbox.bean.T9Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial-pad search of contacts. A name is cut into units (a Chinese character, a run of Latin
 * letters, a digit); its T9 key is the keypad digits of each unit's spelling (pinyin for Chinese),
 * separated by spaces: "张三" gives "94264 726". Typed digits match a name when they run through
 * consecutive units, taking at least the first digit of each: "97", "9426726" and "94264726" all
 * match "张三".
 */
public class T9SearchSupport {

    /**
     * Keypad digit of each letter, indexed by letter minus 'a': 'c' gives '2', 'z' gives '9'.
     */
    private static final String KEYPAD = "22233344455566677778889999";

    public static String buildT9Key(String name) {
        if (name == null) return "";
        List<String> keys = new ArrayList<>();
        for (int[] unit : units(name)) {
            String text = name.substring(unit[0], unit[1]);
            // Only Chinese units are spelled in pinyin; Latin runs and digits are keyed as they
            // stand.
            keys.add(toDigits(isChinese(text.charAt(0)) ? PinYinUtil.getPinYin(text) : text));
        }
        return TextUtils.join(" ", keys);
    }

    /**
     * The contacts whose number contains the digits or whose name matches them on the keypad,
     * with their match infos set.
     */
    public static List<T9Contact> filter(List<T9Contact> contacts, String digits) {
        List<T9Contact> result = new ArrayList<>();
        // Empty digits match nothing and give an empty list.
        if (contacts == null || digits == null || digits.isEmpty()) return result;
        for (T9Contact contact : contacts) {
            // Cleared on every call, so a contact that no longer matches keeps no old highlight.
            contact.setNameMatchInfo(null);
            contact.setPhoneNumMatchInfo(null);
            String number = contact.getPhoneNum();
            // Number "13812345678" and digits "123" give index 3 and info {3, 6}.
            int index = number == null ? -1 : number.indexOf(digits);
            if (index >= 0) contact.setPhoneNumMatchInfo(new int[]{index, index + digits.length()});
            String name = contact.getName();
            String key = contact.getT9Key();
            if (name != null && key != null && !key.isEmpty()) {
                List<int[]> units = units(name);
                // Limit -1 keeps empty keys, so one key still stands for each unit.
                String[] keys = key.split(" ", -1);
                // Keys and units must pair one to one; a key built for another name is never
                // searched.
                for (int start = 0; start < keys.length && keys.length == units.size(); start++) {
                    int end = match(keys, start, digits, 0);
                    if (end > start) {
                        // Character range from the first to the last unit used: "97" on "张三" gives
                        // {0, 2}.
                        contact.setNameMatchInfo(new int[]{units.get(start)[0], units.get(end - 1)[1]});
                        break;
                    }
                }
            }
            if (contact.getNameMatchInfo() != null || contact.getPhoneNumMatchInfo() != null) {
                result.add(contact);
            }
        }
        return result;
    }

    /**
     * The text, with the matched part (matchInfo {start, end}) in the colour, written into buffer.
     */
    public static CharSequence highLight(SpannableStringBuilder buffer, int[] matchInfo, String text, int color) {
        // The buffer is reused, so old text and spans go first.
        buffer.clear();
        buffer.clearSpans();
        if (text == null) return buffer;
        buffer.append(text);
        // An info outside the text is ignored instead of throwing in setSpan.
        if (matchInfo != null && matchInfo[0] >= 0 && matchInfo[1] <= text.length() && matchInfo[0] < matchInfo[1]) {
            buffer.setSpan(new ForegroundColorSpan(color), matchInfo[0], matchInfo[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buffer;
    }

    /**
     * The index after the last unit used when digits[from..] runs through the units from unit i,
     * or -1.
     */
    private static int match(String[] keys, int i, String digits, int from) {
        // All digits used: success, the index after the last unit taken.
        if (from == digits.length()) return i;
        if (i == keys.length) return -1;
        // Longest prefix first, backtracking to shorter ones: "9426726" on "94264 726" takes
        // "9426", then "726", returning 2.
        for (int k = Math.min(keys[i].length(), digits.length() - from); k >= 1; k--) {
            if (keys[i].regionMatches(0, digits, from, k)) {
                int end = match(keys, i + 1, digits, from + k);
                if (end >= 0) return end;
            }
        }
        return -1;
    }

    private static List<int[]> units(String name) {
        List<int[]> units = new ArrayList<>();
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            // A run of Latin letters is one unit: "Tom" is one.
            if (isLatin(c)) {
                int start = i;
                while (i < name.length() && isLatin(name.charAt(i))) i++;
                units.add(new int[]{start, i});
                continue;
            }
            // Other characters make no unit but still count in the indexes, which point into name.
            if (isChinese(c) || Character.isDigit(c)) units.add(new int[]{i, i + 1});
            i++;
        }
        return units;
    }

    private static String toDigits(String spelling) {
        StringBuilder sb = new StringBuilder();
        for (char c : spelling.toLowerCase().toCharArray()) {
            // Other characters are dropped: "zhang" gives "94264".
            if (c >= 'a' && c <= 'z') sb.append(KEYPAD.charAt(c - 'a'));
            else if (Character.isDigit(c)) sb.append(c);
        }
        return sb.toString();
    }

    private static boolean isLatin(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    private static boolean isChinese(char c) {
        // Characters outside this CJK range form no unit.
        return c >= '\u4e00' && c <= '\u9fa5';
    }
}
