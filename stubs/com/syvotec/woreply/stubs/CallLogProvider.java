package com.syvotec.woreply.stubs;

import android.content.ContentValues;
import android.provider.CallLog;

/**
 * Stand-in for the phone's call log provider (content://call_log/calls, CallLog.Calls), which
 * Robolectric lacks. Columns are those util.CallLogHelper reads (type: CallLog.Calls.*_TYPE);
 * /&lt;id&gt; is one call. An insert takes the current time when no date is given and returns
 * content://call_log/calls/&lt;id&gt;; observers of CallLog.Calls.CONTENT_URI (CallLogMonitor) are
 * told of every write.
 */
public class CallLogProvider extends SqlProvider {
    public static final String AUTHORITY = CallLog.AUTHORITY;

    public CallLogProvider() {
        super("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER, type INTEGER,"
                + " duration INTEGER NOT NULL DEFAULT 0)");
        add(CallLog.Calls.CONTENT_URI, "calls", "calls", null, null);
    }

    @Override
    void complete(Path path, ContentValues values) {
        if (!values.containsKey("date")) {
            values.put("date", System.currentTimeMillis());
        }
    }
}
