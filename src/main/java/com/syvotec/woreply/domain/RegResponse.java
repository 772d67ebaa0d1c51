package com.syvotec.woreply.domain;

import java.util.Map;

/**
 * The server's answer to a device registration. otherProps holds every value as text.
 */
public class RegResponse {
    private boolean disabled;
    private boolean backup;
    private String popupMessage;
    private boolean uploadDebugInfo;
    private Map<String, String> otherProps;

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isBackup() {
        return backup;
    }

    public String getPopupMessage() {
        return popupMessage;
    }

    public boolean isUploadDebugInfo() {
        return uploadDebugInfo;
    }

    public Map<String, String> getOtherProps() {
        return otherProps;
    }
}
