/*
 * Static helpers that read device facts from the platform: the locale, OS release and SDK level,
 * build model, brand and manufacturer, the telephony device id and the real screen size.
 * getDeviceInfo joins several of these into one labelled string. isDismissVersion combines two
 * private checks, each matching the manufacturer name against a fixed value at or below a given
 * SDK level. No state is kept between calls.
 */
package net.briveria.fairytales.tools.statusbar;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;
import java.util.Locale;

public class SystemUtil {
    private static final String TAG = SystemUtil.class.getSimpleName();

    //获取系统语言
    public static String getSystemLanguage() {

        return Locale.getDefault().getLanguage();
    }

    //获取系统支持的语言
    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    //获取系统版本
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    //获取手机型号
    public static String getSystemModel() {
        return Build.MODEL;
    }

    //获取手机品牌
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    //获取手机制造商
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    //IMEI
    public static String getIMEI(Context context) {

        // Returns null when the telephony service is not available; otherwise the id comes
        // straight from the manager.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != tm) {
            return tm.getDeviceId();
        }
        return null;
    }

    public static String getWidthAndHeight(Context context) {
        int screenWidth = -1;
        int screenHeight = -1;
        try {
            DisplayMetrics dm = new DisplayMetrics();

            // getRealMetrics is reached by reflection and reports the full display size, including
            // the areas taken by system bars. This first attempt runs only for an Activity and
            // uses its own window manager.
            if (context instanceof Activity) {
                Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failure above, or a context that is not an Activity, leaves the -1 markers in place,
        // so the size is fetched again through the context's window service.
        if (screenWidth == -1 || screenHeight == -1) {
            try {
                DisplayMetrics dm = new DisplayMetrics();
                WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = mWindowManager.getDefaultDisplay();
                Class<?> c = Class.forName("android.view.Display");
                Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
                method.invoke(display, dm);
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // For example, a 1080 by 2340 display gives "1080*2340"; if both attempts fail the result
        // is "-1*-1".
        return screenWidth + "*" + screenHeight;
    }

   public static String getDeviceInfo(Context context) {
         String language = getSystemLanguage();
         String systemVer =  getSystemVersion();
         String model = getSystemModel();
         String brand = getDeviceBrand();
         String imei = getIMEI(context);
         String resolution = getWidthAndHeight(context);

        // A null id from getIMEI appears as the text "null" in the result.
        return "language_" + language + " : systemVer_" + systemVer + " : model_" + model + " : brand_" + brand +
                " : imei_" + imei + ": resolution_" + resolution;
    }

    public static boolean isTopActivity(Context context) {
        boolean result = false;
        if (context != null) {
            // Only the first running task is requested. Its top activity's full class name is
            // tested for containing the simple class name of the given context, so a context that
            // is not an Activity is compared by its own class name. A null context gives false.
            ComponentName cn = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1)
                    .get(0).topActivity;
            String cls = context.getClass().getSimpleName();
            if (cn.getClassName().contains(cls)) {
                result = true;
            }
        }
        return result;
    }

    public static int getCurrentOsVer() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * 是否为android L及以下版本的samsung手机
     */
    private static boolean isSamsungBelowAndroid5() {
        int ver = SystemUtil.getCurrentOsVer();
        String brand = getManufacturer();
        // LOLLIPOP is SDK 21, so levels up to and including 21 qualify; the manufacturer is
        // lowercased before the exact comparison.
        if (ver <= Build.VERSION_CODES.LOLLIPOP && brand != null) {
            String brand_lowercase = brand.toLowerCase();
            if ("samsung".equals(brand_lowercase)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否是android SDK 小于或者等于4.4版本的MIUI系统
     */
    private static boolean isMUIBelowSDK19() {
        int ver = SystemUtil.getCurrentOsVer();
        String brand = getManufacturer();
        // KITKAT is SDK 19, so only levels 19 and below match here.
        if (ver <= Build.VERSION_CODES.KITKAT && brand != null) {
            String brand_lowercase = brand.toLowerCase();
            if("xiaomi".equals(brand_lowercase)){
                return true;
            }
        }
        return false;
    }

    /**
     * True when either private manufacturer-and-level check matches.
     */
    public static boolean isDismissVersion(){
        return (isSamsungBelowAndroid5() || isMUIBelowSDK19());
    }
}
