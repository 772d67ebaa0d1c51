/*
 * Stores the low-battery forwarding targets as Gson JSON in KeyValueStore. It also decides whether
 * a low-battery notice is due, based on the last notify time and a minimum interval in minutes.
 * This class only reads those two time values.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class LowBatteryStore {
    private static Gson gson = new Gson();

    public static void saveLowBatteryTargets(Context context, IncludeTargetsBean level1FwdTargets) {
        KeyValueStore.getInstance(context).putValue("DB_LOW_BATTERY_FWD_TARGETS", gson.toJson(level1FwdTargets));
    }

    /**
     * Returns true unless both a last time and an interval are stored and less than the interval
     * has passed. With a 30-minute interval and a notice 10 minutes ago, it returns false.
     * Unparsable numbers are caught and leave the answer true.
     */
    public static boolean shouldNotifyLowBattery(Context context) {
        boolean doNotify = true;
        String lastTime = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_NOTIFYTIME");
        if (TextValidator.hasText(lastTime)) {
            String lowBatteryInterval = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_INTERVAL");
            if (TextValidator.hasText(lowBatteryInterval)) {
                try {
                    // interval is stored in minutes
                    if (System.currentTimeMillis() - Long.parseLong(lastTime) < Long.parseLong(lowBatteryInterval) * 60L * 1000L) {
                        doNotify = false;
                    }
                } catch (Exception e) {
                }
            }
        }
        return doNotify;
    }

    /**
     * Returns null when no targets have been saved.
     */
    public static IncludeTargetsBean loadLowBatteryTargets(Context context) {
        String jsonString = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_FWD_TARGETS");

        IncludeTargetsBean includeTargetsBean = null;
        if (TextValidator.hasText(jsonString)) {
            includeTargetsBean = gson.fromJson(jsonString, IncludeTargetsBean.class);
        }
        return includeTargetsBean;
    }
}
