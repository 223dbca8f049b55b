/*
 * Parses and formats times with SimpleDateFormat in the default time zone and locale.
 */
package com.welrelio.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：日期工具类（本地时区）<br>
 */
public class DateUtil {

    /**
     * 功能：按pattern解析时间字符串，返回毫秒时间戳
     */
    public static long getTime(String text, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(text).getTime();
    }

    /**
     * 功能：秒时间戳按pattern格式化为时间字符串
     */
    public static String getTimeFromSeconds(String seconds, String pattern) {
        // Seconds are multiplied by 1000, so "60" means one minute after the epoch; a non-numeric
        // string throws NumberFormatException.
        return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(seconds) * 1000));
    }

}
