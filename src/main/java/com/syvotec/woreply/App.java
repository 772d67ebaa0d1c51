package com.syvotec.woreply;

import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.util.Log;

import com.syvotec.woreply.domain.IAppExitListener;
import com.syvotec.woreply.util.AlarmScheduler;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.ServiceStarter;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.SmsForwardUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. At start it joins the engine: the SMS observer and receiver, the
 * call-log observer, the network receiver, the alarms and the services.
 */
public class App extends Application {
    private static App instance;
    private static final List<IAppExitListener> exitListeners = new ArrayList<IAppExitListener>();
    /** Time of the app's own last write to the SMS provider; SmsMonitor skips the change it causes. */
    static volatile long ownWriteTime;
    SmsMonitor smsMonitor;
    CallLogMonitor callLogMonitor;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        startServiceIfNeeded(this);
        SettingsBackup.registerExitBackup(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // the last screen went to the background: the app is left
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            for (IAppExitListener l : new ArrayList<IAppExitListener>(exitListeners)) {
                l.appExit(this);
            }
        }
    }

    /** (Re)registers the observers and receivers, arms the alarms and starts the services. */
    public static void startServiceIfNeeded(Context context) {
        App app = instance != null ? instance : (App) context.getApplicationContext();
        SmsForwardUtil.registerSmsObserver(app, app);
        SmsForwardUtil.registerSmsReceiver(app, app);
        CallLogHelper.registerCallLogObserver(app, app);
        NetworkUtils.registerNetworkReceiver(app);
        LowBatteryReceiver.register(app);
        AlarmScheduler.scheduleAlarms(app);
        ServiceStarter.startCoreServices(app);
    }

    public SmsMonitor getSmsMonitor() {
        return smsMonitor;
    }

    public CallLogMonitor getCallLogMonitor() {
        return callLogMonitor;
    }

    public static void addExitListener(IAppExitListener listener) {
        if (!exitListeners.contains(listener)) {
            exitListeners.add(listener);
        }
    }

    /** Called after the app wrote to the SMS provider itself. */
    public static void markOwnSmsWrite(Context context) {
        ownWriteTime = System.currentTimeMillis();
    }

    /** Nothing to do: a popup message is only stored and shown later. */
    public static void logPopupStored() {
        Log.d("WoReply2", "popup message stored");
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String fetchUserMobile(Context context) {
        return RegistrationManager.getUserMobile(context);
    }

    public static boolean isAppDisabled(Context context) {
        return LicenseManager.isDisabled(context);
    }
}
