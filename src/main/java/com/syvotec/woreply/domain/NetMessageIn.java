/*
 * Extends an incoming message with the originating real address, the source device ID and string
 * properties. Equality and keys come unchanged from MessageIn, so these extra fields never affect
 * them.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.util.JsonCodec;

import java.util.Map;

public final class NetMessageIn extends MessageIn {
    private String srcRealAddress;
    private String srcDeviceId;
    private Map<String, String> props;

    public String getSrcRealAddress() {
        return srcRealAddress;
    }

    public String getSrcDeviceId() {
        return srcDeviceId;
    }

    public Map<String, String> getProps() {
        return props;
    }

    /**
     * Returns an empty string when props is null or empty; otherwise it returns the map as JSON
     * via JsonCodec.
     */
    public String getPropsJson() {
        if (props == null || props.size() == 0) {
            return "";
        }
        return JsonCodec.toStringMapJson(props);
    }

    public void setSrcRealAddress(String srcAddress) {
        srcRealAddress = srcAddress;
    }

    public void setSrcDeviceId(String srcDeviceId) {
        this.srcDeviceId = srcDeviceId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }
}
