/*
 * Forwards incoming SMS and message-forward requests to wx numbers, keeping all bookkeeping in
 * KeyValueStore. Each entry point checks the stored switch, parses a JSON list of target numbers
 * and builds one SendWxRequest per number. Under LOCK it records the request in the persisted
 * to-do list (except SMS retries), sets a sending flag, skips the request if the sent map already
 * flags it, and otherwise hands it to fwdWxRequest. fwdWxRequest may start a timeout-check service
 * before launching SendWxTask. retryPending later prunes the to-do list by age and sent state and
 * re-forwards what remains. scheduleTimeoutCheck falls back to the plain SMS forwarder for
 * requests still not flagged as sent, recording that in a separate map.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.google.gson.Gson;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.CheckFwdmsgByNetworkService;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.task.SendWxTask;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class WxForwarder {
    /**
     * Passed as the "type" extra to the timeout-check service.
     */
    private static final String FWD_TYPE = "wx";
    /**
     * Stored JSON list of wx numbers, read by getWxNumbers.
     */
    private static final String DB_WX_NUMBERS = "DB_WX_NUMBERS";


    /**
     * Stored "true" enables the age-based discard in dropOutdatedRetries.
     */
    private static final String DB_WX_DISCARD_RETRY = "DB_WX_DISCARD_RETRY";

    /**
     * Discard age in hours; when blank, getDiscardRetryLimit falls back to 24.
     */
    private static final String DB_WX_DISCARD_RETRY_LIMIT = "DB_WX_DISCARD_RETRY_LIMIT";

    private static final String DB_WX_CHECKTIMEOUT = "DB_WX_CHECKTIMEOUT";
    private static final String DB_WX_EXTRA_COUNT = "DB_WX_EXTRA_COUNT";

    /**
     * Map of sent flags; values go through Boolean.parseBoolean, so "true" in any letter case
     * counts as sent.
     */
    private static final String DB_WX_SENT_MAP = "DB_WX_SENT_MAP";

    /**
     * Map of requests already sent by the fallback SMS path, keyed by SendWxRequest.getKey(), so
     * later checks skip the fallback and its timeout service.
     */
    private static final String DB_WX_FWDOLD_MAP = "DB_WX_FWDOLD_MAP";

    private static final String DB_WX_SWITCH = "DB_WX_SWITCH";
    private static final long DEFAULT_CHECK_TIMEOUT = 60 * 1000l; //default is 1 minutes.
    /**
     * 48 h is 172,800,000 ms, which fits in an int; dropTooOldRequests drops older to-do entries
     * whether or not discard is enabled.
     */
    private static final int MAX_LEGAL_TIMEOUT = 48 * 3600 * 1000;

    /**
     * Per-request flag that is set and cleared inside one LOCK block of the forward entry points.
     */
    private static final String DB_FWD_WX_SENDING_STATEMAP = "DB_FWD_WX_SENDING_STATEMAP";

    private static final String SWITCH_ON = "true";

    //to check timeout fwd

    private static final String DB_WX_TODO_REQLIST = "DB_WX_TODO_REQLIST";

    /**
     * Used only to serialize the request into the timeout service intent.
     */
    private static Gson gson = new Gson();
    /**
     * getDiscardRetryLimit adds 4 to this, giving 24 hours when no limit is stored.
     */
    private static int defaultRetryLimit = 20;

    /**
     * Created lazily with the context of the first collectWxNumbers call, then reused for all
     * later calls.
     */
    private static RuleMatcher ruleMatcher;
    /**
     * Goes between the forward text and the formatted receive time in the body.
     */
    private static String SEPARATOR = "---";
    /**
     * Serializes the check, mark, forward and clear sequence across threads; the synchronized
     * to-do methods lock the class monitor instead.
     */
    private static Object LOCK = new Object();

    /**
     * With isRetry false, every built request is first added to the to-do list.
     */
    public static void forwardSmsToWx(Context context, MessageIn messageIn, String wxNumbersJson) {
        forwardSms(context, messageIn, wxNumbersJson, false);
    }

    /**
     * Returns silently on a null message, empty JSON, a switch that is off, or an empty parsed
     * list.
     */
    public static void forwardSms(Context context, MessageIn messageIn, String wxNumberJson, boolean isRetry) {
        if (messageIn == null)
            return;
        if (FormatValidator.isEmpty(wxNumberJson)) {
            return;
        }

        if (!isWxAllowed(context)) {
            return;
        }
        if (!isWxValid(context)) {
            AppLog.logToFile("wx not valid");
            return;
        }
        List<String> wxNumberList = JsonCodec.fromStringListJson(wxNumberJson);
        if (CollectionUtils.isEmpty(wxNumberList)) {
            return;
        }
        for (String wxNumber : wxNumberList) {
            SendWxRequest sendWxRequest = buildRequestFromSms(context, messageIn, wxNumber);
            synchronized (LOCK) {
                // A request already flagged as sending is skipped entirely, and the to-do list is
                // left as it is.
                if (isSending(context, sendWxRequest)) {
                    AppLog.writeLog(context, "sms is sending to wx:" + sendWxRequest.getKey());
                    continue;
                } else {
                    // A retry leaves the to-do list untouched.
                    if (!isRetry) {
                        addToTodo(context, sendWxRequest);
                    }
                    markSending(context, sendWxRequest);
                    try {
                        boolean alreadyFwded = isAlreadyFwded(context, sendWxRequest);
                        if (alreadyFwded) {
                            AppLog.writeLog(context, "mi " + messageIn.getKey() + " wx already fwded");
                            // This continue still runs the finally block, so the sending flag is
                            // cleared for skipped requests too.
                            continue;
                        }
                        AppLog.logToFile("start real fwd sms to wx:" + sendWxRequest.getWxNumber());
                        fwdWxRequest(context, sendWxRequest);
                    } finally {
                        // Clears the flag as soon as fwdWxRequest returns or throws.
                        clearSending(context, sendWxRequest);
                    }
                }
            }
        }

    }

    /**
     * The body is the forward text plus "---" plus the formatted receive time; for example, "text"
     * and "time" give "text---time". realBody keeps the raw text, which fwdByOldVersion later
     * resends.
     */
    private static SendWxRequest buildRequestFromSms(Context context, MessageIn messageIn, String wxNumber) {
        SendWxRequest sendWxRequest = new SendWxRequest();

        String realBody = messageIn.getBody();
        long smsRecvTime = messageIn.getRecvDate();
        String smsFrom = messageIn.getFromAddress();
        String smsKey = messageIn.getKey();

        String formatTime = TimeUtil.formatFullTime(context, smsRecvTime);
        String body = SmsForwardUtil.buildForwardText(context, realBody, smsFrom);
        body += SEPARATOR + formatTime;

        sendWxRequest.setBody(body);
        sendWxRequest.setRealBody(realBody);
        sendWxRequest.setSmsKey(smsKey);
        sendWxRequest.setDeviceId(App.getDeviceId(context));
        sendWxRequest.setSmsFrom(smsFrom);
        sendWxRequest.setSmsRecvTime(smsRecvTime);

        // The sender's contact name is looked up from the sender number.
        String contactNameByNumber = ContactUtils.findContactNameByNumber(context, smsFrom);
        sendWxRequest.setSmsFromName(contactNameByNumber);
        sendWxRequest.setWxNumber(wxNumber);

        // Adds userName, extraCount and wxfw to the request's other properties.
        sendWxRequest.setOtherProps(addExtraProps(context, sendWxRequest.getOtherProps()));

        return sendWxRequest;
    }

    /**
     * Follows the same flow as forwardSms, with targets taken from the request's target JSON;
     * there is no retry variant, so requests are always added to the to-do list.
     */
    public static void forwardMsgRequest(Context context, MsgFwdRequest msgFwdRequest) {
        if (msgFwdRequest == null) {
            return;
        }
        String fwdToWxTargets = msgFwdRequest.getTarget().getFwdToWxTargets();
        if (FormatValidator.isEmpty(fwdToWxTargets)) {
            return;
        }

        if (!isWxAllowed(context)) {
            return;
        }
        if (!isWxValid(context)) {
            AppLog.logToFile("wx not valid");
            return;
        }

        List<String> wxNumberList = JsonCodec.fromStringListJson(fwdToWxTargets);
        if (CollectionUtils.isEmpty(wxNumberList)) {
            return;
        }
        for (String wxNumber : wxNumberList) {
            SendWxRequest sendWxRequest = buildRequestFromMsgFwd(context, msgFwdRequest, wxNumber);
            synchronized (LOCK) {
                if (isSending(context, sendWxRequest)) {
                    AppLog.writeLog(context, "mfr is sending to wx:" + sendWxRequest.getKey());
                    continue;
                } else {
                    addToTodo(context, sendWxRequest);
                    markSending(context, sendWxRequest);
                    try {
                        boolean alreadyFwded = isAlreadyFwded(context, sendWxRequest);
                        if (alreadyFwded) {
                            AppLog.writeLog(context, "mfr " + msgFwdRequest.getKey() + " wx already fwded");
                            continue;
                        }
                        AppLog.logToFile("start real fwd mfr to wx:" + sendWxRequest.getWxNumber());
                        fwdWxRequest(context, sendWxRequest);
                    } finally {
                        clearSending(context, sendWxRequest);
                    }
                }
            }
        }
    }

    /**
     * Mirrors buildRequestFromSms using MsgFwdRequest fields; here the receive time appears only
     * in the body text.
     */
    private static SendWxRequest buildRequestFromMsgFwd(Context context, MsgFwdRequest msgFwdRequest, String wxNumber) {
        SendWxRequest sendWxRequest = new SendWxRequest();

        String realBody = msgFwdRequest.getContent();
        long smsRecvTime = msgFwdRequest.getRecvTime();
        String smsFrom = msgFwdRequest.getFrom();
        String smsKey = msgFwdRequest.getKey();

        String formatTime = TimeUtil.formatFullTime(context, smsRecvTime);
        String body = SmsForwardUtil.buildForwardText(context, realBody, smsFrom);
        body += SEPARATOR + formatTime;

        sendWxRequest.setBody(body);
        sendWxRequest.setRealBody(realBody);
        sendWxRequest.setSmsKey(smsKey);
        sendWxRequest.setDeviceId(App.getDeviceId(context));
        sendWxRequest.setSmsFrom(smsFrom);

        String contactNameByNumber = ContactUtils.findContactNameByNumber(context, smsFrom);
        sendWxRequest.setSmsFromName(contactNameByNumber);
        sendWxRequest.setWxNumber(wxNumber);

        sendWxRequest.setOtherProps(addExtraProps(context, sendWxRequest.getOtherProps()));

        return sendWxRequest;
    }

    /**
     * Looks up the sent map under getKey(); any exception yields false, so a store failure lets
     * the request be forwarded.
     */
    private static boolean isAlreadyFwded(Context context, SendWxRequest sendWxRequest) {
        boolean result = false;
        try {
            String mapKey = sendWxRequest.getKey();
            String flag = KeyValueStore.getInstance(context).getMapValue(DB_WX_SENT_MAP, mapKey);
            if (flag != null && Boolean.parseBoolean(flag)) {
                result = true;
            }
        } catch (Exception e) {
            //
        }
        return result;
    }


    /**
     * Only an exact "true" counts; a store error counts as not sending.
     */
    private static boolean isSending(Context context, SendWxRequest sendWxRequest) {
        boolean result = false;
        try {
            String mapKey = sendWxRequest.getKey();
            String flag = KeyValueStore.getInstance(context).getMapValue(DB_FWD_WX_SENDING_STATEMAP, mapKey);
            if (flag != null && flag.equals("true")) {
                result = true;
            }
        } catch (Exception e) {
            //
        }
        return result;
    }

    private static void markSending(Context context, SendWxRequest sendWxRequest) {
        try {
            String mapKey = sendWxRequest.getKey();
            KeyValueStore.getInstance(context).putMapValue(DB_FWD_WX_SENDING_STATEMAP, mapKey, "true");
        } catch (Exception e) {
            //
        }
    }

    private static void clearSending(Context context, SendWxRequest sendWxRequest) {
        try {
            String mapKey = sendWxRequest.getKey();
            KeyValueStore.getInstance(context).removeMapValue(DB_FWD_WX_SENDING_STATEMAP, mapKey);
        } catch (Exception e) {
            //
        }
    }

    /**
     * The key is the CryptoHelper encryption of smsKey + wxNumber, the same form that wasSent and
     * markSentByRules use; if encryption fails, the error is logged and no flag is written.
     */
    public static void markSent(Context context, SendWxRequest sendWxRequest) {
        try {
            String mapKey = CryptoHelper.getInstance().encrypt(sendWxRequest.getSmsKey() + sendWxRequest.getWxNumber());
            KeyValueStore.getInstance(context).putMapValue(DB_WX_SENT_MAP, mapKey, String.valueOf(true));
        } catch (Exception e) {
            AppLog.logError("", e);
        }
    }

    /**
     * The timeout service is started before the network check, so it also starts while offline. An
     * offline request stays in the to-do list for retryPending. The service is skipped once the
     * fallback has already run for this key.
     */
    private static void fwdWxRequest(Context context, SendWxRequest sendWxRequest) {
        if (isCheckTimeoutOn(context)) {
            //check if fwded by old
            if (!isFwdedByOld(context, sendWxRequest)) {
                AppLog.logToFile("check timeout for wx request:" + sendWxRequest.getSmsKey());
                startTimeoutService(context, sendWxRequest);
            }

        }
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            AppLog.writeLog(context, "not online now,fwd wx mi" + sendWxRequest.getSmsKey() + " abort");
            return;
        }
        new SendWxTask(context, sendWxRequest).start();
    }

    /**
     * A missing value means off; only an exact "true" means on.
     */
    private static boolean isCheckTimeoutOn(Context context) {
        String flag = KeyValueStore.getInstance(context).getValue(DB_WX_CHECKTIMEOUT);
        if (flag == null) {
            return false;
        }
        return flag.equals(SWITCH_ON);
    }

    /**
     * The extras carry the message key, the target number, the full request as JSON, and the type
     * "wx".
     */
    private static void startTimeoutService(Context context, SendWxRequest sendWxRequest) {

        Intent intent = new Intent(context, CheckFwdmsgByNetworkService.class);
        intent.putExtra("msgKey", sendWxRequest.getSmsKey());
        intent.putExtra("toAddress", sendWxRequest.getWxNumber());
        intent.putExtra("wxRequestJson", gson.toJson(sendWxRequest));
        intent.putExtra("type", FWD_TYPE);
        // From Android O a background start must be a foreground one; the service then calls
        // startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * Returns null when nothing is stored; getWxNumberCount turns that into 0.
     */
    public static List<String> getWxNumbers(Context context) {
        String wxNumberJson = KeyValueStore.getInstance(context).getValue(DB_WX_NUMBERS);
        if (FormatValidator.isNotEmpty(wxNumberJson)) {
            return JsonCodec.fromStringListJson(wxNumberJson);
        }
        return null;
    }

    /**
     * Locks the class monitor like the other to-do methods, so their read-modify-write cycles
     * don't interleave. The list is written back only if an entry was removed.
     */
    private static synchronized void dropAlreadyFwded(Context context) {
        String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
        List<SendWxRequest> todoRequests = new ArrayList<>();
        if (FormatValidator.isNotEmpty(todoListJson)) {
            todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
        }

        boolean listChanged = false;
        for (Iterator<SendWxRequest> wxRequestIterator = todoRequests.iterator(); wxRequestIterator.hasNext(); ) {
            SendWxRequest wxRequest = wxRequestIterator.next();

            if (isAlreadyFwded(context, wxRequest)) {
                AppLog.logToFile("found fwded wx req:" + wxRequest);
                wxRequestIterator.remove();
                listChanged = true;
            }
        }
        if (listChanged) {
            KeyValueStore.getInstance(context).putValue(DB_WX_TODO_REQLIST, JsonCodec.toWxRequestsJson(todoRequests));
        }

    }

    /**
     * Uses the firstTryTime set by addToTodo; for example, an entry 50 h old is 180,000,000 ms,
     * more than 172,800,000, so it is dropped.
     */
    private static synchronized void dropTooOldRequests(Context context) {
        String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
        List<SendWxRequest> todoRequests = new ArrayList<>();
        if (FormatValidator.isNotEmpty(todoListJson)) {
            todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
        }

        boolean listChanged = false;
        for (Iterator<SendWxRequest> wxRequestIterator = todoRequests.iterator(); wxRequestIterator.hasNext(); ) {
            SendWxRequest wxRequest = wxRequestIterator.next();

            long firstTryTime = wxRequest.getFirstTryTime();
            if (System.currentTimeMillis() - firstTryTime > MAX_LEGAL_TIMEOUT) {//48 hours ago.
                AppLog.logToFile("found too old wx req:" + wxRequest);
                wxRequestIterator.remove();
                listChanged = true;
            }
        }
        if (listChanged) {
            KeyValueStore.getInstance(context).putValue(DB_WX_TODO_REQLIST, JsonCodec.toWxRequestsJson(todoRequests));
        }

    }

    /**
     * Only an exact "true" under the switch key lets either entry point forward; null or any other
     * value blocks them.
     */
    public static boolean isWxAllowed(Context context) {
        return SWITCH_ON.equals(KeyValueStore.getInstance(context).getValue(DB_WX_SWITCH));
    }

    public static boolean isWxValid(Context context) {
        return true;
    }

    public static boolean isDiscardRetryEnabled(Context context) {
        String stringExtra = KeyValueStore.getInstance(context).getValue(DB_WX_DISCARD_RETRY);
        return stringExtra != null && stringExtra.equals(SWITCH_ON);
    }

    /**
     * Blank gives 24 and "6" gives 6; a non-numeric value throws NumberFormatException, which
     * retryPending does not catch.
     */
    public static int getDiscardRetryLimit(Context context) {
        String stringExtra = KeyValueStore.getInstance(context).getValue(DB_WX_DISCARD_RETRY_LIMIT);
        if (TextValidator.isBlank(stringExtra)) {
            return defaultRetryLimit + 4;
        } else {
            return Integer.parseInt(stringExtra);
        }
    }

    /**
     * Runs only when discard is enabled. The limit in hours is turned into ms with long math, so
     * 24 gives 86,400,000, and large limits cannot overflow int.
     */
    private static synchronized void dropOutdatedRetries(Context context) {
        boolean discardRetryEnabled = isDiscardRetryEnabled(context);
        if (!discardRetryEnabled) {
            return;
        }
        String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
        List<SendWxRequest> todoRequests = new ArrayList<>();
        if (FormatValidator.isNotEmpty(todoListJson)) {
            todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
        }
        int retryLimit = getDiscardRetryLimit(context);
        boolean listChanged = false;
        for (Iterator<SendWxRequest> wxRequestIterator = todoRequests.iterator(); wxRequestIterator.hasNext(); ) {
            SendWxRequest wxRequest = wxRequestIterator.next();
            long firstTryTime = wxRequest.getFirstTryTime();
            if (System.currentTimeMillis() - firstTryTime > retryLimit * 3600L * 1000) {
                AppLog.logToFile("found out of date wx req:" + wxRequest);
                wxRequestIterator.remove();
                listChanged = true;
            }
        }
        if (listChanged) {
            KeyValueStore.getInstance(context).putValue(DB_WX_TODO_REQLIST, JsonCodec.toWxRequestsJson(todoRequests));
        }
    }

    public static void setDiscardRetry(Context context, boolean checked) {
        KeyValueStore.getInstance(context).putValue(DB_WX_DISCARD_RETRY, String.valueOf(checked));
    }

    public static void setDiscardRetryLimit(Context context, int retryLimit) {
        KeyValueStore.getInstance(context).putValue(DB_WX_DISCARD_RETRY_LIMIT, String.valueOf(retryLimit));
    }

    /**
     * Removes the entry matched by SendWxRequest.equals; a null stored value, no match, or any
     * exception leaves the store as it was.
     */
    public static synchronized void removeFromTodo(Context context, SendWxRequest sendRequest) {
        try {
            String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
            List<SendWxRequest> todoRequests = new ArrayList<>();
            boolean listChanged = false;
            if (todoListJson != null) {
                todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
                if (todoRequests != null && todoRequests.size() > 0) {
                    listChanged = todoRequests.remove(sendRequest);

                }

            }
            String newJsonStr = null;
            if (listChanged) {
                newJsonStr = JsonCodec.toWxRequestsJson(todoRequests);
                KeyValueStore.getInstance(context).putValue(DB_WX_TODO_REQLIST, newJsonStr);
            }
        } catch (Exception e) {
            //
        }
    }

    /**
     * Only a new entry gets firstTryTime set to now; an existing entry keeps its first attempt
     * time, so age-based drops count from the first try. The list is rewritten even when it is
     * unchanged.
     */
    private static synchronized void addToTodo(Context context, SendWxRequest sendRequest) {

        String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
        List<SendWxRequest> todoRequests = new ArrayList<>();
        if (FormatValidator.isNotEmpty(todoListJson)) {
            todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
        }
        if (!todoRequests.contains(sendRequest)) {
            sendRequest.setFirstTryTime(System.currentTimeMillis());
            todoRequests.add(sendRequest);
        }
        todoListJson = JsonCodec.toWxRequestsJson(todoRequests);
        KeyValueStore.getInstance(context).putValue(DB_WX_TODO_REQLIST, todoListJson);

    }

    /**
     * Runs after the delay: if the sent map has no flag, the request goes to the fallback;
     * otherwise only a log line is written.
     */
    private static void checkTimeoutRequest(Context context, SendWxRequest sendWxRequest) {
        SendWxRequest wxRequest = sendWxRequest;
        if (wxRequest == null) {
            return;
        }
        boolean alreadyFwded = isAlreadyFwded(context, wxRequest);
        if (!alreadyFwded) {
            AppLog.logInfo("found timeout fwdByWxRequest:" + wxRequest);
            fwdByOldVersion(context, wxRequest);
            AppLog.logToFile("fwd wx by old ok:" + wxRequest + ",and local state clear");
        } else {
            AppLog.logToFile("fwdwxReqeust " + wxRequest.getSmsKey() + " is not timeout yet.");
        }
    }

    /**
     * Guarded twice, first by the fallback map and then by SmsForwardUtil.isForwarded on a rebuilt
     * MessageIn. The mark is written only after forwardSms returns, so an exception there leaves
     * the request unmarked.
     */
    private static void fwdByOldVersion(Context context, SendWxRequest sendWxRequest) {
        //fwded already?
        boolean alreadyFwded = isFwdedByOld(context, sendWxRequest);
        if (alreadyFwded) {
            AppLog.logToFile("already fwd wx by old " + sendWxRequest.getKey());
            return;
        }
        // smsKey serves as both the message id and the key of the rebuilt message.
        MessageIn messageIn = new MessageIn();
        messageIn.setBody(sendWxRequest.getRealBody());
        messageIn.setMessageId(sendWxRequest.getSmsKey());
        messageIn.setRecvDate(sendWxRequest.getSmsRecvTime());
        messageIn.setFromAddress(sendWxRequest.getSmsFrom());
        messageIn.setKey(sendWxRequest.getSmsKey());
        boolean fwded = SmsForwardUtil.isForwarded(context, messageIn, sendWxRequest.getWxNumber());

        if (fwded) {
            AppLog.logToFile("wx old sms fwd abort, because already fwded.");
            return;
        }


        String fromAddress = sendWxRequest.getSmsFrom();
        SmsForwarder.forwardSms(fromAddress, sendWxRequest.getWxNumber(), sendWxRequest.getRealBody(), sendWxRequest.getSmsKey(), context, true);
        markFwdedByOld(context, sendWxRequest);

    }

    private static boolean isFwdedByOld(Context context, SendWxRequest sendWxRequest) {
        String flag = KeyValueStore.getInstance(context).getMapValue(DB_WX_FWDOLD_MAP, sendWxRequest.getKey());
        if (flag != null && flag.equals("true")) {
            return true;
        }
        return false;
    }

    private static void markFwdedByOld(Context context, SendWxRequest sendWxRequest) {
        KeyValueStore.getInstance(context).putMapValue(DB_WX_FWDOLD_MAP, sendWxRequest.getKey(), "true");
    }

    /**
     * Creates the map when it is null and overwrites these three keys on every call; extraCount
     * comes from getAllowedCount.
     */
    private static Map<String, String> addExtraProps(Context context, Map<String, String> otherProps) {
        if (otherProps == null) {
            otherProps = new HashMap<>();
        }
        otherProps.put("userName", WebForwardHelper.getUserName(context));
        otherProps.put("extraCount", String.valueOf(getAllowedCount(context)));
        otherProps.put("wxfw", "true");
        return otherProps;
    }

    public static void enableWx(Context context) {
        KeyValueStore.getInstance(context).putValue(DB_WX_SWITCH, SWITCH_ON);
    }

    /**
     * Sleeps 60,000 ms on a new PriorityThread; an interruption is swallowed, so the check simply
     * runs early.
     */
    public static void scheduleTimeoutCheck(final Context context, final SendWxRequest sendWxRequest) {

        new PriorityThread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DEFAULT_CHECK_TIMEOUT);
                } catch (InterruptedException e) {

                }
                AppLog.logToFile("wx fwdmsg timeout checker called " + sendWxRequest.getSmsKey());
                checkTimeoutRequest(context, sendWxRequest);
            }
        }).start();
    }

    public static void setWxSwitch(Context context, boolean checked) {
        KeyValueStore.getInstance(context).putValue(DB_WX_SWITCH, String.valueOf(checked));
    }

    public static void setCheckTimeout(Context context, boolean checked) {

        KeyValueStore.getInstance(context).putValue(DB_WX_CHECKTIMEOUT, String.valueOf(checked));
    }

    public static boolean isCheckTimeoutEnabled(Context context) {
        return isCheckTimeoutOn(context);
    }

    /**
     * Builds the key the same way as markSent; an encryption or store failure returns false.
     */
    public static boolean wasSent(Context context, String key, String toNumber) {
        String value;
        try {
            String mapKey = CryptoHelper.getInstance().encrypt(key + toNumber);
            value = KeyValueStore.getInstance(context).getMapValue(DB_WX_SENT_MAP, mapKey);
        } catch (Exception e) {
            return false;
        }
        if (value != null && Boolean.parseBoolean(value)) {
            return true;
        }
        return false;
    }

    /**
     * For example, license type 4 and a stored extra of "3" give 1+2+3 = 6; no license and a
     * stored "abc" give 1.
     */
    public static int getAllowedCount(Context context) {
        int allowedCount = 1;
        ILicense license = LicenseManager.getLicense(context);
        if (license != null && license.getType() == 4) {
            allowedCount += 2;
        }
        String extraCount = KeyValueStore.getInstance(context).getValue(DB_WX_EXTRA_COUNT);
        if (TextValidator.hasText(extraCount)) {
            try {
                int count = Integer.parseInt(extraCount);
                allowedCount += count;
            } catch (Exception e) {
                //
            }
        }
        return allowedCount;
    }

    public static int getWxNumberCount(Context context) {
        List<String> wxNumbers = getWxNumbers(context);
        if (CollectionUtils.isEmpty(wxNumbers)) {
            return 0;
        }
        return wxNumbers.size();
    }

    /**
     * Removes the sent flags for each number from matching rules, so wasSent then returns false
     * for those message and number pairs; exceptions are swallowed.
     */
    public static void markSentByRules(Context context, MessageIn messageIn){
        try {
            List<String> wxNumbers = collectWxNumbers(context, messageIn);
            if (wxNumbers != null) {
                for (String wxNumber : wxNumbers) {
                    String mapKey = CryptoHelper.getInstance().encrypt(messageIn.getKey() + wxNumber);
                    KeyValueStore.getInstance(context).removeMapValue(DB_WX_SENT_MAP, mapKey);
                }
            }
        } catch (Exception e) {
            //
        }
    }
    /**
     * Joins the numbers of matched rules that have fwdWx set and non-null JSON; duplicates across
     * rules are kept, and the result is never null.
     */
    private static List<String> collectWxNumbers(Context context, MessageIn messageIn) {
        List<String> wxNumbers = new ArrayList<>();
        if (ruleMatcher == null) {
            ruleMatcher = new RuleMatcher(context);
        }
        List<Rule> matchRules = ruleMatcher.findMatchingRules(messageIn);
        if (matchRules != null && matchRules.size() != 0) {
            for (Rule rule : matchRules) {
                if (rule.isFwdWx() && rule.getFwdWxNumbersJson() != null) {
                    List<String> wxNumberList = JsonCodec.fromStringListJson(rule.getFwdWxNumbersJson());
                    wxNumbers.addAll(wxNumberList);
                }
            }
        }
        return wxNumbers;
    }

    /**
     * Prunes in a fixed order: overdue retries (only when discard is on), entries older than 48 h,
     * then entries already sent. Offline, it prunes and returns. Online, it passes each remaining
     * entry straight to fwdWxRequest, skipping the switch, sending-flag and sent-map checks, and
     * removes nothing here.
     */
    public static void retryPending(Context context) {

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            AppLog.writeLog(context, "net offline,retry aborted.");
        }
        // drop over time
        dropOutdatedRetries(context);
        // drop too old requests
        dropTooOldRequests(context);
        // drop eready fwded
        dropAlreadyFwded(context);
        if (!networkAvailable) {
            return;
        }

        String todoListJson = KeyValueStore.getInstance(context).getValue(DB_WX_TODO_REQLIST);
        List<SendWxRequest> todoRequests = new ArrayList<>();
        if (FormatValidator.isNotEmpty(todoListJson)) {
            todoRequests = JsonCodec.fromWxRequestsJson(todoListJson);
        }
        if (CollectionUtils.isNotEmpty(todoRequests)) {
            for (SendWxRequest sendWxRequest : todoRequests) {
                fwdWxRequest(context, sendWxRequest);
            }
        }
    }
}
