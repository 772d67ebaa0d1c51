/*
 * Reads the lock feature's settings. Password, email and phone are entries of the
 * DB_LOCK_SETTINGS_MAP map, while the on/off state is the separate DB_LOCK_SWITCH value, which
 * LicenseManager resets to false.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

/**
 * Configurations of lock feature
 */
public class LockSettings {

    public static String getPassword(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_LOCK_SETTINGS_MAP", "passwd");
    }

    public static boolean checkPassword(Context context, String password) {
        String originalPwd = KeyValueStore.getInstance(context).getMapValue("DB_LOCK_SETTINGS_MAP", "passwd");
        // Exact, case-sensitive comparison against the stored password.
        return originalPwd.equals(password);
    }

    public static String getEmail(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_LOCK_SETTINGS_MAP", "email");
    }

    public static String getPhone(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_LOCK_SETTINGS_MAP", "phone");
    }

    public static boolean isLockEnabled(Context context) {
        boolean lockSwitch = false;
        // Only the exact string "true" enables the lock; a missing value or any other value means
        // off.
        String v = KeyValueStore.getInstance(context).getValue("DB_LOCK_SWITCH");
        if (v != null && v.equals("true")) {
            lockSwitch = true;
        }
        return lockSwitch;
    }
}
