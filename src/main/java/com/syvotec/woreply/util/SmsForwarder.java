package com.syvotec.woreply.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.util.Log;

import com.google.gson.Gson;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.FwdContentSettingsRule;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Static-only helper that forwards one incoming SMS by a rule, over SMS and the rule's other
 * channels (web, wx, email, telegram, net). The private constructor keeps it from being
 * instantiated.
 */
public class SmsForwarder {
    static RuleMatcher ruleMatcher;
    private static Object initLock = new Object();
    private static Object forwardLock = new Object();
    private SmsForwarder() {
    }

    /**
     * Rules store several SMS targets in one space-separated string, so "__" stands for a space
     * inside a single target. Callers split on spaces first and decode afterwards, so "a__b c"
     * becomes the targets "a b" and "c".
     */
    private static String decodeSpaces(String toAddr) {
        final String dbSpace = "__";
        final String space = " ";
        if (toAddr == null)
            return toAddr;
        if (toAddr.indexOf(dbSpace) != -1) {
            toAddr = toAddr.replace(dbSpace, space);
        }
        return toAddr;
    }

    public static void forward(Context context, MessageIn smsIn, Rule rule, boolean checkRuleTime, boolean isRetry) {
        if (context != null) {
            if (ruleMatcher == null)
                ruleMatcher = new RuleMatcher(context);
        }
        // Global switch shared with AutoReplier. Only a stored "true", in any letter case, lets
        // forwarding go ahead; a missing key cancels it.
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoSwitch == null || !Boolean.valueOf(autoSwitch)) {
            Log.w("WoReply2", "auto forward switch is off,forward cancelled");
            return;
        }
        if (!rule.isEnable()) {
            return;
        }
        boolean match = ruleMatcher.matchesMessage(smsIn, rule);
        if (match) {
            List<Rule> rules = new ArrayList<Rule>();
            rules.add(rule);
            // Web forwarding runs first and on its own. Any error it throws would stop the SMS and
            // other channels from running.
            forwardToWeb(context, smsIn, rules);

            forwardByRule(rule, smsIn, context, isRetry, checkRuleTime);
        }
    }

    private static void forwardToWeb(Context context, MessageIn smsIn, List<Rule> rules) {
       for (Rule rule : rules) {
           // Only messages received strictly after the rule was created are posted to the web. The
           // break means at most one web post per message, however many rules are passed.
           if (rule.isEnable() && smsIn.getRecvDate() > rule.getCreateTime()
           ) {
               if (rule.isToWeb()) {
                   WebForwardHelper.forwardSms(context, smsIn);
                   break;
               }
           }
       }
    }

    private static void forwardTo(MessageIn fwdsms, String number, Context context, boolean isForce) {
        forwardMessage(fwdsms, number, context, isForce, false);
    }

    /**
     * @param isForce 是否强制发送，用于重试发送短信
     */
    private static void forwardMessage(MessageIn fwdsms, String number, Context context, boolean isForce, boolean fwdByNet) {
        boolean sent = false;
        // The forwarded check and the send share one lock, so two threads cannot both send the
        // same message to the same number.
        synchronized (forwardLock) {
            if (SmsForwardUtil.isForwarded(context, fwdsms, number)) {
                return;
            }
            if (isForce) {
                AppLog.writeLog(context, "retrying message " + fwdsms.getMessageId());
            }
            String fromAddress = fwdsms.getFromAddress();
            String tempBody = fwdsms.getTempBody();
            String splitLongSMSStr = KeyValueStore.getInstance(context).getValue("split_long_sms");
            boolean splitLongSMS = false;
            if (splitLongSMSStr != null && splitLongSMSStr.length() >0) {
                try {
                    // Boolean.parseBoolean does not throw; any value other than "true" leaves
                    // splitting off.
                    splitLongSMS = Boolean.parseBoolean(splitLongSMSStr);
                } catch (Exception e) {
                    //ignore,just use default
                }
            }

            // 70 characters is the length of a single SMS when it uses 16-bit characters. Bodies
            // up to that length always go out in one sendSms call.
            boolean needFwdLong = splitLongSMS && tempBody.length() > 70;
            if (!needFwdLong) {
                AppLog.writeLog(context, "short message ,real send now :" + fwdsms.getMessageId());
                sent = sendSms(fwdsms, null, number, context, isForce);
            } else {
                String[] parts;
                if (tempBody.length() > 70) {
                    parts = splitBody(tempBody);
                    // Each chunk is sent as its own message, and sent ends up holding the result
                    // of the final chunk.
                    for (String tempbody : parts) {
                        sent = sendSms(fwdsms, tempbody, number, context, isForce);
                    }
                }
            }
            // Recording the forward here is what makes the isForwarded checks skip this number
            // next time.
            if (sent) {
                SmsForwardUtil.forwardInbox(context, fwdsms, number);
                AppLog.writeLog(context, "message from " + fromAddress + " forwarded to " + number);
            }
        }
    }

    private static void forwardByRule(Rule rule, MessageIn smsIn, Context context, boolean isForce, boolean checkRuleTime) {
        if (!rule.isEnable())
            return;
        AppLog.writeLog(context, "start fwd message " + smsIn.getMessageId()
                + " by rule:" + rule.getDescription() + " to " + rule.getTo());
        String toAddr = rule.getTo();
        String fromAddr = smsIn.getFromAddress();
        if (checkRuleTime) {
            // The later of update and create time is used, so editing a rule does not re-forward
            // messages received before the edit.
            long ruleTime = rule.getUpdateTime() > rule.getCreateTime() ? rule.getUpdateTime() : rule.getCreateTime();
            if (smsIn.getRecvDate() < ruleTime) {
                AppLog.writeLog(context, "message recved before rule time,fwd aborted," + ruleTime + "," + smsIn.getRecvDate());
                return;
            } else {
                AppLog.logToFile("message after rule time:" + ruleTime + ",message time:" + smsIn.getRecvDate());
            }
        }
        if (rule.isOnlyFwdUnRead()) {
            boolean unread = SmsForwardUtil.isUnreadSms(context, smsIn.getMessageId());
            if (!unread) {
               AppLog.writeLog(context, "rule " + rule.getDescription() + " only fwd unread,but this sms :" +
                       smsIn.getMessageId() + " is read,fwd abort.");
               return;
           }
        }
        String tempBody = SmsForwardUtil.buildForwardText(context, smsIn.getBody(),fromAddr);
        // A rule's own content settings (EditFwdContentSettingsActivity) replace the global options.
        if (rule.isFwdContentSettings() && FormatValidator.isNotBlank(rule.getFwdContentSettingsJson())) {
            tempBody = SmsForwardUtil.buildForwardText(context, smsIn.getBody(), fromAddr, new Gson().fromJson(rule.getFwdContentSettingsJson(), FwdContentSettingsRule.class));
        }
        // A rule's own template (EditCustomTemplateActivity) makes the whole forwarded text.
        if (rule.isCustomTemplate() && FormatValidator.isNotBlank(rule.getCustomTemplateContent())) {
            tempBody = SmsTemplateFiller.fillTemplate(context, smsIn, new Gson().fromJson(rule.getCustomTemplateContent(), CustomTemplateRule.class));
        }
        // Caps how many forward suffixes one text can accumulate. A text whose built body holds
        // the owner suffix more than three times is not forwarded on any channel.
        int suffixCnt = StringValidator.countOccurrences(tempBody, context.getString(R.string.FWD_SUFFIX_OWNER));
        if (suffixCnt  > 3) {
            AppLog.writeLog(context, "Too many suffix found," + smsIn.getTempBody());
            return;
        }
        // Stored before the channels run, so they all use this built text and sendSms does not
        // rebuild it.
        smsIn.setTempBody(tempBody);
        if (rule.isFwdWx()) {
            AppLog.writeLog(context,"rule need send to wx " + rule.getFwdWxNumbersJson());
            WxForwarder.forwardSmsToWx( context, smsIn, rule.getFwdWxNumbersJson());
        }
        if (FormatValidator.isNotBlank(rule.getToEmailAddresses())) {
            AppLog.writeLog(context, "start fwd " + smsIn.getMessageId()
                    + " to email address:" + rule.getToEmailAddresses());
            MailSender2.sendSmsEmailSilently(context,smsIn, rule.getToEmailAddresses());
        }
        if (TextValidator.hasText(rule.getFwdTelegramTargetUsernames())) {
            AppLog.writeLog(context, "start fwd " + smsIn.getMessageId()
                    + " to telegram users:" + rule.getFwdTelegramTargetUsernames());
            TelebotForwarder.forwardSms(context,smsIn, rule.getFwdTelegramTargetUsernames());
        }
        if (rule.isFwdByNet()) {
            AppLog.writeLog(context,"rule need send to net " + rule.getFwdByNetNumberJson());
            List<String> targets = NetPushForwarder.splitNumbers( rule.getFwdByNetNumberJson());
            if (CollectionUtils.isNotEmpty(targets)) {
                for (String url:targets) {
                    NetPushForwarder.forward(context, smsIn, url);
                }
            } else {
                AppLog.logToFile("warn:no targets for fwdbynet." + rule.getFwdByNetNumberJson());
            }

        }

        boolean sentByWeb = false;
        boolean saveMoneyMode = false;
        boolean sentByWx = false;
        boolean sentByNet = false;
        boolean sentByEmail = false;
        AppLog.writeLog(context,
                "sentByWeb=" + sentByWeb + ",saveMoneyMode=" + saveMoneyMode + ",sentbywx=" + sentByWx+ ",sentbynet="+sentByNet+",sentByEmail="+sentByEmail );
        if (rule.isToSms() && FormatValidator.isNotBlank(toAddr)) {
            // A target with no space is a single number. If it was already forwarded, the method
            // returns and also skips the delete and mark-read jobs below.
            if (toAddr.indexOf(" ") == -1) {
                if (!SmsForwardUtil.isForwarded(context, smsIn, toAddr)) {
                    AppLog.writeLog(context, "message " + smsIn.getMessageId()
                            + " is not sms forwarded to " + toAddr);
                    AppLog.writeLog(context,
                            "message " + smsIn.getMessageId() + " is  not sms forwarding " + toAddr);
                    forwardMessage(smsIn, toAddr, context, isForce,rule.isFwdByNet());
                } else {
                    AppLog.writeLog(context,
                            "message " + smsIn.getMessageId() + " is already sms forwarded to " + toAddr);
                    return;
                }
            } else {
                for (String to : toAddr.split(" ")) {
                    to = decodeSpaces(to);
                    if (!SmsForwardUtil.isForwarded(context, smsIn, to)) {
                        AppLog.writeLog(context,
                                "message " + smsIn.getMessageId() + " is  not sms forwarded to " + to);
                        forwardMessage(smsIn, to, context, isForce,rule.isFwdByNet());
                        AppLog.logToFile("message  " + smsIn.getMessageId() + " sms forwarded to " + to);
                        //每条短信之间间隔2秒
                        try {
                            // Blocks the calling thread, so n new targets take at least 2n seconds
                            // before the method returns.
                            Thread.sleep(2000);
                        } catch (Exception e) {
                            //ignore
                        }
                    } else {
                        AppLog.writeLog(context,
                                "message " + smsIn.getMessageId() + " is  already sms forwarded to " + to);

                    }
                }
            }
        }

        // Runs on its own thread after 30 s, so the SMS sends queued above are not held up. If the
        // thread is interrupted, the delete is silently skipped.
        if (rule.isDeleteOriginSMS()) {
            final String messageId = smsIn.getMessageId();
            TaskExecutor.getInstance().runInNewThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.logToFile("isDeleteOriginSMS job run");
                    try {
                        Thread.sleep(30000);
                        SmsForwardUtil.deleteSms(context, messageId);
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
        // Marks the original message read 15 s later on a separate thread. An interrupt skips it.
        if (rule.isReadAfterFwd()) {
            final String messageId=smsIn.getMessageId();
            TaskExecutor.getInstance().runInNewThread(new Runnable() {
                @Override
                public void run() {
                    AppLog.logToFile("readAfterFwd job run");
                    try {
                        Thread.sleep(1000*15);
                        SmsForwardUtil.markSmsRead(context, messageId);
                    } catch (InterruptedException e) {
                    }
                }
            });
        }
    }

    /**
     * Entry point without a rule: no switch, enable, time or unread checks. The temp body is left
     * null, so sendSms builds it.
     */
    public static void forwardSms(String fromAddress, String to, String body, String messageId, Context context, boolean isForce) {
        MessageIn fwdsms = new MessageIn();
        fwdsms.setFromAddress(fromAddress);
        fwdsms.setBody(body);
        fwdsms.setMessageId(messageId);
        forwardTo(fwdsms, to, context, isForce);
    }

    private static boolean sendSms(MessageIn smsIn, String alterbody,String toPhoneNumber, Context context, boolean isForce) {
        String fromAddress = smsIn.getFromAddress();
        // The forward text is built only once per message object. Later calls, and split chunks,
        // reuse it.
        if (smsIn.getTempBody() == null) {
            String tempBody = SmsForwardUtil.buildForwardText(context, smsIn.getBody(),fromAddress);
            smsIn.setTempBody(tempBody);
        }
        int suffixCnt = StringValidator.countOccurrences(smsIn.getTempBody(),  context.getString(R.string.FWD_SUFFIX_OWNER));
        if (suffixCnt  > 3) {
            AppLog.writeLog(context, "Too many suffix found," + smsIn.getTempBody());
            return false;
        }
        String msgBody = smsIn.getTempBody();
        // The blank check is on the built body, even when a non-blank alterbody will replace it.
        if (msgBody == null || msgBody.trim().length()==0) {
            AppLog.writeLog(context, "warning,msgbody is null,send aborted:" + smsIn.getTempBody());
            return false;
        }
        if (alterbody!=null && alterbody.trim().length()>0)
            msgBody = alterbody;
        String messageId = smsIn.getMessageId();
        SmsManager sm = SmsManager.getDefault();
        ArrayList<String> parts;
        try {
            // If SmsManager cannot divide the text, it is sent as one part.
            parts = sm.divideMessage(msgBody);
            AppLog.writeLog(context, "divided parts=" + parts.size()+",for message:" + smsIn.getMessageId());
        }
        catch (Exception e)
        {
            parts = new ArrayList<String>();
            parts.add(msgBody);
            AppLog.writeLog(context, "divided2 parts=" + parts.size()+",for message:" + smsIn.getMessageId());
        }
        AppLog.writeLog(context, "really sending sms from " + smsIn.getFromAddress() + " to " + toPhoneNumber+",content:" + msgBody );
        int cnt = parts.size();
        ArrayList<PendingIntent> sentIntent =new ArrayList<PendingIntent>( );
        for (int i=0;i<cnt;i++)
        {
            Intent intent = new Intent("com.wozhuan.SMS_SENT");
            // Only the last part's intent carries the extras, so the receiver of
            // "com.wozhuan.SMS_SENT" can tell when the whole message has been sent.
            if (i == cnt - 1) {
                intent.putExtra("LAST_PART", "true");
                intent.putExtra("message", msgBody);
                intent.putExtra("toPhoneNumber", toPhoneNumber);
            }
            PendingIntent sendIntent = PendingIntent.getBroadcast(context,
                    (int)Calendar.getInstance().getTimeInMillis() + i, intent, PendingIntent.FLAG_ONE_SHOT);
            sentIntent.add(sendIntent);
        }
        sm.sendMultipartTextMessage(toPhoneNumber, null, parts, sentIntent, null);
        // True means the parts were handed to SmsManager, not that they were delivered.
        return true;
    }

    //按70个字符拆分长短信
    private static String[] splitBody(String tempBody) {
        int partSize=70;
        // Ceiling division. For example, 150 chars gives 2 + 1 = 3 parts: [0,70), [70,140) and
        // [140,150). The last part takes whatever remains.
        int arySize = tempBody.length()/partSize + (tempBody.length()%partSize==0?0:1);
        String[] parts = new String[arySize];
        int lastIndex = arySize - 1;
        for (int i=0;i<arySize;i++)
        {
            if (i<lastIndex)
                parts[i]= tempBody.substring(i*partSize,(i+1)*partSize);
            else
                parts[i] = tempBody.substring(i*partSize);
        }
        return parts;
    }

}
