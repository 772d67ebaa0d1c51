/*
 * Holds one conversation summary: thread id, address, latest body and date, message and unread
 * counts, and an on-top flag. Identity is the thread id alone.
 */
package com.syvotec.woreply.domain;

import java.io.Serializable;

public class SMSThread implements Serializable {
    private String threadId;
    private String address;
    private String latestBody;
    private long lastestDate;
    private int count;
    private boolean setOnTop;
    private int unReadCount;

    public SMSThread() {
    }

    public SMSThread(String threadId) {
        this.threadId = threadId;
    }

    /**
     * Counts and latest message are ignored, so a refreshed summary replaces the old one in a set.
     * threadId must be set before this or hashCode runs, because both dereference it; the
     * no-argument constructor leaves it null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SMSThread smsThread = (SMSThread) o;

        if (!threadId.equals(smsThread.threadId)) return false;

        return true;
    }

    public String getAddress() {
        return address;
    }

    public int getCount() {
        return count;
    }

    public long getLastestDate() {
        return lastestDate;
    }

    public String getLatestBody() {
        return latestBody;
    }

    public String getThreadId() {
        return threadId;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    @Override
    public int hashCode() {
        return threadId.hashCode();
    }

    public boolean isSetOnTop() {
        return setOnTop;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastestDate(long lastestDate) {
        this.lastestDate = lastestDate;
    }

    public void setLatestBody(String latestBody) {
        this.latestBody = latestBody;
    }

    public void setSetOnTop(boolean setOnTop) {
        this.setOnTop = setOnTop;
    }

    /**
     * Changing the id changes hashCode, so take a thread out of any hash-based collection before
     * calling this.
     */
    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }
}
