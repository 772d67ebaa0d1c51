/*
 * Decides whether the app may run by combining three values from KeyValueStore: the server version
 * info (SERVER_VERSION), the imported license (LC) and the last registration time
 * (REGISTER_LAST_TIME). checkLicense applies them in that order, and each stage can override the
 * valid, warning and message fields set by the one before it. The license is stored as
 * Base64-encoded JSON parsed into DefaultLicense. getLicense re-reads it and caches it in
 * currentLicense, and getLicenseTypeName reads only that cache. Clearing the license, or importing
 * one that is not valid, turns off the lock, security and remote-control switches.
 */
package com.syvotec.woreply.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.google.gson.Gson;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.CheckLicenseResult;
import com.syvotec.woreply.domain.VersionInfo;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.domain.DefaultLicense;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.lists.CryptoHelper;

public class LicenseManager {
    /**
     * Last license parsed by getLicense; it is null until then and is cleared by clearLicense.
     * When LC is absent, getLicense keeps returning this old value.
     */
    static ILicense currentLicense;

    static Gson gson = new Gson();

    public static CheckLicenseResult checkLicense(Context context) {
        CheckLicenseResult checkLicenseResult = new CheckLicenseResult();

        // 版更
        String serverVersionStr = KeyValueStore.getInstance(context).getValue("SERVER_VERSION");
        if (serverVersionStr != null) {
            VersionInfo versionInfo = gson.fromJson(serverVersionStr, VersionInfo.class);
            if (versionInfo != null && UpdateManager.needsUpdate(context, App.getAppVersion(context), versionInfo.getVersion())) {
                // Whole days since the newer version's release, truncated, so 65.9 days counts as
                // 65 and gets no warning. From 66 to 129 days the warning shows 130 - overdays
                // days left, so 100 days shows 30. Exactly 130 gives the final warning, and 131 or
                // more makes the result invalid.
                long overdays = (System.currentTimeMillis() - versionInfo.getReleaseDate()) / 1000 / 60 / 60 / 24;
                if (overdays > 130) {
                    checkLicenseResult.setValid(false);
                    String tmpl = context.getString(R.string.update_overtime);
                    String msg = String.format(tmpl, versionInfo.getVersion());
                    checkLicenseResult.setMessage(msg);
                } else if (overdays == 130) {
                    checkLicenseResult.setWarning(true);
                    String tmpl = context.getString(R.string.update_warning_final);
                    String msg = String.format(tmpl, versionInfo.getVersion());
                    checkLicenseResult.setMessage(msg);
                } else if (overdays > 65) {
                    checkLicenseResult.setWarning(true);
                    String tmpl = context.getString(R.string.update_warning);
                    String msg = String.format(tmpl, versionInfo.getVersion(), String.valueOf(130 - overdays));
                    checkLicenseResult.setMessage(msg);
                }
            }
        }

        // 激活
        if (isLicenseValid(context)) {
            // A valid license overrides the update outcome: the result becomes valid with no
            // warning, but any message set by the version stage stays.
            checkLicenseResult.setValid(true);
            checkLicenseResult.setWarning(false);
        }

        // Registration checks run only when the earlier stages left the result valid and without a
        // warning.
        if (checkLicenseResult.isValid() && !checkLicenseResult.isWarning()) {
            // 注册逾期
            String regDayStr = KeyValueStore.getInstance(context).getValue("REGISTER_LAST_TIME");
            if (regDayStr != null) {
                // The stored value is epoch milliseconds; a non-numeric value throws
                // NumberFormatException, which nothing here catches.
                long regDay = Long.parseLong(regDayStr);
                long curDay = System.currentTimeMillis();
                // Uses the same truncated day count: over 30 days makes the result invalid,
                // exactly 30 gives the final warning, and 16 to 29 days warns with 30 - regDays
                // left, so 20 days shows 10.
                long regDays = (curDay - regDay) / 1000 / 60 / 60 / 24;
                if (regDays > 30) {
                    String warning22 = context.getString(R.string.reg_overtime);
                    checkLicenseResult.setValid(false);
                    checkLicenseResult.setMessage(warning22);
                } else if (regDays == 30) {
                    checkLicenseResult.setWarning(true);
                    String warning30 = context.getString(R.string.reg_warning_final);
                    String msg = String.format(warning30);
                    checkLicenseResult.setMessage(msg);
                } else if (regDays > 15) {
                    checkLicenseResult.setWarning(true);
                    String warning30 = context.getString(R.string.reg_warning);
                    String msg = String.format(warning30, String.valueOf(30 - regDays));
                    checkLicenseResult.setMessage(msg);
                }

                // L2有效期
                if (isLifetimeLicense(context)) {
                    // A lifetime license discards the registration outcome above and uses a looser
                    // schedule. At 40 days, for example, the result was made invalid above; here
                    // it becomes valid again with no warning, but the reg_overtime message set
                    // above remains.
                    checkLicenseResult.setValid(true);
                    checkLicenseResult.setWarning(false);

                    if (regDays > 60) {
                        checkLicenseResult.setWarning(true);
                        checkLicenseResult.setMessage(context.getString(R.string.reg_overtime));
                    }

                    // After 120 days both branches apply, so the warning stays set and the result
                    // is invalid.
                    if (regDays > 120) {
                        checkLicenseResult.setValid(false);
                        checkLicenseResult.setMessage(context.getString(R.string.reg_overtime));
                    }
                }
            }
        }
        return checkLicenseResult;
    }

