package com.syvotec.woreply.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyLogDao;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyLog;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper that answers an incoming call or SMS by each matching reply rule, with an SMS
 * to the caller and optional emails. A reply is recorded per object and rule, so each rule answers
 * an object at most once.
 */
public class AutoReplier {
    static ReplyRuleMatcher replyRuleMatcher;
    private static Object initLock = new Object();
    private static Object replyLock = new Object();

    private static String ruleKey(IncomingObject object, ReplyRule rule) {
        // Key for the per-rule reply marker. It is encoded before use as a map key in
        // isRepliedByRule and markReplied.
        return object.getKey() + " " + rule.getId();
    }

    public static void autoReply(Context context, IncomingObject object, boolean isRetry) {
        // Checked before anything else, so an unlicensed install past its monthly count does no
        // matching or logging of the object.
        if (isQuotaExceeded(context)) {
            AppLog.logToFile("month free count exceeded.");
            return;
        }
        if (initLock == null) {
            initLock = new Object();
        }
        AppLog.writeLog(context, "start auto reply incoming object:" + object+",retry="+isRetry);
        if (context != null) {
            if (replyRuleMatcher == null)
                replyRuleMatcher = new ReplyRuleMatcher();
        }
        // Set on every call because the matcher is shared across calls and is created without a
        // context.
        replyRuleMatcher.setContext(context);
        // Same "autoswitch" key as SmsForwarder. One switch turns off both forwarding and auto
        // reply.
        String autoSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (autoSwitch == null || !Boolean.valueOf(autoSwitch)) {
            AppLog.writeLog(context, "auto reply switch is off,forward cancelled");
            return;
        }
        List<ReplyRule> matchingRules =  replyRuleMatcher.findMatchingRules(object);
        int cnt = matchingRules == null ? 0 : matchingRules.size();
        AppLog.writeLog(context, "find " + cnt + " match rules for incoming object " +object);
        for (ReplyRule rule : matchingRules) {
            if (!rule.isEnable()) {
                AppLog.writeLog(context, "ReplyRule " + rule.getDescription() + " is not enabled.");
                continue;
            }
            // isRetry is passed as isForce, which only adds a log line. checkRuleTime is
            // always true here, so the rule-time check always applies on this path.
            replyByRule(rule, object, context, isRetry, true);
        }
    }

    private static void emailReplyToContact(Context context,ReplyRule rule, IncomingObject object, String emailAddress) {
        SendMailRequest request = buildContactReplyEmail(context, rule, object, emailAddress);
        if (request!=null)
            EmailSender.sendEmailIfNew(context, request, false, true);
    }

    private static void replyByRule(ReplyRule rule, IncomingObject object, Context context, boolean isForce, boolean checkRuleTime) {
        if (!rule.isEnable() ){
            String errMsg = "rule " + rule.getName() + " is not enabled, abort";
            AppLog.logToFile(errMsg);
            return;
        }

        String toAddr = object.getSourceNumber();

        AppLog.writeLog(context, "start reply on rule " + rule.getName()
                + ",retry=" + isForce+",checkRecvTime="+checkRuleTime
        +",toAddress="+toAddr) ;
        if (checkRuleTime) {
            // The later of update and create time is used, so objects that occurred before a rule
            // was added or edited get no reply from it.
            long ruleTime = rule.getUpdateTime() > rule.getCreateTime() ? rule.getUpdateTime() : rule.getCreateTime();
            if (object.getOccurTime() < ruleTime) {
                AppLog.writeLog(context, "incomingobject recved before rule time,reply aborted," + ruleTime + "," + object.getOccurTime());
                return;
            } else {
                AppLog.logToFile("incomingobject after rule time:" + ruleTime + ",incomingobject time:" + object.getOccurTime());
            }
        }
        //判断是否已经按此规则回复过
        boolean alreadyRepliedByRule = isRepliedByRule(context, object, rule);
        if (alreadyRepliedByRule) {
            AppLog.writeLog(context, "IncomingObject " + object.getKey() + " is already replied to " + toAddr+" with rule "+rule.getName());
            return;
        }
        AppLog.writeLog(context, "IncomingObject " + object.getKey() + " has not been replied to " + toAddr + ",start real auto reply with rule "+rule.getName());

        try {
               // SMS, contact email and owner email are each in their own try, so a failure in one
               // still lets the others run.
               sendReply(rule, object, toAddr, context, isForce);
            } catch (Exception e) {
               AppLog.logError("send sms failed.", e);
           }
        try{
               if (ReplyEmailSettings.isReplyToEmailSet(context)) {
                   // The contact's email is looked up from the caller's number. A reply is emailed
                   // only when a valid address is found.
                   String replyToMail = ContactPhoneLookup.findContactEmail(context, object.getSourceNumber());
                   AppLog.logToFile("got reply to email:" + replyToMail);
                   if (StringUtils.isNotBlank(replyToMail) && MailSender2.isValidEmail(replyToMail)) {
                       emailReplyToContact(context, rule, object, replyToMail);
                   }
               }
            }catch (Exception e) {
               AppLog.logError("send reply email failed", e);
        }

        try {
            // the rule's "also forward to SMS": the message goes to each of its space-separated
            // numbers through the SMS forwarding
            if (rule.isFwdToSms() && object instanceof MessageIn) {
                MessageIn msg = (MessageIn) object;
                for (String to : rule.getFwdToSmsListJson().split(" ")) {
                    SmsForwarder.forwardSms(msg.getFromAddress(), to, msg.getBody(), msg.getMessageId(), context, isForce);
                }
            }
        } catch (Exception e) {
            AppLog.logError("forward to sms failed", e);
        }

        try {
            emailOwnerReplyNotice(context, rule,object, toAddr);
         } catch (Exception e) {
             AppLog.logError("send email failed", e);
         }

       }

