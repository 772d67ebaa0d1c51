package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for the remote-control commands and their settings. Each switch reads as on only
 * when the stored text is exactly "true". A missing key reads as off.
 */
public class RemoteControl {
    /**
     * 精确匹配，必须完全匹配
     */

    /**
     * sms_send@@@密码@@@文本@@@非空白串
     */
    private static final Pattern sendSmsPattern = Pattern.compile(
            "\\s*sms_send\\s*@@@\\s*(\\S{6,})\\s*@@@\\s*(.+)\\s*@@@\\s*(\\S{3,})\\s*"
    );
    /**
     * sms_call@@@密码@@@目标号码
     **/
    private static final Pattern callPattern = Pattern.compile(
            "\\s*sms_call\\s*@@@\\s*(\\S{6,})\\s*@@@\\s*(\\S{3,})\\s*"
    );

    public static void saveRemoteControlSettings(Context context, String passwdOn, String passwdOff, boolean isRemoteControlSet,
                                                 boolean allEqual, boolean allowNumber) {
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP", "passwdOff", passwdOff);
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP", "passwdOn", passwdOn);
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP", "switchOn", String.valueOf(isRemoteControlSet));
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP", "allEqual", String.valueOf(allEqual));
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP", "allowNumber", String.valueOf(allowNumber));
    }

    public static boolean isRemoteControlOn(Context context) {
        // An invalid license turns the feature off whatever the stored switch says. isAllEqual and
        // isAllowNumber do not check the license.
        if (!LicenseManager.isLicenseValid(context)) {
            return false;
        }
        String s = KeyValueStore.getInstance(context).getMapValue("REMOTE_CONTROL_SETTINGS_MAP", "switchOn");
        return s != null && s.equals("true");
    }

    public static boolean isAllEqual(Context context) {
        String s = KeyValueStore.getInstance(context).getMapValue("REMOTE_CONTROL_SETTINGS_MAP", "allEqual");
        return s != null && s.equals("true");
    }

    public static boolean isAllowNumber(Context context) {
        String s = KeyValueStore.getInstance(context).getMapValue("REMOTE_CONTROL_SETTINGS_MAP", "allowNumber");
        return s != null && s.equals("true");
    }

    public static String getPasswdOn(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("REMOTE_CONTROL_SETTINGS_MAP", "passwdOn");
    }

    public static String getPasswdOff(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("REMOTE_CONTROL_SETTINGS_MAP", "passwdOff");
    }

    public static void saveSendSmsSettings(Context context, String passwd, boolean isRemoteControlSet) {
        KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENDSMS_SETTINGS_MAP", "passwd", passwd);
        KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENDSMS_SETTINGS_MAP", "switchOn", String.valueOf(isRemoteControlSet));
    }

    public static boolean isSendSmsOn(Context context) {
        if (!LicenseManager.isLicenseValid(context)) {
            return false;
        }
        String s = KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENDSMS_SETTINGS_MAP", "switchOn");
        return s != null && s.equals("true");
    }

    public static String getSendSmsPasswd(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENDSMS_SETTINGS_MAP", "passwd");
    }

    public static boolean isSendSmsCommand(Context context, String body) {
        // matches() needs the whole string to fit the pattern, though blanks around the command
        // and around the separators are allowed.
        Matcher matcher = sendSmsPattern.matcher(body);
        return matcher.matches();
    }

    public static boolean isSmsSent(Context context, MessageIn message, String targetPhoneNumber, String body) {
        try {
            // The key combines the incoming message key, the target and the text, so a command is
            // acted on once per message. If encryption throws, this reports not sent.
            String realKey =CryptoHelper.getInstance(). encrypt(message.getKey() + targetPhoneNumber + body);
            String value = KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENTSMS_STATE_MAP", realKey);
            return value != null && value.equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    public static void markSmsSent(Context context, MessageIn message, String targetPhoneNumber, String body) {
        try {
            // Any failure is swallowed. The send is then not recorded, and a later isSmsSent check
            // still returns false.
            String realKey = CryptoHelper.getInstance().encrypt(message.getKey() + targetPhoneNumber + body);
            KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENTSMS_STATE_MAP", realKey, "true");
        } catch (Exception e) {
        }
    }

    public static void saveSendCallSettings(Context context, String passwd, boolean isRemoteControlSet) {
        KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENDCALL_SETTINGS_MAP", "passwd", passwd);
        KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENDCALL_SETTINGS_MAP", "switchOn", String.valueOf(isRemoteControlSet));
    }

    public static boolean isCallCommand(Context context, String body) {
        Matcher matcher = callPattern.matcher(body);
        return matcher.matches();
    }

    public static boolean isCallSent(Context context, MessageIn messageIn, String targetPhoneNumber) {
        try {
            // Same scheme as isSmsSent, without the body.
            String realKey = CryptoHelper.getInstance().encrypt(messageIn.getKey() + targetPhoneNumber);
            String value = KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENTCALL_STATE_MAP", realKey);
            return value != null && value.equals("true");
        } catch (Exception e) {
            return false;
        }
    }

    public static void markCallSent(Context context, MessageIn message, String targetPhoneNumber) {
        try {
            String realKey = CryptoHelper.getInstance().encrypt(message.getKey() + targetPhoneNumber);
            KeyValueStore.getInstance(context).putMapValue("DB_REMOTECONTROL_SENTCALL_STATE_MAP", realKey, "true");
        } catch (Exception e) {
        }
    }

    public static boolean isSendCallOn(Context context) {
        if (!LicenseManager.isLicenseValid(context)) {
            return false;
        }
        String s = KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENDCALL_SETTINGS_MAP", "switchOn");
        return s != null && s.equals("true");
    }

    public static String getSendCallPasswd(Context context) {
        return KeyValueStore.getInstance(context).getMapValue("DB_REMOTECONTROL_SENDCALL_SETTINGS_MAP", "passwd");
    }

    public static String[] parseSendSmsCommand(Context context, String body) {
        Matcher matcher = sendSmsPattern.matcher(body);
        if (matcher.matches()) {
            // The groups are password, text and target, in that order. Returns null when the input
            // does not match, so callers must check before indexing.
            return new String[]{matcher.group(1), matcher.group(2), matcher.group(3)};
        }
        return null;
    }

    public static String[] parseCallCommand(Context context, String body) {
        Matcher matcher = callPattern.matcher(body);
        if (matcher.matches()) {
            return new String[]{matcher.group(1), matcher.group(2)};
        }
        return null;
    }
}
