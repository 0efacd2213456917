package com.bribenex.encryptdecryptutil;

import com.bribenex.util.AppUtils;

public class Encrypt {

    /** Lower-case hex MD5 of the text. */
    public static String MD5(String text) {
        return AppUtils.md5(text);
    }
}
