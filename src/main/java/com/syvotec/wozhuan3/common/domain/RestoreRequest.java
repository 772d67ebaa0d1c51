package com.syvotec.wozhuan3.common.domain;

/**
 * Asks the server for the last backup of this device or user.
 */
public class RestoreRequest {
    private String deviceId;
    private String username;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
