/*
 * Static string helpers: a blank check that trims before measuring length, and a comma joiner that
 * turns an address array into one string.
 */
package com.valreren.tools;

public class StringUtil {

    /**
     * null或空白字符串返回false
     */
    public static boolean isNotNull(String str) {
        return str != null && str.trim().length() > 0;
    }

    /**
     * 用","连接地址，null或空数组返回空字符串
     */
    public static String connect(String[] strs) {
        if (strs == null) {
            return "";
        }
        return String.join(",", strs);
    }
}
