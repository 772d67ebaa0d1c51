package com.syvotec.woreply;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.AutoSwitch;
import com.syvotec.woreply.util.NotificationHelper;
import com.syvotec.woreply.util.ServiceStarter;

/**
 * What the keep-alive services share: the ongoing notification (startForeground, as
 * startForegroundService requires) and the receiver that follows the on/off switch.
 */
abstract class ForegroundService extends Service {
    private BroadcastReceiver switchReceiver;
    private BroadcastReceiver ongoingReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.startForegroundNotification(this, this);
        switchReceiver = ServiceStarter.registerSwitchReceiver(this, switchReceiver);
        // About's "ongoing notification" box, unchecked: the ongoing notification goes
        ongoingReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!intent.getBooleanExtra("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED", true)) {
                    stopForeground(true);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(ongoingReceiver,
                new IntentFilter("com.syvotec.wozhuan3.FWD_ONGOING_STATE_CHANGED"));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // a restart while the switch is off stays out of the foreground, as SWITCH_CHANGED left it;
        // so does every start while the reply settings hide the ongoing notification
        if (!AutoSwitch.isAutoSwitchOn(this)
                || Boolean.parseBoolean(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "hideOngoing"))) {
            stopForeground(true);
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(switchReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(ongoingReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
