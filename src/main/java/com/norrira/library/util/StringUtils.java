/*
 * Null-tolerant string checks.
 */
package com.norrira.library.util;

public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    // null equals only null
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    // whether a shown text is the given ad text; empty texts match nothing
    public static boolean matches(CharSequence text, String value) {
        // A null value never matches, and neither does an empty text, even when value is empty
        // too.
        return !isEmpty(text) && text.toString().equals(value);
    }
}
