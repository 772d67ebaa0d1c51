package com.syvotec.woreply.domain;

/**
 * The settings sent to the cloud as a backup and read back on restore (JSON through Gson).
 */
public class BackupSettings {
    private String emailSMTPHostAddr;
    private String emailSMTPHostAddrPort;
    private boolean emailSMTPSSL;
    private boolean emailSMTPSwitch;
    private String emailSMTPUserName;
    private String emailSMTPUserPasswd;
    private boolean emailWifi;
    private boolean fwdByNetNotify;
    private boolean fwdByNetRing;
    private boolean fwdByNetSwitch;
    private boolean fwdByNetVibrate;
    private boolean fwdByNetWifiSwitch;
    private boolean fwdCheckUnFwdSMS;
    private boolean fwdContentContainName;
    private boolean fwdContentContainNumber;
    private boolean fwdDelete;
    private int fwdLogRetainDays;
    private String fwdNotify;
    private boolean fwdOngoingNotify;
    private boolean fwdSMSFwdState;
    private boolean fwdSecurityAutoControlOn;
    private int fwdSecurityCount;
    private String fwdSecurityNotifyEmail;
    private boolean fwdSecurityNotifyOn;
    private String fwdSecurityNotifyPhone;
    private boolean fwdSetRead;
    private boolean fwdSwitch;
    private boolean fwdToSentBox;
    private boolean fwdVibrate;
    private String lockEmail;
    private String lockPasswd;
    private String lockPhone;
    private boolean lockSwitchOn;
    private String lowBatteryFwdTargets;
    private String lowBatteryName;
    private String lowBatteryRate;
    private boolean lowBatterySwitch;
    private boolean missedCallHangup;
    private boolean missedCallOnlyInContact;
    private boolean missedCallSwitch;
    private String missedCallTargets;
    private String netNumbers;
    private boolean newSMSNotify;
    private boolean newSMSPopupSwitch;
    private boolean newSMSRing;
    private boolean newSMSVibrate;
    private String notifFwdJsonSettings;
    private String regUserMobile;
    private String regUserName;
    private boolean remoteControlAllEqual;
    private boolean remoteControlAllowNumber;
    private String remoteControlPasswdOff;
    private String remoteControlPasswdOn;
    private boolean remoteControlSendCallOn;
    private String remoteControlSendCallPasswd;
    private boolean remoteControlSendSMSOn;
    private String remoteControlSendSSMSPasswd;
    private boolean remoteControlSwitchOn;
    private String remoteReplyPasswd;
    private boolean remoteReplySwitchOn;
    private String retryCheckMins;
    private String retryInterval;
    private boolean retrySwitch;
    private boolean savemoneyMode;
    private int savemoneySeconds;
    private boolean splitLongSMS;
    private String strRuleList;
    private String webPasswd;
    private String webUserName;
    private boolean wxFwdByOldSwitchOn;
    private int wxFwdDiscardRetryLimit;
    private boolean wxFwdDiscardRetrySwitchOn;
    private boolean wxFwdSwitchOn;
    private String wxNumbersJson;

    public String getEmailSMTPHostAddr() {
        return emailSMTPHostAddr;
    }

    public void setEmailSMTPHostAddr(String emailSMTPHostAddr) {
        this.emailSMTPHostAddr = emailSMTPHostAddr;
    }

    public String getEmailSMTPHostAddrPort() {
        return emailSMTPHostAddrPort;
    }

    public void setEmailSMTPHostAddrPort(String emailSMTPHostAddrPort) {
        this.emailSMTPHostAddrPort = emailSMTPHostAddrPort;
    }

    public boolean isEmailSMTPSSL() {
        return emailSMTPSSL;
    }

    public void setEmailSMTPSSL(boolean emailSMTPSSL) {
        this.emailSMTPSSL = emailSMTPSSL;
    }

    public boolean isEmailSMTPSwitch() {
        return emailSMTPSwitch;
    }

