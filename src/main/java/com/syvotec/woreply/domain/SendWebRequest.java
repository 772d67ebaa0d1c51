/*
 * Holds one forwarded SMS (sender, display name, body, receive time, id, device) together with a
 * string map of extra properties, and derives an identity key from it. The key comes from a
 * non-blank smsKey entry in the map, else smsId, run through CryptoHelper encrypt; when both are
 * blank it encrypts receive time + sender + realBody instead. equals, hashCode and toString all go
 * through that key, so two requests with the same key count as the same message. The realBody,
 * smsKey, abortWx and user-name setters create the map on first use.
 */
package com.syvotec.woreply.domain;

import com.syvotec.wozhuan3.common.lists.CryptoHelper;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SendWebRequest implements Serializable {
    private String smsFrom;
    private String body;
    private String smsFromName;
    private long smsRecvTime;
    private String smsId;
    private String deviceId;
    /**
     * Null until a property setter or setOtherProps fills it; readers check for null before use.
     */
    private Map<String, String> otherProps;

    public SendWebRequest() {
    }

    public String getBody() {
        return body;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Example without any sms key: smsRecvTime 1000, smsFrom "95555" and no realBody give the text
     * "100095555null", which is then encrypted. If encrypt throws, that same text's String hash is
     * returned in decimal, so the key format changes but stays stable for the same fields.
     */
    private static String getKey(SendWebRequest sendWebRequest) {
        try {
            String smsKey = sendWebRequest.getSmsKey();
            if (TextValidator.isNotBlank(smsKey)) {
                return CryptoHelper.getInstance().encrypt(smsKey);
            } else {
                return CryptoHelper.getInstance().encrypt(sendWebRequest.getSmsRecvTime() + sendWebRequest.getSmsFrom() + sendWebRequest.getRealBody());
            }
        } catch (Exception e) {
            return String.valueOf((sendWebRequest.getSmsRecvTime() + sendWebRequest.getSmsFrom() + sendWebRequest.getRealBody()).hashCode());
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SendWebRequest that = (SendWebRequest) o;

        String thisKey = getKey(this);
        String thatKey = getKey(that);
        // Body, display name and device id play no part: only the derived keys are compared.
        return !thisKey.equals(thatKey) ? false : true;
    }

    public String getKey() {
        // Locks on this object; equals and toString call the static helper directly without the
        // lock.
        synchronized (this) {
            return getKey(this);
        }
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }

    public String getRealBody() {
        if (getOtherProps() != null) {
            return getOtherProps().get("realBody");
        }
        return null;
    }

    public String getSmsFrom() {
        return smsFrom;
    }

    public String getSmsFromName() {
        return smsFromName;
    }

    public String getSmsId() {
        return smsId;
    }

    /**
     * A non-blank smsKey property wins; a blank or missing one falls back to smsId, which may be
     * null.
     */
    public String getSmsKey() {
        String smsKey = null;
        if (getOtherProps() != null) {
            smsKey = getOtherProps().get("smsKey");
            if (TextValidator.isNotBlank(smsKey)) {
                return smsKey;
            }
        }
        return smsId;
    }

    public long getSmsRecvTime() {
        return smsRecvTime;
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    public void setAbortWx(boolean abort) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        getOtherProps().put("abortWx", String.valueOf(abort));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOtherProps(Map<String, String> otherProps) {
        this.otherProps = otherProps;
    }

    public void setRealBody(String realBody) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        getOtherProps().put("realBody", realBody);
    }

    public void setSmsFrom(String smsFrom) {
        this.smsFrom = smsFrom;
    }

    public void setSmsFromName(String smsFromName) {
        this.smsFromName = smsFromName;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public void setSmsKey(String smsKey) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        getOtherProps().put("smsKey", smsKey);
    }

    public void setSmsRecvTime(long smsRecvTime) {
        this.smsRecvTime = smsRecvTime;
    }

    public void setUserName(String userName) {
        if (getOtherProps() == null) {
            setOtherProps(new HashMap<>());
        }
        // A null user name is stored as the text "null" because String.valueOf is applied.
        getOtherProps().put("webUserName", String.valueOf(userName));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("SendWebRequest{");
        sb.append("key=").append(getKey(this));
        sb.append("smsKey='").append(getSmsKey()).append('\'');
        sb.append(", smsFrom='").append(smsFrom).append('\'');
        sb.append(", body='").append(body).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
