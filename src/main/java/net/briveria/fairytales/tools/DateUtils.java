/*
 * Formats the current date as year-month-day text and logs it before returning it.
 */
package net.briveria.fairytales.tools;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * SimpleDateFormat uses the device's default time zone, so the date changes at local midnight.
     */
    public static String getPTime() {
        String format = sdf.format(new Date().getTime());
        Log.d("DateUtils", "getPTime: "+format);
        return format;
    }
}
