package com.syvotec.wozhuan3.common.domain;

/**
 * The server's JSON answer to a relay request (mail, bot tasks, WeChat).
 */
public class IFaceResponse {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
