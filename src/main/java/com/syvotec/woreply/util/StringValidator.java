package com.syvotec.woreply.util;

/**
 * Text counting helper (the blank and empty checks are FormatValidator's).
 */
public class StringValidator {
    /**
     * Counts the non-overlapping occurrences of part in text, e.g. "a-b-c" holds "-" twice. A null
     * or empty text or part gives 0.
     */
    public static int countOccurrences(String text, String part) {
        if (text == null || part == null || text.length() == 0 || part.length() == 0) {
            return 0;
        }
        int count = 0;
        for (int i = text.indexOf(part); i != -1; i = text.indexOf(part, i + part.length())) {
            count++;
        }
        return count;
    }
}
