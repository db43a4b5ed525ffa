/*
 * Formats a server timestamp as how long ago it was.
 */
package com.dalviren.fzuxiaoyoutong.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 发布时间显示工具
 */
public class TimeUtil {

    /**
     * 把服务器时间 "yyyy-MM-dd HH:mm[:ss]" 变成距今的说法：刚刚、N分钟前、N小时前、N天前，
     * 30 天以上只显示日期；无法解析时原样返回
     */
    public static String diffTime(String time) {
        Date date;
        try {
            // The pattern has no seconds, but parse stops after the minutes, so "2019-05-20
            // 09:00:30" still parses.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time);
        } catch (ParseException e) {
            return time;
        }
        // A time in the future gives a negative count and falls into "刚刚". For 180 minutes, 180 /
        // 60 = 3 gives "3小时前".
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        if (minutes < 1) {
            return "刚刚";
        } else if (minutes < 60) {
            return minutes + "分钟前";
        } else if (minutes < 24 * 60) {
            return minutes / 60 + "小时前";
        } else if (minutes < 30 * 24 * 60) {
            return minutes / (24 * 60) + "天前";
        }
        return time.split(" ")[0];
    }
}
