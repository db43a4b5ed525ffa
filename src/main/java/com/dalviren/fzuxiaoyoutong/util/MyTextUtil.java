/*
 * Turns a server value of null or the text "null" into an empty string for display.
 */
package com.dalviren.fzuxiaoyoutong.util;

public class MyTextUtil {
    /**
     * 服务器返回的空值（null、"null"）显示为空串
     */
    public static String dealNullText(String text) {
        if (text == null || "null".equals(text)) {
            return "";
        }
        return text;
    }
}
