package com.syvotec.woreply;

import android.app.IntentService;
import android.content.Intent;

import com.google.gson.Gson;
import com.syvotec.woreply.util.NotificationHelper;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

/**
 * Started after a wx send: when it is not confirmed in time, WxForwarder falls back to an SMS.
 */
public class CheckFwdmsgByNetworkService extends IntentService {
    public CheckFwdmsgByNetworkService() {
        super("CheckFwdmsgByNetworkService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationHelper.startForegroundNotification(this, this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !"wx".equals(intent.getStringExtra("type"))) {
            return;
        }
        SendWxRequest request = new Gson().fromJson(intent.getStringExtra("wxRequestJson"), SendWxRequest.class);
        WxForwarder.scheduleTimeoutCheck(getApplicationContext(), request);
    }
}
