/*
 * Backs up the app's settings to a web service and writes a restored set back into local storage.
 * collectSettings gathers values from KeyValueStore and the various settings helpers into one
 * BackupSettings. BackupBodyProvider serializes that object to JSON, Base64-encodes it into a
 * BackupRequest, and backupToCloud hands the request to an AsyncStringTask aimed at the /backup3
 * endpoint, where BackupCallback records a success. restoreSettings takes the reverse path, group
 * by group, while restoreFromCloud only sends the /restore3 request and passes the caller's
 * callback through unchanged. The class shares one Gson, the last-change timestamp and a lazily
 * created exit listener across calls.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.domain.FwdNotifSettings;
import com.syvotec.woreply.domain.IAppExitListener;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.domain.BackupRequest;
import com.syvotec.wozhuan3.common.domain.RestoreRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsBackup {
    /**
     * One shared Gson serves every serialization in the class: the request bodies, the
     * BackupSettings payload and the notification settings.
     */
    static Gson gson = new Gson();

    /**
     * Millisecond timestamp of the last recorded change, mirrored into DB_LAST_CHANGED.
     * markLastChanged sets it to the current time and a successful backup resets it to 0.
     */
    private static long lastChangedTime = 0L;
    /**
     * Built on the first registerExitBackup call that finds the switch on, then reused on later
     * calls, so every registration passes App the same instance.
     */
    private static IAppExitListener exitListener;

    /**
     * Boolean.parseBoolean already returns false for null, so a missing key means off. Any text
     * other than a case-insensitive "true" also reads as off.
     */
    public static boolean isBackupBeforeExit(Context applicationContext) {
        String strValue = KeyValueStore.getInstance(applicationContext).getValue("BACKUP_BEFORE_EXIT");
        return (strValue != null && Boolean.parseBoolean(strValue));
    }

    /**
     * Does nothing while BACKUP_BEFORE_EXIT is off. This means turning the switch on later
     * requires calling this method again before any exit backup can happen.
     */
    public static void registerExitBackup(final Context applicationContext) {
        if (!isBackupBeforeExit(applicationContext)) {
            return;
        }

        // The anonymous listener holds no Context of its own. It uses the one App passes to
        // appExit, so the Context given here is only used to read the switch.
        if (exitListener == null) {
            exitListener = new IAppExitListener() {
                @Override
                public void appExit(Context appContext) {
                    // The switch is checked again at exit time, so turning it off after
                    // registration stops the exit backup without removing the listener.
                    if (isBackupBeforeExit(appContext)) {
                        AppLog.logToFile("backuping up before exit");
                        backupToCloud(appContext);
                    }
                }
            };
        }
        App.addExitListener(exitListener);
    }

    /**
     * Stores the time as a decimal string, so the in-memory value and the persisted value stay
     * equal until the next change or a successful backup.
     */
    public static void markLastChanged(Context applicationContext) {
        lastChangedTime = System.currentTimeMillis();
        KeyValueStore.getInstance(applicationContext).putValue("DB_LAST_CHANGED", String.valueOf(lastChangedTime));
    }

    /**
     * Writes "0" rather than removing the key, which keeps DB_LAST_CHANGED present and parsable
     * after a successful backup.
     */
    private static void clearLastChanged(Context applicationContext) {
        lastChangedTime = 0;
        KeyValueStore.getInstance(applicationContext).putValue("DB_LAST_CHANGED", String.valueOf(lastChangedTime));
    }

    /**
     * The "starting" toast is shown before the network check, so with no network the user sees it
     * followed by the "needs network" toast, and no request is sent.
     */
    public static void backupToCloud(Context applicationContext) {
        Toast.makeText(applicationContext, R.string.start_backup_settings, Toast.LENGTH_LONG).show();
        // The toast is wrapped in try/catch so that a failure to show it cannot throw out of a
        // backup started from the exit listener or the daily alarm.
        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            try {
                Toast.makeText(applicationContext, R.string.backup_need_network, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }
        // BackupCallback handles the outcome. The body comes from BackupBodyProvider, which
        // collects the settings at the moment its getValue is called, not here.
        AsyncStringTask task = new AsyncStringTask(new BackupCallback(applicationContext),
                new BackupBodyProvider(applicationContext));
        task.execute(new String[]{SmsUrls.smsWebServiceUrl(applicationContext) + "/backup3"});

        // The event is tracked only after the task has been started, so offline attempts that
        // return early are never counted.
        EventTracker.trackEvent("backup_settings");
    }

    /**
     * The daily backup (switch BACKUP_DAILY, run by the daily alarm): skipped when today's backup
     * is already in BACKUP_DAILY_STATE_MAP.
     */
    public static void backupDaily(Context applicationContext) {
        // parseBoolean(null) is false, so a device that never set BACKUP_DAILY skips the daily
        // backup.
        if (!Boolean.parseBoolean(KeyValueStore.getInstance(applicationContext).getValue("BACKUP_DAILY"))) {
            return;
        }
        String strBackupMap = KeyValueStore.getInstance(applicationContext).getValue("BACKUP_DAILY_STATE_MAP");
        // The map is keyed by TimeUtil.formatDate of the current time. If the entry for today's
        // date is TRUE, because BackupCallback wrote it after an "ok" reply, the method returns. A
        // missing or FALSE entry falls through to a new backup, so a failed attempt is retried on
        // the next alarm.
        if (strBackupMap != null && Boolean.TRUE.equals(JsonCodec.fromBooleanMapJson(strBackupMap)
                .get(TimeUtil.formatDate(System.currentTimeMillis())))) {
            return;
        }
        backupToCloud(applicationContext);
    }

    /**
     * Unlike backupToCloud, no "starting" toast is shown here. The response goes straight to the
     * caller's callback, which must parse it and apply it, for instance through restoreSettings.
     */
    public static void restoreFromCloud(Context applicationContext, ResultCallback callback) {

        if (!NetworkUtils.isNetworkAvailable(applicationContext)) {
            try {
                Toast.makeText(applicationContext, R.string.restore_need_network, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
            return;
        }
        // RestoreBodyProvider sends only the device id and user name. The server's reply is what
        // carries the settings.
        new AsyncStringTask(callback, new RestoreBodyProvider(applicationContext)).
                execute(new String[]{SmsUrls.smsWebServiceUrl(applicationContext) + "/restore3"});

        EventTracker.trackEvent("restore_settings");
    }

    /**
     * Turns the server's reply into stored state and user feedback. Only an exact "ok" string
     * counts as success; any other text, including null, shows the failure toast.
     */
    private static class BackupCallback implements ResultCallback {

        private final Context appContext;

        public BackupCallback(Context applicationContext) {
            this.appContext = applicationContext;
        }

        @Override
        public void onSuccess(String result) {

            // On success the steps run in this order: record BACKUP_LASTTIME, mark today in the
            // daily map so backupDaily skips the rest of the day, reset the last-change marker to
            // 0, then show the toast.
            if (result != null && result.equals("ok")) {
                KeyValueStore.getInstance(appContext).putValue("BACKUP_LASTTIME",
                        String.valueOf(System.currentTimeMillis()));

                // Errors inside this call are caught and logged within it, so the last-change
                // reset and the success toast still happen even if the map cannot be updated.
                updateDailyBackupState();

                SettingsBackup.clearLastChanged(appContext);
                Toast.makeText(appContext, R.string.backup_ok, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(appContext, R.string.backup_failed, Toast.LENGTH_LONG).show();
            }
        }

        /**
         * Reads the existing JSON map, or starts a fresh HashMap when the key is absent, and sets
         * today's entry to true. For example, a stored map holding only yesterday's key gains
         * today's key, and the old entry is kept.
         */
        private void updateDailyBackupState() {
            try {
                String today = TimeUtil.formatDate(System.currentTimeMillis());
                String strBackupMap = KeyValueStore.getInstance(appContext).getValue("BACKUP_DAILY_STATE_MAP");
                Map<String, Boolean> backupMap;
                if (strBackupMap != null) {
                    backupMap = JsonCodec.fromBooleanMapJson(strBackupMap);
                } else {
                    backupMap = new HashMap<>();
                }
                // Setting today's entry to true is what makes a later backupDaily call on the same
                // date return early.
                backupMap.put(today, true);
                KeyValueStore.getInstance(appContext).putValue("BACKUP_DAILY_STATE_MAP",
                        JsonCodec.toBooleanMapJson(backupMap));
            } catch (Exception e) {
                AppLog.logError("error update daily backup state map," + e.getMessage(), e);
            }
        }

        /**
         * Network or task errors land here. The exception message is appended to the failure text
         * after a colon, and no stored state changes.
         */
        @Override
        public void onError(Exception e) {
            Toast.makeText(appContext,
                    appContext.getString(R.string.backup_failed) + ":" + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private static void saveReservedSlot(Context applicationContext, BackupSettings backupSettings) {
    }

    private static void restoreReservedSlot(Context applicationContext, BackupSettings backupSettings) {
    }

    /**
     * Builds the JSON body for the restore request from the device id and the web user name.
     */
    private static class RestoreBodyProvider implements StringProvider {

        private final Context appContext;

        public RestoreBodyProvider(Context applicationContext) {
            this.appContext = applicationContext;
        }

        @Override
        public String getValue() {
            RestoreRequest req = new RestoreRequest();
            req.setDeviceId(App.getDeviceId(appContext));
            req.setUsername(WebForwardHelper.getUserName(appContext));
            return gson.toJson(req);
        }
    }

    /**
     * Builds the backup request when the task asks for its body. Because of that, the payload
     * reflects the settings at send time, not at the time backupToCloud was called.
     */
    private static class BackupBodyProvider implements StringProvider {

        private final Context appContext;

        public BackupBodyProvider(Context applicationContext) {
            this.appContext = applicationContext;
        }

        @Override
        public String getValue() {
            BackupRequest req = new BackupRequest();
            req.setBackupDate(System.currentTimeMillis());
            BackupSettings bs = collectSettings(appContext);
            String strSettings = toJsonString(bs);
            // The settings JSON is Base64-encoded and then embedded as a string field inside the
            // outer request JSON. The server therefore sees one opaque string, plus the date,
            // device id and user name in clear fields.
            req.setBackupString(Base64Util.encode(strSettings));
            String deviceId = App.getDeviceId(appContext);
            req.setDeviceId(deviceId);
            req.setUsername(WebForwardHelper.getUserName(appContext));
            String ret = gson.toJson(req);
            // the request carries stored passwords, so only its size is logged
            AppLog.logToFile("backup:" + ret.length());
            return ret;
        }

    }

    /**
     * A null argument is ignored. Otherwise each settings group is written in turn, and the only
     * call in the list that catches its own exceptions is restoreRules. An exception thrown by any
     * other save step stops the groups that follow it.
     */
    public static void restoreSettings(Context applicationContext, BackupSettings backupSettings) {
        if (backupSettings == null) {
            return;
        }
        // Most save steps write every key, including plain false or the default for fields the
        // backup left unset. A restore therefore overwrites the local values rather than merging
        // with them.
        saveFwdSettings(applicationContext, backupSettings);
        saveEmailSettings(applicationContext, backupSettings);
        saveNewSmsSettings(applicationContext, backupSettings);
        restoreRules(applicationContext, backupSettings);
        saveReservedSlot(applicationContext, backupSettings);
        saveRegUser(applicationContext, backupSettings);
        saveLockSettings(applicationContext, backupSettings);
        saveFwdSecurity(applicationContext, backupSettings);
        saveRemoteControl(applicationContext, backupSettings);
        saveRemoteReply(applicationContext, backupSettings);
        saveRemoteControlSms(applicationContext, backupSettings);
        saveRemoteControlCall(applicationContext, backupSettings);
        saveRetrySettings(applicationContext, backupSettings);
        saveSavemoneySettings(applicationContext, backupSettings);
        saveWebCredentials(applicationContext, backupSettings);
        saveWxSettings(applicationContext, backupSettings);
        saveNotifSettings(applicationContext, backupSettings);
    }

    /**
     * Starts from a fresh BackupSettings and lets each load step fill its own fields. Fields whose
     * stored value is missing, blank or off are left at the object's defaults.
     */
    public static BackupSettings collectSettings(Context applicationContext) {
        BackupSettings backupSettings = new BackupSettings();

        loadFwdSettings(applicationContext, backupSettings);
        loadEmailSettings(applicationContext, backupSettings);
        loadNewSmsSettings(applicationContext, backupSettings);
        backupRules(applicationContext, backupSettings);
        restoreReservedSlot(applicationContext, backupSettings);
        loadRegUser(applicationContext, backupSettings);
        loadLockSettings(applicationContext, backupSettings);
        loadFwdSecurity(applicationContext, backupSettings);
        loadRemoteControlSettings(applicationContext, backupSettings);
        loadRemoteControlSms(applicationContext, backupSettings);
        loadRemoteControlCall(applicationContext, backupSettings);
        loadRemoteReply(applicationContext, backupSettings);
        loadRetrySettings(applicationContext, backupSettings);
        loadSavemoneySettings(applicationContext, backupSettings);
        loadWebCredentials(applicationContext, backupSettings);
        loadWxSettings(applicationContext, backupSettings);
        loadNotifSettings(applicationContext, backupSettings);
        return backupSettings;
    }

    /**
     * Uses the shared Gson, so the field names in the payload follow BackupSettings as Gson
     * serializes it.
     */
    private static String toJsonString(BackupSettings backupSettings) {
        return gson.toJson(backupSettings);
    }

    /**
     * The notification settings travel as a nested JSON string. When the store returns null, the
     * field stays unset and the restore side skips it.
     */
    private static void loadNotifSettings(Context applicationContext, BackupSettings backupSettings) {
        FwdNotifSettings notifSettings = NotifSettingsStore.loadNotifSettings(applicationContext);
        if (notifSettings != null) {
            backupSettings.setNotifFwdJsonSettings(gson.toJson(notifSettings));
        }
    }

    /**
     * The web user name and password are copied as returned, with no blank check, unlike the email
     * fields.
     */
    private static void loadWebCredentials(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setWebUserName(WebForwardHelper.getUserName(applicationContext));
        backupSettings.setWebPasswd(WebForwardHelper.getUserPassword(applicationContext));
    }

    /**
     * Both keys are written even when the backup holds null values for them.
     */
    private static void saveWebCredentials(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("FWD_WEB_USER_NAME", backupSettings.getWebUserName());
        KeyValueStore.getInstance(applicationContext).putValue("FWD_WEB_USER_PASSWD", backupSettings.getWebPasswd());
    }

    /**
     * A blank or missing nested JSON leaves the current notification settings untouched, rather
     * than clearing them.
     */
    private static void saveNotifSettings(Context applicationContext, BackupSettings backupSettings) {
        String settings = backupSettings.getNotifFwdJsonSettings();
        if (FormatValidator.isNotBlank(settings)) {
            NotifSettingsStore.saveNotifSettingsJson(applicationContext, settings);
        }
    }

    /**
     * Reads the values through WxForwarder, but saveWxSettings writes them straight to the DB_WX_*
     * keys. The two sides meet only at those key names.
     */
    private static void loadWxSettings(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setWxFwdSwitchOn(WxForwarder.isWxAllowed(applicationContext));
        backupSettings.setWxFwdByOldSwitchOn(WxForwarder.isCheckTimeoutEnabled(applicationContext));
        backupSettings.setWxFwdDiscardRetrySwitchOn(WxForwarder.isDiscardRetryEnabled(applicationContext));
        backupSettings.setWxFwdDiscardRetryLimit(WxForwarder.getDiscardRetryLimit(applicationContext));
        // The number list is stored as a JSON string array and written back verbatim to
        // DB_WX_NUMBERS on restore.
        backupSettings.setWxNumbersJson(JsonCodec.toStringListJson(WxForwarder.getWxNumbers(applicationContext)));
    }

    /**
     * Booleans and the retry limit are stored as their String.valueOf text. For example, a limit
     * of 3 becomes "3".
     */
    private static void saveWxSettings(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("DB_WX_SWITCH", String.valueOf(backupSettings.isWxFwdSwitchOn()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_WX_CHECKTIMEOUT", String.valueOf(backupSettings.isWxFwdByOldSwitchOn()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_WX_DISCARD_RETRY", String.valueOf(backupSettings.isWxFwdDiscardRetrySwitchOn()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_WX_DISCARD_RETRY_LIMIT", String.valueOf(backupSettings.getWxFwdDiscardRetryLimit()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_WX_NUMBERS", backupSettings.getWxNumbersJson());
    }

    /**
     * The mode flag is set only when the stored text parses as true. The seconds value is always
     * copied from SaveMoneyConfig.
     */
    private static void loadSavemoneySettings(Context applicationContext, BackupSettings backupSettings) {
        String strValue = KeyValueStore.getInstance(applicationContext).getValue("DB_SAVEMONEY_SWITCH");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setSavemoneyMode(true);
        }
        int nSec = SaveMoneyConfig.getSaveMoneySeconds(applicationContext);
        backupSettings.setSavemoneySeconds(nSec);
    }

    /**
     * The switch is written as "true" or "false" whatever the local value was, so a restore can
     * turn save-money mode off.
     */
    private static void saveSavemoneySettings(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("DB_SAVEMONEY_SWITCH",
                String.valueOf(backupSettings.isSavemoneyMode()));
        // Any nonzero value passes through unchanged; for example, 30 is passed to the setter as
        // "30".
        int savemoneySeconds = backupSettings.getSavemoneySeconds();
        // an unset value (0) falls back to 15 seconds
        SaveMoneyConfig.setSaveMoneySeconds(applicationContext,
                String.valueOf(savemoneySeconds == 0 ? 15 : savemoneySeconds));
    }

    /**
     * Check minutes and interval are converted to strings here, and RetryScheduler.saveSettings
     * receives them back as strings on restore.
     */
    private static void loadRetrySettings(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setRetrySwitch(RetryScheduler.isEnabled(applicationContext));
        backupSettings.setRetryCheckMins(String.valueOf(RetryScheduler.getCheckMinutes(applicationContext)));
        backupSettings.setRetryInterval(String.valueOf(RetryScheduler.getInterval(applicationContext)));
    }

    /**
     * The switch, interval and check minutes are written in a single call, so all three are
     * replaced together.
     */
    private static void saveRetrySettings(Context applicationContext, BackupSettings backupSettings) {
        RetryScheduler.saveSettings(applicationContext, backupSettings.isRetrySwitch(),
                backupSettings.getRetryInterval(),
                backupSettings.getRetryCheckMins());
    }

    /**
     * The password is copied as returned. saveRemoteReply passes the password and switch back in
     * the opposite argument order from how they are read here.
     */
    private static void loadRemoteReply(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setRemoteReplySwitchOn(RemoteReplyManager.isRemoteReplyEnabled(applicationContext));
        backupSettings.setRemoteReplyPasswd(RemoteReplyManager.getRemotePassword(applicationContext));
    }

    private static void saveRemoteReply(Context applicationContext, BackupSettings backupSettings) {
        RemoteReplyManager.saveRemoteSettings(applicationContext, backupSettings.getRemoteReplyPasswd(),
                backupSettings.isRemoteReplySwitchOn());
    }

    /**
     * Settings for the call-sending remote command, as a switch and its own password.
     */
    private static void loadRemoteControlCall(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSendCallOn(RemoteControl.isSendCallOn(applicationContext));
        backupSettings.setRemoteControlSendCallPasswd(RemoteControl.getSendCallPasswd(applicationContext));
    }

    private static void saveRemoteControlCall(Context applicationContext, BackupSettings backupSettings) {
        RemoteControl.saveSendCallSettings(applicationContext, backupSettings.getRemoteControlSendCallPasswd(),
                backupSettings.isRemoteControlSendCallOn());
    }

    /**
     * Settings for the SMS-sending remote command. The getter and setter names in BackupSettings
     * use the SSMS spelling, which saveRemoteControlSms also uses.
     */
    private static void loadRemoteControlSms(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSendSMSOn(RemoteControl.isSendSmsOn(applicationContext));
        backupSettings.setRemoteControlSendSSMSPasswd(RemoteControl.getSendSmsPasswd(applicationContext));
    }

    private static void saveRemoteControlSms(Context applicationContext, BackupSettings backupSettings) {
        RemoteControl.saveSendSmsSettings(applicationContext, backupSettings.getRemoteControlSendSSMSPasswd(),
                backupSettings.isRemoteControlSendSMSOn());
    }

    /**
     * Copies the master switch, the on and off passwords, and the all-equal and allow-number
     * flags. saveRemoteControl writes all five back in one call.
     */
    private static void loadRemoteControlSettings(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setRemoteControlSwitchOn(RemoteControl.isRemoteControlOn(applicationContext));
        backupSettings.setRemoteControlPasswdOn(RemoteControl.getPasswdOn(applicationContext));
        backupSettings.setRemoteControlPasswdOff(RemoteControl.getPasswdOff(applicationContext));
        backupSettings.setRemoteControlAllEqual(RemoteControl.isAllEqual(applicationContext));
        backupSettings.setRemoteControlAllowNumber(RemoteControl.isAllowNumber(applicationContext));
    }

    /**
     * Passwords come first in the argument list, then the three flags. Swapping any of them would
     * restore the wrong setting without raising an error.
     */
    private static void saveRemoteControl(Context applicationContext, BackupSettings backupSettings) {
        RemoteControl.saveRemoteControlSettings(applicationContext,
                backupSettings.getRemoteControlPasswdOn(),
                backupSettings.getRemoteControlPasswdOff(),
                backupSettings.isRemoteControlSwitchOn(),
                backupSettings.isRemoteControlAllEqual(),
                backupSettings.isRemoteControlAllowNumber());
    }

    /**
     * Collects the security count, the auto-control and notify switches, and the notify email and
     * phone.
     */
    private static void loadFwdSecurity(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setFwdSecurityCount(SecuritySettings.getCount(applicationContext));
        backupSettings.setFwdSecurityAutoControlOn(SecuritySettings.isAutoControlOn(applicationContext));
        backupSettings.setFwdSecurityNotifyOn(SecuritySettings.isNotifySwitchOn(applicationContext));
        backupSettings.setFwdSecurityNotifyEmail(SecuritySettings.getEmail(applicationContext));
        backupSettings.setFwdSecurityNotifyPhone(SecuritySettings.getPhone(applicationContext));
    }

    /**
     * A count of 0 is treated as "not backed up", so the whole group is skipped and the current
     * security settings stay as they are.
     */
    private static void saveFwdSecurity(Context applicationContext, BackupSettings backupSettings) {
        if (backupSettings.getFwdSecurityCount() != 0) {
            SecuritySettings.saveSecuritySettings(applicationContext, backupSettings.getFwdSecurityCount(),
                    backupSettings.getFwdSecurityNotifyEmail(), backupSettings.getFwdSecurityNotifyPhone(),
                    backupSettings.isFwdSecurityAutoControlOn(),
                    backupSettings.isFwdSecurityNotifyOn());
        }
    }

    /**
     * The switch and the three lock fields are read through LockSettings, but saveLockSettings
     * writes them straight into DB_LOCK_SWITCH and the DB_LOCK_SETTINGS_MAP entries.
     */
    private static void loadLockSettings(Context applicationContext, BackupSettings backupSettings) {
        backupSettings.setLockSwitchOn(LockSettings.isLockEnabled(applicationContext));
        backupSettings.setLockEmail(LockSettings.getEmail(applicationContext));
        backupSettings.setLockPasswd(LockSettings.getPassword(applicationContext));
        backupSettings.setLockPhone(LockSettings.getPhone(applicationContext));
    }

    /**
     * Each field is written only when present, so a backup lacking a value leaves the existing
     * local value in place.
     */
    private static void saveLockSettings(Context applicationContext, BackupSettings backupSettings) {
        // Only "true" is ever written here. A backup whose lock switch is off does not change a
        // lock that is already on.
        if (backupSettings.isLockSwitchOn()) {
            KeyValueStore.getInstance(applicationContext).putValue("DB_LOCK_SWITCH", "true");
        }
        // Each non-null value goes under its own key in the map stored as DB_LOCK_SETTINGS_MAP:
        // passwd, email or phone.
        if (backupSettings.getLockPasswd() != null) {
            KeyValueStore.getInstance(applicationContext).putMapValue("DB_LOCK_SETTINGS_MAP", "passwd", backupSettings.getLockPasswd());
        }
        if (backupSettings.getLockEmail() != null) {
            KeyValueStore.getInstance(applicationContext).putMapValue("DB_LOCK_SETTINGS_MAP", "email", backupSettings.getLockEmail());
        }
        if (backupSettings.getLockPhone() != null) {
            KeyValueStore.getInstance(applicationContext).putMapValue("DB_LOCK_SETTINGS_MAP", "phone", backupSettings.getLockPhone());
        }
    }

    /**
     * The nickname is Base64-encoded before it goes into the backup, while the mobile number is
     * stored as plain text.
     */
    private static void loadRegUser(Context applicationContext, BackupSettings backupSettings) {
        String userNickName = KeyValueStore.getInstance(applicationContext).getValue("user.nickname");
        backupSettings.setRegUserMobile(KeyValueStore.getInstance(applicationContext).getValue("user.mobile"));
        backupSettings.setRegUserName(Base64Util.encode(userNickName));
    }

    /**
     * Each field is written only when it is non-null. The nickname is decoded with
     * Base64Util.decodeDefault, reversing the encoding done in loadRegUser.
     */
    private static void saveRegUser(Context applicationContext, BackupSettings backupSettings) {
        if (backupSettings.getRegUserName() != null) {
            KeyValueStore.getInstance(applicationContext).putValue("user.nickname",
                    Base64Util.decodeDefault(backupSettings.getRegUserName()));
        }
        if (backupSettings.getRegUserMobile() != null) {
            KeyValueStore.getInstance(applicationContext).putValue("user.mobile", backupSettings.getRegUserMobile());
        }
    }


    /**
     * Booleans are set only when the stored text parses as true. The SMTP user, password, host and
     * port are copied only when not blank, so blank values reach the backup as unset.
     */
    private static void loadEmailSettings(Context applicationContext, BackupSettings backupSettings) {
        String strValue = KeyValueStore.getInstance(applicationContext).getValue("FWD_BY_EMAIL_WIFI");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setEmailWifi(true);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("EMAIL_SMTP_SWITCH");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setEmailSMTPSwitch(true);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("EMAIL_SMTP_USER_NAME");
        if (FormatValidator.isNotBlank(strValue)) {
            backupSettings.setEmailSMTPUserName(strValue);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("EMAIL_SMTP_USER_PASSWD");
        if (FormatValidator.isNotBlank(strValue)) {
            backupSettings.setEmailSMTPUserPasswd(strValue);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("DB_SMTP_HOSTADDR");
        if (FormatValidator.isNotBlank(strValue)) {
            backupSettings.setEmailSMTPHostAddr(strValue);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("DB_SMTP_HOSTADDR_PORT");
        if (FormatValidator.isNotBlank(strValue)) {
            backupSettings.setEmailSMTPHostAddrPort(strValue);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("DB_SMTP_SSL");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setEmailSMTPSSL(true);
        }

    }

    /**
     * Every key is written unconditionally, so fields skipped by loadEmailSettings are written
     * back as false or as whatever null the backup holds.
     */
    private static void saveEmailSettings(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("FWD_BY_EMAIL_WIFI",
                String.valueOf(backupSettings.isEmailWifi()));
        KeyValueStore.getInstance(applicationContext).putValue("EMAIL_SMTP_SWITCH",
                String.valueOf(backupSettings.isEmailSMTPSwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("EMAIL_SMTP_USER_NAME",
                backupSettings.getEmailSMTPUserName());
        KeyValueStore.getInstance(applicationContext).putValue("EMAIL_SMTP_USER_PASSWD",
                backupSettings.getEmailSMTPUserPasswd());
        KeyValueStore.getInstance(applicationContext).putValue("DB_SMTP_HOSTADDR", backupSettings.getEmailSMTPHostAddr());
        KeyValueStore.getInstance(applicationContext).putValue("DB_SMTP_HOSTADDR_PORT", backupSettings.getEmailSMTPHostAddrPort());
        KeyValueStore.getInstance(applicationContext).putValue("DB_SMTP_SSL", String.valueOf(backupSettings.isEmailSMTPSSL()));
    }

    /**
     * Mixes two parsing styles: db_popup_switch accepts any case of "true", while NEW_SMS_VIBRATE
     * and NEW_SMS_RINGTONE need an exact "true".
     */
    private static void loadNewSmsSettings(Context applicationContext, BackupSettings backupSettings) {
        String strValue = KeyValueStore.getInstance(applicationContext).getValue("db_popup_switch");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setNewSMSPopupSwitch(true);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("NEW_SMS_NOTIFY_METHOD");
        // Only the exact method "notif" becomes true. Any other non-blank value is backed up as
        // false.
        if (strValue != null && strValue.trim().length() > 0) {
            if (strValue.equals("notif")) {
                backupSettings.setNewSMSNotify(true);
            }
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("NEW_SMS_VIBRATE");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setNewSMSVibrate(true);
        }

        strValue = KeyValueStore.getInstance(applicationContext).getValue("NEW_SMS_RINGTONE");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setNewSMSRing(true);
        }
    }

    /**
     * Writes the popup switch, the notify method, vibrate and ringtone back under the same keys
     * that loadNewSmsSettings reads.
     */
    private static void saveNewSmsSettings(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("db_popup_switch",
                String.valueOf(backupSettings.isNewSMSPopupSwitch()));

        // The notify method is rebuilt from a boolean. A device that had "notif" gets "notif"
        // back, but every other method, blank or not, is restored as "none".
        String strValue = backupSettings.isNewSMSNotify() ? "notif" : "none";
        KeyValueStore.getInstance(applicationContext).putValue("NEW_SMS_NOTIFY_METHOD", strValue);
        KeyValueStore.getInstance(applicationContext).putValue("NEW_SMS_VIBRATE", String.valueOf(backupSettings.isNewSMSVibrate()));
        KeyValueStore.getInstance(applicationContext).putValue("NEW_SMS_RINGTONE", String.valueOf(backupSettings.isNewSMSRing()));
    }

    /**
     * Reads the forwarding settings through one KeyValueStore reference. Each boolean is set only
     * when its stored text reads as true, and text fields are copied only when non-blank, so
     * absent keys leave the BackupSettings defaults.
     */
    private static void loadFwdSettings(Context applicationContext, BackupSettings backupSettings) {
        String strValue;
        KeyValueStore keyValueStore = KeyValueStore.getInstance(applicationContext);
        // The keys read with Boolean.valueOf accept any case of "true". The ones further down that
        // use equals("true") need the exact lower-case text.
        strValue = keyValueStore.getValue("autoswitch");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setFwdSwitch(true);
        }

        strValue = keyValueStore.getValue("FWDSMS_ONGOING_STATE");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setFwdOngoingNotify(true);
        }

        strValue = keyValueStore.getValue("LOW_BATTERY_FWD_SWITCH");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setLowBatterySwitch(true);
        }

        strValue = keyValueStore.getValue("DB_LOW_BATTERY_FWD_TARGETS");
        if (strValue != null && strValue.trim().length() > 0) {
            backupSettings.setLowBatteryFwdTargets(strValue);
        }

        strValue = keyValueStore.getValue("DB_LOW_BATTERY_RATE");
        if (strValue != null && strValue.trim().length() > 0) {
            backupSettings.setLowBatteryRate(strValue);
        }

        strValue = keyValueStore.getValue("DB_LOW_BATTERY_NAME");
        if (strValue != null && strValue.trim().length() > 0) {
            backupSettings.setLowBatteryName(strValue);
        }

        strValue = keyValueStore.getValue("MISSED_CALL_FWD_SWITCH");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setMissedCallSwitch(true);
        }

        strValue = keyValueStore.getValue("DB_MISSED_CALL_ONLY_IN_CONTACT");
        if (strValue != null && Boolean.valueOf(strValue)) {
            backupSettings.setMissedCallOnlyInContact(true);
        }

        // Hang-up is read through MissedCallSettings instead of a raw key, and saveFwdSettings
        // writes it back through the same class.
        if (MissedCallSettings.isMissedCallHangup(applicationContext)) {
            backupSettings.setMissedCallHangup(true);
        }

        strValue = keyValueStore.getValue("DB_MISSED_CALL_FWD_TARGETS");
        if (FormatValidator.isNotEmpty(strValue)) {
            backupSettings.setMissedCallTargets(strValue);
        }

        // Copied as is, null included, and written back verbatim by saveFwdSettings.
        strValue = keyValueStore.getValue("notify_method");
        backupSettings.setFwdNotify(strValue);

        strValue = keyValueStore.getValue("notify_vibrate");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdVibrate(true);
        }

        strValue = keyValueStore.getValue("NOTIFY_FWDSMS_STATE");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdSMSFwdState(true);
        }

        // The stored value is compared with SmsUrls.containSourceName, not parsed as a boolean. On
        // restore, true writes that constant and false writes SmsUrls.notContainSourceName. The
        // same scheme applies to the source number just below.
        strValue = keyValueStore.getValue("contain_source_name");
        if (strValue != null && strValue.equals(SmsUrls.containSourceName)) {
            backupSettings.setFwdContentContainName(true);
        }

        strValue = keyValueStore.getValue("contain_source_number");
        if (strValue != null && strValue.equals(SmsUrls.containSourceNumber)) {
            backupSettings.setFwdContentContainNumber(true);
        }

        strValue = keyValueStore.getValue("split_long_sms");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setSplitLongSMS(true);
        }

        strValue = keyValueStore.getValue("fwd_set_read");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdSetRead(true);
        }

        strValue = keyValueStore.getValue("fwd_delete_sms");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdDelete(true);
        }

        // Text that does not parse as an int is ignored by the empty catch, so retain days keeps
        // its default. For example, "30" becomes 30, while "abc" changes nothing.
        strValue = keyValueStore.getValue("retaindays");
        if (strValue != null && strValue.trim().length() > 0) {
            try {
                backupSettings.setFwdLogRetainDays(Integer.parseInt(strValue));
            } catch (Exception e) {
            }
        }

        strValue = keyValueStore.getValue("CHECK_UNFWD_SMS");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdCheckUnFwdSMS(true);
        }

        strValue = keyValueStore.getValue("FWD_TO_SENTBOX");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdToSentBox(true);
        }

        strValue = keyValueStore.getValue("FWD_BY_NET_SWITCH");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdByNetSwitch(true);
        }

        strValue = keyValueStore.getValue("FWD_BY_NET_WIFI_SWITCH");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdByNetWifiSwitch(true);
        }

        strValue = keyValueStore.getValue("FWDBYNET_VIBRATE");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdByNetVibrate(true);
        }

        strValue = keyValueStore.getValue("FWD_BY_NET_NOTIFY");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdByNetNotify(true);
        }

        strValue = keyValueStore.getValue("FWD_BY_NET_RING");
        if (strValue != null && strValue.equals("true")) {
            backupSettings.setFwdByNetRing(true);
        }

        // Copied without any check, so a null value travels as null and is written back as such.
        backupSettings.setNetNumbers(keyValueStore.getValue("DB_NET_NUMBERS"));

    }

    /**
     * Writes every forwarding key from the backup. Booleans become "true" or "false", and text
     * fields are written as held, including null.
     */
    private static void saveFwdSettings(Context applicationContext, BackupSettings backupSettings) {
        KeyValueStore.getInstance(applicationContext).putValue("autoswitch",
                String.valueOf(backupSettings.isFwdSwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("FWDSMS_ONGOING_STATE",
                String.valueOf(backupSettings.isFwdOngoingNotify()));

        KeyValueStore.getInstance(applicationContext).putValue("LOW_BATTERY_FWD_SWITCH",
                String.valueOf(backupSettings.isLowBatterySwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_LOW_BATTERY_FWD_TARGETS",
                backupSettings.getLowBatteryFwdTargets());
        KeyValueStore.getInstance(applicationContext).putValue("DB_LOW_BATTERY_RATE", backupSettings.getLowBatteryRate());
        KeyValueStore.getInstance(applicationContext).putValue("DB_LOW_BATTERY_NAME", backupSettings.getLowBatteryName());

        KeyValueStore.getInstance(applicationContext).putValue("MISSED_CALL_FWD_SWITCH",
                String.valueOf(backupSettings.isMissedCallSwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_MISSED_CALL_ONLY_IN_CONTACT",
                String.valueOf(backupSettings.isMissedCallOnlyInContact()));

        MissedCallSettings.saveMissedCallHangup(applicationContext, backupSettings.isMissedCallHangup());
        KeyValueStore.getInstance(applicationContext).putValue("DB_MISSED_CALL_FWD_TARGETS", backupSettings.getMissedCallTargets());

        KeyValueStore.getInstance(applicationContext).putValue("notify_method",
                backupSettings.getFwdNotify());
        KeyValueStore.getInstance(applicationContext).putValue("notify_vibrate",
                String.valueOf(backupSettings.isFwdVibrate()));
        KeyValueStore.getInstance(applicationContext).putValue("NOTIFY_FWDSMS_STATE",
                String.valueOf(backupSettings.isFwdSMSFwdState()));

        // The two content-format keys store SmsUrls constants rather than boolean text, matching
        // the comparisons used in loadFwdSettings.
        KeyValueStore.getInstance(applicationContext).putValue("contain_source_name",
                backupSettings.isFwdContentContainName() ? SmsUrls.containSourceName
                        : SmsUrls.notContainSourceName);
        KeyValueStore.getInstance(applicationContext).putValue("contain_source_number",
                backupSettings.isFwdContentContainNumber() ? SmsUrls.containSourceNumber
                        : SmsUrls.notContainSourceNumber);
        KeyValueStore.getInstance(applicationContext).putValue("split_long_sms",
                String.valueOf(backupSettings.isSplitLongSMS()));
        KeyValueStore.getInstance(applicationContext).putValue("fwd_set_read",
                String.valueOf(backupSettings.isFwdSetRead()));
        KeyValueStore.getInstance(applicationContext).putValue("fwd_delete_sms",
                String.valueOf(backupSettings.isFwdDelete()));
        KeyValueStore.getInstance(applicationContext).putValue("retaindays",
                String.valueOf(backupSettings.getFwdLogRetainDays()));
        KeyValueStore.getInstance(applicationContext).putValue("CHECK_UNFWD_SMS",
                String.valueOf(backupSettings.isFwdCheckUnFwdSMS()));
        KeyValueStore.getInstance(applicationContext).putValue("FWD_TO_SENTBOX",
                String.valueOf(backupSettings.isFwdToSentBox()));

        KeyValueStore.getInstance(applicationContext).putValue("FWD_BY_NET_SWITCH",
                String.valueOf(backupSettings.isFwdByNetSwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("FWDBYNET_VIBRATE", String.valueOf(backupSettings.isFwdByNetVibrate()));
        KeyValueStore.getInstance(applicationContext).putValue("FWD_BY_NET_NOTIFY", String.valueOf(backupSettings.isFwdByNetNotify()));
        KeyValueStore.getInstance(applicationContext).putValue("FWD_BY_NET_RING", String.valueOf(backupSettings.isFwdByNetRing()));
        KeyValueStore.getInstance(applicationContext).putValue("FWD_BY_NET_WIFI_SWITCH",
                String.valueOf(backupSettings.isFwdByNetWifiSwitch()));
        KeyValueStore.getInstance(applicationContext).putValue("DB_NET_NUMBERS", backupSettings.getNetNumbers());

        // The broadcast is sent after all the net-forwarding keys are written, so receivers see
        // the complete new configuration. restoreRules sends the same action.
        BroadcastSender.sendBroadcast(applicationContext, "com.syvotec.wozhuan3.NET_CONFIG_CHANGED");
    }

    /**
     * The user rules become a rule JSON string, then Base64. A null list leaves strRuleList unset.
     */
    private static void backupRules(Context applicationContext, BackupSettings backupSettings) {
        List<Rule> rules = RuleStore.getUserRules(applicationContext);
        if (rules != null) {
            backupSettings.setStrRuleList(Base64Util.encode(JsonCodec.toRulesJson(rules)));
        }

    }

    /**
     * Reverses backupRules: Base64-decodes, parses, and stores the rules through RuleStore. When
     * the parse yields null, nothing is saved and no broadcast is sent.
     */
    private static void restoreRules(Context applicationContext, BackupSettings backupSettings) {
        try {
            List<Rule> rules = JsonCodec.fromRulesJson(Base64Util.decodeDefault(backupSettings.getStrRuleList()));
            if (rules != null) {
                // Every restored rule gets a fresh update time, taken from the clock separately
                // for each rule, instead of keeping the time recorded in the backup.
                for (Rule rule : rules) {
                    rule.setUpdateTime(System.currentTimeMillis());
                }
                RuleStore.saveUserRules(applicationContext, rules);
                BroadcastSender.sendBroadcast(applicationContext, "com.syvotec.wozhuan3.NET_CONFIG_CHANGED");
                AppLog.logToFile("restore rules ok:" + rules.size());
            }
        } catch (Exception e) {
            AppLog.logError(e.getMessage(), e);
        }

    }

}