    public void setEmailSMTPSwitch(boolean emailSMTPSwitch) {
        this.emailSMTPSwitch = emailSMTPSwitch;
    }

    public String getEmailSMTPUserName() {
        return emailSMTPUserName;
    }

    public void setEmailSMTPUserName(String emailSMTPUserName) {
        this.emailSMTPUserName = emailSMTPUserName;
    }

    public String getEmailSMTPUserPasswd() {
        return emailSMTPUserPasswd;
    }

    public void setEmailSMTPUserPasswd(String emailSMTPUserPasswd) {
        this.emailSMTPUserPasswd = emailSMTPUserPasswd;
    }

    public boolean isEmailWifi() {
        return emailWifi;
    }

    public void setEmailWifi(boolean emailWifi) {
        this.emailWifi = emailWifi;
    }

    public boolean isFwdByNetNotify() {
        return fwdByNetNotify;
    }

    public void setFwdByNetNotify(boolean fwdByNetNotify) {
        this.fwdByNetNotify = fwdByNetNotify;
    }

    public boolean isFwdByNetRing() {
        return fwdByNetRing;
    }

    public void setFwdByNetRing(boolean fwdByNetRing) {
        this.fwdByNetRing = fwdByNetRing;
    }

    public boolean isFwdByNetSwitch() {
        return fwdByNetSwitch;
    }

    public void setFwdByNetSwitch(boolean fwdByNetSwitch) {
        this.fwdByNetSwitch = fwdByNetSwitch;
    }

    public boolean isFwdByNetVibrate() {
        return fwdByNetVibrate;
    }

    public void setFwdByNetVibrate(boolean fwdByNetVibrate) {
        this.fwdByNetVibrate = fwdByNetVibrate;
    }

    public boolean isFwdByNetWifiSwitch() {
        return fwdByNetWifiSwitch;
    }

    public void setFwdByNetWifiSwitch(boolean fwdByNetWifiSwitch) {
        this.fwdByNetWifiSwitch = fwdByNetWifiSwitch;
    }

    public boolean isFwdCheckUnFwdSMS() {
        return fwdCheckUnFwdSMS;
    }

    public void setFwdCheckUnFwdSMS(boolean fwdCheckUnFwdSMS) {
        this.fwdCheckUnFwdSMS = fwdCheckUnFwdSMS;
    }

    public boolean isFwdContentContainName() {
        return fwdContentContainName;
    }

    public void setFwdContentContainName(boolean fwdContentContainName) {
        this.fwdContentContainName = fwdContentContainName;
    }

    public boolean isFwdContentContainNumber() {
        return fwdContentContainNumber;
    }

    public void setFwdContentContainNumber(boolean fwdContentContainNumber) {
        this.fwdContentContainNumber = fwdContentContainNumber;
    }

    public boolean isFwdDelete() {
        return fwdDelete;
    }

    public void setFwdDelete(boolean fwdDelete) {
        this.fwdDelete = fwdDelete;
    }

    public int getFwdLogRetainDays() {
        return fwdLogRetainDays;
    }

    public void setFwdLogRetainDays(int fwdLogRetainDays) {
        this.fwdLogRetainDays = fwdLogRetainDays;
    }

    public String getFwdNotify() {
        return fwdNotify;
    }

    public void setFwdNotify(String fwdNotify) {
        this.fwdNotify = fwdNotify;
    }

    public boolean isFwdOngoingNotify() {
        return fwdOngoingNotify;
    }

    public void setFwdOngoingNotify(boolean fwdOngoingNotify) {
        this.fwdOngoingNotify = fwdOngoingNotify;
    }

    public boolean isFwdSMSFwdState() {
        return fwdSMSFwdState;
    }

    public void setFwdSMSFwdState(boolean fwdSMSFwdState) {
        this.fwdSMSFwdState = fwdSMSFwdState;
    }

    public boolean isFwdSecurityAutoControlOn() {
        return fwdSecurityAutoControlOn;
    }

    public void setFwdSecurityAutoControlOn(boolean fwdSecurityAutoControlOn) {
        this.fwdSecurityAutoControlOn = fwdSecurityAutoControlOn;
    }

