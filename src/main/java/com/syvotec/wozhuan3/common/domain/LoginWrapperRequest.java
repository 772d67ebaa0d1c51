package com.syvotec.wozhuan3.common.domain;

/**
 * The sign-in request as sent: the LoginRequest JSON encoded with LoginEncoder under "login".
 */
public class LoginWrapperRequest {
    private String loginRequest;

    public void setLoginRequest(String loginRequest) {
        this.loginRequest = loginRequest;
    }
}
