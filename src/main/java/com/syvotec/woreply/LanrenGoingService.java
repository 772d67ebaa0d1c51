package com.syvotec.woreply;

/**
 * The ongoing service: shows the ongoing forwarding notification.
 */
public class LanrenGoingService extends ForegroundService {
}
