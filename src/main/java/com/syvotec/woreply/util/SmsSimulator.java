package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.domain.MessageIn;

/**
 * Feeds a made-up incoming SMS to the same dispatcher as a received one, so that forward rules and
 * reply rules are tried on it. Nothing is written to the SMS provider.
 */
public class SmsSimulator {
    /**
     * The message is received now, unread, from number, with body; it has no message id.
     */
    public static void notifyIncomingSms(Context context, String number, String body) {
        notifyIncomingSms(context, number, body, System.currentTimeMillis());
    }

    /**
     * The same, received at recvTime (the test screens' date).
     */
    public static void notifyIncomingSms(Context context, String number, String body, long recvTime) {
        MessageIn message = new MessageIn();
        message.setFromAddress(number);
        message.setBody(body);
        message.setRecvDate(recvTime);
        message.setMyRecvDate(recvTime);
        message.setUnRead(true);
        AppLog.writeLog(context, "simulate incoming sms from " + number);
        SmsForwardUtil.processNewSms((App) context.getApplicationContext(), context, message);
    }
}
