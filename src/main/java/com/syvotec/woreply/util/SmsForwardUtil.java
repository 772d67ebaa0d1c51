/*
 * Static helpers around the device SMS store and the forwarding pipeline. When a forward succeeds,
 * onSmsSent logs it, records it in three KeyValueStore maps (per key plus recipient, per encrypted
 * content, and a comma list of recipients per message), broadcasts the key locally, and then,
 * depending on user settings, saves a copy to the sent box, marks the original read, notifies the
 * user and deletes it. isForwarded reads those maps back and falls back to scanning the sent box,
 * and checkUnForwardedForRule uses the forward log and the inbox to resend messages a rule missed.
 * Other methods build the outgoing text, send multipart SMS, register the inbox observer and
 * receiver, and query, mark or delete inbox rows. The rule matchers, processor and receiver are
 * created lazily and kept in static fields shared by every caller.
 */
package com.syvotec.woreply.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.SmsManager;
import android.util.Log;

import com.brirodor.base.util.ContactUtils;
import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SMSReceiver;
import com.syvotec.woreply.SmsMonitor;
import com.syvotec.woreply.SmsProcessor;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.TagStore;
import com.syvotec.woreply.domain.FwdContentSettingsRule;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MessageOut;
import com.syvotec.woreply.domain.NetMessageOut;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmsForwardUtil {
    /**
     * Shared rule store read by retryUnreplied; it lives as long as the class.
     */
    private static ReplyRuleStore replyRuleStore = new ReplyRuleStore();
    /**
     * Created lazily on the first retryUnreplied call and kept for later calls.
     */
    private static ReplyRuleMatcher replyChecker = null;

    /**
     * Looks for an inbox row whose address and body equal the given ones exactly and whose date is
     * at or after recvDate; returns the first column of the first match, or null when nothing
     * matches or the query throws.
     */
    public static String findInboxId(Context context, String phoneNumber, String message, long recvDate) {
        String id = null;
        Cursor cursor = null;
        try {
            String[] projection = new String[]{"", "address", "body", "date"};
            String[] selectionArgs = new String[]{phoneNumber, message, String.valueOf(recvDate)};
            cursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"),
                    projection, "address = ? AND body = ? AND date >= ?", selectionArgs,
                    null);
            // moveToFirst is false for an empty result, so id stays null.
            if (cursor != null && cursor.moveToFirst()) {
                id = "" + cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            // Closed in finally so the cursor is released even when the query or the read throws.
            if (cursor != null)
                cursor.close();
        }
        return id;
    }

    /**
     * Keeps, per message key, a comma-separated list of every recipient the message was forwarded
     * to; buildFwdStateList and buildFwdStateNames read this list back.
     */
    private static void markForwarded(Context context, long recvDate, String fromAddress, String toAddress, String content) {
        String key = MessageIn.getKey(recvDate, fromAddress, content);
        AppLog.writeLog(context, "setForwardedByKey from " + fromAddress + ",body:" + content + toAddress + ",key:" + key);

        String baseValue = KeyValueStore.getInstance(context).getMapValue("DB_MESSAGE_IN_FWD_STATE_MAP", key);

        // First forward of this message: the recipient alone becomes the stored value.
        if (baseValue == null) {

            KeyValueStore.getInstance(context).putMapValue("DB_MESSAGE_IN_FWD_STATE_MAP", key, toAddress);
        } else {
            // Recipients are matched exactly; with "555,777" stored, adding 555 changes nothing,
            // while adding 888 stores "555,777,888".
            String[] list = baseValue.split(",");
            boolean exist = false;
            if (list != null) {
                for (String item : list) {
                    if (item.equals(toAddress)) {
                        exist = true;
                        break;
                    }
                }
            }
            if (exist) {
                AppLog.logInfo(baseValue + " for message:" + key + toAddress);
                return;
            } else {
                AppLog.logInfo("update message fwd state for message:" + key + toAddress);
                try {
                    KeyValueStore.getInstance(context).putMapValue("DB_MESSAGE_IN_FWD_STATE_MAP", key, baseValue + "," + toAddress);
                } catch (Exception ex) {
                    AppLog.logError("error update value of " + key, ex);
                }
            }
        }
    }

    /**
     * SMS_RECEIVED filter reused by registerSmsReceiver, which raises its priority before each
     * registration.
     */
    static final IntentFilter smsReceivedFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

    /**
     * Created on the first passesFilter call with that call's context and reused after.
     */
    private static RuleMatcher ruleMatcher;

    /**
     * Success path for a sent forward. Null key, recipient or body means nothing is recorded.
     * Forwarded-state maps are written only when isSentBySelf is false; the local broadcast,
     * optional sent-box copy, read mark, notification and deletion follow in that order for both
     * cases.
     */
    public static void onSmsSent(Context context, long recvDate, String from, String messageId, String smsKey, String to, String body, boolean isSentBySelf) {
        if (smsKey == null || to == null || body == null) {
            return;
        }
        // The log entry is written first, with result SENT_OK, so it exists even if a later step
        // throws.
        logForward(from, to, body, context, isSentBySelf, "SENT_OK");
        if (!isSentBySelf) {
            // The three writes fill the maps that isForwarded and buildFwdStateList consult;
            // skipping one would let checkUnForwardedForRule resend to the same recipient.
            markFwdState(context, smsKey, to);
            markProcessedByContent(context, recvDate, from, smsKey, to, body, isSentBySelf);
            markForwarded(context, recvDate, from, to, body);
            AppLog.logToFile("setforwarded to " + to + "");
        }
        broadcastForwarded(context, smsKey);
        // The sent-box copy uses the same text buildForwardText produces, so isForwarded's
        // sent-box scan can find it by recipient and contained body.
        String saveSentItemSwitch = KeyValueStore.getInstance(context).getValue("FWD_TO_SENTBOX");
        if (saveSentItemSwitch != null && Boolean.valueOf(saveSentItemSwitch)) {
            if (!isSentBySelf) {
                insertSentSms(context, to, buildForwardText(context, body, from));
            } else {
                NetMessageOut out = new NetMessageOut();
                out.setSentDate(System.currentTimeMillis());
                out.setToAddress(to);
                out.setBody(buildForwardText(context, body, from));
            }
        }
        markReadIfEnabled(context, isSentBySelf, messageId);
        notifyForward(context, from, to, body, messageId);
        deleteAfterForward(context, isSentBySelf, messageId);
    }

    /**
     * The raw key must be built in the same order as isProcessedByContent (date, sender, body,
     * recipient), or a marked message is never found. If encryption throws, nothing is stored and
     * the message is simply not marked.
     */
    private static void markProcessedByContent(Context context, long recvDate, String from, String smsKey, String to, String body, boolean isSentBySelf) {
        // the state is keyed by the encoded date, sender, body and recipient
        String rawKey = recvDate + from + body + to;
        try {
            String key = CryptoHelper.getInstance().encrypt(rawKey);
            KeyValueStore.getInstance(context).putMapValue("MSG_PROCESS_STATE_MAP_BY_CONTENT", key, ""
                    + true);
        } catch (Exception ex) {

        }
    }

    /**
     * Forwards an inbox message's fields into onSmsSent as a non-self send, so its key is the same
     * getKey value isForwarded later combines with the recipient.
     */
    public static void forwardInbox(Context context, MessageIn message, String to) {
        onSmsSent(context, message.getRecvDate(), message.getFromAddress(), message.getMessageId(), message.getKey(), to, message.getBody(), false);
    }

    /**
     * Hands the rule check to TaskExecutor's single executor instead of running the inbox scan in
     * the caller.
     */
    public static void checkRuleAsync(final Context context, final Rule rule) {
        TaskExecutor.getInstance().submitToSingleExecutor(new Runnable() {

            @Override
            public void run() {
                SmsForwardUtil.checkUnForwardedForRule(context, rule);
            }

        });
    }

    /**
     * Created on the first processNewSms call from that call's App and reused for every later
     * message.
     */
    private static SmsProcessor smsProcessor;

    /**
     * Sets read on the inbox row chosen by id; a null context or id returns at once, and a failed
     * update is only logged.
     */
    public static void markSmsRead(Context context, String id) {

        if (context == null || id == null) {
            return;
        }

        try {

            ContentValues values = new ContentValues();
            values.put("read", true);
            context.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "" + id, null);
            Log.d("WoReply2", "update " + id + " message as read ok.");
            // Flags the write as the app's own, presumably so the SMS observer can tell it apart
            // from outside changes.
            App.markOwnSmsWrite(context);
        } catch (Exception ex) {
            Log.e("Mark Read", "Error in Read: " + ex.toString());
        }
    }

    /**
     * Adds a copy of a forwarded message to the sent box. If the first insert throws, it waits one
     * second and tries once more, and a second failure is ignored.
     */
    public static void insertSentSms(Context context, String to, String body) {
        ContentValues values = new ContentValues();
        values.put("address", to);
        values.put("body", body);
        try {
            context.getApplicationContext().getContentResolver()
                    .insert(Uri.parse("content://sms/sent"), values);
            AppLog.writeLog(context, "fwdok:inserting to sentbox ok");
        } catch (Exception ex) {

            try {
                Thread.currentThread();
                Thread.sleep(1000);
                context.getApplicationContext().getContentResolver()
                        .insert(Uri.parse("content://sms/sent"), values);

            } catch (Exception ex2) {
            }
        }
    }

    /**
     * Chooses the notice from notify_method: "tan" shows a popup toast, "notif" or no stored value
     * shows a notification, and any other value shows none. Vibration is handled separately below.
     */
    private static void notifyForward(Context context, String from, String to, String body,
                                      String smsId) {

        KeyValueStore storeDB = KeyValueStore.getInstance(context);
        String dbNotifyMethod = storeDB.getValue("notify_method");
        AppLog.writeLog(context, "SMSDS:dbNotifyMethod=" + dbNotifyMethod);
        if (dbNotifyMethod != null) {

            if (dbNotifyMethod.equals("tan")) {
                NotificationHelper.showPopupToast(context, from, to, body, smsId);
            } else if (dbNotifyMethod.equals("notif")) {
                NotificationHelper.showForwardSuccessNotification(context, from, to, body);
            }
        } else {
            NotificationHelper.showForwardSuccessNotification(context, from, to, body);
        }

        String notifyVibrateSwitch = storeDB.getValue("notify_vibrate");
        if (notifyVibrateSwitch != null && notifyVibrateSwitch.equals("true")) {
            // Vibrates only when the ringer is in normal or vibrate mode; the one-second sleep
            // after the one-second vibration blocks the calling thread for that time.
            if (RingerModeUtil.isNormalMode(context) || RingerModeUtil.isVibrateMode(context)) {
                Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
                try {
                    Thread.sleep(1000);
                } catch (Exception ignored) {
                }

            }
        }
    }

    /**
     * Single receiver instance kept so registerSmsReceiver can unregister the same object it
     * registered earlier.
     */
    private static SMSReceiver smsReceiver;

    /**
     * Auto-replies to recent inbox messages that have not been replied to. It stops early when the
     * master switch autoswitch is missing or false, or when there are no reply rules; lastMinutes
     * sets how far back SmsReader looks.
     */
    public static void retryUnreplied(Context context, boolean showToast, int lastMinutes) {

        String fwdSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (fwdSwitch == null || !Boolean.valueOf(fwdSwitch)) {
            AppLog.logToFile("master switch is off,retry aborted.");
            return;
        }

        List<ReplyRule> rules = replyRuleStore.getAllRules(context);
        if (rules == null || rules.size() == 0) {
            return;
        }

        List<MessageIn> recentMessageIn = SmsReader.readRecentInbox(context, lastMinutes);
        AppLog.writeLog(context, "there are " + recentMessageIn.size() + "  inbox sms to check unreplied");

        if (replyChecker == null) {
            replyChecker = new ReplyRuleMatcher();
        }

        // AutoReplier decides per message whether a reply was already sent, so running this again
        // does not reply twice to a message it records as replied.
        for (MessageIn in : recentMessageIn) {
            if (!AutoReplier.isRepliedTo(context, in)) {
                AutoReplier.autoReply(context, in, true);
            }
        }
    }

    /**
     * Deletes the original inbox row after forwarding only when fwd_delete_sms is "true"; any
     * error is swallowed so the rest of onSmsSent is unaffected.
     */
    private static void deleteAfterForward(Context context, boolean isSentBySelf, String smsId) {
        try {
            String fwdDeleteSetting = KeyValueStore.getInstance(context).getValue("fwd_delete_sms");
            if (fwdDeleteSetting != null && fwdDeleteSetting.equals("true")) {
                deleteSms(context, smsId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the content observer on the SMS URI. The old observer is unregistered in try and
     * the new one registered in finally, so a failed unregister still ends with an observer in
     * place.
     */
    public static void registerSmsObserver(App app, Context context) {

        if (!PermissionUtils.hasAllPermissions(context, new String[]{})) {
            AppLog.logInfo("registerSMSObserver abort due to lack of the read sms permission");
            return;
        }

        try {

            SmsMonitor smsMonitor = app.getSmsMonitor();
            if (smsMonitor != null) {

                context.getContentResolver().unregisterContentObserver(smsMonitor.getObserver());
            }
        } catch (Exception ignored) {

        } finally {
            SmsMonitor smsMonitor = new SmsMonitor(app, context);

            context.getContentResolver().registerContentObserver(SmsUrls.smsUri, true,
                    smsMonitor.getObserver());

            AppLog.logToFile("sms observer reg ok ");
            // The MMS-SMS URI is also observed, with the same observer, only on KitKat or later
            // and only while MMS reply is on.
            if (AppUtils.isKitKatOrLater(context)) {

                if (AppUtils.isMmsReplyOn(context)) {

                    context.getContentResolver().registerContentObserver(SmsUrls.mmsSmsUri,
                            true, smsMonitor.getObserver());
                    AppLog.logToFile("mms observer reg ok ");
                }
            }
        }
    }

    /**
     * Passes each new message to one shared SmsProcessor, built from the first App given.
     */
    public static void processNewSms(App app, Context context, MessageIn message) {
        if (smsProcessor == null) {
            smsProcessor = new SmsProcessor(app);
        }

        smsProcessor.onNewSms(context, message);

    }

    /**
     * Stores one row in the forward log and feeds the same row to the statistics helper; ext1
     * holds "true" or "false" for isSentBySelf.
     */
    private static void logForward(String from, String to, String body, Context context,
                                   boolean isSentBySelf, String extInfo) {

        SMSForwardLog log = new SMSForwardLog();
        log.setFrom(from);
        log.setTo(to);
        log.setMsg(body);
        log.setTime(System.currentTimeMillis());
        log.setSentResult(extInfo);
        log.setExt1(String.valueOf(isSentBySelf));
        ForwardLogDao.getInstance(context).insert(log);
        StatsHelper.recordForwardStat(context, log);
    }

    public static boolean copyToClipboard(Context context, ISMS sms) {
        return copyToClipboard(context, sms.getBody());
    }

    /**
     * Uses the legacy text clipboard below API 11 and ClipData from API 11 on; it returns true in
     * both branches, never false.
     */
    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Context context, String textToBeCopied) {

        if (Build.VERSION.SDK_INT < 11) {

            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(textToBeCopied);
        } else {

            ClipData clipData = ClipData.newPlainText("Copied Text", textToBeCopied);

            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);

            clipboard.setPrimaryClip(clipData);
        }

        return true;

    }

    /**
     * Recomputes the key markProcessedByContent writes, using the message time as the date part;
     * any exception reads as not processed.
     */
    private static boolean isProcessedByContent(Context context, ISMS in, String toAddress) {
        String rawKey = in.getOccurTime() + in.getFromAddress() + in.getBody() + toAddress;
        try {
            String key = CryptoHelper.getInstance().encrypt(rawKey);
            String state = KeyValueStore.getInstance(context).getMapValue("MSG_PROCESS_STATE_MAP_BY_CONTENT", key);
            return state != null && Boolean.parseBoolean(state);
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * True when at least one rule matches the message.
     */
    public static boolean passesFilter(Context context, MessageIn m) {
        if (ruleMatcher == null) {
            ruleMatcher = new RuleMatcher(context);
        }
        return CollectionUtils.isNotEmpty(ruleMatcher.findMatchingRules(m));
    }

    /**
     * Returns the number of rows the provider deleted, or 0 when the delete throws.
     */
    public static int deleteSms(Context context, String smsId) {
        int result = 0;
        try {

            result = context.getContentResolver().delete(Uri.parse("content://sms/" + smsId), null,
                    null);

            Log.i("WoReply2", "Delete success.........");

        } catch (Exception ex) {
        }
        return result;
    }

    /**
     * Turns the stored recipient list for a message into a comma-joined string, so stored
     * "555,777" comes back as "555,777" and a missing entry gives an empty string.
     */
    public static String buildFwdStateList(Context context, MessageIn in) {

        String key = in.getKey();
        String numberListString = KeyValueStore.getInstance(context).getMapValue(
                "DB_MESSAGE_IN_FWD_STATE_MAP", key);
        StringBuffer list = new StringBuffer();
        if (numberListString != null) {
            List<String> numberList = new ArrayList<String>();
            // Without a comma the whole value is one recipient, so split is skipped.
            if (numberListString.indexOf(",") == -1) {

                numberList.add(numberListString);
            } else {
                String[] numbers = numberListString.split(",");
                if (numbers != null) {
                    for (String item : numbers) {

                        numberList.add(item);
                    }
                }
            }

            for (String number : numberList) {
                if (number != null && number.length() > 0) {

                }

                // A comma is put before every entry except the first, so no leading or trailing
                // comma is produced.
                if (list.length() > 0) {
                    number = "," + number;
                }
                list.append(number);
            }

        }

        return list.toString();
    }

    /**
     * Builds the forwarded text from global settings in this order: owner number, source details,
     * then signature. With the number and name options both on, suffix S, contact name N and
     * sender 555, the body "Hi" becomes "Hi" + S + "N( 555 )"; with only the number option it
     * becomes "Hi" + S + " 555 ".
     */
    public static String buildForwardText(Context context, String content, String fromAddress) {

        String containSourceNumber = KeyValueStore.getInstance(context).getValue(
                "contain_source_number");
        String containSourceName = KeyValueStore.getInstance(context).getValue(
                "contain_source_name");

        String suffix = context.getString(R.string.FWD_SUFFIX);

        String contactName = ContactUtils.findContactNameByNumber(context, fromAddress);
        String ownerMobile = RegistrationManager.getUserMobile(context);
        // The owner tag and number go in only when a mobile is registered and the include-owner
        // switch is on.
        if (FormatValidator.isNotEmpty(ownerMobile)
                && OwnerForwardSwitch.isIncludeOwner(context)) {
            String ownerMobileTag = context.getString(R.string.FWD_SUFFIX_OWNER);
            content += ownerMobileTag + ownerMobile;
        }
        // A null number option counts the same as "do not include the number"; in that branch only
        // the contact name can be added, and only when one is found.
        if (containSourceNumber == null || containSourceNumber.equals(SmsUrls.notContainSourceNumber)) {
            if (containSourceName != null && containSourceName.equals(SmsUrls.containSourceName)) {
                if (contactName != null) {
                    content = content + suffix + contactName;
                }

            }

        } else {

            // With the number option on but no name option, or no contact found, the sender number
            // is padded with a space on each side.
            if (containSourceName == null || !containSourceName.equals(SmsUrls.containSourceName)) {
                content = content + suffix + " " + fromAddress + " ";
            } else {
                if (contactName != null) {

                    content = content + suffix + contactName + "( " + fromAddress + " )";

                } else {
                    content = content + suffix + " " + fromAddress + " ";

                }

            }

        }

        // The signature is added after all source details and only when the switch parses as true
        // and the stored text is non-empty.
        String signatureSwitch = KeyValueStore.getInstance(context).getValue("FWD_SIGNATURE_SWITCH");
        if (signatureSwitch != null) {
            boolean signatureSwitchBool = Boolean.parseBoolean(signatureSwitch);
            if (signatureSwitchBool) {
                String suffixDB = KeyValueStore.getInstance(context).getValue("FWD_SUFFIX_CONTENT");
                if (suffixDB != null && suffixDB.length() > 0) {
                    content += " -- " + suffixDB;
                }
            }
        }

        return content;
    }

    /** A rule's own content settings (EditFwdContentSettingsActivity), in place of the global options above. */
    public static String buildForwardText(Context context, String content, String fromAddress, FwdContentSettingsRule settings) {
        // Same order as the global version, but every choice comes from the rule settings. A
        // contact name is looked up only when names are wanted; the number is then shown in
        // parentheses after the name, or alone when no name was found.
        String ownerMobile = RegistrationManager.getUserMobile(context);
        if (settings.isIncludeLocalPhoneNumber() && FormatValidator.isNotEmpty(ownerMobile)) {
            content += context.getString(R.string.FWD_SUFFIX_OWNER) + ownerMobile;
        }
        String contactName = settings.isIncludeSourceContactName() ? ContactUtils.findContactNameByNumber(context, fromAddress) : null;
        if (contactName != null) {
            content += context.getString(R.string.FWD_SUFFIX) + contactName + (settings.isIncludeSourcePhoneNumber() ? "( " + fromAddress + " )" : "");
        } else if (settings.isIncludeSourcePhoneNumber()) {
            content += context.getString(R.string.FWD_SUFFIX) + " " + fromAddress + " ";
        }
        if (settings.isUseCustomSuffix() && FormatValidator.isNotEmpty(settings.getCustomSuffix())) {
            content += " -- " + settings.getCustomSuffix();
        }
        return content;
    }

    /**
     * Resends messages from the last six hours that an enabled rule should have forwarded but did
     * not. It stops when autoswitch is missing or false or the rule is disabled.
     */
    public static void checkUnForwardedForRule(Context context, Rule rule) {
        String fwdSwitch = KeyValueStore.getInstance(context).getValue("autoswitch");
        if (fwdSwitch == null || !Boolean.valueOf(fwdSwitch)) {
            AppLog.logToFile("forward is off,checkUnForwardedSMSForRule aborted.");
            return;
        }
        List<SMSForwardLog> fwdLogList = ForwardLogDao.getInstance(context).getAll();
        List<MessageIn> allRecentSMS = SmsReader.readRecentInboxHours(context, 6);
        AppLog.logToFile("there are " + allRecentSMS.size()
                + " last one hour inbox sms to checkUnForwardedSMSForRule");
        List<MessageIn> recentSms = new ArrayList<MessageIn>();

        // 60 * 60 * 1000 * 6 = 21,600,000 ms, six hours.
        long sixHoursMillis = 60 * 60 * 1000 * 6;
        long currentMillSeconds = System.currentTimeMillis();
        // The loop stops at the first message older than six hours, so it relies on SmsReader
        // returning messages newest first; any later items are not examined.
        for (MessageIn item : allRecentSMS) {
            long diff = currentMillSeconds - item.getRecvDate();
            if (diff > sixHoursMillis) {
                break;
            } else {
                recentSms.add(item);
            }
        }
        List<MessageIn> list = new ArrayList<MessageIn>();

        for (MessageIn in : recentSms) {
            // Messages outside the allowed forwarding time are dropped before rule matching.
            if (TimeUtil.isForwardAllowed(context, in)) {
                list.add(in);
            }
        }
        AppLog.logToFile("there are " + list.size()
                + " last one hour inbox sms to real checkUnForwardedSMSForRule");
        if (rule.isEnable()) {

        } else {
            return;
        }
        // The final false is passed through to SmsReader unchanged.
        List<MessageIn> messagesNotForwarded = SmsReader.findUnforwarded(context, rule, fwdLogList, list, false);
        if (messagesNotForwarded != null && messagesNotForwarded.size() > 0) {

            for (MessageIn msg : messagesNotForwarded) {
                AppLog.logToFile("start fwd loudiao message " + msg.getMessageId()
                        + " for rule:" + rule.getDescription());
                // Each missed message is forwarded through SmsForwarder separately, which leads
                // back to onSmsSent and its state writes.
                SmsForwarder.forward(context, msg, rule, false, true);
            }
        }
    }

    /**
     * Marks the original inbox row read only when fwd_set_read is "true"; errors are swallowed.
     */
    private static void markReadIfEnabled(Context context, boolean isForwardedByMyself,
                                          String inboxSmsId) {
        try {

            String markReadSetting = KeyValueStore.getInstance(context)
                    .getValue("fwd_set_read");
            if (markReadSetting != null && markReadSetting.equals("true")) {
                markSmsRead(context, inboxSmsId);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps one SMSReceiver for SMS_RECEIVED. When hasNoPermission returns false the receiver is
     * unregistered and the method returns; otherwise it is registered again at top priority.
     */
    public static void registerSmsReceiver(App app, Context context) {

        if (!PermissionUtils.hasAllPermissions(context, new String[]{})) {
            AppLog.logInfo("regSMSReceiver abort due to lack of the read sms permission");
            return;
        }
        if (smsReceiver == null) {

            smsReceiver = new SMSReceiver(app);
        }
        boolean lacksPermissions = AppUtils.hasNoPermission(context);
        if (!lacksPermissions) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered, hence the empty catch.
                context.unregisterReceiver(smsReceiver);
            } catch (Exception ignored) {
            }
            return;
        }
        AppLog.logToFile("regSMSReceiver called.");
        smsReceivedFilter.setPriority(Integer.MAX_VALUE);
        try {
            // Unregistering first stops the same receiver from being registered twice.
            context.unregisterReceiver(smsReceiver);
        } catch (Exception ignored) {
        }
        context.registerReceiver(smsReceiver, smsReceivedFilter);
    }

    /**
     * Checks in three steps and returns at the first hit: the key-plus-recipient flag, then the
     * encrypted content key when the by-content switch is on, then the sent box.
     */
    public static boolean isForwarded(Context context, MessageIn in, String to) {
        String key = in.getKey() + to;

        String state = KeyValueStore.getInstance(context).getMapValue("FWD_STATE_MAP", key);
        if (FormatValidator.isNotEmpty(state)) {
            if (state.equals("true")) {

                return true;
            }
        }

        String byContentFwdSwitch = null;
        try {
            byContentFwdSwitch = KeyValueStore.getInstance(context).getValue(
                    "FWDSTATE_BY_CONTENT_SWITCH");

            if (byContentFwdSwitch != null && Boolean.parseBoolean(byContentFwdSwitch)) {
                if (isProcessedByContent(context, in, to)) {
                    AppLog.writeLog(context,
                            "this sms is fwded by content:" + in.getFromAddress() + ","
                                    + in.getBody() + "," + in.getToAddress());
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        String messageId = in.getMessageId();
        // Without a message id the sent-box scan is skipped and the result is false.
        if (messageId == null) {
            return false;
        }

        long recvDate = in.getRecvDate();
        long now = System.currentTimeMillis();
        boolean isForwarded = false;
        List<MessageOut> sentList = SmsReader.readSentSms(context, recvDate, now);
        if (sentList != null && sentList.size() > 0) {
            for (MessageOut out : sentList) {
                // A sent message counts when its recipient is the same and its body contains the
                // original body; contains rather than equals allows for the suffixes
                // buildForwardText adds.
                if (out.getToAddress().equals(to) && out.getBody().contains(in.getBody())) {

                    AppLog.writeLog(context, "found sent sms in out box,body:" + out.getBody());
                    isForwarded = true;
                    break;
                }
            }
        }

        return isForwarded;
    }

    /**
     * Like buildFwdStateList, but each stored number is replaced by its contact name when one is
     * found, so "555,777" with 555 saved as N gives "N,777".
     */
    public static String buildFwdStateNames(Context context, MessageIn in) {

        String key = in.getKey();
        String numberListString = KeyValueStore.getInstance(context).getMapValue(
                "DB_MESSAGE_IN_FWD_STATE_MAP", key);
        StringBuffer list = new StringBuffer();
        if (numberListString != null) {
            List<String> numberList = new ArrayList<String>();
            if (numberListString.indexOf(",") == -1) {

                numberList.add(numberListString);
            } else {
                String[] numbers = numberListString.split(",");
                if (numbers != null) {
                    for (String item : numbers) {

                        numberList.add(item);
                    }
                }
            }

            for (String number : numberList) {
                String name = ContactUtils.findContactNameByNumber(context, number);
                if (name != null && name.length() > 0) {
                    number = name;
                }
                if (list.length() > 0) {
                    number = "," + number;
                }
                list.append(number);
            }

        }

        return list.toString();
    }

    /**
     * Queries inbox rows whose address equals the given one and deletes each, using the value of
     * the first column as the path segment and the row's date column, index 4, as the filter.
     */
    public static void deleteSmsByAddress(Context context, String address) {
        try {
            Uri inboxUri = Uri.parse("content://sms/inbox");
            Cursor c = context.getContentResolver().query(inboxUri,
                    new String[]{"", "thread_id", "address", "person", "date", "body"},
                    " address=?", new String[]{address}, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long threadId = c.getLong(0);
                    String addr = c.getString(2);
                    Log.i("WoReply2", "0>" + c.getString(0) + "1>" + c.getString(1) + "2>"
                            + c.getString(2) + "<-1>" + c.getString(3) + "4>" + c.getString(4) + "5>"
                            + c.getString(5));
                    Log.i("WoReply2", "date" + c.getString(0));

                    if (addr.equals(address)) {
                        context.getContentResolver().delete(
                                Uri.parse("content://sms/" + threadId),
                                "date=?", new String[]{c.getString(4)});
                        Log.i("WoReply2", "Delete success.........");
                    }
                } while (c.moveToNext());
                // Marked once, after the loop, and only when the query returned at least one row.
                App.markOwnSmsWrite(context);
            }
        } catch (Exception e) {
            Log.e("WoReply2", e.toString(), e);
        }

    }

    /**
     * Strips everything from the last FWD_SUFFIX onward in expected and compares the rest with
     * body; with expected "Hi" + S + " 555 " and body "Hi" the result is true. Without the suffix
     * the strings must be equal.
     */
    public static boolean matchesWithoutSuffix(Context context, String body, String expected) {
        String suffix = context.getString(R.string.FWD_SUFFIX);
        boolean isFwd = false;
        if (expected.indexOf(suffix) != -1) {

            isFwd = expected.substring(0, expected.lastIndexOf(suffix))
                    .equals(body);
        } else {
            isFwd = expected.equals(body);
        }
        return isFwd;
    }

    /**
     * Splits the message into parts and sends them with a sent intent and a delivery intent per
     * part, then writes the whole text to the sent box.
     */
    public static void sendMultipartSmsWithReport(Context context, String message, String toPhoneNumber) {
        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String> parts = smsMgr.divideMessage(message);
        int count = parts.size();

        ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>();
        ArrayList<PendingIntent> deliverPIList = new ArrayList<PendingIntent>();

        for (int i = 0; i < count; i++) {

            Intent sentIntent = new Intent("");
            // Only the last part's sent intent carries LAST_PART, the text and the number, so a
            // sent receiver reports the whole message once.
            if (i == count - 1) {
                sentIntent.putExtra("LAST_PART", "true");
                sentIntent.putExtra("message", message);
                sentIntent.putExtra("toPhoneNumber", toPhoneNumber);
            }
            // Request codes are the current time plus the part index, and delivery codes are
            // offset further by count, so within one call sent and delivery intents get different
            // codes; with 3 parts at time t the sent codes are about t to t+2 and delivery about
            // t+3 to t+5.
            PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) Calendar
                    .getInstance().getTimeInMillis() + i,
                    sentIntent, PendingIntent.FLAG_ONE_SHOT);

            sentPIList.add(sentPI);

            Intent deliverIntent = new Intent("");
            deliverIntent.putExtra("toPhoneNumber", toPhoneNumber);
            deliverIntent.putExtra("message", message);

            PendingIntent deliverPI = PendingIntent.getBroadcast(context, (int) Calendar
                    .getInstance().getTimeInMillis() + count + i,
                    deliverIntent, PendingIntent.FLAG_ONE_SHOT);

            deliverPIList.add(deliverPI);
        }
        smsMgr.sendMultipartTextMessage(toPhoneNumber, null, parts, sentPIList, deliverPIList);

        ContentValues values = new ContentValues();
        values.put("address", toPhoneNumber);
        values.put("body", message);
        context.getApplicationContext().getContentResolver()
                .insert(Uri.parse("content://sms/sent"), values);
        App.markOwnSmsWrite(context);
    }

    /**
     * True when the inbox holds an unread row with this id; false when none does or the query
     * returns null.
     */
    public static boolean isUnreadSms(Context context, String id) {

        Uri inboxUri = Uri.parse("content://sms/inbox");
        String where = " read=0 and _id=" + id;
        Cursor query = context.getContentResolver().query(inboxUri, null, where, null, null);
        if (query != null) {
            try {
                if (query.getCount() == 0) {
                    return false;
                }
                if (query.getCount() > 0) {
                    return true;
                }
            } catch (Exception ignored) {
            } finally {
                query.close();
            }
        }
        return false;
    }

    public static void deleteTaggedMessage(Context context, String messageId) {
        TagStore.getInstance(context).deleteTaggedMessage(messageId);

    }

    /**
     * Same as sendMultipartSmsWithReport but without delivery intents. If divideMessage throws,
     * the whole text is sent as a single part, and a failed sent-box insert is ignored.
     */
    public static void sendMultipartSms(Context context, String message, String toPhoneNumber) {

        SmsManager smsMgr = SmsManager.getDefault();
        ArrayList<String> parts;
        try {
            parts = smsMgr.divideMessage(message);
        } catch (Exception ex) {// fall back

            parts = new ArrayList<String>();
            parts.add(message);
        }
        int count = parts.size();

        ArrayList<PendingIntent> sentPIList = new ArrayList<PendingIntent>();

        for (int i = 0; i < count; i++) {

            Intent sentIntent = new Intent("");
            if (i == count - 1) {
                sentIntent.putExtra("LAST_PART", "true");
                sentIntent.putExtra("message", message);
                sentIntent.putExtra("toPhoneNumber", toPhoneNumber);
            }
            PendingIntent sentPI = PendingIntent.getBroadcast(context, (int) Calendar
                    .getInstance().getTimeInMillis() + i,
                    sentIntent, PendingIntent.FLAG_ONE_SHOT);

            sentPIList.add(sentPI);
        }
        smsMgr.sendMultipartTextMessage(toPhoneNumber, null, parts, sentPIList,
                null);
        try {
            ContentValues values = new ContentValues();
            values.put("address", toPhoneNumber);
            values.put("body", message);
            context.getApplicationContext().getContentResolver()
                    .insert(Uri.parse("content://sms/sent"), values);
        } catch (Exception ex) {
        }
        App.markOwnSmsWrite(context);

    }

    /**
     * Tells in-app listeners through LocalBroadcastManager which message key was forwarded;
     * failures are only logged.
     */
    private static void broadcastForwarded(Context context, String smsKey) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent("");
            intent.putExtra("", smsKey);
            localBroadcastManager.sendBroadcast(intent);
            AppLog.logToFile("broadcast new message fwded:" + smsKey);
        } catch (Exception ex) {
            AppLog.logError("", ex);
        }
    }

    /**
     * Writes the key-plus-recipient flag that isForwarded checks first; the key is the message key
     * followed directly by the recipient.
     */
    private static void markFwdState(Context context, String smsKey, String to) {
        String key = smsKey + to;
        KeyValueStore.getInstance(context).putMapValue("FWD_STATE_MAP", key, "true");
    }
}
