/*
 * Registers two repeating alarms that wake the device on the elapsed-realtime clock, one
 * broadcasting to SMSRetryAlarmReceiver and one to SMSStatAlarmReceiver, then calls
 * RetryScheduler.scheduleAlarm. Each alarm is cancelled before being set, so calling
 * scheduleAlarms again replaces the earlier schedule.
 */
package com.syvotec.woreply.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syvotec.woreply.SMSRetryAlarmReceiver;
import com.syvotec.woreply.SMSStatAlarmReceiver;

public class AlarmScheduler {
    public static void scheduleAlarms(final Context context) {
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // 每5分钟触发一次SMS重试
        final PendingIntent pendingIntentSMSRetry = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SMSRetryAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // Both PendingIntents use request code 0 but target different receiver classes, so they
        // don't match and each cancel clears only its own alarm.
        alarmManager.cancel(pendingIntentSMSRetry);
        // First retry broadcast comes 25 000 ms after now, then every 300 000 ms (5 minutes).
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 25 * 1000, 1000 * 60 * 5, pendingIntentSMSRetry);

        // 每1天触发一次SMS统计
        final PendingIntent pendingIntentAppSMSStat = PendingIntent.getBroadcast(context, 0,
                 new Intent(context, SMSStatAlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pendingIntentAppSMSStat);
        // First fire is 1 800 000 ms (30 minutes) after now, then every 86 400 000 ms
        // (INTERVAL_DAY).
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 30 * 60 * 1000, AlarmManager.INTERVAL_DAY, pendingIntentAppSMSStat);

        RetryScheduler.scheduleAlarm(context);
    }
}
