/*
 * Static helpers that need a Context or Activity. They read the installed package's version name
 * and code, load a bundled font, convert between pixels and dp, check network state through
 * ConnectivityManager, hash text to lowercase MD5 hex and read a saved token through SPUtils. The
 * methods share no state, so they may be called in any order.
 */
package com.bribenex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppUtils {

    /**
     * 获取当前版本号
     */
    public static String getVersion(Context context) {
        // This fallback is returned when the package lookup throws or when versionName is null or
        // empty.
        String version = "4.7.10";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String temp = packageInfo.versionName;
            if (temp != null && temp.length() > 0) {
                version = temp;
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return version;
    }

    /**
     * Returns versionCode as a decimal string, or null when the package cannot be found, so
     * callers must handle null.
     */
    public static String getVersionCode(Context context){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode+"";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Typeface getNumberFont(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DINCond-Medium.otf");
    }

    public static float px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Divides by density; at density 2.0, 10 px gives 5.
        return pxValue / scale;
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 3 dp at
        // density 1.5 gives 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dpValue * scale + 0.5f);
    }

    public static boolean connByWifi(Activity activity) {
        if (activity == null)
            return false;
        ConnectivityManager connManager = (ConnectivityManager) activity
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        if (connManager == null)
            return false;
        if (connManager.getActiveNetworkInfo() != null) {
            NetworkInfo info = connManager.getActiveNetworkInfo();
            // Checked again because this is a second getActiveNetworkInfo call. Only a connected
            // Wi-Fi network yields true; any other type returns false.
            if (info != null) {
                int type = info.getType();
                if (ConnectivityManager.TYPE_WIFI == type)
                    return info.isConnected();
            }
        }
        return false;
    }

    public static boolean check_connect_net(Context context) {
        boolean is_con = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Any available active network counts, whatever its type. A null manager throws inside
            // the try, so the method returns false.
            if ((conManager.getActiveNetworkInfo() != null) && conManager.getActiveNetworkInfo().isAvailable()) {
                is_con = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return is_con;
    }

    /** MD5摘要（小写十六进制） */
    public static String md5(String string) {
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the same text can hash differently on
            // a platform whose default differs.
            byte[] bytes = md5.digest(string.getBytes());
            String result = "";
            for (byte b : bytes) {
                // Masking with 0xff maps the signed byte to 0..255, so -1 becomes "ff". A single
                // digit such as "a" is padded to "0a", which makes the result always 32
                // characters.
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result += temp;
            }
            return result;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** 获取当前的token */
    public static String getAppToken(Context context){
        // Falls back to "0000" when nothing is stored. The cast assumes the stored value is a
        // String.
        String apptoken = (String)SPUtils.get(context, Cons.SP_APP_AUTHOR_TOKEN, "0000");
        return apptoken;
    }
}