    private static void clearLicense() {
        currentLicense = null;
    }

    /**
     * Blank input clears the license the same way resetLicense does. Otherwise the text is
     * Base64-decoded and parsed, and it is stored only if parsing yields an object. An encrypted
     * copy of the JSON goes into LC_HASH, and DB_LC_REMAIN_DAYS is blanked so getRemainingDays no
     * longer caps the result. Decoding or parsing errors are logged, and the previously stored
     * license stays.
     */
    public static void importLicense(Context context, String lc) {
        if (lc == null || lc.trim().equals("")) {
            KeyValueStore.getInstance(context).putValue("LC", "");
            KeyValueStore.getInstance(context).putValue("LC_HASH", "");
            clearLicense();
            resetSecuritySwitches(context);
            return;
        }
        try {
            AppLog.logToFile("got lc=" + lc);
            String licJsonStr = Base64Util.decodeDefault(lc);
            AppLog.logToFile("got lc bd=" + licJsonStr);
            ILicense obj = gson.fromJson(licJsonStr, DefaultLicense.class);
            if (obj != null) {
                KeyValueStore.getInstance(context).putValue("LC", lc);
                // reset db's remaining days
                KeyValueStore.getInstance(context).putValue("DB_LC_REMAIN_DAYS", "");
                KeyValueStore.getInstance(context).putValue("LC_HASH", CryptoHelper.getInstance().encrypt(licJsonStr));
                AppLog.logInfo("got lc info " + obj.getStatus() + "," + obj.getType());
                // reset
                if (!isLicenseValid(context)) {
                    // Reached when the new license has the wrong status or type, or its type-3 day
                    // count has run out.
                    resetSecuritySwitches(context);
                }
            }
        } catch (Exception e) {
            Log.e("WoReply2", "", e);
        }
    }

    /**
     * Lifetime means status 6 with type 4; the license is reloaded from storage on every call.
     */
    public static boolean isLifetimeLicense(Context context) {
        ILicense license = getLicense(context);
        if (license != null
                && license.getStatus() == 6
                && license.getType() == 4)
            return true;
        else
            return false;
    }

    /**
     * Re-parses LC on every call and refreshes the cache. When LC is absent, the cached license is
     * returned instead, and it may be null.
     */
    public static ILicense getLicense(Context context) {
        String lc = KeyValueStore.getInstance(context).getValue("LC");
        if (lc != null) {
            String licJsonStr = Base64Util.decodeDefault(lc);
            currentLicense = gson.fromJson(licJsonStr, DefaultLicense.class);
        }
        return currentLicense;
    }

    public static boolean isDisabled(Context context) {
        String isInvalid = KeyValueStore.getInstance(context).getValue("INVALID");
        if (isInvalid != null && isInvalid.equals("true")) {
            return true;
        }
        return false;
    }

    /**
     * True only when there is no valid license and StatsHelper counts more than 30 forwards this
     * month.
     */
    public static boolean isTrialExpired(Context context) {
        int count = StatsHelper.getFwdCountThisMonth(context);
        if (!LicenseManager.isLicenseValid(context)
                && count > 30) {
            return true;
        }
        return false;
    }

