package com.syvotec.woreply;

import android.content.Intent;

import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.RetryScheduler;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsForwarder;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreply.util.TaskExecutor;

import java.util.List;

/**
 * One retry pass (RetryScheduler settings): SMS of the last checkMins minutes that a rule should
 * have forwarded are forwarded, replies still owed are sent; then the service stops.
 */
public class LanrenRetryService extends ForegroundService {
    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
        TaskExecutor.getInstance().submitToSingleExecutor(new Runnable() {
            @Override
            public void run() {
                int minutes = RetryScheduler.getCheckMinutes(LanrenRetryService.this);
                List<SMSForwardLog> logs = ForwardLogDao.getInstance(LanrenRetryService.this).getAll();
                List<MessageIn> recent = SmsReader.readRecentInbox(LanrenRetryService.this, minutes);
                for (Rule rule : RuleStore.getUserRules(LanrenRetryService.this)) {
                    if (!rule.isEnable()) {
                        continue;
                    }
                    for (MessageIn msg : SmsReader.findUnforwarded(LanrenRetryService.this, rule, logs, recent, false)) {
                        SmsForwarder.forward(LanrenRetryService.this, msg, rule, false, true);
                    }
                }
                SmsForwardUtil.retryUnreplied(LanrenRetryService.this, false, minutes);
                CallLogHelper.retryUnrepliedCalls(LanrenRetryService.this, minutes);
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }
}
