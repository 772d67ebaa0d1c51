package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.DailyDigestMailer;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.NetPushForwarder;
import com.syvotec.woreply.util.ServiceStarter;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WxForwarder;

/**
 * The 5-minute alarm: replies still owed for the last 30 minutes, the queued sends, the
 * services kept running, and the daily digest once its hour has come.
 */
public class SMSRetryAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SmsForwardUtil.retryUnreplied(context, false, 30);
        CallLogHelper.retryUnrepliedCalls(context, 30);
        MailSender2.resendTodoEmails(context);
        WebForwardHelper.resendTodoTasks(context, false);
        WxForwarder.retryPending(context);
        NetPushForwarder.resendTodoTasks(context);
        ServiceStarter.startCoreServices(context);
        DailyDigestMailer.sendIfDue(context);
    }
}
