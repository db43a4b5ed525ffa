/*
 * Compares activity time strings in the "yyyy-MM-dd HH:mm" form.
 */
package com.dalviren.fzuxiaoyoutong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 活动时间比较工具，时间格式为 "yyyy-MM-dd HH:mm"
 */
public class DateUtil {

    /**
     * first 不晚于 second 时返回 true；second 为 null 时与当前时间比较。无法解析时返回 false
     */
    public static boolean isNotAfter(String first, String second) {
        // A new SimpleDateFormat per call means no formatter state is shared between threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        try {
            Date to = second == null ? new Date() : format.parse(second);
            // Equal times give true, because after is false for them. Against the current time,
            // seconds count, so a time in the current minute is already not after now.
            return !format.parse(first).after(to);
        } catch (ParseException e) {
            return false;
        }
    }
}
