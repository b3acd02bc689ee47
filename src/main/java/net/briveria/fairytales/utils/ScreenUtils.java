/*
 * Reads screen measures from the application context held by AppCache, so AppCache.init must have
 * run first. The status-bar height comes from the platform's dimen resource, and is 0 when
 * getIdentifier finds no such resource.
 */
package net.briveria.fairytales.utils;

import android.content.res.Resources;

import net.briveria.fairytales.application.AppCache;

public class ScreenUtils {

    public static int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        Resources resources = getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    private static Resources getResources() {
        return AppCache.get().getContext().getResources();
    }
}
