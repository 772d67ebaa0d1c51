package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.util.ServiceStarter;

/**
 * The daily alarm: runs StatService.
 */
public class SMSStatAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceStarter.startStatService(context);
    }
}
