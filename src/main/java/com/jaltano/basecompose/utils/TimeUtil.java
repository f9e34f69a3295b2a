package com.jaltano.basecompose.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * 当前unix时间（秒）
     */
    public static long unixTime() {
        // Integer division truncates: 1700000000999 ms gives 1700000000.
        return System.currentTimeMillis() / 1000;
    }

    /**
     * 当前unix时间（秒）的文本；读取失败时返回 "19970701"，调用方据此判断失败
     */
    public static String unixTimeString() {
        try {
            return String.valueOf(unixTime());
        } catch (Exception e) {
            e.printStackTrace();
            return "19970701";
        }
    }

    /**
     * 本地时间 yyyyMMddHHmmss；失败时返回 "19970701000"
     */
    public static String unixDetailsTimeString() {
        try {
            // Locale.US keeps the digits ASCII on every device locale. The time zone is the device
            // default.
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
            return "19970701000";
        }
    }

    /**
     * 判断时间是否在昨天（本地日历日）
     *
     * @param time     时间戳文本
     * @param isSecond true 表示 time 以秒为单位，false 表示毫秒
     * @return 空值或无法解析时返回 false
     */
    public static boolean isYesterday(String time, boolean isSecond) {
        try {
            long millis = Long.parseLong(time.trim());
            if (isSecond) {
                // Example: "86400" with isSecond true becomes 86400000 ms.
                millis = millis * 1000;
            }
            // Midnight today in the default time zone. Calendar handles days of 23 or 25 hours.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            // Half-open range from yesterday 00:00 up to, but not including, today 00:00. Null
            // text throws above and returns false.
            return millis >= yesterday.getTimeInMillis() && millis < today.getTimeInMillis();
        } catch (Exception e) {
            return false;
        }
    }
}
