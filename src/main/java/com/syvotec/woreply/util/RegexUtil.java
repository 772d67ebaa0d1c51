/*
 * Builds a regex from a template key whose "(dynamic_content)" becomes a capture group, then
 * replaces that group's match inside a message.
 */
package com.syvotec.woreply.util;

import java.util.regex.Matcher;

public class RegexUtil {
    public static String buildRegex(String window, String key) {
        int start = key.indexOf(window);
        int end = start + window.length();

        // The other characters of key go into the pattern unescaped. For example, key "Code
        // (dynamic_content)" with window "Code" at index 0 gives "(?s)^Code (.*).*".
        String dynamicContentRegex = key.replace("(dynamic_content)", "(.*)");

        // (?s) 使 . 匹配换行；根据子串位置加上 ^ 或 $ 锚定
        if (start == 0) {
            // 子串在开头，从头开始匹配
            return "(?s)^" + dynamicContentRegex + ".*";
        } else if (end == key.length()) {
            // 子串在结尾，匹配到末尾结束
            return "(?s).*" + dynamicContentRegex + "$";
        } else {
            // 子串在中间，左右模糊匹配
            return "(?s).*" + dynamicContentRegex + ".*";
        }
    }

    public static String replaceGroup(Matcher matcher, String inputMsg, String replaceWith) {
        if (matcher != null && matcher.matches()) {
            String originalGroup = matcher.group(1);
            // An empty capture has no text to search for, so replaceWith is inserted at the
            // capture's position. Otherwise every occurrence of the captured text in inputMsg is
            // replaced.
            if (originalGroup.isEmpty()) {
                int pos = matcher.start(1);
                return inputMsg.substring(0, pos) + replaceWith + inputMsg.substring(pos);
            }
            return inputMsg.replace(originalGroup, replaceWith);
        }
        return null;
    }
}