    public int getFwdSecurityCount() {
        return fwdSecurityCount;
    }

    public void setFwdSecurityCount(int fwdSecurityCount) {
        this.fwdSecurityCount = fwdSecurityCount;
    }

    public String getFwdSecurityNotifyEmail() {
        return fwdSecurityNotifyEmail;
    }

    public void setFwdSecurityNotifyEmail(String fwdSecurityNotifyEmail) {
        this.fwdSecurityNotifyEmail = fwdSecurityNotifyEmail;
    }

    public boolean isFwdSecurityNotifyOn() {
        return fwdSecurityNotifyOn;
    }

    public void setFwdSecurityNotifyOn(boolean fwdSecurityNotifyOn) {
        this.fwdSecurityNotifyOn = fwdSecurityNotifyOn;
    }

    public String getFwdSecurityNotifyPhone() {
        return fwdSecurityNotifyPhone;
    }

    public void setFwdSecurityNotifyPhone(String fwdSecurityNotifyPhone) {
        this.fwdSecurityNotifyPhone = fwdSecurityNotifyPhone;
    }

    public boolean isFwdSetRead() {
        return fwdSetRead;
    }

    public void setFwdSetRead(boolean fwdSetRead) {
        this.fwdSetRead = fwdSetRead;
    }

    public boolean isFwdSwitch() {
        return fwdSwitch;
    }

    public void setFwdSwitch(boolean fwdSwitch) {
        this.fwdSwitch = fwdSwitch;
    }

    public boolean isFwdToSentBox() {
        return fwdToSentBox;
    }

    public void setFwdToSentBox(boolean fwdToSentBox) {
        this.fwdToSentBox = fwdToSentBox;
    }

    public boolean isFwdVibrate() {
        return fwdVibrate;
    }

    public void setFwdVibrate(boolean fwdVibrate) {
        this.fwdVibrate = fwdVibrate;
    }

    public String getLockEmail() {
        return lockEmail;
    }

    public void setLockEmail(String lockEmail) {
        this.lockEmail = lockEmail;
    }

    public String getLockPasswd() {
        return lockPasswd;
    }

    public void setLockPasswd(String lockPasswd) {
        this.lockPasswd = lockPasswd;
    }

    public String getLockPhone() {
        return lockPhone;
    }

    public void setLockPhone(String lockPhone) {
        this.lockPhone = lockPhone;
    }

    public boolean isLockSwitchOn() {
        return lockSwitchOn;
    }

    public void setLockSwitchOn(boolean lockSwitchOn) {
        this.lockSwitchOn = lockSwitchOn;
    }

    public String getLowBatteryFwdTargets() {
        return lowBatteryFwdTargets;
    }

    public void setLowBatteryFwdTargets(String lowBatteryFwdTargets) {
        this.lowBatteryFwdTargets = lowBatteryFwdTargets;
    }

    public String getLowBatteryName() {
        return lowBatteryName;
    }

    public void setLowBatteryName(String lowBatteryName) {
        this.lowBatteryName = lowBatteryName;
    }

    public String getLowBatteryRate() {
        return lowBatteryRate;
    }

    public void setLowBatteryRate(String lowBatteryRate) {
        this.lowBatteryRate = lowBatteryRate;
    }

    public boolean isLowBatterySwitch() {
        return lowBatterySwitch;
    }

    public void setLowBatterySwitch(boolean lowBatterySwitch) {
        this.lowBatterySwitch = lowBatterySwitch;
    }

    public boolean isMissedCallHangup() {
        return missedCallHangup;
    }

    public void setMissedCallHangup(boolean missedCallHangup) {
        this.missedCallHangup = missedCallHangup;
    }

    public boolean isMissedCallOnlyInContact() {
        return missedCallOnlyInContact;
    }

    public void setMissedCallOnlyInContact(boolean missedCallOnlyInContact) {
        this.missedCallOnlyInContact = missedCallOnlyInContact;
    }

