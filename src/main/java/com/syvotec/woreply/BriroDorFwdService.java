package com.syvotec.woreply;

/**
 * The forward keep-alive service.
 */
public class BriroDorFwdService extends ForegroundService {
}
