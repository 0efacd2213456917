/*
 * Persists the logged-in user by Java-serializing it, hex-encoding the bytes and storing the text
 * under one key in a private SharedPreferences file; readObject reverses those steps.
 * saveLoginUser fills the shared session fields in Cons from a login response, records the login
 * time and saves the user. checkOldUser later restores those fields from the saved user if the
 * last login is recent and a data key is present. delUser clears the session fields and the file
 * and opens the login screen.
 */
package com.bribenex.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bribenex.encryptdecryptutil.XXTea;
import com.bribenex.tools.activity.LoginActivity;
import com.bribenex.tools.bean.BaseResult;
import com.bribenex.tools.bean.JyUser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

public class User {

    private static final String FILENAME = "savelogin";
    private static String key = "save";

    public static boolean checkOldUser(Context context) {
        // With no stored login time the default 0 makes days very large, so the check fails.
        long timestamp = (long) SPUtils.get(context, Cons.KEY_LOGINTIME, (long) 0);
        long suretime = System.currentTimeMillis();
        // Integer division truncates: 7 days and 23 hours gives days = 7, which still passes; only
        // 8 or more full days return false.
        long days = (suretime - timestamp) / 1000 / 60 / 60 / 24;
        if (days > 7) {
            return false;
        }
        try {
            JyUser user = (JyUser) readObject(context);
            // A null source type or one equal to "-1" in any letter case rejects the stored user.
            if (user != null && user.getSourcetype() != null && !user.getSourcetype().equalsIgnoreCase("-1")) {
                Cons.user = user;
                Cons.sessionKey = user.getSessionKey();
                Cons.sessionId = Cons.sessionKey;
                Cons.dataKey = user.getDataKey();
                // Cons.sessionKey and sessionId take the user's session key while Cons.sessionkey
                // takes the user's session id; saveLoginUser writes them in the same crossed way,
                // so both methods must change together.
                Cons.sessionkey = user.getSessionId();
                // The fields assigned above stay set even when this check fails and false is
                // returned.
                if (Cons.dataKey != null && !Cons.dataKey.equals("")) {
                    Cons.mobilenum = user.getMobilenum();
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns null when serialization throws an IOException, for example for an object that is not
     * Serializable.
     */
    public static byte[] toByteArray(Object obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    public static void saveLoginInfo(Object object, Context context) {
        byte[] save = toByteArray(object);
        try {
            SharedPreferences.Editor sharedata = context.getSharedPreferences(FILENAME, 0).edit();
            String userstring = bytesToHexString(save);
            sharedata.putString(key, userstring);
            sharedata.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String bytesToHexString(byte[] src) {
        if (src == null) {
            return null;
        } else {
            if (src.length == 0) {
                return "";
            }
            // Each byte becomes exactly two uppercase hex digits: the & 255 turns -1 into 255,
            // giving "FF", and 10 gives "a", padded and upper-cased to "0A".
            StringBuffer stringBuilder = new StringBuffer(src.length);
            for (int i = 0; i < src.length; i++) {
                int v = src[i] & 255;
                String hv = Integer.toHexString(v);
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }

                stringBuilder.append(hv.toUpperCase());
            }
            return stringBuilder.toString();
        }
    }

    public static Object readObject(Context context) {
        try {
            SharedPreferences userinfo = context.getSharedPreferences(FILENAME, 0);
            // Yields null when the key is absent, its text is empty, or decoding or
            // deserialization throws.
            if (userinfo.contains(key)) {
                String whiteUrl = userinfo.getString(key, "");
                if (TextUtils.isEmpty(whiteUrl)) {
                    return null;
                }
                byte[] save = StringToBytes(whiteUrl);
                ByteArrayInputStream bis = new ByteArrayInputStream(save);
                ObjectInputStream ois = new ObjectInputStream(bis);
                return ois.readObject();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] StringToBytes(String hexString) {
        // Upper-casing and trimming first lets lowercase or space-padded hex such as " 7f" decode.
        hexString = hexString.toUpperCase().trim();
        if (hexString.length() % 2 != 0) {
            return null;
        } else {
            byte[] d = new byte[hexString.length() / 2];
            // Each pass consumes two characters, the first worth 16 times its digit, so "7F" gives
            // 7 * 16 + 15 = 127; an odd length or any non-hex character returns null.
            for (int i = 0; i < hexString.length(); i++) {
                int pos = 0;
                char c0 = hexString.charAt(i);
                int i1;
                if (c0 >= '0' && c0 <= '9') {
                    i1 = pos + (c0 - 48) * 16;
                } else {
                    if (c0 < 65 || c0 > 70) {
                        return null;
                    }

                    i1 = pos + (10 + (c0 - 65)) * 16;
                }

                ++i;
                char c1 = hexString.charAt(i);
                if (c1 >= 48 && c1 <= 57) {
                    i1 += c1 - 48;
                } else {
                    if (c1 < 65 || c1 > 70) {
                        return null;
                    }

                    i1 += 10 + (c1 - 65);
                }

                // i was advanced to the odd index of the pair, so i / 2 is the byte's position:
                // the pair at 2 and 3 fills d[1].
                d[i / 2] = (byte) i1;
            }
            return d;
        }
    }

    /**
     * When nobody is logged in a fixed id is returned instead of null.
     */
    public static String getUid() {
        if (Cons.user != null) {
            return Cons.user.getId();
        } else {
            return "joyoung";
        }
    }

    public static void saveLoginUser(Context context, BaseResult<UserConfirmData> result, String phoneNum) {
        // This timestamp is what checkOldUser measures the seven-day limit against.
        SPUtils.put(context, Cons.KEY_LOGINTIME, System.currentTimeMillis());
        Cons.sessionKey = result.getData().getSession_id();
        Cons.sessionId = result.getData().getSession_id();
        result.getData().getUser().setSessionKey(Cons.sessionKey);
        byte[] data = new byte[0];
        try {
            // If the token is not valid hex the exception is only printed and data stays the empty
            // array.
            data = Hex.decodeHex(result.getData().getAccess_token().toCharArray());
        } catch (DecoderException e) {
            e.printStackTrace();
        }
        // The token bytes are decrypted with the phone number's bytes as the key.
        Cons.sessionkey = new String(XXTea.decrypt(data, phoneNum.getBytes()));
        // dataKey is made of the characters at even positions of the decrypted key
        String temp = "";
        // For a decrypted key "a1b2c3" the loop keeps indices 0, 2 and 4, so dataKey is "abc".
        for (int i = 0; i < Cons.sessionkey.length(); i++) {
            if (i % 2 == 0) {
                temp += Cons.sessionkey.substring(i, i + 1);
            }
        }
        Cons.dataKey = temp;
        result.getData().getUser().setSessionId(Cons.sessionkey);
        result.getData().getUser().setDataKey(Cons.dataKey);
        Cons.user = result.getData().getUser();
        // The user is saved only after its session id and data key are set, so checkOldUser can
        // restore them later.
        saveLoginInfo(Cons.user, context);
    }

    /**
     * @param context void
     * @Description 删除用户
     */
    public static void delUser(Context context) {
        Cons.sessionKey = null;
        Cons.user = null;
        SharedPreferences sharedata = context.getSharedPreferences(FILENAME, 0);
        // Clearing the whole file removes the saved user, so a later checkOldUser returns false.
        sharedata.edit().clear().commit();
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
