/*
 * Keeps a debug switch, the time it was switched on and a debug file name as string entries of one
 * key-value map, so isDebugOn and isDebugExpired read back what setDebugSwitch wrote.
 * readFileSafely wraps a log-file read so that any failure yields null.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

public final class DebugState {
    private DebugState() {
    }

    public static String readFileSafely(String path) {
        try {
            return LogFileUtil.readFileText(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setDebugFile(Context context, String fileName) {
        // String.valueOf stores a null file name as the text "null".
        KeyValueStore.getInstance(context).putMapValue("DEBUG_STATE_MAP",
                "debugFile", String.valueOf(fileName));
    }

    public static void setDebugSwitch(Context context, boolean on) {
        KeyValueStore.getInstance(context).putMapValue("DEBUG_STATE_MAP",
                "switch", String.valueOf(on));
        // The on-time is written only when switching on and blanked when switching off, so expiry
        // counts from the latest switch-on.
        if (on) {
            KeyValueStore.getInstance(context).putMapValue("DEBUG_STATE_MAP",
                    "switchOnTime", String.valueOf(System.currentTimeMillis()));
        } else {
            KeyValueStore.getInstance(context).putMapValue("DEBUG_STATE_MAP",
                    "switchOnTime", "");
        }
    }

    public static boolean isDebugOn(Context context) {
        String debugEnabled = KeyValueStore.getInstance(context).getMapValue(
                "DEBUG_STATE_MAP", "switch");
        // Only the exact text "true" counts as on; a missing entry reads as off.
        return debugEnabled != null && debugEnabled.equals("true");
    }

    /**
     * Returns true if debug mode has been switched on for more than 8 days
     */
    public static boolean isDebugExpired(Context context) {
        if (isDebugOn(context)) {
            long switchOnTime = Long
                    .parseLong(KeyValueStore.getInstance(context).getMapValue(
                            "DEBUG_STATE_MAP", "switchOnTime"));
            // 8 * 24 * 3600 * 1000 is 691,200,000 ms, which still fits in an int before it is
            // widened for the long subtraction.
            if (System.currentTimeMillis() - switchOnTime > 8 * 24 * 3600 * 1000) {
                return true;
            }
        }
        return false;
    }

    public static String getDebugFile(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DEBUG_STATE_MAP",
                "debugFile");
    }

}
