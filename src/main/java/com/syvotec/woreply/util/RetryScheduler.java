/*
 * Stores the retry switch, interval and check minutes as strings in KeyValueStore, and arms or
 * cancels a repeating alarm that broadcasts to SMSRetryAlarmReceiver2. scheduleAlarm reads the
 * saved values, so it has to run after saveSettings for a change to take effect. The numeric
 * getters return 0 when a value is missing or is not an integer.
 */
package com.syvotec.woreply.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syvotec.woreply.SMSRetryAlarmReceiver2;
import com.syvotec.woreply.data.KeyValueStore;

public class RetryScheduler {
    public static void saveSettings(Context context, boolean enable, String interval, String checkMins) {
        KeyValueStore.getInstance(context).putMapValue("RETRY_SETTINGS_MAP", "switch", String.valueOf(enable));
        KeyValueStore.getInstance(context).putMapValue("RETRY_SETTINGS_MAP", "interval", interval);
        KeyValueStore.getInstance(context).putMapValue("RETRY_SETTINGS_MAP", "checkMins", checkMins);
    }

    public static boolean isEnabled(Context context) {
        String flag = KeyValueStore.getInstance(context).getMapValue("RETRY_SETTINGS_MAP", "switch");
        // Only the exact text "true" enables retries, and that is what String.valueOf writes for
        // an enabled switch.
        return flag != null && flag.equals("true");
    }

    /**
     * The value is in seconds, because scheduleAlarm multiplies it by 1000 to get the alarm
     * period.
     */
    public static int getInterval(Context context) {
        String interval = KeyValueStore.getInstance(context).getMapValue("RETRY_SETTINGS_MAP", "interval");
        int intval = 0;
        if (interval == null) {
            intval = 0;
        } else {
            try {
                intval = Integer.parseInt(interval);
            } catch (Exception e) {
            }
        }
        return intval;
    }

    public static int getCheckMinutes(Context context) {
        String temp = KeyValueStore.getInstance(context).getMapValue("RETRY_SETTINGS_MAP", "checkMins");
        int checkMins = 0;
        if (temp == null) {
            checkMins = 0;
        } else {
            try {
                checkMins = Integer.parseInt(temp);
            } catch (Exception e) {
            }
        }
        return checkMins;
    }

    /**
     * The Intent and request code 0 are the same on every call, so the PendingIntent refers to one
     * alarm that a later call replaces or cancels. When enabled, the first broadcast comes 10
     * seconds from now and then repeats every interval seconds; an interval of 300 gives one every
     * 5 minutes. Exceptions are logged or swallowed, not thrown.
     */
    public static void scheduleAlarm(Context context) {
        try {
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(context, SMSRetryAlarmReceiver2.class);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (isEnabled(context)) {
                try {
                    alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            SystemClock.elapsedRealtime() + 10 * 1000,
                            getInterval(context) * 1000, alarmIntent);
                    AppLog.logInfo("schedule LanrenRetryService ok.");
                } catch (Exception e) {
                    AppLog.logError("", e);
                }
            } else {
                alarmMgr.cancel(alarmIntent);
            }
        } catch (Exception e) {
        }
    }

}
