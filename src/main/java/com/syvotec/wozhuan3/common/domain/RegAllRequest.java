package com.syvotec.wozhuan3.common.domain;

/**
 * An account registration, sent as plain JSON.
 */
public class RegAllRequest {
    private String userName;
    private String userPasswd;
    private String deviceId;
    private String phoneNumber;
    private String nickName;

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserPasswd(String userPasswd) {
        this.userPasswd = userPasswd;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
