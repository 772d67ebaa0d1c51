package com.syvotec.wozhuan3.common.domain;

/**
 * A settings backup sent to the server: the Base64 of the settings JSON and whose they are.
 */
public class BackupRequest {
    private long backupDate;
    private String backupString;
    private String deviceId;
    private String username;

    public void setBackupDate(long backupDate) {
        this.backupDate = backupDate;
    }

    public void setBackupString(String backupString) {
        this.backupString = backupString;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
