package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.LowBatteryStore;
import com.syvotec.woreplyen.R;

/**
 * Watches the battery level (ACTION_BATTERY_CHANGED reaches only receivers registered at run time)
 * and, when low-battery forwarding is on, sends the notice to its targets once the level is at or
 * below the set rate, at most once per interval (LowBatteryStore.shouldNotifyLowBattery).
 */
public class LowBatteryReceiver extends BroadcastReceiver {
    private static LowBatteryReceiver receiver;

    public static void register(Context context) {
        if (receiver == null) {
            receiver = new LowBatteryReceiver();
        }
        // registering again would deliver every change twice
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception ignored) {
        }
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        KeyValueStore store = KeyValueStore.getInstance(context);
        if (!Boolean.parseBoolean(store.getValue("LOW_BATTERY_FWD_SWITCH"))) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (level < 0 || scale <= 0) {
            return;
        }
        int percent = level * 100 / scale;
        int rate = 15;
        try {
            rate = Integer.parseInt(store.getValue("DB_LOW_BATTERY_RATE"));
        } catch (Exception ignored) {
        }
        IncludeTargetsBean targets = LowBatteryStore.loadLowBatteryTargets(context);
        if (percent > rate || targets == null || !LowBatteryStore.shouldNotifyLowBattery(context)) {
            return;
        }
        long now = System.currentTimeMillis();
        store.putValue("DB_LOW_BATTERY_NOTIFYTIME", String.valueOf(now));
        String name = store.getValue("DB_LOW_BATTERY_NAME");
        if (name == null || name.trim().length() == 0) {
            name = android.os.Build.MODEL;
        }
        AppLog.logToFile("low battery " + percent + "%, notifying");
        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_LOWBATTERY);
        request.setFrom(name);
        request.setRecvTime(now);
        request.setContent(String.format(context.getString(R.string.low_battery_content), name, percent));
        request.setTarget(targets);
        CallLogMonitor.forwardRequest(context, request);
    }
}
