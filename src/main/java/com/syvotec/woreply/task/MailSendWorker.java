package com.syvotec.woreply.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.MailSender;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.ProgressCallback;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreplyen.R;

/**
 * Sends one mail through the vendor's cloud mail (used when no SMTP account is set, and for the
 * daily digest), or through the user's SMTP account when it is ready (cloud mail off). The
 * callback, if any, is called on the main thread.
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
            status = MailSender2.isSmtpReady(context) ? sendViaSmtp() : poster.postEmail(context, request);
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

    /**
     * The SMTP account as EmailSender uses it: stored host, port (25 when none) and SSL, and the
     * same licence or trial condition.
     */
    private String sendViaSmtp() throws Exception {
        if (!LicenseManager.isLicenseValid(context) && LicenseManager.isTrialOverThirtyDays(context)) {
            return context.getString(R.string.smtp_quota_exceeded);
        }
        String[] credentials = MailSender2.getSmtpCredentials(context);
        String port = KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR_PORT");
        boolean useSsl = Boolean.parseBoolean(KeyValueStore.getInstance(context).getValue("DB_SMTP_SSL"));
        MailSender sender = new MailSender(MailSender2.getSmtpHost(context), Integer.parseInt(port != null ? port : "25"),
                credentials[0], credentials[1], useSsl);
        sender.setRequest(request);
        sender.setContext(context);
        return sender.sendMail(request.getTo(), request.getSubject(), request.getBody()) ? "ok" : "failed";
    }
}
