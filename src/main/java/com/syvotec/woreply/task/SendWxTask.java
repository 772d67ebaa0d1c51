package com.syvotec.woreply.task;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.JsonPoster;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreply.util.WxLogger;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

/**
 * Posts one WeChat request to the vendor's server (through JsonPoster).
 */
public class SendWxTask extends Thread {
    private static Gson gson = new Gson();
    private final Context context;
    private final SendWxRequest request;

    public SendWxTask(Context context, SendWxRequest request) {
        this.context = context;
        this.request = request;
    }

    /**
     * A successful reply marks the request sent, drops it from the to-do list and counts it. A
     * refused or failed post leaves it for WxForwarder.retryPending.
     */
    @Override
    public void run() {
        JsonPoster.postJson(context, SmsUrls.smsWebServiceUrl(context) + "/sendwx", gson.toJson(request), new WxLogger() {
            @Override
            public void log(String response) {
                if (JsonPoster.isSuccessResponse(response)) {
                    WxForwarder.markSent(context, request);
                    WxForwarder.removeFromTodo(context, request);
                    StatsHelper.recordWxFwd(context);
                    AppLog.writeLog(context, "wx request " + request.getKey() + " sent.");
                } else {
                    AppLog.writeLog(context, "wx request " + request.getKey() + " not accepted:" + response);
                }
            }

            @Override
            public void logError(String logtext, Throwable error) {
                AppLog.writeLog(context, "wx request " + request.getKey() + " failed:" + logtext);
            }
        });
    }
}
