package com.syvotec.woreply;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.SmsForwardUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SMS_RECEIVED: joins the parts of each sender's message and hands it to SmsProcessor.
 */
public class SMSReceiver extends BroadcastReceiver {
    private App app;

    public SMSReceiver() {
    }

    public SMSReceiver(App app) {
        this.app = app;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] parts = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (parts == null) {
            return;
        }
        // parts of a long SMS arrive together: one body per sender
        Map<String, StringBuilder> bodies = new LinkedHashMap<String, StringBuilder>();
        for (SmsMessage part : parts) {
            if (part == null) {
                continue;
            }
            String from = part.getDisplayOriginatingAddress();
            StringBuilder body = bodies.get(from);
            if (body == null) {
                bodies.put(from, body = new StringBuilder());
            }
            body.append(part.getDisplayMessageBody());
        }
        App theApp = app != null ? app : (App) context.getApplicationContext();
        long now = System.currentTimeMillis();
        for (Map.Entry<String, StringBuilder> e : bodies.entrySet()) {
            MessageIn msg = new MessageIn();
            msg.setFromAddress(e.getKey());
            msg.setBody(e.getValue().toString());
            msg.setRecvDate(now);
            AppLog.logToFile("sms received from " + msg.getFromAddress());
            SmsForwardUtil.processNewSms(theApp, context.getApplicationContext(), msg);
        }
    }
}
