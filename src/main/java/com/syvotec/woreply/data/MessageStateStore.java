package com.syvotec.woreply.data;

import android.content.Context;

import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WxForwarder;

/**
 * Processing state of incoming messages, the MessageIn twin of MsgFwdProcessState: each handled
 * message is marked by getKey() in MSG_PROCESSED_MAP. Only the value "true" counts.
 */
public class MessageStateStore {
    private static Context context;
    private static MessageStateStore instance;

    private MessageStateStore() {
    }

    /**
     * Same pattern as KeyValueStore: the latest non-null context is kept.
     */
    public static MessageStateStore getInstance(Context ct) {
        if (ct != null) {
            MessageStateStore.context = ct;
            if (instance == null)
                instance = new MessageStateStore();
        }
        return instance;
    }

    public boolean isProcessed(MessageIn message) {
        return "true".equals(KeyValueStore.getInstance(context).getMapValue("MSG_PROCESSED_MAP", message.getKey()));
    }

    public void markProcessed(MessageIn message) {
        KeyValueStore.getInstance(context).putMapValue("MSG_PROCESSED_MAP", message.getKey(), "true");
    }

    /**
     * Forgets the message, so that it can be forwarded again: its marks (SmsProcessor's two) and
     * the email, WeChat and web sent states of its targets are removed.
     */
    public void clearMessage(MessageIn message) {
        KeyValueStore.getInstance(context).removeMapValue("MSG_PROCESSED_MAP", message.getKey());
        KeyValueStore.getInstance(context).removeMapValue("DB_TODAY_SMS_BUFFER_MAP", message.getKey2());
        MailSender2.clearEmailForwardState(context, message);
        WxForwarder.markSentByRules(context, message);
        WebForwardHelper.clearSmsSentStatus(context, message);
    }
}
