/*
 * Represents one incoming call-log entry: the caller's number, the start time in milliseconds, the
 * duration in seconds, the Android CallLog type and two outcome flags. The static setCallType
 * stores the type and derives the missed and received flags from it and from the duration, so
 * setDuration must run first. Identity is split between two mechanisms. equals and hashCode use
 * only callId, while getKey is built from time, number and type and is cached after the first
 * successful encryption.
 */
package com.syvotec.woreply.domain;

import android.provider.CallLog;

import com.brirodor.base.util.StringUtils;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;

import java.io.Serializable;

public class IncomingCall implements IncomingObject, Serializable {

    private String fromAddress;
    private String key;
    private long occurTime;
    private int duration;
    private String callId;
    private boolean received; //接到了
    private boolean missed; //未接到
    
    /**
     * The setter for this field is private, so outside code sets it only through the static
     * setCallType, which also derives the flags.
     */
    private int callType; // from CallLog.Calls.TYPE

    /**
     * The key source text is time, then number, then type; for example, 1700 ms, "10086" and type
     * 3 give "1700100863".
     */
    private String getKeyString() {
        return String.valueOf(getOccurTime()) + getFromAddress() + String.valueOf(getCallType());
    }

    private void setCallType(int callType) {
        this.callType = callType;
    }

    /**
     * This method only ever sets flags to true and never clears them, and an outgoing or any
     * unlisted type leaves both false. For example, INCOMING_TYPE with duration 0 counts as
     * missed, and with duration 12 it counts as received.
     */
    public static void setCallType(IncomingCall call, int callType) {
        call.setCallType(callType);
        if (callType == CallLog.Calls.MISSED_TYPE) { //错过了
            call.setMissed(true);
        } else if (callType == CallLog.Calls.INCOMING_TYPE && call.getDuration() > 0) { // 接到了
            call.setReceived(true);
        } else if (callType == CallLog.Calls.INCOMING_TYPE) { // 接到了，但通话时长0
            call.setMissed(true);
        } else if (callType == CallLog.Calls.REJECTED_TYPE || callType == CallLog.Calls.BLOCKED_TYPE) { // 主动拒接，或者拦截
            call.setMissed(true);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        IncomingCall that = (IncomingCall) o;
        // Only callId is compared; number, time and type are ignored, which matches hashCode.
        if (!callId.equals(that.callId)) return false;
        return true;
    }

    /**
     * 在记录表中的唯一ID
     */
    public String getCallId() {
        return callId;
    }

    public int getCallType() {
        return callType;
    }

    /**
     * 通话时长，单位：秒
     */
    public int getDuration() {
        return duration;
    }

    /**
     * 对方号码
     */
    public String getFromAddress() {
        return fromAddress;
    }

    /**
     * 通话记录的唯一标识
     */
    @Override
    public String getKey() {
        // Once a key is cached it is returned as is, so changing time, number or type afterwards
        // does not change it.
        if (StringUtils.isNotBlank(key)) {
            return key;
        }
        try {
            key = CryptoHelper.getInstance().encrypt(getKeyString());
            return key;
        } catch (Exception e) {
            // On encryption failure the callId-based hash is returned but not cached, so the next
            // call retries encryption.
            return String.valueOf(hashCode());
        }
    }

    /**
     * 通话时间点，单位：毫秒
     */
    @Override
    public long getOccurTime() {
        return occurTime;
    }

    @Override
    public String getSourceNumber() {
        return fromAddress;
    }

    @Override
    public int hashCode() {
        return callId.hashCode();
    }

    /**
     * 通话是否未接
     */
    public boolean isMissed() {
        return missed;
    }

    /**
     * @return 对方是否已接听
     */
    public boolean isReceived() {
        return received;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFromAddress(String fromAddress) {
        this.fromAddress = fromAddress;
    }

    public void setMissed(boolean missed) {
        this.missed = missed;
    }

    public void setOccurTime(long occurTime) {
        this.occurTime = occurTime;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    @Override
    public String toString() {
        return "IncomingCall{" +
                "fromAddress='" + fromAddress + '\'' +
                ", occurTime=" + occurTime +
                ", callId='" + callId + '\'' +
                ", received=" + received +
                ", missed=" + missed +
                ", callType = " + callType +
                '}';
    }
}
