/*
 * Static logging helpers. writeLog appends a timestamped line to the debug file named by
 * DebugState, but only while debug mode is on, and then passes the line to logToFile. logInfo and
 * logError also write to logcat, and logError additionally reports the throwable to Crashlytics
 * and EventTracker.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.syvotec.woreply.EventTracker;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

/**
 * Logging helpers: logcat, error reporting and, in debug mode, a debug file
 */
public class AppLog {
    /**
     * Renders the full stack trace, including causes, as a string by printing it into an in-memory
     * writer.
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        return sw.toString();
    }

    public static List<String> getLogEntries() {
        return null;
    }

    /**
     * Any exception from the debug check or the file append is swallowed, so callers never see
     * logging failures; in that case the logToFile call is skipped too.
     */
    public static void writeLog(Context context, String line) {
        try {
            if (DebugState.isDebugOn(context)) {
                String fileName = DebugState.getDebugFile(context);
                File log = new File(fileName);
                LogFileUtil.appendLine(context, log, TimeUtil.formatTime(System.currentTimeMillis()) + ": " + line);
            }
            logToFile(line);
        } catch (Exception e) {
        }
    }

    public static void logToFile(String line) {
        writeLogLine(TimeUtil.formatTime(System.currentTimeMillis()) + ":" + line);
    }

    /**
     * Does nothing when t is null, so a message passed without a throwable is not logged anywhere.
     */
    public static void logError(String line, Throwable t) {
        if (t != null) {
            Log.e("WoReply2", line, t);
            Crashlytics.logException(t);
            EventTracker.trackError("error", line, t);
            writeLogLine(line + "," + t.getMessage() + "," + stackTraceToString(t));
        }
    }

    public static int getLogLevel() {
        return 0;
    }

    public static void logInfo(String line) {
        writeLogLine(TimeUtil.formatTime(System.currentTimeMillis()) + ":" + line);
        Log.i("WoReply2", line);
    }

    private static void writeLogLine(String line) {
    }
}
