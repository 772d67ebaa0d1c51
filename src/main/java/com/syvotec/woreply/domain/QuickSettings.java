package com.syvotec.woreply.domain;

/**
 * The few answers of the quick set-up that QuickSettingsApplier turns into a reply rule and
 * settings.
 */
public class QuickSettings {
    private String replyContent;
    private boolean onlyWhenSilentOrViberation;
    private boolean replyAll;
    private boolean replyCalls;
    private boolean replySmses;
    private String replyEmail;
    private boolean replyToEmail;
    private boolean enableRetry;

    public String getReplyContent() {
        return replyContent;
    }

    public boolean isOnlyWhenSilentOrViberation() {
        return onlyWhenSilentOrViberation;
    }

    public boolean isReplyAll() {
        return replyAll;
    }

    public boolean isReplyCalls() {
        return replyCalls;
    }

    public boolean isReplySmses() {
        return replySmses;
    }

    public String getReplyEmail() {
        return replyEmail;
    }

    public boolean isReplyToEmail() {
        return replyToEmail;
    }

    public boolean getEnableRetry() {
        return enableRetry;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setOnlyWhenSilentOrViberation(boolean onlyWhenSilentOrViberation) {
        this.onlyWhenSilentOrViberation = onlyWhenSilentOrViberation;
    }

    public void setReplyAll(boolean replyAll) {
        this.replyAll = replyAll;
    }

    public void setReplyCalls(boolean replyCalls) {
        this.replyCalls = replyCalls;
    }

    public void setReplySmses(boolean replySmses) {
        this.replySmses = replySmses;
    }

    public void setReplyEmail(String replyEmail) {
        this.replyEmail = replyEmail;
    }

    public void setReplyToEmail(boolean replyToEmail) {
        this.replyToEmail = replyToEmail;
    }

    public void setEnableRetry(boolean enableRetry) {
        this.enableRetry = enableRetry;
    }
}