    private static void sendReply(ReplyRule rule, IncomingObject object, String toAddress, Context context, boolean isForce) {
        // Rechecked because replyByRule can be entered again while earlier replies are still being
        // counted.
        if (isQuotaExceeded(context)) {
            return;
        }
        // The check and the mark share one lock, so one object and rule pair gets at most one SMS
        // reply.
        synchronized (replyLock) {
            if (isRepliedByRule(context, object, rule))
                return;
            if (isForce) {
                AppLog.writeLog(context, "retrying to incoming object " + object);
            }
            String fromAddress = object.getSourceNumber();

            AppLog.writeLog(context,"real send reply by rule:" + rule.getName());
            boolean sent =  sendSmsReply(object,  null, toAddress, context, rule, isForce);
            if (sent) {
                // Marked only after a successful send.
                markReplied(context, object, rule);
                AppLog.writeLog(context, "message from " + fromAddress + " replied to " + toAddress);
            }
        }
    }


    private static boolean isQuotaExceeded(Context context) {
        // Only unlicensed installs are limited: 5 replies a month.
        if (!LicenseManager.isLicenseValid(context)) {
            int used = StatsHelper.getAutoReplyCountThisMonth(context);
            return used >= 5;
        }
        return false;
    }



    public static boolean isRepliedTo(Context context, IncomingObject object) {
        // Per-object marker written by markReplied for any rule. "true" is matched regardless of
        // case.
        String mapValue = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_STATUS_MAP_MI", object.getKey());
        return mapValue != null && String.valueOf(mapValue).equalsIgnoreCase("true");
    }

    /**
     * 根据规则判断是否已经回复过
     */
    private static boolean isRepliedByRule(Context context, IncomingObject object, ReplyRule rule) {
        String ruleKey = ruleKey(object, rule);
        String key =  StringUtils.encodeText(ruleKey);
        String mapValue = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_STATUS_MAP", key);
        return mapValue != null && Boolean.parseBoolean(mapValue);
    }

