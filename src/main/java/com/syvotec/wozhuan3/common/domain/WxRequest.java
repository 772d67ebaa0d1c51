package com.syvotec.wozhuan3.common.domain;

import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.Map;

/**
 * No equals or hashCode, so instances compare by identity.
 */
public final class WxRequest {
    private String tousers;
    private String text;

    private String deviceId;

    private String id;

    private Map<String, String> otherProps;

    public String getDeviceId() {
        return deviceId;
    }

    public String getId() {
        return id;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getText() {
        return text;
    }

    public String getTousers() {
        return tousers;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTousers(String tousers) {
        this.tousers = tousers;
    }

    @Override
    public String toString() {
        return "WxRequest{" +
                "tousers='" + tousers + '\'' +
                ", text='" + TextValidator.truncate(text, 20) + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", id='" + id + '\'' +
                '}';
    }
}
