package com.syvotec.wozhuan3.common.domain;

import java.util.Map;

/**
 * Plain holder with no equals or hashCode, so instances compare by identity. smsRecvTime and
 * smsFwdwebTime stay 0 and unread stays false until set.
 */
public class SendWebRequest {
    private String smsFrom;
    private String smsFromName;
    private long smsRecvTime;
    private long smsFwdwebTime;

    private String smsId;

    private String body;
    private String deviceId;

    private String userName;
    private boolean unread;

    private Map<String, String> otherProps;

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public long getSmsFwdwebTime() {
        return smsFwdwebTime;
    }

    public String getSmsId() {
        return smsId;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsFwdwebTime(long smsFwdwebTime) {
        this.smsFwdwebTime = smsFwdwebTime;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public String toString() {
        // Only deviceId, body, smsFrom and userName are printed. smsId, smsFromName, both times,
        // unread and otherProps are left out.
        return "SendWebRequest{" +
                "deviceId='" + deviceId + '\'' +
                ", body='" + body + '\'' +
                ", smsFrom='" + smsFrom + '\'' +
                ", userName='" + userName + '\'' +
                '}';
    }
}
