package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

/**
 * The master switch "autoswitch" for forwarding and auto reply (set on by the database at
 * creation, turned off and on by the home screen, the licence code and remote control).
 */
public class AutoSwitch {
    /**
     * Only a stored "true", in any letter case, counts as on; a missing key is off.
     */
    public static boolean isAutoSwitchOn(Context context) {
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        return autoSwitch != null && Boolean.valueOf(autoSwitch);
    }
}