    public boolean isMissedCallSwitch() {
        return missedCallSwitch;
    }

    public void setMissedCallSwitch(boolean missedCallSwitch) {
        this.missedCallSwitch = missedCallSwitch;
    }

    public String getMissedCallTargets() {
        return missedCallTargets;
    }

    public void setMissedCallTargets(String missedCallTargets) {
        this.missedCallTargets = missedCallTargets;
    }

    public String getNetNumbers() {
        return netNumbers;
    }

    public void setNetNumbers(String netNumbers) {
        this.netNumbers = netNumbers;
    }

    public boolean isNewSMSNotify() {
        return newSMSNotify;
    }

    public void setNewSMSNotify(boolean newSMSNotify) {
        this.newSMSNotify = newSMSNotify;
    }

    public boolean isNewSMSPopupSwitch() {
        return newSMSPopupSwitch;
    }

    public void setNewSMSPopupSwitch(boolean newSMSPopupSwitch) {
        this.newSMSPopupSwitch = newSMSPopupSwitch;
    }

    public boolean isNewSMSRing() {
        return newSMSRing;
    }

    public void setNewSMSRing(boolean newSMSRing) {
        this.newSMSRing = newSMSRing;
    }

    public boolean isNewSMSVibrate() {
        return newSMSVibrate;
    }

    public void setNewSMSVibrate(boolean newSMSVibrate) {
        this.newSMSVibrate = newSMSVibrate;
    }

    public String getNotifFwdJsonSettings() {
        return notifFwdJsonSettings;
    }

    public void setNotifFwdJsonSettings(String notifFwdJsonSettings) {
        this.notifFwdJsonSettings = notifFwdJsonSettings;
    }

    public String getRegUserMobile() {
        return regUserMobile;
    }

    public void setRegUserMobile(String regUserMobile) {
        this.regUserMobile = regUserMobile;
    }

    public String getRegUserName() {
        return regUserName;
    }

    public void setRegUserName(String regUserName) {
        this.regUserName = regUserName;
    }

    public boolean isRemoteControlAllEqual() {
        return remoteControlAllEqual;
    }

    public void setRemoteControlAllEqual(boolean remoteControlAllEqual) {
        this.remoteControlAllEqual = remoteControlAllEqual;
    }

    public boolean isRemoteControlAllowNumber() {
        return remoteControlAllowNumber;
    }

    public void setRemoteControlAllowNumber(boolean remoteControlAllowNumber) {
        this.remoteControlAllowNumber = remoteControlAllowNumber;
    }

    public String getRemoteControlPasswdOff() {
        return remoteControlPasswdOff;
    }

    public void setRemoteControlPasswdOff(String remoteControlPasswdOff) {
        this.remoteControlPasswdOff = remoteControlPasswdOff;
    }

    public String getRemoteControlPasswdOn() {
        return remoteControlPasswdOn;
    }

    public void setRemoteControlPasswdOn(String remoteControlPasswdOn) {
        this.remoteControlPasswdOn = remoteControlPasswdOn;
    }

    public boolean isRemoteControlSendCallOn() {
        return remoteControlSendCallOn;
    }

    public void setRemoteControlSendCallOn(boolean remoteControlSendCallOn) {
        this.remoteControlSendCallOn = remoteControlSendCallOn;
    }

    public String getRemoteControlSendCallPasswd() {
        return remoteControlSendCallPasswd;
    }

    public void setRemoteControlSendCallPasswd(String remoteControlSendCallPasswd) {
        this.remoteControlSendCallPasswd = remoteControlSendCallPasswd;
    }

    public boolean isRemoteControlSendSMSOn() {
        return remoteControlSendSMSOn;
    }

    public void setRemoteControlSendSMSOn(boolean remoteControlSendSMSOn) {
        this.remoteControlSendSMSOn = remoteControlSendSMSOn;
    }

    public String getRemoteControlSendSSMSPasswd() {
        return remoteControlSendSSMSPasswd;
    }

