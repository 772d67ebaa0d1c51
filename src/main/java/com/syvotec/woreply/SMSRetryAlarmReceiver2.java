package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.util.ServiceStarter;

/**
 * The user's retry alarm (RetryScheduler): runs LanrenRetryService.
 */
public class SMSRetryAlarmReceiver2 extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceStarter.startRetryService(context);
    }
}
