/*
 * Represents a sent SMS, identified by sent time, recipient and body. equals compares those three
 * fields null-safely and hashCode hashes their concatenation, so equal messages always hash alike.
 * messageId and threadId play no part in either. getType returns 1 and getFromAddress returns
 * null, marking the outgoing direction.
 */
package com.syvotec.woreply.domain;

public class MessageOut implements ISMS {
    private String body;
    private String toAddress;
    private long sentDate;
    private String messageId;
    private int threadId;

    @Override
    public boolean equals(Object o) {
        // Two messages are equal exactly when sent time, recipient and body match.
        if (o == null) return false;
        // Using instanceof instead of a class check lets a NetMessageOut equal a plain MessageOut
        // with the same three fields.
        boolean result = o instanceof MessageOut;
        if (result == true) {
            MessageOut m = (MessageOut) o;
            return m.sentDate == sentDate && same(m.toAddress, toAddress) && same(m.body, body);
        }
        return false;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getFromAddress() {
        return null;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public long getOccurTime() {
        return sentDate;
    }

    public long getSentDate() {
        return sentDate;
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public String getToAddress() {
        return toAddress;
    }

    /**
     * 0: receive, 1: sent
     */
    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int hashCode() {
        // Null fields become "null" in the text; for example, 5, null and "ok" give "5nullok".
        return (String.valueOf(sentDate) + toAddress + body).hashCode();
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setSentDate(long sentDate) {
        this.sentDate = sentDate;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setToAddress(String toAddress) {
        this.toAddress = toAddress;
    }

    @Override
    public String toString() {
        return String.format("MessageOut(sentDate=%s,to=%s,body=%s)", "" + sentDate, toAddress, body);
    }
}
