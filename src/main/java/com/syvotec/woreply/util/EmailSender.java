/*
 * Forwards a mail request by email, using sending and sent marks kept by MailSender2 so the same
 * request is not sent twice. sendEmailIfNew checks and sets the sending mark under one lock and,
 * unless forced, queues the request as JSON. It then chooses from the network state and the
 * Wi-Fi-only setting whether to dispatch now. dispatchEmail hands the request to a MailSendWorker
 * when SMTP is not set up, or to sendViaSmtp, which sends on a background thread, records success
 * and releases the sending mark in a finally block.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.task.MailSendWorker;

import java.util.ArrayList;
import java.util.List;

public class EmailSender {
    /**
     * Shared monitor that makes the isEmailSending check and markEmailSending one step, so two
     * concurrent callers cannot both claim the same request.
     */
    private static Object lock = new Object();

    private static void dispatchEmail(Context context, SendMailRequest r) {
        // With no network the sending mark is cleared and the method returns before the submission
        // log line.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            MailSender2.clearEmailSending(context, r.getKey());
            return;
        } else {
            if (!MailSender2.isSmtpReady(context)) {
                // When SMTP is not configured, the whole request goes to MailSendWorker.
                new MailSendWorker(context, r).start();
            } else {
                String[] value = MailSender2.getSmtpCredentials(context);
                // Credentials must be exactly a user and password pair; anything else clears the
                // sending mark without sending.
                if (value != null && value.length == 2) {
                    String smtpUser = value[0];
                    String smtpPass = value[1];
                    boolean sslEnabled = isSmtpSslEnabled(context);
                    // SMTP sending goes ahead only with a valid license or while the trial is not
                    // past thirty days; otherwise nothing is sent here and the mark is left as it
                    // is.
                    boolean noNeedTrial = LicenseManager.isLicenseValid(context) || !LicenseManager.isTrialOverThirtyDays(context);
                    if (noNeedTrial) {
                        sendViaSmtp(context, smtpUser, smtpPass, sslEnabled, r, null);
                    }
                } else {
                    MailSender2.clearEmailSending(context, r.getKey());
                }
            }
        }
        // log
        AppLog.logInfo("Email key:" + r.getKey() + ",body:" + r.getBody() + " to:" + r.getTo() + " really submited.");
    }

    /**
     * Same as sendEmailIfNew with byNewNetwork set to false.
     */
    public static void sendEmail(final Context context, SendMailRequest r, boolean forceImmediately) {
        sendEmailIfNew(context, r, forceImmediately, false);
    }

    public static void sendEmailIfNew(final Context context, final SendMailRequest r, boolean forceImmediately, boolean byNewNetwork) {
        // A missing or blank recipient is ignored before any mark is set.
        if (r.getTo() == null || r.getTo().trim().length() == 0) {
            return;
        }
        synchronized (lock) {
            if (MailSender2.isEmailSending(context, r)) {
                AppLog.writeLog(context, "sms " + r.getSmsId() + " is  sending to email.");
                return;
            }
            // The request is claimed before the already-sent check, so parallel callers are turned
            // away by the sending check above.
            MailSender2.markEmailSending(context, r.getKey());

            if (MailSender2.isEmailSent(context, r.getKey())) {
                AppLog.writeLog(context, "sms email key:" + r.getKey() + " already sent to email.");
                return;
            }
            if (!forceImmediately) {
                // Unless forced, the request is first kept in the to-do queue, so it survives even
                // when no dispatch happens below.
                saveTodoRequest(context, r);
            }
            // A call triggered by a newly available network ignores the Wi-Fi-only setting as long
            // as some network is up.
            if (byNewNetwork && NetworkUtils.isNetworkAvailable(context)) {
                // 由新网络触发且有网络时直接发送
                dispatchEmail(context, r);
                return;
            }
            if (MailSender2.isFwdByEmailWifiOnly(context) && NetworkUtils.isWifiConnected(context)) {
                dispatchEmail(context, r);
            }
            // Example: with Wi-Fi-only on and the device on mobile data, nothing was dispatched,
            // so the mark is cleared and the request stays only in the queue. With Wi-Fi-only on
            // and Wi-Fi connected, the call returns here after the dispatch above.
            if (MailSender2.isFwdByEmailWifiOnly(context) || !NetworkUtils.isNetworkAvailable(context)) {
                if (!(MailSender2.isFwdByEmailWifiOnly(context) && NetworkUtils.isWifiConnected(context))) {
                    // Not dispatched, only queued: release the mark so the resend can run.
                    MailSender2.clearEmailSending(context, r.getKey());
                }
                return;
            }
            // Reached only when Wi-Fi-only is off and a network is present.
            dispatchEmail(context, r);
        }
    }

    private static boolean isSmtpSslEnabled(Context context) {
        String smtpSsl = KeyValueStore.getInstance(context).getValue("DB_SMTP_SSL");
        // Boolean.valueOf treats any text other than a case-insensitive "true" as false.
        return smtpSsl != null && Boolean.valueOf(smtpSsl);
    }

    private static void sendViaSmtp(final Context context, final String smtpUser, final String smtpPass, final boolean isSSL, final SendMailRequest r, final MailSender2.SendCallback cb) {
        final String recv = r.getTo();
        final String subject = r.getSubject();
        final String body = r.getBody();
        try {
            // A single recipient (no space) already marked sent is released and nothing is
            // scheduled. Space-separated lists skip this early check and are tested on the worker
            // thread.
            if (recv.indexOf(" ") == -1 && MailSender2.isEmailSent(context, r.getKey())) {
                MailSender2.clearEmailSending(context, r.getKey());
                return;
            }
            AppLog.logToFile("email sendViaSMTP job run");
            TaskExecutor.getInstance().runInNewThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        boolean sendOk = false;
                        int tryTimes = 1;
                        String receiverAddr = null;
                        // Host and port are read on the worker thread. An unset port falls back to
                        // 25, and a non-numeric one throws before the loop, so only the finally
                        // block runs.
                        String hostAddr = KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR");
                        String hostPort = KeyValueStore.getInstance(context).getValue("DB_SMTP_HOSTADDR_PORT");
                        int smtpPort = Integer.parseInt(hostPort != null ? hostPort : String.valueOf(25));
                        // tryTimes starts at 1, so the loop makes one attempt; because of the
                        // post-decrement, the logged retryTimes is 0.
                        while (tryTimes-- > 0 && !sendOk) {
                            // receiverAddr holds this log line, which is also passed to onError as
                            // the failure description.
                            receiverAddr = String.format("start send email via smtp:%s:%d-%s,retryTimes:%d", hostAddr, smtpPort, smtpUser, tryTimes);
                            try {
                                if (hostAddr == null) {
                                    throw new Exception("no mail host for user:" + smtpUser);
                                }
                                AppLog.writeLog(context, receiverAddr);

                                if (recv.indexOf(" ") == -1) {
                                    MailSender sender = new MailSender(hostAddr, smtpPort, smtpUser, smtpPass, isSSL);
                                    sender.setRequest(r);
                                    sender.setContext(context);
                                    // Re-checks the sent mark just before sending, because another
                                    // thread may have finished the same request after this job was
                                    // scheduled.
                                    if (MailSender2.isEmailSent(context, r.getKey())) {
                                        return;
                                    }

                                    sender.sendMail(recv, subject, body);
                                    // The request is marked sent only after sendMail returns
                                    // without throwing, and the callback runs after the mark is
                                    // set.
                                    MailSender2.markEmailSentOk(context, r);
                                    if (cb != null) {
                                        cb.onComplete();
                                    }
                                    sendOk = true;
                                } else {
                                    if (MailSender2.isEmailSent(context, r.getKey())) {
                                        return;
                                    }
                                    // Each space-separated recipient gets its own MailSender and
                                    // message. If one send throws, the loop stops: addresses
                                    // already sent keep their mail, and the request is not marked
                                    // sent.
                                    String[] recvs = recv.split(" ");
                                    for (String mailRecv : recvs) {
                                        MailSender sender3 = new MailSender(hostAddr, smtpPort, smtpUser, smtpPass, isSSL);
                                        sender3.setRequest(r);
                                        sender3.setContext(context);
                                        sender3.sendMail(mailRecv, subject, body);
                                    }
                                    MailSender2.markEmailSentOk(context, r);
                                    sendOk = true;
                                }
                            } catch (Exception ex) {
                                AppLog.writeLog(context, "send mail failed:" + ex.getMessage());
                                AppLog.logError("", ex);
                                if (cb != null) {
                                    cb.onError(receiverAddr, ex);
                                }
                                try {
                                    // After a failure, waits three seconds before the loop
                                    // condition is checked again.
                                    Thread.sleep(3000);
                                } catch (InterruptedException e) {
                                    //no op
                                }
                            }
                        }
                    } finally {
                        // Runs however the attempt ends, including the early returns above, so the
                        // sending mark is released once the background job finishes.
                        MailSender2.clearEmailSending(context, r.getKey());
                    }
                }
            });
        } catch (Exception ex) {
            AppLog.logError("", ex);
        }
    }

    /**
     * Appends the request to the JSON list stored under EMAIL_TODO_REQS and skips it when an equal
     * request is already there. An absent or empty stored list starts a new one.
     */
    private static void saveTodoRequest(Context context, SendMailRequest r) {
        if (context == null) {
            return;
        }
        // under the lock MailSender2.removeTodoEmail holds, so the queue's rewrites do not interleave
        synchronized (MailSender2.class) {
            String jsons = KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS");
            List<SendMailRequest> reqs = new ArrayList<SendMailRequest>();
            if (jsons != null) {
                List<SendMailRequest> t = JsonCodec.fromMailRequestsJson(jsons);
                if (t != null && t.size() > 0) {
                    reqs.addAll(t);
                }
            }
            if (!reqs.contains(r)) {
                reqs.add(r);
            }
            String tjson = JsonCodec.toMailRequestsJson(reqs);
            KeyValueStore.getInstance(context).putValue("EMAIL_TODO_REQS", tjson);
        }
    }


}
