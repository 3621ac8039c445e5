/*
 * Small time helpers: whole-second epoch time, minute-of-day clock values and their strings, and a
 * compact yyyyMMddHHmmss timestamp that can be produced and checked. Clock values are minutes
 * within one day, 0–1439.
 */
package com.velsadex.slib.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class SDateTime {
    private static final String TAG = "SDateTime";
    private static final boolean DEBUG = false;

    public static int getEpochTime() {
        // Integer division drops the milliseconds, and the seconds count is then cast to int.
        return (int)(System.currentTimeMillis() / 1000);
    }

    public static String getClockString(int minutes) {
        String s = "";
        if (minutes >= 0) {
            // Minutes beyond one day wrap around, so 1500 gives 1500 % 1440 = 60 and the string
            // "01:00"; negative input gives an empty string.
            s = String.format(Locale.US, "%02d:%02d", (minutes % 1440) / 60, minutes % 60);
        }
        return s;
    }

    public static int getClock(int baseSeconds) {
        TimeZone tz = TimeZone.getDefault();
        // Adds the default zone's offset taken at epoch instant 0, converts to minutes and wraps
        // to one day; for example, baseSeconds 3600 with a zero offset gives 60.
        int offsetSeconds = tz.getOffset(0) / 1000;
        return ((baseSeconds + offsetSeconds) / 60) % 1440;
    }

    public static String getTimestampSuffix() {
        String suffix = "";
        // The pattern is applied to the default instance, so the output follows the default locale
        // and time zone.
        SimpleDateFormat df = (SimpleDateFormat) SimpleDateFormat.getInstance();
        df.applyPattern("yyyyMMddHHmmss");
        suffix = df.format(new Date());
        return suffix;
    }

    /**
     * Only 14-character input is tried. It is reshaped to "yyyy-MM-dd HH:mm:ss" and accepted if
     * it parses in that pattern.
     */
    public static boolean isTimestampSuffix(String suffix) {
        boolean isSuffix = false;
        if (suffix != null && suffix.length() == "yyyyMMddHHmmss".length()) {
            String datepart = suffix.substring(0, 4) + "-" +
                    suffix.substring(4, 6) + "-" +
                    suffix.substring(6, 8);
            String timepart = suffix.substring(8, 10) + ":" +
                    suffix.substring(10, 12) + ":" +
                    suffix.substring(12, 14);
            String input = datepart + " " + timepart;
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            try {
                // SimpleDateFormat is lenient by default, so numeric fields that are out of range
                // can still be accepted; input that is not numeric throws and leaves false.
                df.parse(input);
                isSuffix = true;
            } catch (ParseException e) {
            }
        }
        return isSuffix;
    }
}
