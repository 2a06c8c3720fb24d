/*
 * Small helpers for dp to px, lenient number parsing, 2-decimal rounding and text, calendar-day
 * comparison and a click debounce. lastClickTime is the only state they share.
 */
package com.valrera.android.xsbusi.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Calendar;

public class Utils {
    private static final long FAST_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // and 28.0 casts to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Text that is not a number, or null, gives 0.
     */
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static int getIntValue(String value) {
        try {
            // Null or text that is not an int gives 0, e.g. "1.5", or "3000000000", which is
            // beyond int range.
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    public static long getLongValue(String value) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rounds to 2 decimals, half up: 0.125 gives 0.13.
     */
    public static float formatFloatValue(float value) {
        // Float.toString gives the float's short decimal text, so 1.005f rounds as the decimal
        // 1.005 and gives 1.01, not as its longer binary value.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).floatValue();
    }

    /**
     * At most 2 decimals, without trailing zeros: 0.5 gives "0.5", 3.0 gives "3".
     */
    public static String getStringValueForDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    public static boolean isSameDay(long time1, long time2) {
        // Both calendars use the device's default time zone, so the days compared are local dates.
        // Checking YEAR too keeps the same day number of different years apart.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * True for a click less than 500 ms after the last accepted one. Only accepted clicks restart
     * the interval.
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // lastClickTime starts at 0, so the first click is accepted. Clicks at 1000, 1300 and 1600
        // ms: 1300 is fast (300 < 500), and 1600 is accepted, since it is 600 after 1000.
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
