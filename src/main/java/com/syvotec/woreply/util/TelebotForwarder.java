package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.domain.WzBotTasks;

/**
 * Forwards a message to Telegram users through the vendor's bot ("wzbot"): the message and the
 * target user names go to the server as one WzBotTasks.
 */
public class TelebotForwarder {
    private static RemoteApiClient poster = new RemoteApiClient();

    /**
     * The forward text (tempBody, built by SmsForwarder) goes to the users in usernames, the
     * rule's Telegram targets separated by spaces. The post runs on its own thread; an accepted
     * one counts in the monthly Telegram stats.
     */
    public static void forwardSms(final Context context, MessageIn smsIn, String usernames) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.writeLog(context, "not online now, telegram fwd of " + smsIn.getKey() + " abort");
            return;
        }
        final String smsKey = smsIn.getKey();
        final WzBotTasks tasks = new WzBotTasks();
        tasks.setDeviceId(App.getDeviceId(context));
        tasks.setSmsKey(smsKey);
        tasks.setBody(smsIn.getTempBody());
        tasks.setUsernames(usernames.trim());
        TaskExecutor.getInstance().runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String status = poster.postWzBot(context, tasks);
                    AppLog.writeLog(context, "telegram fwd of " + smsKey + ":" + status);
                    if ("ok".equals(status)) {
                        StatsHelper.recordWzbotFwd(context);
                    }
                } catch (Exception e) {
                    AppLog.logError("error when post wzbot tasks", e);
                }
            }
        });
    }
}
