package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.BroadcastSender;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.NetPushForwarder;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WxForwarder;

/**
 * CONNECTIVITY_CHANGE: when the network is back, the queued e-mails, web, wx and net sends go out.
 */
public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        AppLog.logToFile("network back, resending queues");
        MailSender2.resendTodoEmails(context);
        WebForwardHelper.resendTodoTasks(context, false);
        WxForwarder.retryPending(context);
        NetPushForwarder.resendTodoTasks(context);
        BroadcastSender.sendNetworkChangedBroadcast(context);
    }
}