    /**
     * Turns off the autoswitch and popup switches and sets INVALID, so isDisabled returns true,
     * before trying to show the alert. If the context cannot show a dialog, only the alert is
     * skipped; the flags are already saved.
     */
    public static void disableApp(Context context) {
        disableAutoSwitch(context);
        KeyValueStore.getInstance(context).putValue("INVALID", "true");
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.title_alert)
                    .setMessage(R.string.app_disabled);
            alertDialog.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    UpdateManager.lastPromptTime = 0L;
                }
            });
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Restores only autoswitch; the db_popup_switch that disableApp also cleared stays off.
     */
    public static void enableApp(Context context) {
        enableAutoSwitch(context);
        KeyValueStore.getInstance(context).putValue("INVALID", "false");
    }

    /**
     * Reads only the cached license, so it returns null until getLicense, or a method that calls
     * it, has run. Type 3 maps to the L1 name, type 4 to L2, and any other type to null.
     */
    public static String getLicenseTypeName(Context context) {
        if (currentLicense == null) {
            return null;
        }
        int licenseType = currentLicense.getType();
        if (licenseType == 3) {
            return context.getString(R.string.vip_L1);
        } else if (licenseType == 4) {
            return context.getString(R.string.vip_L2);
        } else {
            return null;
        }
    }

    // 获取剩余天数
    // Integer.MAX_VALUE：永久
    // n：n天
    public static int getRemainingDays(Context context) {
        // For status 6 type 3, the result is validateDays minus whole days since activation. With
        // 365 valid days activated 100 days ago it gives 265, and it turns negative once the
        // license expires. Any other status or type leaves 0.
        ILicense license = getLicense(context);
        int days = 0;
        if (license != null && license.getStatus() == 6) {
            if (license.getType() == 4) {
                days = Integer.MAX_VALUE;
            } else if (license.getType() == 3) {
                int usedDays = (int) ((System.currentTimeMillis() - license.getActivateTime()) / 1000 / 60 / 60 / 24);
                days = (int) license.getValidateDays() - usedDays;
            }
        }
        try {
            // 如果数据库中设置的剩余时间较小，则优先使用数据库的设置。
            String value = KeyValueStore.getInstance(context).getValue("DB_LC_REMAIN_DAYS");
            if (StringUtils.isNotBlank(value)) {
                // A non-blank stored value caps the result, so a stored 10 with 265 computed gives
                // 10. An unparsable value is ignored through the catch, and the computed days
                // stand.
                days = Math.min(Integer.parseInt(value), days);
            }
        } catch (Exception e) {
        }
        return days;
    }

    /**
     * Type 3 stays valid while the used days are at most validateDays, so a 30-day license is
     * still valid on day 30 and fails on day 31. Type 4 is valid with no time check. Any other
     * status or type is invalid.
     */
    public static boolean isLicenseValid(Context context) {
        ILicense license = getLicense(context);
        if (license == null) {
            return false;
        }
        boolean isValid = false;
        if (license != null && license.getStatus() == 6) {
            if (license.getType() == 3) {
                int usedDays = (int) ((System.currentTimeMillis() - license.getActivateTime()) / 1000 / 60 / 60 / 24);
                if (usedDays <= license.getValidateDays()) {
                    isValid = true;
                }
            } else if (license.getType() == 4) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Clears the stored license and its hash, drops the cache and turns off the security switches.
     */
    public static void resetLicense(Context context) {
        KeyValueStore.getInstance(context).putValue("LC", "");
        KeyValueStore.getInstance(context).putValue("LC_HASH", "");
        clearLicense();
        resetSecuritySwitches(context);
    }

    /**
     * Compares MailSender2's SMTP count with 30; no time is involved.
     */
    public static boolean isTrialOverThirtyDays(Context context) {
        int count = MailSender2.getSmtpCount(context);
        if (count > 30) {
            return true;
        }
        return false;
    }

    private static void enableAutoSwitch(Context context) {
        KeyValueStore.getInstance(context).putValue("autoswitch", Boolean.toString(true));
    }

    private static void disableAutoSwitch(Context context) {
        KeyValueStore.getInstance(context).putValue("autoswitch", Boolean.toString(false));
        KeyValueStore.getInstance(context).putValue("db_popup_switch", Boolean.toString(false));
    }

    /**
     * Turns off the lock switch read by LockSettings.isLockEnabled, the forwarding auto-control
     * and notify entries, and remote control's switchOn.
     */
    private static void resetSecuritySwitches(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_LOCK_SWITCH", Boolean.toString(false));
        KeyValueStore.getInstance(context).putMapValue("FWD_SECURITY_SETTINGS_MAP",
                "autoControlSwitch", String.valueOf(false));
        KeyValueStore.getInstance(context).putMapValue("FWD_SECURITY_SETTINGS_MAP",
                "notifySwitch", String.valueOf(false));

        // remote control switch
        KeyValueStore.getInstance(context).putMapValue("REMOTE_CONTROL_SETTINGS_MAP",
                "switchOn", String.valueOf(false));
    }

}
