package com.syvotec.woreply.util;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.syvotec.woreply.LanrenGoingService;
import com.syvotec.woreply.LanrenRetryService;
import com.syvotec.woreply.BriroDorCoreService;
import com.syvotec.woreply.BriroDorFwdService;
import com.syvotec.woreply.StatService;
import com.syvotec.woreply.WoZhuanService;

public final class ServiceStarter {
    /**
     * Reuses the given receiver or creates one, and returns it. Pass the result back on the next
     * call so the same instance is swapped out.
     */
    public static BroadcastReceiver registerSwitchReceiver(Service service, BroadcastReceiver broadcastReceiver) {
        if (broadcastReceiver == null) {
            broadcastReceiver =  new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without the extra counts as enabled and brings the service back
                    // to the foreground.
                    boolean isReplyEnable = intent.getBooleanExtra("com.syvotec.woreplyen.SWITCH_CHANGED", true);
                    AppLog.logToFile(service + " got reply switch changed " + isReplyEnable);
                    if (isReplyEnable) {
                        // A fixed id of 1337 means repeated calls update the same ongoing
                        // notification instead of adding new ones.
                        service.startForeground(1337, NotificationHelper.getOngoingNotification(context));
                    } else {
                        // Passing true also removes the ongoing notification.
                        service.stopForeground(true);
                    }
                }
            };
        }
        // Unregistering first keeps repeated calls from registering the same receiver twice.
        LocalBroadcastManager.getInstance(service).unregisterReceiver(broadcastReceiver);
        LocalBroadcastManager.getInstance(service).registerReceiver(broadcastReceiver, new IntentFilter("com.syvotec.woreplyen.SWITCH_CHANGED"));
        return broadcastReceiver;
    }

    /**
     * Does nothing while the auto switch is off. The start runs on a new thread, the caller does
     * not wait for it, and a failure is only logged.
     */
    public static void startRetryService(final Context context) {
        if (!AutoSwitch.isAutoSwitchOn(context)) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent retryService = new Intent(context, LanrenRetryService.class);
                try {
                    // From Android O, a background start must use startForegroundService. The
                    // started service then has to call startForeground shortly afterwards.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(retryService);
                    } else {
                        context.startService(retryService);
                    }                    AppLog.logToFile("job service start retry service ok");
                } catch (Exception e) {
                    AppLog.logError("lanren retry job start custom service start failed,", e);
                }
            }
        });
        t.start();
    }

    public static void startStatService(final Context context) {
        if (!AutoSwitch.isAutoSwitchOn(context)) {
            return;
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent statService = new Intent(context, StatService.class);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(statService);
                    } else {
                        context.startService(statService);
                    }                    AppLog.logToFile("job service start statService ok");
                } catch (Exception e) {
                    AppLog.logError("lanren job start long service start failed,", e);
                }
            }
        });
        t.start();
    }

    /**
     * Each of the four services starts on its own thread. There is no ordering among them, and one
     * failure does not stop the others.
     */
    public static void startCoreServices(final Context context) {
        if (!AutoSwitch.isAutoSwitchOn(context)) {
            return;
        }
        AppLog.logToFile("startCoreServices ...");
        Thread t1 = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent coreService = new Intent(context, BriroDorCoreService.class);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(coreService);
                    } else {
                        context.startService(coreService);
                    }                    AppLog.logToFile("job service start core service ok");
                } catch (Exception e) {
                    AppLog.logError("BriroDorCoreService start failed,", e);
                }
            }
        });
        t1.start();

        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent goingService = new Intent(context, LanrenGoingService.class);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(goingService);
                    } else {
                        context.startService(goingService);
                    }
                    AppLog.logToFile("job service start going ok");
                } catch (Exception e) {
                    AppLog.logError("BriroDorGoingService start failed,", e);
                }
            }
        });
        t2.start();

        Thread t3 = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent woZhuan = new Intent(context, WoZhuanService.class);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(woZhuan);
                    } else {
                        context.startService(woZhuan);
                    }                    AppLog.logToFile("job service start wozhuan service ok");
                } catch (Exception e) {
                    AppLog.logError("WoZhuanService start failed,", e);
                }
            }
        });
        t3.start();

        Thread t4 = new Thread(new Runnable() {
            @Override
            public void run() {
                Intent fwdService = new Intent(context, BriroDorFwdService.class);
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(fwdService);
                    } else {
                        context.startService(fwdService);
                    }                    AppLog.logToFile("job service start fwdService ok");
                } catch (Exception e) {
                    AppLog.logError("BriroDorFwdService start failed,", e);
                }
            }
        });
        t4.start();
    }
}