    private static boolean sendSmsReply(IncomingObject object, String alterbody,String toPhoneNumber, Context context, ReplyRule rule, boolean isForce) {
        // The body is the rule text with the optional global prefix and suffix, not the incoming
        // content.
        String msgReplyBody = buildReplyContent(context, object, rule);
        if (alterbody!=null && alterbody.trim().length()>0)
            msgReplyBody = alterbody;
        SmsManager sm = SmsManager.getDefault();
        ArrayList<String> parts;
        try {
            parts = sm.divideMessage(msgReplyBody);
            AppLog.writeLog(context, "divided parts=" + parts.size()+",for incoming object:" + object );
        }
        catch (Exception e)
        {
            parts = new ArrayList<String>();
            parts.add(msgReplyBody);
            AppLog.writeLog(context, "divided2 parts=" + parts.size()+",for incoming object:" + object);
        }
        AppLog.writeLog(context, "really sending sms by incoming object " + object.getSourceNumber() + " to " + toPhoneNumber+",content:" + msgReplyBody );
        int cnt = parts.size();
        ArrayList<PendingIntent> sentIntent =new ArrayList<PendingIntent>( );
        for (int i=0;i<cnt;i++)
        {
            Intent intent = new Intent("com.wozhuan.SMS_SENT");
            // As in SmsForwarder, only the final part's intent carries the extras the sent
            // receiver reads.
            if (i == cnt - 1) {
                intent.putExtra("LAST_PART", "true");
                intent.putExtra("message", msgReplyBody);
                intent.putExtra("toPhoneNumber", toPhoneNumber);
            }
            PendingIntent sendIntent = PendingIntent.getBroadcast(context,
                    (int)Calendar.getInstance().getTimeInMillis() + i, intent, PendingIntent.FLAG_ONE_SHOT);
            sentIntent.add(sendIntent);
        }
        sm.sendMultipartTextMessage(toPhoneNumber, null, parts, sentIntent, null);
        return true;
    }
    private static String getNumbersSuffix(Context context) {
        String isSetNumbersSuffix = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersSuffix");
        // The suffix is used only when its flag is stored as "true". Otherwise it is empty, so
        // buildReplyContent returns the rule text unchanged.
        if (isSetNumbersSuffix!=null && Boolean.parseBoolean(isSetNumbersSuffix)) {
            return KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersSuffix");
        }
        return "";
    }

    private static String describeObject(Context context, IncomingObject object) {
        // Kept for null, for other object types, and for calls that are neither missed nor
        // received.
        String ret = "UNKNOWN TYPE";
        if (object != null) {
            if (object instanceof IncomingCall) {
                IncomingCall call = (IncomingCall) object;
                if (call.isMissed()) {
                    ret = String.format(context.getString(R.string.missed_call_content),
                            object.getSourceNumber(), TimeUtil.formatTime(object.getOccurTime()));
                } else if (call.isReceived()) {
                    ret = String.format(context.getString(R.string.answered_call_content),
                            object.getSourceNumber(), TimeUtil.formatTime(object.getOccurTime()));
                }
            } else if (object instanceof MessageIn) {
                MessageIn msgIn = (MessageIn) object;
                ret = String.format(context.getString(R.string.missed_sms_content),
                        object.getSourceNumber(), TimeUtil.formatTime(object.getOccurTime()), msgIn.getBody());
            }
        }
        return ret;
    }

    /**
     * 标记为已经回复
     */
    private static void markReplied(Context context, IncomingObject object, ReplyRule rule) {
        // Writes both the per-rule and per-object markers before the stats, the per-number last
        // reply time and the log row.
        String key = StringUtils.encodeText(ruleKey(object, rule));
        KeyValueStore.getInstance(context).putMapValue("DB_REPLY_STATUS_MAP", key, "true");
        KeyValueStore.getInstance(context).putMapValue("DB_REPLY_STATUS_MAP_MI", object.getKey(), "true");
        StatsHelper.recordReplyStat(context);
        StatsHelper.recordAutoReply(context);
        KeyValueStore.getInstance(context).putMapValue("DB_REPLY_LAST_TIME", object.getSourceNumber(), String.valueOf(System.currentTimeMillis()));
        logReply(context, object, rule);
    }

    private static void emailOwnerReplyNotice(Context context,ReplyRule rule, IncomingObject object, String number) {
        if (!ReplyEmailSettings.isReplyEmailSet(context)) {
            return;
        }
        AppLog.logToFile("start send email" );
        EmailSender.sendEmailIfNew(context, buildOwnerNoticeEmail(context, rule, object, number), false, true);
    }

