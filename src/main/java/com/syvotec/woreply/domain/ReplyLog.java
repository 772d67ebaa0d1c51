/*
 * Holds one reply record: the rule name, the incoming message content and type, the reply text,
 * its recipient and a datetime value. All of them are set and read through plain accessors, with
 * no validation and no derived values.
 */
package com.syvotec.woreply.domain;

public class ReplyLog {

    private String ruleName;
    private String messageContent;

    private String messageType;
    private String replyContent;

    private String replyTo;

    public long getDatetime() {
        return datetime;
    }


    /**
     * Stays 0 until setDatetime is called, just as unset string fields stay null.
     */
    private long datetime;



    public String getMessageContent() {
        return messageContent;

    }

    public String getMessageType() {
        return messageType;
    }

    public String getReplyContent() {
        return replyContent;
    }

    public String getReplyTo() {
        return replyTo;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setDatetime(long datetime) {
        this.datetime = datetime;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

}
