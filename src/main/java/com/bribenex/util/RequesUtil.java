/*
 * Returns an identifier for the phone: the telephony device id when the platform hands one out,
 * else the Settings.Secure Android id.
 */
package com.bribenex.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class RequesUtil {

    /** The phone's device id; where the platform refuses it, the Android id. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getmobile_id(Context context) {
        try {
            // Without phone-state permission, or on recent Android versions, getDeviceId throws a
            // SecurityException; it returns null where no id is available.
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            if (id != null) {
                return id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
