package com.syvotec.woreply;

import android.Manifest;
import android.content.Context;
import android.net.Uri;

/**
 * SMS provider Uris, forward-content flags, permission lists and the server URLs. Every server URL
 * is built from the one setting SERVER (system property "woreply.server"), which points at this
 * machine.
 */
public final class SmsUrls extends AppConstants {
    public static String SERVER = System.getProperty("woreply.server", "http://127.0.0.1:18080");

    /** The rule types (AppConstants) under the names the screens use for the "ruleType" extra. */
    public static final int numberRuleType = typeNone, RULE_TYPE_FIRST = typeNone,
            TYPE_BY_NUMBER = typeNone, forwardRuleType = typeNone, ruleTypePair = typeNone;
    public static final int contentRuleType = typeOne, RULE_TYPE_SECOND = typeOne,
            TYPE_BY_CONTENT = typeOne;
    public static final int compositeRuleType = typeTwo, RULE_TYPE_THIRD = typeTwo,
            TYPE_BY_ALL = typeTwo;

    public static final Uri smsUri = Uri.parse("content://sms");
    public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");

    public static final String containSourceNumber = "contain_number";
    public static final String notContainSourceNumber = "not_contain_number";
    public static final String containSourceName = "contain_name";
    public static final String containName = containSourceName;
    public static final String notContainSourceName = "not_contain_name";

    public static final String[] defaultPermissions = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};
    public static final String[] channelOnePermissions = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS};
    public static final String[] exactChannelPermissions = {Manifest.permission.RECEIVE_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_PHONE_STATE};

    public static String smsWebServiceUrl(Context context) {
        return SERVER + "/api";
    }

    public static String fallbackSmsUrl(Context context) {
        return SERVER + "/api2";
    }

    public static String getServerUrl(Context context) {
        return smsWebServiceUrl(context);
    }

    public static String siteUrl(Context context) {
        return SERVER + "/download";
    }

    public static String emailSaveUrl() {
        return SERVER + "/api/emailSave";
    }

    public static String wzbotSaveUrl() {
        return SERVER + "/api/wzbotSave";
    }
}
