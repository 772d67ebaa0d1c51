package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

public final class ReplyEmailSettings {
    /**
     * Writes only "isSetReplyToEmail". "isSetReplyEmail", read by isReplyEmailSet, is not written
     * by this class.
     */
    public static void setReplyToEmailSet(Context context, boolean isSet) {
        KeyValueStore.getInstance(context).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyToEmail", String.valueOf(isSet));
    }

    public static boolean isReplyEmailSet(Context context) {
        String isSetReplyEmail = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail");
        // A missing value, or anything other than "true" ignoring case, reads as false.
        return isSetReplyEmail != null && Boolean.parseBoolean(isSetReplyEmail);
    }

    public static String getReplyEmail(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "replyEmail");
    }

    public static boolean isReplyToEmailSet(Context context) {
        String isSetReplyToEmail = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyToEmail");
        return isSetReplyToEmail != null && Boolean.parseBoolean(isSetReplyToEmail);
    }
}
