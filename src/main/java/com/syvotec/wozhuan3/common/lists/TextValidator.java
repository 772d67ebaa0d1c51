package com.syvotec.wozhuan3.common.lists;

import com.brirodor.base.util.StringUtils;

/**
 * The StringUtils checks, plus the few the common classes use besides them.
 */
public class TextValidator extends StringUtils {
    public static boolean hasText(String s) {
        return isNotBlank(s);
    }

    public static boolean isNoneBlank(String... values) {
        for (String s : values) {
            if (isBlank(s)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isEmail(String s) {
        return s != null && emailPattern.matcher(s).matches();
    }

    /**
     * The first max characters of s; a shorter s or null as it is.
     */
    public static String truncate(String s, int max) {
        return s == null || s.length() <= max ? s : s.substring(0, max);
    }
}
