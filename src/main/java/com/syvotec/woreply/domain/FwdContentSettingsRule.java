package com.syvotec.woreply.domain;

/**
 * What a rule adds to a forwarded text: the sender's contact name and number, this phone's number
 * and a custom suffix.
 */
public class FwdContentSettingsRule {
    private boolean includeSourceContactName;
    private boolean includeSourcePhoneNumber;
    private boolean includeLocalPhoneNumber;
    private boolean useCustomSuffix;
    private String customSuffix;

    public boolean isIncludeSourceContactName() {
        return includeSourceContactName;
    }

    public void setIncludeSourceContactName(boolean includeSourceContactName) {
        this.includeSourceContactName = includeSourceContactName;
    }

    public boolean isIncludeSourcePhoneNumber() {
        return includeSourcePhoneNumber;
    }

    public void setIncludeSourcePhoneNumber(boolean includeSourcePhoneNumber) {
        this.includeSourcePhoneNumber = includeSourcePhoneNumber;
    }

    public boolean isIncludeLocalPhoneNumber() {
        return includeLocalPhoneNumber;
    }

    public void setIncludeLocalPhoneNumber(boolean includeLocalPhoneNumber) {
        this.includeLocalPhoneNumber = includeLocalPhoneNumber;
    }

    public boolean isUseCustomSuffix() {
        return useCustomSuffix;
    }

    public void setUseCustomSuffix(boolean useCustomSuffix) {
        this.useCustomSuffix = useCustomSuffix;
    }

    public String getCustomSuffix() {
        return customSuffix;
    }

    public void setCustomSuffix(String customSuffix) {
        this.customSuffix = customSuffix;
    }
}
