package com.syvotec.woreply.domain;

/**
 * The verdict of LicenseManager.checkLicense: whether the app may run (valid), whether the user is
 * to be warned, and the text to show. It starts valid, without a warning.
 */
public class CheckLicenseResult {
    private boolean valid = true;
    private boolean warning;
    private String message;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isWarning() {
        return warning;
    }

    public void setWarning(boolean warning) {
        this.warning = warning;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
