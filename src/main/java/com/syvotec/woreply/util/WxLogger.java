/*
 * Takes log lines, plus a throwable for error entries.
 */
package com.syvotec.woreply.util;

public interface WxLogger {
    void log(String logtext);

    void logError(String logtext, Throwable error);
}
