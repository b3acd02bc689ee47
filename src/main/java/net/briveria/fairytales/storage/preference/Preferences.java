/*
 * Static accessors over the private SharedPreferences file "settings". init must run before any
 * getter or setter, because the field starts out null. Saves use apply, so the new value can be
 * read back at once while the disk write happens in the background. The defaults are LOOP mode,
 * with mobile-network play and mobile-network download both off.
 */
package net.briveria.fairytales.storage.preference;

import android.content.Context;
import android.content.SharedPreferences;

import net.briveria.fairytales.enums.PlayModeEnum;

/**
 * The app's settings, kept in SharedPreferences.
 */
public class Preferences {
    private static final String PLAY_MODE = "play_mode";
    private static final String MOBILE_NETWORK_PLAY = "mobile_network_play";
    private static final String MOBILE_NETWORK_DOWNLOAD = "mobile_network_download";

    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static int getPlayMode() {
        // The default is LOOP's value, 0. PlayModeEnum.valueOf also reads any stored value other
        // than 1 or 2 as LOOP.
        return preferences.getInt(PLAY_MODE, PlayModeEnum.LOOP.value());
    }

    public static void savePlayMode(int mode) {
        preferences.edit().putInt(PLAY_MODE, mode).apply();
    }

    public static boolean enableMobileNetworkPlay() {
        return preferences.getBoolean(MOBILE_NETWORK_PLAY, false);
    }

    public static void saveMobileNetworkPlay(boolean enable) {
        preferences.edit().putBoolean(MOBILE_NETWORK_PLAY, enable).apply();
    }

    public static boolean enableMobileNetworkDownload() {
        return preferences.getBoolean(MOBILE_NETWORK_DOWNLOAD, false);
    }
}
