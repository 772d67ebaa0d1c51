package com.syvotec.wozhuan3.common.domain;

/**
 * Carries the encoded User JSON of a registration.
 */
public class Reg3Req {
    private String reqJson;

    public void setReqJson(String reqJson) {
        this.reqJson = reqJson;
    }
}
