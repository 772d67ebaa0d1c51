package com.syvotec.woreply;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.MessageStateStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AutoReplier;
import com.syvotec.woreply.util.CallLogHelper;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.RemoteControl;
import com.syvotec.woreply.util.RemoteReplyManager;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsForwarder;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreply.util.TimeUtil;

import java.util.List;

/**
 * Decides what to do with each new SMS: remote-control commands, forwarding by each rule it matches,
 * auto-reply. Each message is handled once.
 */
public class SmsProcessor {
    private final App app;

    public SmsProcessor(App app) {
        this.app = app;
    }

    public void onNewSms(Context context, MessageIn msg) {
        if (msg == null || msg.getBody() == null) {
            return;
        }
        if (App.isAppDisabled(context)) {
            AppLog.logToFile("app disabled, sms not handled");
            return;
        }
        MessageStateStore states = MessageStateStore.getInstance(context);
        KeyValueStore store = KeyValueStore.getInstance(context);
        synchronized (SmsProcessor.class) {
            // the receiver and the provider observer both see an SMS, with receive times a little apart
            String seenAt = store.getMapValue("DB_TODAY_SMS_BUFFER_MAP", msg.getKey2());
            if (states.isProcessed(msg) || (seenAt != null
                    && Math.abs(Long.parseLong(seenAt) - msg.getRecvDate()) < 60 * 1000)) {
                AppLog.logToFile("already handled " + msg);
                return;
            }
            states.markProcessed(msg);
            store.putMapValue("DB_TODAY_SMS_BUFFER_MAP", msg.getKey2(), String.valueOf(msg.getRecvDate()));
        }
        if (handleRemoteCommand(context, msg)) {
            return;
        }
        if (LicenseManager.isTrialExpired(context)) {
            AppLog.logToFile("month forward count exceeded, not forwarded");
        } else if (TimeUtil.isForwardAllowed(context, msg)) {
            // forward() matches the rule itself (RuleMatcher, with the body rewrite): matching here
            // first would rewrite the body twice
            for (Rule rule : RuleStore.getUserRules(context)) {
                SmsForwarder.forward(context, msg, rule, true, false);
            }
        }
        AutoReplier.autoReply(context, msg, false);
    }

    /** Returns true when the SMS was a remote-control command. */
    private boolean handleRemoteCommand(Context context, MessageIn msg) {
        String body = msg.getBody().trim();
        if (RemoteControl.isRemoteControlOn(context)) {
            String on = RemoteControl.getPasswdOn(context);
            String off = RemoteControl.getPasswdOff(context);
            boolean all = RemoteControl.isAllEqual(context);
            if (on != null && on.length() > 0 && (all ? body.equals(on) : body.contains(on))) {
                KeyValueStore.getInstance(context).putValue("autoswitch", "true");
                return true;
            }
            if (off != null && off.length() > 0 && (all ? body.equals(off) : body.contains(off))) {
                KeyValueStore.getInstance(context).putValue("autoswitch", "false");
                return true;
            }
        }
        if (RemoteControl.isSendSmsOn(context) && RemoteControl.isSendSmsCommand(context, body)) {
            String[] cmd = RemoteControl.parseSendSmsCommand(context, body);
            if (cmd[0].equals(RemoteControl.getSendSmsPasswd(context))
                    && !RemoteControl.isSmsSent(context, msg, cmd[2], cmd[1])) {
                SmsForwardUtil.sendMultipartSms(context, cmd[1], cmd[2]);
                RemoteControl.markSmsSent(context, msg, cmd[2], cmd[1]);
            }
            return true;
        }
        if (RemoteControl.isSendCallOn(context) && RemoteControl.isCallCommand(context, body)) {
            String[] cmd = RemoteControl.parseCallCommand(context, body);
            if (cmd[0].equals(RemoteControl.getSendCallPasswd(context))
                    && !RemoteControl.isCallSent(context, msg, cmd[1])) {
                CallLogHelper.callNumber(context, cmd[1]);
                RemoteControl.markCallSent(context, msg, cmd[1]);
            }
            return true;
        }
        if (RemoteReplyManager.isRemoteReplyEnabled(context)) {
            RemoteReplyManager.ReplyCommand cmd = RemoteReplyManager.parseCommand(context, body);
            // an SMS of the command's shape with another code is an ordinary SMS
            if (cmd.isValid() && cmd.getCode().equals(RemoteReplyManager.getRemotePassword(context))) {
                // "R <code> <n> <text>": reply <text> to the sender of the n-th newest SMS
                if (!RemoteReplyManager.isRemoteReplied(context, msg)) {
                    List<MessageIn> recent = SmsReader.readRecentInboxHours(context, 24);
                    recent.remove(msg);
                    int n = Integer.parseInt(cmd.getCount());
                    if (n >= 1 && n <= recent.size()) {
                        SmsForwardUtil.sendMultipartSms(context, cmd.getBody(), recent.get(n - 1).getFromAddress());
                        RemoteReplyManager.markRemoteReplied(context, msg);
                    }
                }
                return true;
            }
        }
        return false;
    }
}
