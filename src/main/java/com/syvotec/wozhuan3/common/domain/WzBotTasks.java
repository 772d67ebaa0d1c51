package com.syvotec.wozhuan3.common.domain;

/**
 * The tasks posted to the bot relay (RemoteApiClient.postWzBot): one text for the Telegram users
 * named in usernames (space-separated). TelebotForwarder sets the values; Gson sends them.
 */
public class WzBotTasks {
    private String deviceId;
    private String smsKey;
    private String body;
    private String usernames;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setSmsKey(String smsKey) {
        this.smsKey = smsKey;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUsernames(String usernames) {
        this.usernames = usernames;
    }
}
