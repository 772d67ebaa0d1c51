/*
 * Models a received SMS that also serves as a generic incoming object, and offers several identity
 * values derived from the same three fields. The key string is the receive time followed by sender
 * and body, and equals, hashCode and getKey all derive from it. getKey2, getAddressAndBodyMD5 and
 * getMessageSignature use narrower or reordered combinations of those fields. A list records the
 * targets the message has already been forwarded to, which isForwardedTo checks.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreply.util.Md5Util;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageIn implements ISMS, IncomingObject {
    private String body;
    private String fromAddress;
    private String messageId;
    private int threadId;
    private long recvDate;
    private long myRecvDate;
    private int type;

    /**
     * Grows through addForwardedTo, keeping duplicates; isForwardedTo looks entries up by String
     * equals.
     */
    private List<String> forwaredToList = new ArrayList<>();
    private boolean unRead;
    private String tempBody;
    private String key;

    private Map<String, Object> states;

    /**
     * Static form for callers that have only the raw fields. It encrypts the same text as the
     * instance key, and its fallback hashes that same text, so it matches the instance fallback
     * and hashCode.
     */
    public static String getKey(long recvDate, String fromAddress, String body) {
        try {
            return CryptoHelper.getInstance().encrypt(getKeyString(recvDate, fromAddress, body));
        } catch (Exception e) {
            return String.valueOf(String.valueOf(recvDate + fromAddress + body).hashCode());
        }
    }

    private String getKeyString() {
        return getKeyString(getRecvDate(), getFromAddress(), getBody());
    }

    /**
     * For example, recvDate 1000, from "10086" and body "hi" give "100010086hi"; a null sender or
     * body appears as "null".
     */
    private static String getKeyString(long recvDate, String fromAddress, String body) {
        return String.valueOf(recvDate) + fromAddress + body;
    }

    public void addForwardedTo(String targetString) {
        forwaredToList.add(targetString);
    }

    @Override
    public boolean equals(Object o) {
        // Two messages are equal exactly when their key strings match.
        if (o == null) return false;
        if (o instanceof MessageIn) {
            return ((MessageIn) o).getKeyString().equals(getKeyString());
        }
        return false;
    }

    public String getAddressAndBodyMD5() {
        return Md5Util.md5Hex(fromAddress + body);
    }

    @Override
    public String getBody() {
        return body;
    }

    @Override
    public String getFromAddress() {
        return fromAddress;
    }

    @Override
    public String getKey() {
        // A key set through setKey or cached earlier is returned as is, so later field changes do
        // not alter it.
        if (FormatValidator.isNotEmpty(key)) {
            return key;
        }
        try {
            key = CryptoHelper.getInstance().encrypt(getKeyString());
            return key;
        } catch (Exception e) {
            // This fallback is not cached, so the next call tries encryption again.
            return String.valueOf(hashCode());
        }
    }

    /**
     * Leaves out the receive time, so the same text from the same sender yields the same value
     * whenever it arrives.
     */
    public String getKey2() {
        try {
            return CryptoHelper.getInstance().encrypt(getFromAddress() + getBody());
        } catch (Exception e) {
            return String.valueOf((getFromAddress() + getBody()).hashCode());
        }
    }

    @Override
    public String getMessageId() {
        return messageId;
    }

    /**
     * Unlike the key string, this puts the time last and hashes the text with MD5 instead of
     * encrypting it.
     */
    public String getMessageSignature() {
        return Md5Util.md5Hex(fromAddress + body + recvDate);
    }

    public long getMyRecvDate() {
        return myRecvDate;
    }

    @Override
    public long getOccurTime() {
        return recvDate;
    }

    public long getRecvDate() {
        return recvDate;
    }

    @Override
    public String getSourceNumber() {
        return fromAddress;
    }

    public Map<String, Object> getStates() {
        return states;
    }

    public String getTempBody() {
        return tempBody;
    }

    @Override
    public int getThreadId() {
        return threadId;
    }

    @Override
    public String getToAddress() {
        return null;
    }

    /**
     * 0: receive, 1: sent
     */
    @Override
    public int getType() {
        return 0;
    }


    @Override
    public int hashCode() {
        return getKeyString().hashCode();
    }

    public boolean isForwardedTo(String targetString) {
        if (forwaredToList.contains(targetString)) {
            return true;
        }
        return false;
    }

    public boolean isUnRead() {
        return unRead;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setMyRecvDate(long myRecvDate) {
        this.myRecvDate = myRecvDate;
    }

    public void setRecvDate(long recvDate) {
        this.recvDate = recvDate;
    }

    public void setStates(Map<String, Object> states) {
        this.states = states;
    }

    public void setTempBody(String tempBody) {
        this.tempBody = tempBody;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnRead(boolean unRead) {
        this.unRead = unRead;
    }

    @Override
    public String toString() {
        // Calls getKey, so logging a message before its fields are set can cache a key built from
        // incomplete data.
        return String.format("MessageIn(key=%s,recvDate=%s,from=%s,body=%s)", getKey(), "" + recvDate, fromAddress, body);
    }
}
