package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

/**
 * Whether forwarded text carries the owner's own number (DB_FWD_INCLUDEOWNER_SWITCH, "true" when
 * the database is created).
 */
public class OwnerForwardSwitch {
    public static boolean isIncludeOwner(Context context) {
        String includeOwner = KeyValueStore.getInstance(context).getValue("DB_FWD_INCLUDEOWNER_SWITCH");
        return includeOwner != null && Boolean.valueOf(includeOwner);
    }

    public static void setIncludeOwner(Context context, boolean includeOwner) {
        KeyValueStore.getInstance(context).putValue("DB_FWD_INCLUDEOWNER_SWITCH", String.valueOf(includeOwner));
    }
}
