package com.syvotec.woreply.domain;

/**
 * The notification-forwarding settings (NotifSettingsStore; backed up as JSON). No code reads or
 * writes any of its values yet, so it declares none.
 */
public class FwdNotifSettings {
}
