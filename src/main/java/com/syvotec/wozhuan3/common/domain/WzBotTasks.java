package com.syvotec.wozhuan3.common.domain;

/**
 * The tasks posted to the bot relay (RemoteApiClient.postWzBot). No code sets or reads any of its
 * values yet, so it declares none.
 */
public class WzBotTasks {
}
