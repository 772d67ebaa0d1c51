package com.syvotec.woreply.stubs;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.provider.Telephony;

/**
 * Stand-in for the phone's SMS provider (content://sms, Telephony.Sms), which Robolectric lacks.
 * content://sms holds every message, content://sms/inbox the received ones (type 1) and
 * content://sms/sent the sent ones (type 2); /&lt;id&gt; after any of them is one message. Columns
 * are those util.SmsReader and util.SmsForwardUtil read. An insert takes the current time when no
 * date is given and the thread of its address (a new thread for a new address), and returns
 * e.g. content://sms/inbox/7; observers of content://sms (SmsMonitor) are told of every write.
 */
public class SmsProvider extends SqlProvider {
    public static final String AUTHORITY = Telephony.Sms.CONTENT_URI.getAuthority();

    public SmsProvider() {
        super("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                + " person INTEGER, date INTEGER, body TEXT, type INTEGER, read INTEGER NOT NULL DEFAULT 0)");
        add(Telephony.Sms.CONTENT_URI, "sms", "sms", null, null);
        add(Telephony.Sms.Inbox.CONTENT_URI, "sms", "sms", "type", "1");
        add(Telephony.Sms.Sent.CONTENT_URI, "sms", "sms", "type", "2");
    }

    @Override
    void complete(Path path, ContentValues values) {
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
        String address = values.getAsString("address");
        if (!values.containsKey("thread_id") && address != null) {
            values.put("thread_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT thread_id FROM sms WHERE address=?),"
                    + " (SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms))", new String[]{address}));
        }
    }
}
