/*
 * Converts strings to and from Base64 over their UTF-8 bytes using Android's Base64 codec. Each
 * method returns null for null input, and the flags decide line wrapping.
 */
package com.syvotec.woreply.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public final class Base64Util {
    private Base64Util() {
    }

    public static String encode(String content) {
        // The DEFAULT flag breaks the output into lines and ends it with a newline; encodeNoWrap
        // gives one unbroken line instead.
        return encodeWithFlags(content, Base64.DEFAULT);
    }

    public static String decodeWithFlags(String content, int flags) {
        if (content == null) {
            return null;
        }

        // Android's decoder throws IllegalArgumentException on malformed input, and it is not
        // caught here.
        byte[] data = Base64.decode(content, flags);
        try {
            return new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String encodeNoWrap(String content) {
        return encodeWithFlags(content, Base64.NO_WRAP);
    }

    public static String encodeWithFlags(String content, int flags) {
        if (content == null) {
            return null;
        }

        try {
            return Base64.encodeToString(content.getBytes("UTF-8"), flags);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String decodeDefault(String content) {
        return decodeWithFlags(content, Base64.DEFAULT);
    }
}
