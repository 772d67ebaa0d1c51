package com.syvotec.woreply;

/**
 * The forwarding service: keeps the app's process alive.
 */
public class WoZhuanService extends ForegroundService {
}
