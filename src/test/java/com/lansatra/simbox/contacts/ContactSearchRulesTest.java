package com.lansatra.simbox.contacts;

import com.lansatra.simbox.AppTestBase;
import com.lansatra.simbox.bean.T9Contact;
import com.lansatra.simbox.util.T9SearchSupport;
import com.tellenor.model.TelleNorUnit;
import com.tellenor.util.PinyinUtil;
import com.tellenor.util.QwertyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules contact searches rest on: typed pinyin on the contact lists, keypad digits on the dial panel. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchRulesTest extends AppTestBase {

    /**
     * QwertyUtil.match is only ever given units that PinyinUtil.parse has run on first.
     */
    static TelleNorUnit name(String name) {
        TelleNorUnit unit = new TelleNorUnit(name);
        PinyinUtil.parse(unit);
        return unit;
    }

    /**
     * Syllables in order, each by its first letter or whole (the last one also by its beginning),
     * through either reading of a character, or the text itself; the match is that part of the name.
     */
    @Test
    public void typedPinyinMatchesANameByItsSyllables() {
        // 曾 is found by both "zw" and "cw", so either reading of a character counts. "san" starts
        // mid-name and marks only 三. "WONG" finds "Wong" whatever its case.
        String[][] matches = {{"张三", "zs", "张三"}, {"张三", "zhangsan", "张三"}, {"张三", "zsan", "张三"}, {"张三", "zhangs", "张三"}, {"张三", "san", "三"},
                {"李小四", "xs", "小四"}, {"曾伟", "zw", "曾伟"}, {"曾伟", "cw", "曾伟"}, {"Alice Wong", "WONG", "Wong"}};
        for (String[] m : matches) {
            TelleNorUnit unit = name(m[0]);
            assertTrue(m[0] + " / " + m[1], QwertyUtil.match(unit, m[1]));
            // The keyword that match leaves on the unit is the matched part of the name, not the
            // typed text.
            assertEquals(m[0] + " / " + m[1], m[2], unit.getMatchKeyword().toString());
        }
        // "zhs" fails because "zh" is neither the first letter nor the whole of "zhang". Only the
        // last syllable may be cut short.
        String[][] misses = {{"张三", "sz"}, {"张三", "zhs"}, {"张三", "zhangsx"}, {"李小四", "ls4"}, {"Alice Wong", "bob"}};
        for (String[] m : misses) {
            TelleNorUnit unit = name(m[0]);
            assertFalse(m[0] + " / " + m[1], QwertyUtil.match(unit, m[1]));
            // A miss leaves the keyword empty rather than keeping an earlier match.
            assertEquals("", unit.getMatchKeyword().toString());
        }
    }

    /** Keypad digits run through consecutive syllables of a name, taking at least their first key, or lie inside a number. */
    @Test
    public void keypadDigitsMatchNamesAndNumbers() {
        T9Contact zhang = new T9Contact("张三", "13512345678", T9SearchSupport.buildT9Key("张三"));
        T9Contact li = new T9Contact("李四", "02187654321", T9SearchSupport.buildT9Key("李四"));
        // Each syllable's letters become keys, with a space between syllables: zhang is 9-4-2-6-4
        // and san is 7-2-6.
        assertEquals("94264 726", zhang.getT9Key());
        List<T9Contact> contacts = Arrays.asList(zhang, li);

        // "9426" is a beginning of zhang and "97" is both first keys. 李四's number 02187654321
        // contains none of these runs.
        for (String digits : new String[]{"9426726", "94264726", "726", "97"}) {
            assertEquals(digits, Arrays.asList(zhang), T9SearchSupport.filter(contacts, digits));
        }
        // This reflects the last filter of the loop, "97", which spans both characters.
        assertArrayEquals(new int[]{0, 2}, zhang.getNameMatchInfo());
        // li si is 5-4-7-4.
        assertEquals(Arrays.asList(li), T9SearchSupport.filter(contacts, "5474"));
        // No syllable of 三 starts on key 8, and neither number contains "98".
        assertEquals(Arrays.asList(), T9SearchSupport.filter(contacts, "98"));

        assertEquals(Arrays.asList(zhang), T9SearchSupport.filter(contacts, "1234"));
        // The run "1234" sits at index 3 of 13512345678 and ends before index 7.
        assertArrayEquals(new int[]{3, 7}, zhang.getPhoneNumMatchInfo());
        // A match on the number alone leaves no name match behind.
        assertNull(zhang.getNameMatchInfo());
    }
}
