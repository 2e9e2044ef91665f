package com.lansatra.simbox.util;

import java.util.Random;

public class Guid {

    private static final Random RANDOM = new Random();

    /**
     * A random number of the given count of digits, without a leading zero.
     */
    public static String getRandomNumber(int length) {
        // The first digit is 1..9, so the result has exactly length digits. A length of 0 or less
        // still gives one digit.
        StringBuilder sb = new StringBuilder().append(1 + RANDOM.nextInt(9));
        for (int i = 1; i < length; i++) {
            sb.append(RANDOM.nextInt(10));
        }
        return sb.toString();
    }
}