    public void setRemoteControlSendSSMSPasswd(String remoteControlSendSSMSPasswd) {
        this.remoteControlSendSSMSPasswd = remoteControlSendSSMSPasswd;
    }

    public boolean isRemoteControlSwitchOn() {
        return remoteControlSwitchOn;
    }

    public void setRemoteControlSwitchOn(boolean remoteControlSwitchOn) {
        this.remoteControlSwitchOn = remoteControlSwitchOn;
    }

    public String getRemoteReplyPasswd() {
        return remoteReplyPasswd;
    }

    public void setRemoteReplyPasswd(String remoteReplyPasswd) {
        this.remoteReplyPasswd = remoteReplyPasswd;
    }

    public boolean isRemoteReplySwitchOn() {
        return remoteReplySwitchOn;
    }

    public void setRemoteReplySwitchOn(boolean remoteReplySwitchOn) {
        this.remoteReplySwitchOn = remoteReplySwitchOn;
    }

    public String getRetryCheckMins() {
        return retryCheckMins;
    }

    public void setRetryCheckMins(String retryCheckMins) {
        this.retryCheckMins = retryCheckMins;
    }

    public String getRetryInterval() {
        return retryInterval;
    }

    public void setRetryInterval(String retryInterval) {
        this.retryInterval = retryInterval;
    }

    public boolean isRetrySwitch() {
        return retrySwitch;
    }

    public void setRetrySwitch(boolean retrySwitch) {
        this.retrySwitch = retrySwitch;
    }

    public boolean isSavemoneyMode() {
        return savemoneyMode;
    }

    public void setSavemoneyMode(boolean savemoneyMode) {
        this.savemoneyMode = savemoneyMode;
    }

    public int getSavemoneySeconds() {
        return savemoneySeconds;
    }

    public void setSavemoneySeconds(int savemoneySeconds) {
        this.savemoneySeconds = savemoneySeconds;
    }

    public boolean isSplitLongSMS() {
        return splitLongSMS;
    }

    public void setSplitLongSMS(boolean splitLongSMS) {
        this.splitLongSMS = splitLongSMS;
    }

    public String getStrRuleList() {
        return strRuleList;
    }

    public void setStrRuleList(String strRuleList) {
        this.strRuleList = strRuleList;
    }

    public String getWebPasswd() {
        return webPasswd;
    }

    public void setWebPasswd(String webPasswd) {
        this.webPasswd = webPasswd;
    }

    public String getWebUserName() {
        return webUserName;
    }

    public void setWebUserName(String webUserName) {
        this.webUserName = webUserName;
    }

    public boolean isWxFwdByOldSwitchOn() {
        return wxFwdByOldSwitchOn;
    }

    public void setWxFwdByOldSwitchOn(boolean wxFwdByOldSwitchOn) {
        this.wxFwdByOldSwitchOn = wxFwdByOldSwitchOn;
    }

    public int getWxFwdDiscardRetryLimit() {
        return wxFwdDiscardRetryLimit;
    }

    public void setWxFwdDiscardRetryLimit(int wxFwdDiscardRetryLimit) {
        this.wxFwdDiscardRetryLimit = wxFwdDiscardRetryLimit;
    }

    public boolean isWxFwdDiscardRetrySwitchOn() {
        return wxFwdDiscardRetrySwitchOn;
    }

    public void setWxFwdDiscardRetrySwitchOn(boolean wxFwdDiscardRetrySwitchOn) {
        this.wxFwdDiscardRetrySwitchOn = wxFwdDiscardRetrySwitchOn;
    }

    public boolean isWxFwdSwitchOn() {
        return wxFwdSwitchOn;
    }

    public void setWxFwdSwitchOn(boolean wxFwdSwitchOn) {
        this.wxFwdSwitchOn = wxFwdSwitchOn;
    }

    public String getWxNumbersJson() {
        return wxNumbersJson;
    }

    public void setWxNumbersJson(String wxNumbersJson) {
        this.wxNumbersJson = wxNumbersJson;
    }
}
