package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.util.ContactUtils;
import com.google.gson.Gson;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.domain.SendNetRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards messages to the user's other devices ("net numbers") through the vendor's server. Each
 * request waits in FWD_BYNET_TODOTASKS until the server accepts it.
 */
public class NetPushForwarder {
    private static final String FWD_BYNET_TODOTASKS = "FWD_BYNET_TODOTASKS";
    private static RemoteApiClient poster = new RemoteApiClient();
    private static Gson gson = new Gson();
    private static Object lock = new Object();

    /**
     * Net targets are kept as a JSON list of numbers (rule.fwdByNetNumberJson, DB_NET_NUMBERS).
     * Blank or bad text gives null.
     */
    public static List<String> splitNumbers(String numberJson) {
        if (FormatValidator.isBlank(numberJson)) {
            return null;
        }
        try {
            return JsonCodec.fromStringListJson(numberJson);
        } catch (Exception e) {
            AppLog.logError("bad net numbers:" + numberJson, e);
            return null;
        }
    }

    public static List<String> getNetNumbers(Context context) {
        return splitNumbers(KeyValueStore.getInstance(context).getValue("DB_NET_NUMBERS"));
    }

    public static void enableFwdByNet(Context context) {
        KeyValueStore.getInstance(context).putValue("FWD_BY_NET_SWITCH", "true");
    }

    /**
     * Does nothing while FWD_BY_NET_SWITCH is off. The request (forward text, real body, sender and
     * target) is queued and then sent.
     */
    public static void forward(Context context, MessageIn smsIn, String target) {
        if (!"true".equals(KeyValueStore.getInstance(context).getValue("FWD_BY_NET_SWITCH"))) {
            AppLog.writeLog(context, "fwd by net is off, " + smsIn.getKey() + " not sent to " + target);
            return;
        }
        SendNetRequest request = new SendNetRequest();
        request.setDeviceId(App.getDeviceId(context));
        request.setSmsKey(smsIn.getKey());
        request.setSmsFrom(smsIn.getFromAddress());
        request.setSmsFromName(ContactUtils.findContactNameByNumber(context, smsIn.getFromAddress()));
        request.setSmsRecvTime(smsIn.getRecvDate());
        request.setTargetNumber(target);
        request.setBody(smsIn.getTempBody());
        request.setRealBody(smsIn.getBody());
        request.setFirstTryTime(System.currentTimeMillis());
        synchronized (lock) {
            List<SendNetRequest> todo = readTodo(context);
            if (indexOf(todo, request) != -1) {
                AppLog.writeLog(context, "net request already queued:" + request.getKey());
                return;
            }
            todo.add(request);
            saveTodo(context, todo);
        }
        send(context, request, smsIn.getMessageId());
    }

    /**
     * Sends every queued request again (messages of the SMS provider are not looked up, so no
     * message id goes with them).
     */
    public static void resendTodoTasks(Context context) {
        List<SendNetRequest> todo;
        synchronized (lock) {
            todo = readTodo(context);
        }
        for (SendNetRequest request : todo) {
            send(context, request, null);
        }
    }

    /**
     * Posts on its own thread. On a successful reply the request leaves the queue and the forward
     * is recorded as sent by the device itself (fwd log, net stats, notification).
     */
    private static void send(final Context context, final SendNetRequest request, final String messageId) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            AppLog.writeLog(context, "not online now, net request " + request.getKey() + " kept");
            return;
        }
        TaskExecutor.getInstance().runInNewThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = poster.postStat(SmsUrls.smsWebServiceUrl(context) + "/sendnet", gson.toJson(request));
                    if (!JsonPoster.isSuccessResponse(response)) {
                        AppLog.writeLog(context, "net request " + request.getKey() + " refused:" + response);
                        return;
                    }
                    synchronized (lock) {
                        List<SendNetRequest> todo = readTodo(context);
                        int i = indexOf(todo, request);
                        if (i != -1) {
                            todo.remove(i);
                            saveTodo(context, todo);
                        }
                    }
                    SmsForwardUtil.onSmsSent(context, request.getSmsRecvTime(), request.getSmsFrom(), messageId,
                            request.getSmsKey(), request.getTargetNumber(), request.getRealBody(), true);
                } catch (Exception e) {
                    AppLog.logError("error when send net request " + request.getKey(), e);
                }
            }
        });
    }

    /**
     * SendNetRequest has no equals; requests are matched by getKey().
     */
    private static int indexOf(List<SendNetRequest> requests, SendNetRequest request) {
        for (int i = 0; i < requests.size(); i++) {
            if (requests.get(i).getKey().equals(request.getKey())) {
                return i;
            }
        }
        return -1;
    }

    private static List<SendNetRequest> readTodo(Context context) {
        String json = KeyValueStore.getInstance(context).getValue(FWD_BYNET_TODOTASKS);
        List<SendNetRequest> todo = FormatValidator.isNotBlank(json) ? JsonCodec.fromNetRequestsJson(json) : null;
        return todo != null ? todo : new ArrayList<SendNetRequest>();
    }

    private static void saveTodo(Context context, List<SendNetRequest> todo) {
        KeyValueStore.getInstance(context).putValue(FWD_BYNET_TODOTASKS, JsonCodec.toNetRequestsJson(todo));
    }
}
