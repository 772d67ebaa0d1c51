package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendWebRequest;
import com.syvotec.woreply.task.PostWebTask;

public class WebSender {
    private static Object lock = new Object();
    private static int maxConcurrentSends = 20;

    /* Clears the sending state of a request. */
    public static void clearSendingState(Context context, SendWebRequest forwardRequest) {
        try {
            String keyOfForwardRequest = forwardRequest.getKey();
            KeyValueStore.getInstance(context).removeMapValue("DB_FWD_WEB_SENDING_STATEMAP", keyOfForwardRequest);
            AppLog.writeLog(context, "clear SendingByWeb key=" + keyOfForwardRequest);
        } catch (Exception e) {

        }

    }


    public static void sendToWeb(Context context, SendWebRequest webRequest, boolean isTodo) {
        dispatchWebSend(context, webRequest, isTodo, false);
    }

    public static void dispatchWebSend(Context context, SendWebRequest webRequest, boolean isTodo, boolean forceSend) {
        synchronized (lock) {
            if (!isTodo) {
                WebForwardHelper.addTodo(context, webRequest);
            }

            if (WebForwardHelper.isSmsSent(context, webRequest.getSmsKey())) {
                if (isTodo) {
                    WebForwardHelper.removeTodo(context, webRequest);
                }
                AppLog.writeLog(context, "sms " + webRequest.getSmsId() + " already sent to web.");
                return;
            } else {
                AppLog.writeLog(context, "sms " + webRequest.getSmsId() + ",body=" + webRequest.getBody() + " has not been sent to web.");
            }
            //如果正在send中，直接返回
            if (isSendingInProgress(context, webRequest)) {

                AppLog.writeLog(context, "sms is sending to web:" + webRequest.getKey());
                return;
            }

            //设置为Sending状态
            markSending(context, webRequest);

            if (forceSend && NetworkUtils.isNetworkAvailable(context)
                    || isWifiSwitchOn(context) && NetworkUtils.isWifiConnected(context)
                    || NetworkUtils.isNetworkAvailable(context)) {
                submitSend(context, webRequest);
            } else {
                clearSendingState(context, webRequest);
            }
        }
    }

    private static boolean isWifiSwitchOn(Context context) {
        try {
            String value = KeyValueStore.getInstance(context).getValue("FWD_WEB_WIFI_SWITCH");
            if (value != null && Boolean.parseBoolean(value)) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    private static boolean isSendingInProgress(Context context, SendWebRequest forwardRequest) {
        try {
            String keyOfForwardRequest = forwardRequest.getKey();
            String value = KeyValueStore.getInstance(context).getMapValue("DB_FWD_WEB_SENDING_STATEMAP", keyOfForwardRequest);
            if (value != null && value.equals("true")) {
                return true;
            }

            if (value != null) {
                long lastTime = Long.parseLong(value);
                long now = System.currentTimeMillis();

                //如果请求时间小于1分钟
                if (now - lastTime < 60 * 1000) {
                    return true;
                }
            }

        } catch (Exception e) {

        }

        return false;
    }

    private static void markSending(Context context, SendWebRequest forwardRequest) {
        try {
            String keyOfForwardRequest = forwardRequest.getKey();
            KeyValueStore.getInstance(context).putMapValue("DB_FWD_WEB_SENDING_STATEMAP", keyOfForwardRequest, String.valueOf(System.currentTimeMillis()));
            AppLog.writeLog(context, "setSendingByWeb key=" + keyOfForwardRequest);
        } catch (Exception e) {

        }

    }

    private static void submitSend(final Context context, final SendWebRequest forwardRequest) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            //下次重发时续发
            WebSender.clearSendingState(context, forwardRequest);
            return;
        }
        PostWebTask postTask = new PostWebTask(context, forwardRequest);
        postTask.start();

        AppLog.logInfo("send web " + forwardRequest.getBody() + " submited.");
    }

}