    private static SendMailRequest buildOwnerNoticeEmail(Context context, ReplyRule rule, IncomingObject object, String number) {
        String replyEmail = ReplyEmailSettings.getReplyEmail(context);
        SendMailRequest ret = new SendMailRequest();
        ret.setDeviceId(App.getDeviceId(context));
        // The id is taken from the current time, so every notification email gets a new id and
        // key, even for the same object.
        String smsId = "replyemail" + System.currentTimeMillis();
        ret.setSmsId(smsId);
        ret.setSmsKey(smsId);
        // Request id = current millis plus a random 0 to 9999.
        long reqId = (long) (Math.random() * 10000);
        reqId += System.currentTimeMillis();
        ret.setReqId(String.valueOf(reqId));
        String date = TimeUtil.formatFullTime(context, object.getOccurTime());
        ret.setSubject(context.getString(R.string.newsms_replyemail_prefiex));
        ret.setDate(date);
        ret.setSmsRecvDate(object.getOccurTime());
        String typeName= getObjectTypeName(context,object);
        String body = describeObject(context, object);
        body = String.format(context.getString(R.string.reply_email_notif), typeName,object.getSourceNumber(), TimeUtil.formatTime(object.getOccurTime()), body);
        ret.setBody(body);
        ret.setRealBody(ret.getBody());
        // Sent from and to the owner's own reply address, as a notice that a reply was made.
        ret.setSmsFrom(replyEmail);
        ret.setTo(replyEmail);
        final Map<String, String> map = new HashMap<String, String>();
        map.put("useMySubject", "true");
        map.put("autoreply", "true");
        ret.setProps(map);

        return ret;

    }

    private static String getNumbersPrefix(Context context) {
        String isSetNumbersPrefix = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersPrefix");
        if (isSetNumbersPrefix!=null && Boolean.parseBoolean(isSetNumbersPrefix))
            return KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersPrefix");
        return "";
    }
    private static String getObjectTypeName(Context context, IncomingObject object)
     {
         int type =-1;
        String ret = "UNKNOWN TYPE";
        if (object != null) {
            if (object instanceof IncomingCall) {
                // Any call gets this label, whether missed or answered. Types other than call and
                // SMS keep the default text.
                type = R.string.missed_call;
            } else if (object instanceof MessageIn) {
                type = R.string.missed_sms;
            }
            if (type != -1)
                ret= context.getString(type);
        }
         return  ret;
    }

    private static void logReply(Context context, IncomingObject object, ReplyRule rule) {
        try {
            ReplyLog log = new ReplyLog();
            log.setRuleName(rule.getName());
            log.setReplyTo(object.getSourceNumber());
            log.setReplyContent(rule.getReplyContent());
            log.setMessageType(getObjectTypeName(context,object));
            if (object instanceof MessageIn)
                log.setMessageContent(((MessageIn)object).getBody());
            log.setDatetime(object.getOccurTime());
            ReplyLogDao.getInstance(context).insert(log);
        } catch (Exception ex) {
            //ignore
        }
    }

    private static  SendMailRequest buildContactReplyEmail(Context context, ReplyRule rule, IncomingObject object, String emailTo) {
        SendMailRequest ret = new SendMailRequest();
        ret.setDeviceId(App.getDeviceId(context));
        // Unlike buildOwnerNoticeEmail, the id is the object's key, so it stays the same across calls
        // for one object.
        String smsId = object.getKey();
        ret.setSmsId(smsId);
        ret.setSmsKey(smsId);
        long reqId = (long)(Math.random() * 10000) ;
        reqId += System.currentTimeMillis();
        ret.setReqId(String.valueOf(reqId));
        String date = TimeUtil.formatFullTime(context, object.getOccurTime());
        String replyTo = ReplyEmailSettings.getReplyEmail(context);
        // The subject and body name the owner's reply address, and the body carries the rule's
        // reply text, not the prefixed SMS text.
        ret.setSubject(String.format(context.getString(R.string.auto_reply_email_subject),
                replyTo));
        ret.setDate(date);
        ret.setSmsRecvDate(object.getOccurTime());
        ret.setBody(String.format(context.getString(R.string.reply_email_content),
                replyTo,
                rule.getReplyContent()));
        ret.setRealBody(ret.getBody());
        ret.setSmsFrom(replyTo);
        ret.setTo(emailTo);

        final Map<String, String> map = new HashMap<String, String>();
        map.put("useMySubject", "true");
        map.put("autoreply", "true");
        ret.setProps(map);
        return ret;
    }
    private static String buildReplyContent(Context context,
                                           IncomingObject object,
                                           ReplyRule rule
                                           ) {
        final String prefix = getNumbersPrefix(context);
        final String text = rule.getReplyContent();
        final String suffix = getNumbersSuffix(context);
        return prefix + text + suffix;
    }



}
