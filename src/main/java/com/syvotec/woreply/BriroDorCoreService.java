package com.syvotec.woreply;

import android.content.Intent;

import com.syvotec.woreply.util.AlarmScheduler;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.SmsForwardUtil;

/**
 * The core service: keeps the observers, receivers and alarms in place while it runs.
 */
public class BriroDorCoreService extends ForegroundService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        App app = (App) getApplication();
        SmsForwardUtil.registerSmsObserver(app, app);
        SmsForwardUtil.registerSmsReceiver(app, app);
        CallLogHelper.registerCallLogObserver(app, app);
        NetworkUtils.registerNetworkReceiver(app);
        AlarmScheduler.scheduleAlarms(app);
        return super.onStartCommand(intent, flags, startId);
    }
}
