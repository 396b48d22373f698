package com.draratra.xfqc.driver.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间工具：本地时间 "yyyy-MM-dd HH:mm:ss" 与毫秒时间戳互转
 */
public class TimeFormatter {

    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * "yyyy-MM-dd HH:mm:ss" (local time) to epoch milliseconds; 0 when the text does not parse.
     */
    public long toTimestamp(String time) {
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * Epoch milliseconds to "yyyy-MM-dd HH:mm:ss" (local time).
     */
    public String formatTimestamp(long millis) {
        return format.format(new Date(millis));
    }

    /**
     * True when first is strictly earlier than second. Text that does not parse gives false.
     */
    public boolean isBefore(String first, String second) {
        try {
            return format.parse(first).before(format.parse(second));
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * "HH:mm:ss" to milliseconds since midnight, e.g. "06:30:00" gives 23400000.
     */
    public long timeOfDayToMillis(String time) {
        String[] parts = time.split(":");
        return Integer.parseInt(parts[0]) * 3600000L + Integer.parseInt(parts[1]) * 60000L
                + Integer.parseInt(parts[2]) * 1000L;
    }
}
