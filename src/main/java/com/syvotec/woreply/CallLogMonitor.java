package com.syvotec.woreply;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.util.AutoReplier;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.MissedCallSettings;
import com.syvotec.woreply.util.MsgFwdProcessState;
import com.syvotec.woreply.util.SmsForwarder2;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Watches the call log: each new missed call is auto-replied and, when set, forwarded once.
 */
public class CallLogMonitor {
    private final Context context;
    private final Set<String> seenIds = new HashSet<String>();
    private final ContentObserver observer;

    public CallLogMonitor(App app, Context context) {
        this.context = context.getApplicationContext();
        app.callLogMonitor = this;
        observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                onCallLogChange();
            }
        };
    }

    public ContentObserver getObserver() {
        return observer;
    }

    void onCallLogChange() {
        List<IncomingCall> calls = CallLogHelper.getRecentMissedCalls(context, 10);
        for (int i = calls.size() - 1; i >= 0; i--) {
            IncomingCall call = calls.get(i);
            if (!seenIds.add(call.getCallId())) {
                continue;
            }
            if (!AutoReplier.isRepliedTo(context, call)) {
                AutoReplier.autoReply(context, call, false);
            }
            forwardMissedCall(call);
        }
    }

    private void forwardMissedCall(IncomingCall call) {
        if (!MissedCallSettings.isMissedCallFwdEnabled(context) || (MissedCallSettings.isMissedCallOnlyInContact(context)
                && !ContactUtils.isContactNumber(context, call.getFromAddress()))) {
            return;
        }
        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_MISSEDCALL);
        request.setFrom(call.getFromAddress());
        request.setRecvTime(call.getOccurTime());
        request.setContent(String.format(context.getString(R.string.missed_call_content),
                call.getFromAddress(), TimeUtil.formatTime(call.getOccurTime())));
        request.setTarget(MissedCallSettings.getMissedCallFwdTargets(context));
        forwardRequest(context, request);
    }

    /** Sends a missed-call, low-battery or notification request to its targets, once. */
    static void forwardRequest(Context context, MsgFwdRequest request) {
        if (MsgFwdProcessState.isProcessed(context, request) || MsgFwdProcessState.isProcessing(context, request)) {
            return;
        }
        MsgFwdProcessState.markProcessing(context, request);
        IncludeTargetsBean target = request.getTarget();
        if (target.isFwdToSMS()) {
            SmsForwarder2.forwardRequest(context, request);
        }
        if (target.isFwdToEmail()) {
            MailSender2.sendForwardEmail(context, request);
        }
        if (target.isFwdToWeb()) {
            WebForwardHelper.forwardMessage(context, request);
        }
        if (target.isFwdToWx()) {
            WxForwarder.forwardMsgRequest(context, request);
        }
        MsgFwdProcessState.markProcessed(context, request);
        MsgFwdProcessState.clearProcessing(context, request);
    }
}
