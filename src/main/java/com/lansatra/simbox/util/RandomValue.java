/*
 * Both generators draw from one shared Random: names take characters from fixed strings, and
 * numbers take a listed three-digit prefix followed by random digits.
 */
package com.lansatra.simbox.util;

import java.util.Random;

/**
 * Random Chinese names and mobile numbers for the test contacts ContactsUtils adds.
 */
public class RandomValue {
    private static final Random RANDOM = new Random();
    /**
     * Each character is one surname; charAt works because each of these characters is a single
     * UTF-16 unit.
     */
    private static final String SURNAMES = "赵钱孙李周吴郑王冯陈褚卫蒋沈韩杨朱秦尤许何吕施张孔曹严华金魏陶姜谢邹喻柏水窦章云苏潘葛范彭郎鲁韦马苗方俞任袁柳";
    private static final String GIVEN_NAMES = "伟芳娜敏静丽强磊军洋勇艳杰娟涛明超秀霞平刚桂英华玉兰文辉建国志红梅鹏飞雪琳晨宇浩然子涵欣怡";
    private static final String[] TEL_PREFIXES = {"130", "131", "132", "133", "135", "136", "137", "138", "139",
            "150", "151", "152", "155", "156", "157", "158", "159", "176", "177", "180", "182", "185", "186", "187", "188", "189"};

    /**
     * A surname and one or two given-name characters.
     */
    public static String getChineseName() {
        StringBuilder name = new StringBuilder();
        name.append(SURNAMES.charAt(RANDOM.nextInt(SURNAMES.length())));
        // 1 + nextInt(2) is 1 or 2, so names are two or three characters long.
        int given = 1 + RANDOM.nextInt(2);
        for (int i = 0; i < given; i++) {
            name.append(GIVEN_NAMES.charAt(RANDOM.nextInt(GIVEN_NAMES.length())));
        }
        return name.toString();
    }

    /**
     * An 11-digit mainland mobile number.
     */
    public static String getTel() {
        StringBuilder tel = new StringBuilder(TEL_PREFIXES[RANDOM.nextInt(TEL_PREFIXES.length)]);
        // Eight digits after the three-digit prefix make eleven, and any digit, zero included, may
        // appear.
        for (int i = 0; i < 8; i++) {
            tel.append(RANDOM.nextInt(10));
        }
        return tel.toString();
    }
}
