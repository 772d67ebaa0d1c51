package com.syvotec.wozhuan3.common.domain;

/**
 * The decoded answer to a VIP code: the registration answer (RegResponse JSON) and the licence
 * issued for the code, or "failed".
 */
public class VipResponse {
    private String regResponseJson;
    private String vipResult;

    public String getRegResponseJson() {
        return regResponseJson;
    }

    public String getVipResult() {
        return vipResult;
    }
}
