package com.syvotec.woreply.util;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.FwdNotifSettings;

/**
 * Stores the notification forwarding settings as one JSON value.
 */
public class NotifSettingsStore {
    private static final String DB_NOTIF_FWD_SETTINGS = "DB_NOTIF_FWD_SETTINGS";
    private static Gson gson = new Gson();

    /**
     * @return the stored settings, or null when none are stored or the JSON is bad.
     */
    public static FwdNotifSettings loadNotifSettings(Context context) {
        String json = KeyValueStore.getInstance(context).getValue(DB_NOTIF_FWD_SETTINGS);
        if (FormatValidator.isBlank(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, FwdNotifSettings.class);
        } catch (Exception e) {
            AppLog.logError("bad notif fwd settings:" + json, e);
            return null;
        }
    }

    public static void saveNotifSettingsJson(Context context, String json) {
        KeyValueStore.getInstance(context).putValue(DB_NOTIF_FWD_SETTINGS, json);
    }
}
