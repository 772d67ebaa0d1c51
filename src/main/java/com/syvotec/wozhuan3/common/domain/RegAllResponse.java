package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to an account registration. On failure code says why: 1 input error, 2 phone number
 * registered, 3 web user name registered, 4 database error, 5 unknown error.
 */
public class RegAllResponse {
    private boolean successful;
    private int code;

    public boolean isSuccessful() {
        return successful;
    }

    public int getCode() {
        return code;
    }
}
