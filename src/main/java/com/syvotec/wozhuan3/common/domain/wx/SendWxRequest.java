package com.syvotec.wozhuan3.common.domain.wx;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.HashMap;
import java.util.Map;

/**
 * A message to forward to one WeChat number. Requests are equal when their keys are, and the key
 * comes from smsKey followed by wxNumber (the same value WxForwarder marks as sent). realBody and
 * firstTryTime are kept in otherProps.
 */
public class SendWxRequest {
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;
    private String smsKey;
    private String wxNumber;
    private String body;
    private String deviceId;
    private Map<String, String> otherProps;

    public String getKey() {
        return CryptoHelper.getInstance().encrypt(smsKey + wxNumber);
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getRealBody() {
        return otherProps != null ? otherProps.get("realBody") : null;
    }

    public void setRealBody(String realBody) {
        if (otherProps == null) {
            otherProps = new HashMap<>();
        }
        otherProps.put("realBody", realBody);
    }

    /**
     * 0 when it was never set.
     */
    public long getFirstTryTime() {
        String theTime = otherProps != null ? otherProps.get("firstTryTime") : null;
        return TextValidator.hasText(theTime) ? Long.parseLong(theTime) : 0;
    }

    public void setFirstTryTime(long firstTryTime) {
        if (otherProps == null) {
            otherProps = new HashMap<>();
        }
        otherProps.put("firstTryTime", String.valueOf(firstTryTime));
    }

    public String getSmsKey() {
        return smsKey;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public String getWxNumber() {
        return wxNumber;
    }

    public void setWxNumber(String wxNumber) {
        this.wxNumber = wxNumber;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SendWxRequest)) return false;
        return getKey().equals(((SendWxRequest) o).getKey());
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }
}
