package com.syvotec.woreply.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.Calendar;

public class SmsForwarder2 {
    private static Object lock = new Object();

    /**
     * Forwards the provided MsgFwdRequest to each of its SMS targets if any are set.
     *
     * @param context The application context.
     * @param request The forwarding request containing message details.
     */
    public static void forwardRequest(Context context, MsgFwdRequest request) {
        if (request == null) {
            return;
        }
        String target = request.getTarget().getFwdToSMSTargets();
        if (TextValidator.isBlank(target)) {
            AppLog.logToFile("warning,no target found for mfr forwarding." + request);
            return;
        }
        // Targets are separated by single spaces. Each one is forwarded separately.
        String[] targets = target.split(" ");
        for (String oneTarget : targets) {
            forwardToTarget(request, oneTarget, context);
        }
    }

    private static void recordSentBox(Context context, String content, String fwdTarget) {
        String forwardToSentBox = KeyValueStore.getInstance(context).getValue("FWD_TO_SENTBOX");
        if (forwardToSentBox != null && Boolean.valueOf(forwardToSentBox)) {
            SmsForwardUtil.insertSentSms(context, fwdTarget, content);
        }
    }

    /**
     * Holds the class-wide lock so sends to every target, from any thread, go out one at a time.
     */
    private static void forwardToTarget(MsgFwdRequest request, String fwdTarget, Context context) {
        synchronized (lock) {
            boolean sent = false;
            String content = request.getContent();
            String splitLongSms = KeyValueStore.getInstance(context).getValue("split_long_sms");
            boolean needSplit = false;
            if (splitLongSms != null && splitLongSms.length() > 0) {
                try {
                    Boolean isSplit = Boolean.parseBoolean(splitLongSms);
                    needSplit = isSplit;
                } catch (Exception e) {
                }
            }
            // Splitting happens only when "split_long_sms" parses as true (case-insensitive) and
            // the text is longer than 70 characters. Otherwise the whole text is sent as one
            // message.
            if (!needSplit || content.length() <= 70) {
                AppLog.writeLog(context, "short message ,real send now :" + request.getKey());
                sent = sendSms(request.getKey(), request.getContent(), fwdTarget, context);
            } else if (content.length() > 70) {
                // Each 70-character chunk is sent as its own message, and sendSms may divide it
                // further. sent keeps only the result of the last chunk.
                String[] strs = splitMessage(content);
                for (String oneStr : strs) {
                    sent = sendSms(request.getKey(), oneStr, fwdTarget, context);
                }
            }
            if (sent) {
                // Records the full original content once per target, not each chunk.
                recordSentBox(context, request.getContent(), fwdTarget);
                AppLog.writeLog(context, "mfr " + request.getKey() + " forwarded to " + fwdTarget);
            }
        }
    }

    private static boolean sendSms(String key, String smsBody, String forwardToPhoneNumber, Context context) {
        String textMessage = null;
        if (smsBody != null && smsBody.trim().length() > 0) {
            textMessage = smsBody;
        }
        if (textMessage != null) {
            smsBody = textMessage;
        }

        //send sms
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> parts = null;
        // If divideMessage throws, the whole body goes out as a single part.
        try {
            parts = smsManager.divideMessage(smsBody);
            AppLog.writeLog(context, "divided parts=" + parts.size() + ",for mfr:" + key);
        } catch (Exception e) {
            parts = new ArrayList<>();
            parts.add(smsBody);
            AppLog.writeLog(context, "divided2 parts=" + parts.size() + ",for mfr:" + key);
        }
        AppLog.writeLog(context, "really sending sms from " + key + " to " + forwardToPhoneNumber + ",content:" + smsBody);
        int sendCount = parts.size();
        ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
        for (int i = 0; i < sendCount; i++) {
            Intent sentIntent = new Intent("com.wozhuan.SMS_SENT");

            // puts the message-body for the last part
            if (i == sendCount - 1) {
                sentIntent.putExtra("LAST_PART", "true");
                // puts some data to help refer back to this outgoing message
                sentIntent.putExtra("message", smsBody);
                sentIntent.putExtra("toPhoneNumber", forwardToPhoneNumber);
            }

            PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) Calendar.getInstance().getTimeInMillis() + i, sentIntent, PendingIntent.FLAG_ONE_SHOT);
            sentIntents.add(sentPI);
        }

        // One sent intent is passed per part, and no delivery intents. The method returns true
        // once the send is handed to SmsManager. The outcome arrives later through the
        // "com.wozhuan.SMS_SENT" broadcasts.
        smsManager.sendMultipartTextMessage(forwardToPhoneNumber, null, parts, sentIntents, null);
        return true;
    }

    /**
     * Cuts the text into 70-character pieces, with the last piece holding the remainder. For
     * example, 150 characters give 150/70 = 2 plus 1 for the remainder of 10, so the pieces are
     * 70, 70 and 10.
     */
    private static String[] splitMessage(String message) {

        int partLength = 70;
        // 计算分割后的数组数量
        int numParts = message.length() / partLength;
        numParts += (message.length() % partLength == 0 ? 0 : 1);
        String[] parts = new String[numParts];

        // 分割字符串并放入数组
        for (int i = 0; i < numParts; i++) {
            if (i < numParts - 1) {
                parts[i] = message.substring(i * partLength, (i + 1) * partLength);
            } else {
                // 处理最后一部分
                parts[i] = message.substring(i * partLength);
            }
        }
        return parts;
    }
}
