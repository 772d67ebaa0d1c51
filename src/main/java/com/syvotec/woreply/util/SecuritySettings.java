package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

/**
 * Forward security settings, kept in the map FWD_SECURITY_SETTINGS_MAP (its two switches are also
 * turned off by LicenseManager when no valid licence is left).
 */
public class SecuritySettings {
    private static final String MAP = "FWD_SECURITY_SETTINGS_MAP";

    /**
     * 0 when no count is stored.
     */
    public static int getCount(Context context) {
        String count = KeyValueStore.getInstance(context).getMapValue(MAP, "count");
        return FormatValidator.isDigits(count) ? Integer.parseInt(count) : 0;
    }

    public static boolean isAutoControlOn(Context context) {
        return Boolean.parseBoolean(KeyValueStore.getInstance(context).getMapValue(MAP, "autoControlSwitch"));
    }

    public static boolean isNotifySwitchOn(Context context) {
        return Boolean.parseBoolean(KeyValueStore.getInstance(context).getMapValue(MAP, "notifySwitch"));
    }

    public static String getEmail(Context context) {
        return KeyValueStore.getInstance(context).getMapValue(MAP, "email");
    }

    public static String getPhone(Context context) {
        return KeyValueStore.getInstance(context).getMapValue(MAP, "phone");
    }

    public static void saveSecuritySettings(Context context, int count, String email, String phone,
                                            boolean autoControlOn, boolean notifySwitchOn) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putMapValue(MAP, "count", String.valueOf(count));
        store.putMapValue(MAP, "email", email);
        store.putMapValue(MAP, "phone", phone);
        store.putMapValue(MAP, "autoControlSwitch", String.valueOf(autoControlOn));
        store.putMapValue(MAP, "notifySwitch", String.valueOf(notifySwitchOn));
    }
}
