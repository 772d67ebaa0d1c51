/*
 * Extends an outgoing message with a destination device ID and string properties, and neither of
 * these enters the inherited equals or hashCode.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.util.JsonCodec;

import java.util.Map;

public final class NetMessageOut extends MessageOut {
    private String destDeviceId;
    private Map<String, String> props;

    public String getDestDeviceId() {
        return destDeviceId;
    }

    public Map<String, String> getProps() {
        return props;
    }

    /**
     * Returns "" when props is null or empty, so callers need no null check.
     */
    public String getPropsJson() {
        if (props == null || props.size() == 0) {
            return "";
        }
        return JsonCodec.toStringMapJson(props);
    }

    public void setDestDeviceId(String destSimId) {
        this.destDeviceId = destSimId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }

}
