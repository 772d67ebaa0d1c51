package com.syvotec.woreply;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsReader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the SMS provider (and content://mms-sms): each new inbox row is handed to SmsProcessor once. Changes
 * caused by the app's own writes (App.markOwnSmsWrite) are skipped.
 */
public class SmsMonitor {
    private final App app;
    private final Context context;
    private final Set<String> seenIds = new HashSet<String>();
    private final ContentObserver observer;

    public SmsMonitor(App app, Context context) {
        this.app = app;
        this.context = context.getApplicationContext();
        app.smsMonitor = this;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                onProviderChange(uri);
            }
        };
    }

    public ContentObserver getObserver() {
        return observer;
    }

    void onProviderChange(Uri uri) {
        if (System.currentTimeMillis() - App.ownWriteTime < 1000) {
            return;
        }
        List<MessageIn> recent = SmsReader.readRecentInbox(context, 10);
        for (int i = recent.size() - 1; i >= 0; i--) {
            MessageIn msg = recent.get(i);
            if (!seenIds.add(msg.getMessageId())) {
                continue;
            }
            AppLog.logToFile("new inbox sms " + msg.getMessageId());
            SmsForwardUtil.processNewSms(app, context, msg);
        }
    }
}
