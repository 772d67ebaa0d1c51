package com.syvotec.woreply.domain;

/**
 * A message kept in the taged_messages table (id, thread_id, body, date, type, from_address,
 * to_address).
 */
public class TagedMessage implements ISMS {
    private String messageId;
    private int threadId;
    private String body;
    private long date;
    private int type;
    private String fromAddress;
    private String toAddress;

    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    @Override
    public String getBody() {
        return body;
    }

    /**
     * 0: receive, 1: sent
     */
    @Override
    public int getType() {
        return type;
    }

    @Override
    public long getOccurTime() {
        return date;
    }

    @Override
    public String getFromAddress() {
        return fromAddress;
    }

    @Override
    public String getToAddress() {
        return toAddress;
    }
}
