package net.briveria.fairytales.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SystemUtils {

    /**
     * Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "mm:ss".
     */
    public static String formatTime(String pattern, long milli) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(milli));
    }
}
