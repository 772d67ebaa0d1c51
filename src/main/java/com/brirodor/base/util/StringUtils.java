package com.brirodor.base.util;

import android.util.Base64;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * Static string checks and conversions; subclassed by the app's FormatValidator.
 */
public class StringUtils {
    protected static final Pattern emailPattern = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    public static boolean isDigits(String s) {
        return isNotEmpty(s) && s.matches("\\d+");
    }

    /**
     * A key-safe form of the text (Base64 of its UTF-8 bytes, no line breaks).
     */
    public static String encodeText(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static boolean isChineseChar(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }

    /**
     * The pinyin initial of each Chinese character, upper case; other characters as they are.
     */
    public static String toPinyinInitials(String s) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            String[] pinyin = isChineseChar(c) ? PinyinHelper.toHanyuPinyinStringArray(c) : null;
            sb.append(pinyin != null && pinyin.length > 0 ? Character.toUpperCase(pinyin[0].charAt(0)) : c);
        }
        return sb.toString();
    }
}
