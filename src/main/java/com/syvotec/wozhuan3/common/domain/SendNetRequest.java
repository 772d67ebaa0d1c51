package com.syvotec.wozhuan3.common.domain;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.HashMap;
import java.util.Map;

public class SendNetRequest {
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;

    private String smsKey;

    //手机号码指定
    private String targetNumber;

    private String body;
    private String deviceId;

    private Map<String, String> otherProps;

    /**
     * The key comes from encrypting smsKey followed by targetNumber. A null field becomes the text
     * "null" in the concatenation.
     */
    private static String getKey(SendNetRequest smsRequest) {
        String text = null;
        try {
            text = CryptoHelper.getInstance().encrypt(smsRequest.getSmsKey() + smsRequest.getTargetNumber());
        } catch (Exception e) {
            // Any failure falls back to the identity hash, because hashCode is not overridden. Two
            // requests with the same content then get different keys.
            text = String.valueOf(smsRequest.hashCode());
        }
        return text;
    }

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Without a stored "firstTryTime", this returns the current time without saving it, so each
     * call can return a later value.
     */
    public long getFirstTryTime() {
        long firstTryTime;
        String theTime;

        if (getOtherProps() != null && TextValidator.hasText(theTime = getOtherProps().get("firstTryTime"))) {
            // A non-numeric stored value throws NumberFormatException.
            firstTryTime = Long.parseLong(theTime);
        } else {
            firstTryTime = System.currentTimeMillis();
        }

        return firstTryTime;
    }

    public String getKey() {
        synchronized (this) {
            return getKey(this);
        }
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    /**
     * Returns null when no props map exists or "realBody" was never set.
     */
    public String getRealBody() {
        return getOtherProps() != null ? getOtherProps().get("realBody") : null;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public String getSmsKey() {
        return smsKey;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public String getTargetNumber() {
        return targetNumber;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Stores the value as decimal text in otherProps, creating the map on first use.
     */
    public void setFirstTryTime(long firstTryTime) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }

        getOtherProps().put("firstTryTime", String.valueOf(firstTryTime));
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setRealBody(String realBody) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<String, String>());
        }

        getOtherProps().put("realBody", realBody);
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setTargetNumber(String targetNumber) {
        this.targetNumber = targetNumber;
    }

    @Override
    public String toString() {
        // otherProps, including realBody and firstTryTime, is left out.
        return "SendNetRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", body='" + body + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", smsFromName='" + smsFromName + '\'' +
                ", smsRecvTime=" + smsRecvTime +
                ", smsKey='" + smsKey + '\'' +
                ", targetNumber='" + targetNumber + '\'' +
                '}';
    }
}
