package com.syvotec.wozhuan3.common.domain;

/**
 * The server's answer to a sign-in: the LoginResponse JSON encoded with LoginEncoder under
 * "loginResponse".
 */
public class LoginWrapperResponse {
    private String loginResponse;

    public String getLoginResponse() {
        return loginResponse;
    }
}
