package com.syvotec.woreply.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.ProgressCallback;
import com.syvotec.woreply.util.RemoteApiClient;

/**
 * Sends one mail through the vendor's cloud mail (used when no SMTP account is set, and for the
 * daily digest). The callback, if any, is called on the main thread.
 */
public class MailSendWorker extends Thread {
    private static RemoteApiClient poster = new RemoteApiClient();
    private final Context context;
    private final SendMailRequest request;
    private final ProgressCallback callback;

    public MailSendWorker(Context context, SendMailRequest request) {
        this(context, request, null);
    }

    public MailSendWorker(Context context, SendMailRequest request, ProgressCallback callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    /**
     * "ok" from the server marks the mail sent and drops it from the pending list; anything else
     * only releases its sending mark, so a later retry can send it.
     */
    @Override
    public void run() {
        String status = null;
        Exception error = null;
        try {
            status = poster.postEmail(context, request);
        } catch (Exception e) {
            AppLog.logError("error when post email " + request.getKey(), e);
            error = e;
        }
        final boolean sent = "ok".equals(status);
        if (sent) {
            MailSender2.markEmailSentOk(context, request);
            MailSender2.removeTodoEmail(context, request);
        } else {
            MailSender2.clearEmailSending(context, request.getKey());
            if (error == null) {
                error = new Exception(status);
            }
        }
        if (callback != null) {
            final String result = status;
            final Exception failure = error;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (sent) {
                        callback.onSuccess(result);
                    } else {
                        callback.onError(failure);
                    }
                }
            });
        }
    }
}
