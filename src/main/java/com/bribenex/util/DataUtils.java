package com.bribenex.util;

/** Hex text of bytes, in the upper case that tag ids and payloads are compared in. */
public class DataUtils {

    public static String bytesToHexString(byte[] src, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            sb.append(String.format("%02X", src[i] & 0xFF));
        }
        return sb.toString();
    }

    public static String byteHexStr(byte[] src) {
        return bytesToHexString(src, src.length);
    }

    /** Two hex digits a byte; an odd last digit is dropped. Null or empty text gives null. */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.isEmpty()) {
            return null;
        }
        byte[] d = new byte[hexString.length() / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) Integer.parseInt(hexString.substring(2 * i, 2 * i + 2), 16);
        }
        return d;
    }
}
