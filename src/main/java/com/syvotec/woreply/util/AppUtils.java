/*
 * Static helpers that read app state from three sources: manifest meta-data loaded through
 * PackageManager, string flags kept in the KeyValueStore, and live system services for the ringer
 * and battery state. Flags are stored as text, the setters write "true", and the readers treat a
 * missing entry as false. The channel checks read the "appChannel" meta-data entry, and the
 * permission helpers use them to pick one of the SmsUrls permission arrays. openMarketRating also
 * writes the rated flag that isRated reads back.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.widget.Toast;

import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreplyen.R;

import java.io.File;
import java.util.List;
import java.util.Locale;

public final class AppUtils {
    private AppUtils() {
    }

    /**
     * Loads this package's ApplicationInfo with GET_META_DATA so that the manifest meta-data
     * bundle is filled in. Returns null when the package lookup fails, and Bundle.getString gives
     * null for a key that is absent or holds a non-string value.
     */
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return appInfo.metaData.getString(key);
    }

    public static void setNeedRegSmsReceiver(Context context, boolean needReg) {
        // String.valueOf stores the flag as the text "true" or "false".
        KeyValueStore.getInstance(context).putValue("DB_NEED_REG_SMS_RECEIVER", String.valueOf(needReg));
    }

    /**
     * A missing entry counts as not agreed, and Boolean.parseBoolean ignores letter case, so
     * "TRUE" stored by other code would also count as agreed.
     */
    public static boolean isPrivacyAgreed(Context context) {
        String agreed = KeyValueStore.getInstance(context).getValue("DB_PRIVACY_AGREED");
        return (agreed != null && Boolean.parseBoolean(agreed));
    }

    public static void setPrivacyAgreed(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_PRIVACY_AGREED", "true");
    }

    /**
     * Uses the last-modified time of the installed APK file, in milliseconds since the epoch,
     * rather than a package-manager install field. Returns -1 when the package cannot be found,
     * and File.lastModified gives 0 if the file is absent or unreadable.
     */
    public static long getAppInstallTime(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        long installTime;
        try {
            applicationInfo = pm.getApplicationInfo(context.getApplicationContext().getPackageName(), 0);
            String sourceDir = applicationInfo.sourceDir;
            File apkFile = new File(sourceDir);
            installTime = apkFile.lastModified();
        } catch (PackageManager.NameNotFoundException e) {
            installTime = -1;
        }

        return installTime;
    }

    public static boolean isKitKatOrLater(Context context){
        int sdkVersion = Build.VERSION.SDK_INT;
        return (sdkVersion >= Build.VERSION_CODES.KITKAT);
    }

    public static boolean isMmsReplyOn(Context context) {
        String switchVal = KeyValueStore.getInstance(context).getValue("DB_MMS_REPLY_SWITCH");
        // A missing or blank value counts as off; any other value is parsed as a boolean, ignoring
        // letter case.
        return StringUtils.isNotBlank(switchVal) && Boolean.parseBoolean(switchVal);
    }

    public static boolean isRingerSilent(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
    }

    public static boolean isCharging(Context context){
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED returns the last sticky battery
        // broadcast without subscribing, so there is nothing to unregister afterwards.
        Intent batteryStatus = context.registerReceiver(null, ifilter);
        // -1 is used when the status extra is absent and matches neither constant, so the result
        // is then "not charging". A full battery is reported as charging.
        int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                status == BatteryManager.BATTERY_STATUS_FULL;
    }

    public static boolean isRingerVibrate(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE;
    }

    public static boolean isRated(Context context) {
        // Compares exactly and case-sensitively with "true", unlike the parseBoolean check in
        // isPrivacyAgreed; openMarketRating writes this flag.
        String rated = KeyValueStore.getInstance(context).getValue("DB_RATED");
        return (rated != null && rated.equals("true"));
    }

    public static boolean isGuideHidden(Context context) {
        String hidden = KeyValueStore.getInstance(context).getValue("DB_GUIDE_HIDDEN");
        return (hidden != null && hidden.equals("true"));
    }

    public static boolean isRateHidden(Context context) {
        String hidden = KeyValueStore.getInstance(context).getValue("rate_hidden");
        return (hidden != null && hidden.equals("true"));
    }

    public static void setGuideHidden(Context context) {
        KeyValueStore.getInstance(context).putValue("DB_GUIDE_HIDDEN", "true");
    }

    public static void setRateHidden(Context context) {
        KeyValueStore.getInstance(context).putValue("rate_hidden", "true");
    }

    /**
     * Opens this package's store listing through a market: URI. queryIntentActivities first checks
     * that some activity can handle the intent, which avoids ActivityNotFoundException, and a long
     * toast is shown instead when none can.
     */
    public static void openMarketRating(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY drops the store screen from the back stack once the user leaves it, and
        // NEW_DOCUMENT combined with MULTIPLE_TASK launches it as a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        List<ResolveInfo> ris = context.getPackageManager().queryIntentActivities(goToMarket, 0);
        if (ris.size() > 0) {
            context.startActivity(goToMarket);
        } else {
            Toast.makeText(context, context.getString(R.string.no_market_found), Toast.LENGTH_LONG).show();
        }
        // Written after both branches, so isRated returns true after this call even when no store
        // app was found.
        KeyValueStore.getInstance(context).putValue("DB_RATED", String.valueOf(true));
    }

    public static boolean isFwdCountAtLeastTen(Context context) {
        // The counter is StatsHelper's entry for the current month, and the threshold is
        // inclusive: 9 gives false and 10 gives true. Because the month key changes, the result
        // can fall back to false when a new month begins.
        int fwdCountThisMonth = StatsHelper.getFwdCountThisMonth(context);
        return fwdCountThisMonth >= 10;
    }


    public static int getSdkVersion(Context context) {
        return Build.VERSION.SDK_INT;
    }


    public static boolean isChannelOne(Context context) {
        String c = getMetaData(context, "appChannel");
        return c != null && c.trim().startsWith("");
    }

    public static boolean isChannelTwo(Context context) {
        String c = getMetaData(context, "appChannel");
        return c != null && c.trim().startsWith("");
    }

    public static boolean isChannelExact(Context context) {
        String c = getMetaData(context, "appChannel");
        return c != null && (c.trim().equalsIgnoreCase(""));
    }

    public static String getAppAlias(Context context) {
        return getMetaData(context, "appAlias");
    }

    public static boolean isLocaleLanguageMatched(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        if (lang.toLowerCase().contains("")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasNoPermission(Context context) {
        return !PermissionUtils.hasAllPermissions(context, new String[]{});
    }

    public static boolean hasRequiredPermissions(Context context) {
        // Picks the channel-one list when isChannelOne holds and the default list otherwise;
        // unlike getRequiredPermissions, it never selects the exact-channel list.
        return PermissionUtils.hasAllPermissions(context,
                isChannelOne(context) ? SmsUrls.channelOnePermissions : SmsUrls.defaultPermissions);
    }

    public static String[] getRequiredPermissions(Context context) {
        // The channel-one check runs first, so a channel value that satisfies both isChannelOne
        // and isChannelExact yields the channel-one list.
        if (isChannelOne(context)) {
            return SmsUrls.channelOnePermissions;
        }
        if (isChannelExact(context)) {
            return SmsUrls.exactChannelPermissions;
        }
        return SmsUrls.defaultPermissions;
    }

}
