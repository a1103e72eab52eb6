/*
 * True for null or a string of length zero; whitespace counts as content.
 */
package com.tencent.ysdk.libware.util;

public class StringUtil {
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
