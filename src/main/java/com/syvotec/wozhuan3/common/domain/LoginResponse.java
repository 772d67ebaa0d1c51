package com.syvotec.wozhuan3.common.domain;

/**
 * The decoded answer to a sign-in. On failure code says why: 1 input error, 2 bad user name or
 * password, 4 database error, 5 unknown error.
 */
public class LoginResponse {
    private boolean successful;
    private int code;
    private String nickName;
    private String mobileNumber;
    private boolean hasBackup;

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }

    public String getNickName() {
        return nickName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public boolean isHasBackup() {
        return hasBackup;
    }

    @Override
    public String toString() {
        return "LoginResponse{successful=" + successful + ", code=" + code + ", hasBackup=" + hasBackup + "}";
    }
}
