package com.syvotec.woreply;

import android.content.Intent;

import com.google.gson.Gson;
import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.RemoteApiClient;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.util.TaskExecutor;

/**
 * The daily statistics: posts the day's figures with the usage figures (SMSStat with its UseStat)
 * and the pending events (TODO_EVENTS) to the server, and drops forward logs older than the kept
 * days; then the service stops.
 */
public class StatService extends ForegroundService {
    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        TaskExecutor.getInstance().submitToSingleExecutor(new Runnable() {
            @Override
            public void run() {
                KeyValueStore store = KeyValueStore.getInstance(StatService.this);
                try {
                    String base = SmsUrls.smsWebServiceUrl(StatService.this);
                    RemoteApiClient client = new RemoteApiClient();
                    client.postStat(base + "/stat", new Gson().toJson(StatsHelper.buildSmsStat(StatService.this)));
                    String events = store.getValue("TODO_EVENTS");
                    if (events != null && events.length() > 0) {
                        client.postStat(base + "/events", events);
                        store.putValue("TODO_EVENTS", "");
                    }
                } catch (Exception e) {
                    AppLog.logError("stat upload failed", e);
                }
                String days = store.getValue("retaindays");
                if (days != null && days.matches("\\d+")) {
                    ForwardLogDao.getInstance(StatService.this).deleteOlderThanDays(Integer.parseInt(days));
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
