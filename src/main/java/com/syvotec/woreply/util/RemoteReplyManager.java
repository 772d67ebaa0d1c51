/*
 * Holds the on/off switch and password for remote replies, tracks which incoming messages have
 * been remotely replied to, and parses reply commands from message text. Settings and per-message
 * state are kept in two KeyValueStore maps: one holds passwd and switchOn, the other is keyed by
 * each message's key. parseCommand returns a ReplyCommand that is marked valid only when the text
 * matches the command pattern.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RemoteReplyManager {
    /**
     * Matches R, a code of six or more word characters, a number and the remaining text, each
     * separated by one whitespace character; the possessive quantifier makes the code take every
     * consecutive word character.
     */
    private static final Pattern COMMAND_PATTERN = Pattern.compile("R\\s(\\w{6,}+)\\s(\\d+)\\s(.+)");

    public static boolean isRemoteReplied(Context context, MessageIn message) {
        String remoteReplied = KeyValueStore.getInstance(context).getMapValue("REMOTE_REPLY_STATE_MAP", message.getKey());
        // Only the exact stored string "true" counts; a missing or any other value gives false.
        return (remoteReplied == null || !remoteReplied.equals("true")) ? false : true;
    }

    public static void markRemoteReplied(Context context, MessageIn message) {
        KeyValueStore.getInstance(context).putMapValue("REMOTE_REPLY_STATE_MAP", message.getKey(), "true");
    }

    public static void saveRemoteSettings(Context context, String passwd, boolean switchOn) {
        KeyValueStore.getInstance(context).putMapValue("REMOTE_REPLY_SETTINGS", "passwd", passwd);
        KeyValueStore.getInstance(context).putMapValue("REMOTE_REPLY_SETTINGS", "switchOn", String.valueOf(switchOn));
    }

    public static String getRemotePassword(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("REMOTE_REPLY_SETTINGS", "passwd");
    }

    public static boolean isRemoteReplyEnabled(Context context) {
        String value = KeyValueStore.getInstance(context).getMapValue("REMOTE_REPLY_SETTINGS", "switchOn");
        return (value != null && value.equals("true"));
    }

    public static ReplyCommand parseCommand(Context context, String body) {

        // When the body starts with a fixed five-character sender prefix, those characters are
        // removed before matching.
        if (body.startsWith("李小明: "))
            body = body.substring(5);
        //R A123INK 3 This is command
        Matcher matcher = COMMAND_PATTERN.matcher(body);
        ReplyCommand result = new ReplyCommand();
        // find lets the command start anywhere in the body: "note R ABC123 2 hello there" gives
        // code ABC123, count "2" and body "hello there".
        if (matcher.find()) {
            result.setValid(true);
            result.setCode(matcher.group(1));
            result.setCount(matcher.group(2));
            result.setBody(matcher.group(3));
        }

        // A body that does not match still returns an object, with valid false and null fields.
        return result;
    }

    /**
     * Holder for a parsed command; count is kept as the matched digit string rather than a number.
     */
    public static class ReplyCommand {
        private boolean valid = false;
        private String code;
        private String count;
        private String body;

        public void setCode(String code) {
            this.code = code;
        }

        public void setValid(boolean valid) {
            this.valid = valid;
        }

        public boolean isValid() {
            return valid;
        }

        public String getCode() {
            return code;
        }

        public void setCount(String count) {
            this.count = count;
        }

        public String getCount() {
            return count;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }
}
