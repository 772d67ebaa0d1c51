package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.task.MailSendWorker;
import com.syvotec.woreplyen.R;

import java.util.Calendar;
import java.util.List;

/**
 * Builds the digest mails of received SMS (today's, or all) to the address of the daily digest
 * settings, DB_FWDDAILY_MAP.
 */
public class DailyDigestMailer {
    private static final String DB_FWDDAILY_MAP = "DB_FWDDAILY_MAP";

    /**
     * @return the digest of every received SMS, or null when there is none.
     */
    public static SendMailRequest buildAllReport(Context context) {
        return buildReport(context, 0);
    }

    /**
     * @return the digest of the SMS received since midnight, or null when there is none.
     */
    public static SendMailRequest buildDailyReport(Context context) {
        return buildReport(context, TimeUtil.getCalendarRange(Calendar.HOUR_OF_DAY).get(0).getTime());
    }

    /**
     * @return the hour of the day to send the digest at, or -1 when none is set.
     */
    public static int getDailyHour(Context context) {
        String hour = KeyValueStore.getInstance(context).getMapValue(DB_FWDDAILY_MAP, "DB_FWDDAILY_HOUR");
        return FormatValidator.isDigits(hour) ? Integer.parseInt(hour) : -1;
    }

    /**
     * True when "send all" went out less than 30 minutes ago.
     */
    public static boolean isAllSentRecently(Context context) {
        return isSentWithin(context, "DB_FWDDAILY_LASTTIME_ALL", 30);
    }

    /**
     * True when "send today" went out less than 2 minutes ago.
     */
    public static boolean isDailySentRecently(Context context) {
        return isSentWithin(context, "DB_FWDDAILY_LASTTIME", 2);
    }

    private static boolean isSentWithin(Context context, String lastTimeKey, int minutes) {
        String lastTime = KeyValueStore.getInstance(context).getMapValue(DB_FWDDAILY_MAP, lastTimeKey);
        return FormatValidator.isDigits(lastTime)
                && System.currentTimeMillis() - Long.parseLong(lastTime) < minutes * 60 * 1000L;
    }

    /**
     * The scheduled digest (DB_FWDDAILY_SWITCH and DB_FWDDAILY_HOUR), checked by the 5-minute
     * retry alarm: once a day, from the set hour on, today's messages go to the digest address.
     * A successful send stores DB_FWDDAILY_LASTTIME, as "send today now" does.
     */
    public static void sendIfDue(final Context context) {
        final KeyValueStore store = KeyValueStore.getInstance(context);
        int hour = getDailyHour(context);
        if (hour < 0 || !Boolean.parseBoolean(store.getMapValue(DB_FWDDAILY_MAP, "DB_FWDDAILY_SWITCH"))) {
            return;
        }
        Calendar due = Calendar.getInstance();
        due.set(Calendar.HOUR_OF_DAY, hour);
        due.set(Calendar.MINUTE, 0);
        due.set(Calendar.SECOND, 0);
        due.set(Calendar.MILLISECOND, 0);
        String lastTime = store.getMapValue(DB_FWDDAILY_MAP, "DB_FWDDAILY_LASTTIME");
        if (System.currentTimeMillis() < due.getTimeInMillis()
                || FormatValidator.isDigits(lastTime) && Long.parseLong(lastTime) >= due.getTimeInMillis()) {
            return;
        }
        SendMailRequest request = buildDailyReport(context);
        if (request == null) {
            return;
        }
        new MailSendWorker(context, request, new ProgressCallback() {
            @Override
            public void onSuccess(String result) {
                store.putMapValue(DB_FWDDAILY_MAP, "DB_FWDDAILY_LASTTIME", String.valueOf(System.currentTimeMillis()));
            }

            @Override
            public void onError(Exception err) {
                AppLog.logError("daily digest not sent", err);
            }

            @Override
            public void onProgress(String hint) {
            }
        }).start();
    }

    /**
     * One template_email block (text, sender, time) per received SMS, newest first.
     */
    private static SendMailRequest buildReport(Context context, long since) {
        List<ISMS> messages = SmsReader.readSmsSince(context, since);
        StringBuilder body = new StringBuilder();
        int count = 0;
        for (ISMS sms : messages) {
            if (sms instanceof MessageIn) {
                body.append(String.format(context.getString(R.string.template_email), sms.getBody(),
                        sms.getFromAddress(), TimeUtil.formatFullTime(context, sms.getOccurTime()))).append("<br><br>");
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        long now = System.currentTimeMillis();
        SendMailRequest request = new SendMailRequest();
        request.setDeviceId(App.getDeviceId(context));
        request.setReqId(String.valueOf(now));
        request.setSmsKey("dailydigest" + now);
        request.setTo(KeyValueStore.getInstance(context).getMapValue(DB_FWDDAILY_MAP, "DB_FWDDAILY_EMAIL"));
        request.setSubject(context.getString(R.string.nav_fwd_daily) + " " + TimeUtil.formatDate(now) + " (" + count + ")");
        request.setDate(TimeUtil.formatFullTime(context, now));
        request.setBody(body.toString());
        return request;
    }
}
