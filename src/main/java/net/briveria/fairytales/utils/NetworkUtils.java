/*
 * Reports whether the active connection is cellular. With no active network, getActiveNetworkInfo
 * returns null and the answer is false.
 */
package net.briveria.fairytales.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * True when the active network is a mobile (cellular) one.
     */
    public static boolean isActiveNetworkMobile(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
