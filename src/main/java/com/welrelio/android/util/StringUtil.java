/*
 * Helpers for an MD5 hex digest of UTF-8 text and for formatting epoch seconds through DateUtil.
 */
package com.welrelio.android.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能：字符串工具类<br>
 */
public class StringUtil {

    /**
     * 功能：md5加密，返回32位小写十六进制字符串
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the number non-negative, and %032x pads leading zeros so that the
            // result always has 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 功能：时间戳（秒，UTC纪元）按pattern格式化为本地时区的时间字符串
     */
    public static String longToFormatTimeUtcStr(String seconds, String pattern) {
        // Output is in the default time zone, as DateUtil formats it.
        return DateUtil.getTimeFromSeconds(seconds, pattern);
    }

}
