package com.syvotec.woreply.task;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.JsonPoster;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WebSender;

/**
 * Posts one message to the user's web forwarding account on the vendor's server.
 */
public class PostWebTask extends Thread {
    private static RemoteApiClient poster = new RemoteApiClient();
    private static Gson gson = new Gson();
    private final Context context;
    private final SendWebRequest request;

    public PostWebTask(Context context, SendWebRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * An accepted post marks the SMS sent to the web (FWD_WEB_STATUS_MAP, read by
     * WebForwardHelper.isSmsSent), drops it from the to-do list and counts it. The sending mark is
     * always released.
     */
    @Override
    public void run() {
        try {
            String response = poster.postStat(SmsUrls.smsWebServiceUrl(context) + "/sendweb", gson.toJson(request));
            if (JsonPoster.isSuccessResponse(response)) {
                KeyValueStore.getInstance(context).putMapValue("FWD_WEB_STATUS_MAP", request.getSmsKey(), "true");
                WebForwardHelper.removeTodo(context, request);
                StatsHelper.recordWebFwd(context);
                AppLog.writeLog(context, "sms " + request.getSmsId() + " sent to web.");
            } else {
                AppLog.writeLog(context, "sms " + request.getSmsId() + " not accepted by web:" + response);
            }
        } catch (Exception e) {
            AppLog.logError("error when post web request " + request.getKey(), e);
        } finally {
            WebSender.clearSendingState(context, request);
        }
    }
}
