package com.syvotec.wozhuan3.common.domain;

/**
 * The answer to a VIP code: the VipResponse JSON encoded with LoginEncoder under "vipresponse".
 */
public class VipResponseWrapper {
    private String vipResponseEncrypted;

    public String getVipResponseEncrypted() {
        return vipResponseEncrypted;
    }
}
