package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.util.ServiceStarter;
import com.syvotec.woreply.util.SettingsBackup;

/**
 * The daily alarm: runs StatService, and the daily backup when it is switched on.
 */
public class SMSStatAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceStarter.startStatService(context);
        SettingsBackup.backupDaily(context);
    }
}
