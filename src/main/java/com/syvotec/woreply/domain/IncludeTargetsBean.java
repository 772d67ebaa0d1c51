/*
 * Holds, for each forwarding channel (SMS, Wx, Web, email, Net), an on/off flag and, for every
 * channel except Web, a target string, and turns the whole selection into one key string. Callers
 * fill it through setters, and getKey then reads all nine fields. Two beans with the same flags
 * and targets therefore give the same input to the key step. MsgFwdRequest folds this key into its
 * own key.
 */
package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;

public class IncludeTargetsBean {

    private boolean fwdToSMS;
    private String fwdToSMSTargets;
    private boolean fwdToWx;
    private String fwdToWxTargets;
    private boolean fwdToWeb;
    private boolean fwdToEmail;
    private String fwdToEmailTargets;
    private boolean fwdToNet;
    private String fwdToNetTargets;

    public String getFwdToEmailTargets() {
        return fwdToEmailTargets;
    }

    public String getFwdToNetTargets() {
        return fwdToNetTargets;
    }

    public String getFwdToSMSTargets() {
        return fwdToSMSTargets;
    }

    public String getFwdToWxTargets() {
        return fwdToWxTargets;
    }

    /**
     * Concatenates the fields in a fixed order, with booleans as "true"/"false" and null targets
     * as "null". For example, SMS on with targets "138" and everything else off or null gives
     * "true138falsenullfalsefalsenullfalsenull". Nothing is cached, so the key follows any later
     * setter change.
     */
    public String getKey() {
        String s = fwdToSMS + fwdToSMSTargets + fwdToWx + fwdToWxTargets + fwdToWeb + fwdToEmail + fwdToEmailTargets + fwdToNet + fwdToNetTargets;
        try {
            return CryptoHelper.getInstance().encrypt(s);
        } catch (Exception e) {
            // If encryption throws, the fallback is the decimal hashCode of the same concatenated
            // string.
            return String.valueOf(s.hashCode());
        }
    }

    public boolean isFwdToEmail() {
        return fwdToEmail;
    }

    public boolean isFwdToNet() {
        return fwdToNet;
    }

    public boolean isFwdToSMS() {
        return fwdToSMS;
    }

    public boolean isFwdToWeb() {
        return fwdToWeb;
    }

    public boolean isFwdToWx() {
        return fwdToWx;
    }

    public void setFwdToEmail(boolean fwdToEmail) {
        this.fwdToEmail = fwdToEmail;
    }

    public void setFwdToEmailTargets(String fwdToEmailTargets) {
        this.fwdToEmailTargets = fwdToEmailTargets;
    }

    public void setFwdToNet(boolean fwdToNet) {
        this.fwdToNet = fwdToNet;
    }

    public void setFwdToNetTargets(String fwdToNetTargets) {
        this.fwdToNetTargets = fwdToNetTargets;
    }

    public void setFwdToSMS(boolean fwdToSMS) {
        this.fwdToSMS = fwdToSMS;
    }

    public void setFwdToSMSTargets(String fwdToSMSTargets) {
        this.fwdToSMSTargets = fwdToSMSTargets;
    }

    public void setFwdToWeb(boolean fwdToWeb) {
        this.fwdToWeb = fwdToWeb;
    }

    public void setFwdToWx(boolean fwdToWx) {
        this.fwdToWx = fwdToWx;
    }

    public void setFwdToWxTargets(String fwdToWxTargets) {
        this.fwdToWxTargets = fwdToWxTargets;
    }

    /**
     * Prints every field with the targets in quotes, showing the raw values rather than the key
     * derived from them.
     */
    @Override

    public String toString() {
        return "IncludeTargetsBean{" +
                "fwdToSMS=" + fwdToSMS +
                ", fwdToSMSTargets='" + fwdToSMSTargets + '\'' +
                ", fwdToWx=" + fwdToWx +
                ", fwdToWxTargets='" + fwdToWxTargets + '\'' +
                ", fwdToWeb=" + fwdToWeb +
                ", fwdToEmail=" + fwdToEmail +
                ", fwdToEmailTargets='" + fwdToEmailTargets + '\'' +
                ", fwdToNet=" + fwdToNet +
                ", fwdToNetTargets='" + fwdToNetTargets + '\'' +
                '}';
    }
}
