/*
 * Registers the device with the reply web service and applies the instructions the service
 * returns. registerWithCallback stores the context and callback, skips the request when
 * forceRegister is true and this hour is already recorded, and starts a RegistrationTask that asks
 * this object, as StringProvider, for the user JSON built by buildUser. With no external callback
 * the task reports back to onSuccess here, which records the hour, parses a RegResponse and hands
 * it to handleRegResponse to update license, popup, debug upload, counters and user details in
 * KeyValueStore. One shared instance carries the context, flag and callback between these steps.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.Event;
import com.syvotec.woreply.domain.RegResponse;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.domain.DefaultLicense;
import com.syvotec.wozhuan3.common.domain.ILicense;
import com.syvotec.wozhuan3.common.domain.User;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class RegistrationManager implements StringProvider, ResultCallback {
    private static Gson gson = new Gson();
    /**
     * Created lazily in buildUser, the only method that uses it.
     */
    private static ReplyRuleStore ruleStore;
    private boolean forceRegister;
    /**
     * Set by registerWithCallback, or by handleRegResponse when it is still null; the private
     * helpers and getValue, which runs on the task's background thread, read it.
     */
    private Context appContext;
    private ResultCallback callback;
    private static RegistrationManager instance;

    private RegistrationManager() {
    }

    /**
     * returns user nickname and mobile number
     * first value is mobile number, the second is the nickname
     *
     * @return
     */
    public static String[] getUserInfo(Context context) {
        String nickname = null;
        String mobile = null;
        // The array is created only after both reads succeed, so an exception in either read
        // returns null; otherwise index 0 holds the mobile and index 1 the nickname, each left
        // null when not stored.
        String result[] = null;
        try {
            nickname = KeyValueStore.getInstance(context).getValue("user.nickname");
            mobile = KeyValueStore.getInstance(context).getValue("user.mobile");
            result = new String[2];
            if (null != mobile)
                result[0] = mobile;
            if (null != nickname)
                result[1] = nickname;

        } catch (Exception e) {
        }
        return result;
    }

    public static String getUserNickname(Context context) {
        return KeyValueStore.getInstance(context).getValue("user.nickname");
    }

    public static String getUserMobile(Context context) {
        return KeyValueStore.getInstance(context).getValue("user.mobile");
    }

    /**
     * The device's own number as its SIM reports it; null when unknown or not permitted.
     */
    public static String getLocalPhoneNumber(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return telephonyManager == null ? null : telephonyManager.getLine1Number();
        } catch (SecurityException e) {
            return null;
        }
    }

    /**
     * The mobile is always required, and the nickname is required as well when requireNickname is
     * true; with a mobile stored and no nickname, the result is true for false and false for true.
     */
    public static boolean hasUserInfo(Context context, boolean requireNickname) {
        boolean result = false;
        String[] userInfo = getUserInfo(context);
        if (null != userInfo && userInfo.length == 2) {
            if (null == userInfo[0])
                return false;
            if (!requireNickname) {
                if (null == userInfo[0])
                    return false;
            } else {
                if (null == userInfo[1])
                    return false;
            }

            result = true;
        }
        return result;
    }


    /**
     * Expects text of the form count-wx-days: 5-wx-30 stores count 5 and days 30, while 5-wx--2
     * parses days as -2 and stores 0. Text without the separator deletes both keys. An unparsable
     * or missing days part throws before anything is written, and the exception is swallowed.
     */
    private void updateWxExtra(String wxExtraInfo) {

        boolean noInfo = wxExtraInfo.indexOf("-wx-") == -1;
        if (noInfo) {
            KeyValueStore.getInstance(appContext).deleteKey("DB_WX_EXTRA_COUNT");
            KeyValueStore.getInstance(appContext).deleteKey("DB_WX_EXTRA_RDAYS");
        } else {
            try {
                String ops[] = wxExtraInfo.split("-wx-");
                int requestRDays = Integer.parseInt(ops[1]);
                KeyValueStore.getInstance(appContext).putValue("DB_WX_EXTRA_COUNT", ops[0]);
                if (requestRDays >= 0) {
                    KeyValueStore.getInstance(appContext).putValue("DB_WX_EXTRA_RDAYS", ops[1]);
                } else {
                    KeyValueStore.getInstance(appContext).putValue("DB_WX_EXTRA_RDAYS", "0");
                }
                AppLog.logToFile("update local wxExtra ok:" + requestRDays + ",count=" + ops[0]);
            } catch (Exception e) {
            }
        }
    }

    private void saveNetTotalCount(String fwdByNetTotalCount) {
    }

    private void saveNetRemainCount(String fwdByNetRemainCount) {
    }


    /**
     * Writes only when the local count is still 0 and the server count is positive, so the stored
     * value becomes the server's: local 0 with "12" gives 12, while a local 3 is left alone.
     * Non-numeric input is ignored.
     */
    private void updateMonthlyCount(String monthFwdCountNow) {
        int lastCount = StatsHelper.getFwdCountThisMonth(appContext);
        try {
            int requestCount = Integer.parseInt(monthFwdCountNow);
            //注意，这个地方只做第一次更新
            boolean neverSave = lastCount == 0;
            if (neverSave && lastCount < requestCount) {
                StatsHelper.setMonthFwdCount(appContext, lastCount + requestCount); //当月之前也已经转发了数次
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * 保存返回的升级信息
     *
     * @param response
     */
    private void saveLcJson(String response) {
        // The raw lc_json value goes to LicenseManager as it is; it is null when the response sets
        // the update flag but carries no lc_json entry.
        LicenseManager.importLicense(appContext, response);
    }

    /**
     * 根据响应信息，更新用户版本状态
     */
    private void ensureVersionEnabled() {
        // Reached when the server flags the app as disabled; the app is actually disabled only if
        // the locally stored license is also invalid.
        if (LicenseManager.isLicenseValid(appContext)) {
            //不需要启用
        } else {
            //需要重新禁用
            LicenseManager.disableApp(appContext);
            AppLog.writeLog(appContext, "version disabled.");
        }
    }

    private static Properties buildOtherProps(Context context) {
        // Extra fields sent with each registration: the month's auto-reply count, the stored
        // license hash or an empty string, Base64-encoded license key info, the web user name when
        // it has text, and fixed clientType and isCN values.
        Properties others = new Properties();
        int monthFwdCount = StatsHelper.getAutoReplyCountThisMonth(context);
        others.setProperty("monthAutoReplyCount", String.valueOf(monthFwdCount));

        String lcHash = KeyValueStore.getInstance(context).getValue("LC_HASH");
        others.setProperty("lc_json_hash", lcHash == null ? "" : lcHash);

        //set key info
        ILicense license = LicenseManager.getLicense(context);
        String keyInfo = DefaultLicense.getLcKeyInfo(license);
        others.setProperty("lc_key_info", Base64Util.encode(keyInfo));

        String userName = WebForwardHelper.getUserName(context);
        if (TextValidator.hasText(userName)) {
            others.setProperty("webUserName", userName);
        }
        others.setProperty("clientType", "netty2");

        others.setProperty("isCN", "true");
        return others;
    }

    public static User buildUser(Context context) {
        if (ruleStore == null)
            ruleStore = new ReplyRuleStore();
        User u = new User();
        // The os.version system property is followed by the build's incremental value in
        // parentheses.
        u.setOsVersion(System.getProperty("os.version") + "(" + android.os.Build.VERSION.INCREMENTAL + ")");
        u.setOsApiLevel(android.os.Build.VERSION.SDK);
        u.setDevice(android.os.Build.DEVICE);
        u.setBrand(android.os.Build.BRAND);
        u.setHardware(android.os.Build.HARDWARE);
        u.setManu(android.os.Build.MANUFACTURER);
        u.setModel(android.os.Build.MODEL);
        u.setProduct(android.os.Build.PRODUCT);
        u.setDeviceId(App.getDeviceId(context));
        int monthFwdCount = StatsHelper.getAutoReplyCountThisMonth(context);
        u.setFwdCount(monthFwdCount);

        u.setRuleCount(ruleStore.countRules(context));

        // Creation time and last login time are both set to the current time on every call.
        u.setCreateTime(System.currentTimeMillis());
        u.setLastLoginTime(System.currentTimeMillis());
        u.setVersion(App.getAppVersion(context));

        u.setOtherProps(buildOtherProps(context));

        try {
            String nickname = KeyValueStore.getInstance(context).getValue("user.nickname");
            String mobile = KeyValueStore.getInstance(context).getValue("user.mobile");
            if (null != mobile)
                u.setMobileNumber(mobile);
            if (null != nickname)
                u.setUserName(nickname);

        } catch (Exception ignore) {
        }
        // This runs after the stored nickname is applied, so the user name sent is always "cn" and
        // the nickname never reaches the server through this field.
        u.setUserName("cn");

        return u;
    }


    /**
     * 保存剩余天数，只保留较小的值
     *
     * @param lcRemainDays
     */
    private void saveRemainDays(int lcRemainDays) {
        // Keeps the smaller value: with 30 cached, 10 replaces it and 40 does not, and with
        // nothing cached any value is stored. An unparsable cached value throws, is swallowed, and
        // stays in place.
        String remainDaysCached = KeyValueStore.getInstance(appContext).getValue("DB_LC_REMAIN_DAYS");
        try {
            if (remainDaysCached == null || Integer.parseInt(remainDaysCached) >= lcRemainDays) {
                KeyValueStore.getInstance(appContext).putValue("DB_LC_REMAIN_DAYS", String.valueOf(lcRemainDays));
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * 注册成功后，记录下注册信息
     */
    private void recordRegistration() {
        // The key is today's date followed by the current hour, so registration state is tracked
        // per hour.
        String today = TimeUtil.getToday()+ TimeUtil.getCurrentHour();

        //先取出所有的注册状态信息
        String states = KeyValueStore.getInstance(appContext).getValue("REGISTER_STATE");
        Map<String, Boolean> stateMap = JsonCodec.fromBooleanMapJson(states);
        // A map without the current hour's key is replaced by an empty one, so entries from
        // earlier hours are discarded rather than piling up.
        if (stateMap == null || stateMap.get(today) == null) {
            stateMap = new HashMap<String, Boolean>();
        }
        stateMap.put(today, true);

        states = JsonCodec.toBooleanMapJson(stateMap);
        KeyValueStore.getInstance(appContext).putValue("REGISTER_STATE", states);
        // 本次注册时间
        KeyValueStore.getInstance(appContext).putValue("REGISTER_LAST_TIME", String.valueOf(System.currentTimeMillis()));

    }

    /**
     * 本小时内是否已经注册
     */
    public boolean isRegistered(Context context) {
        String today = TimeUtil.getToday()+ TimeUtil.getCurrentHour();
        String states = KeyValueStore.getInstance(context).getValue("REGISTER_STATE");
        Map<String, Boolean> stateMap = JsonCodec.fromBooleanMapJson(states);
        // Only an explicit true under the current hour's key counts; a missing map or key gives
        // false.
        if (stateMap != null && stateMap.get(today) != null) {
            return stateMap.get(today);
        } else {
            return false;
        }
    }

    /**
     * 保存最后的注册信息
     *
     * @param lastRegInfo
     */
    private void saveLastRegInfo(String lastRegInfo) {
        if (lastRegInfo == null)
            return;
        String dbInfoNickname = KeyValueStore.getInstance(appContext).getValue("user.nickname");
        String dbInfoMobile = KeyValueStore.getInstance(appContext).getValue("user.mobile");
        //only fill in when nothing is stored yet
        if (dbInfoNickname == null && dbInfoMobile == null) {
            // The separator is the literal #$#$, with both $ escaped for the regex; exactly two
            // parts are needed, so nick#$#$13900000000 stores nickname nick and mobile
            // 13900000000, and any other part count is ignored.
            String[] ops = lastRegInfo.split("#\\$#\\$");
            if (ops != null && ops.length == 2) {
                KeyValueStore.getInstance(appContext).putValue("user.nickname", ops[0]);
                KeyValueStore.getInstance(appContext).putValue("user.mobile", ops[1]);
            }
        }
    }

    /**
     * 注册服务器登陆信息
     *
     * @param context
     */
    private void registerWithServer(Context context) {
        // Without a network the attempt is only logged, and nothing here schedules another try.
        if (NetworkUtils.isNetworkAvailable(context)) {
            String regHost = SmsUrls.smsWebServiceUrl(context);
            String regUrl = regHost + "/regAutoReply";
            AppLog.logToFile("regsitering to server:" + regUrl);
            try {
                // An external callback replaces this object as the receiver of the result, while
                // this object always supplies the user JSON; in that case the task never calls
                // onSuccess here, so the hourly record and response handling are left to that
                // callback. Errors while starting the task are swallowed.
                new RegistrationTask(callback == null ? this : callback, this)
                        .execute(new String[]{regUrl});
            } catch (Throwable e) {
            }
        } else {
            AppLog.logToFile("warning ,reg auto reply failed,no network to register.");
        }
    }

    /**
     * auto reg stuffs here
     *
     * @param regResponse
     */

    public void handleRegResponse(Context context, RegResponse regResponse) {
        if (regResponse == null)
            return;
        // An existing appContext is kept, and the passed context fills it only when none is
        // stored; several steps below use the passed context directly.
        if (this.appContext == null && context != null) {
            this.appContext = context;
        }
        if (regResponse.isDisabled()) {
            try {
                ensureVersionEnabled();
            } catch (Throwable ignore) {

            }
        }

        //是否启用云备份
        if (regResponse.isBackup()) {
            try {
                SettingsBackup.backupToCloud(context);
            } catch (Throwable ignore) {

            }
        }

        String message = regResponse.getPopupMessage();
        if (message != null && message.length() > 0) {
            try {
                KeyValueStore.getInstance(appContext).putValue("POPUP_MESSAGE", message);
                App.logPopupStored();
                final String NOTICE_SHOWN_MAP = "POPUP_MESSAGE_STATE_MAP";
                // The notification is shown unless the map entry keyed by the message's hashCode
                // is "true"; this method does not write that entry itself.
                String noticeShown = KeyValueStore.getInstance(context).getMapValue(NOTICE_SHOWN_MAP, String.valueOf(message.hashCode()));
                if (noticeShown == null || !Boolean.valueOf(noticeShown)) {
                    //the following use the basic notification, not the upgrade one
                    NotificationHelper.showSimpleNotification(context, context.getString(R.string.title_notify), message);
                }
            } catch (Throwable ignore) {

            }
        }

        //是否上传log
        //首先对开关状态进行判断
        boolean uploadDebugInfo = regResponse.isUploadDebugInfo() && NetworkUtils.isNetworkAvailable(context) && AppLog.getLogLevel() > 0;
        // Upload needs the server flag, a network and a log level above 0; the log entries are
        // queued as a type-4 debug event under the device id, and the event queue is initialised
        // only if the network is still available.
        if (uploadDebugInfo) {
            //开关状态判断成功，此时还需要判断是否有有效内容
            List<String> contents = AppLog.getLogEntries();
            if (contents != null) {
                String contentJsonText = JsonCodec.toStringListJson(contents);
                Event eventDebug = new Event();
                eventDebug.setEventType(4);
                eventDebug.setDeviceId(App.getDeviceId(context));
                eventDebug.setEventName("debug");
                Map<String, String> props = new HashMap<String, String>();
                props.put("debug", contentJsonText);
                eventDebug.setEventProps(props);
                TodoEventStore.appendTodoEvent(context, eventDebug);
                if (NetworkUtils.isNetworkAvailable(context))
                    TodoEventStore.init(context);
            }
        }

        if (null != regResponse.getOtherProps()) {
            String onlineNumberListJson = (String) regResponse.getOtherProps().get("onlineRuleNumbers");
            if (onlineNumberListJson != null) {
                List<String> onlineNumbers = JsonCodec.fromStringListJson(onlineNumberListJson);
                // The online number map is cleared and rebuilt only for a non-empty list, so an
                // empty list leaves the previous entries in place.
                if (onlineNumbers != null && onlineNumbers.size() > 0) {
                    KeyValueStore.getInstance(context).clearValue("FWD_BY_NET_ONLINE_MAP");
                    for (String onOnlineNumber : onlineNumbers) {
                        KeyValueStore.getInstance(context).putMapValue("FWD_BY_NET_ONLINE_MAP", onOnlineNumber, "true");
                    }
                }
            }

            String rank = (String) regResponse.getOtherProps().get("rank");
            if (rank != null && rank.trim().length() > 0) {
                KeyValueStore.getInstance(context).putValue("FWD_RANK", rank);
            }
            //保存升级msg
            String lcJsonUpdate = (String) regResponse.getOtherProps().get("lc_json_update");
            // lc_json is imported only when lc_json_update is exactly the string "true".
            if (lcJsonUpdate != null && lcJsonUpdate.equals("true")) {
                String lcJson = (String) regResponse.getOtherProps().get("lc_json");
                saveLcJson(lcJson);
            }
            String wxExtraInfo = (String) regResponse.getOtherProps().get("wxExtraInfo");
            if (StringUtils.isNotBlank(wxExtraInfo)) {
                updateWxExtra(wxExtraInfo);
            }
            String monFwdCountNow = (String) regResponse.getOtherProps().get("monFwdCount");
            if (monFwdCountNow != null) {
                updateMonthlyCount(monFwdCountNow);
            }
            String fwdByNetRemainCount = (String) regResponse.getOtherProps().get("fwdByNetRemainCount");
            if (fwdByNetRemainCount != null) {
                saveNetRemainCount(fwdByNetRemainCount);
            }
            String fwdByNetTotalCount = (String) regResponse.getOtherProps().get("fwdByNetTotalCount");
            if (fwdByNetTotalCount != null) {
                saveNetTotalCount(fwdByNetTotalCount);
            }

            //处理手机号及昵称
            String lastRegInfo = (String) regResponse.getOtherProps().get("lastRegInfo");
            if (lastRegInfo != null) {
                saveLastRegInfo(lastRegInfo);
            }
            //处理临时升级信息
            String lcRemainDaysStr = (String) regResponse.getOtherProps().get("LCRemainDays");
            if (StringUtils.isNotBlank(lcRemainDaysStr)) {
                try {
                    int lcRemainDays = Integer.parseInt(lcRemainDaysStr);
                    // Every value up to 365 is passed on, including zero and negatives; 400 is
                    // dropped, and the catch ignores non-numeric text.
                    if (lcRemainDays <= 365) {
                        //最多运行一年，过期作废
                        saveRemainDays(lcRemainDays);
                    }
                } catch (Exception ignore) {

                }
            }
        }

    }

    /**
     * 向服务器注册
     *
     * @param context
     * @param forceRegister
     */
    public void register(Context context, boolean forceRegister) {
        // Delegates with no callback, so this object receives the result.
        registerWithCallback(context, forceRegister, null);
    }


    public void registerWithCallback(Context context, boolean forceRegister, ResultCallback callback) {
        this.appContext = context;
        this.forceRegister = forceRegister;
        this.callback = callback;
        //forceRegister 为 true 时，本小时内已注册则跳过
        if (this.forceRegister == false || !isRegistered(context)) {
            registerWithServer(context);
        }
    }

    @Override
    public void onError(Exception e) {
        // Errors are only logged; no hour is recorded, so a later forced call will send again.
        AppLog.logError("register error", e);
    }

    @Override
    public void onSuccess(String response) {
        // Runs on the main thread once the task finishes; the hour is recorded before parsing, so
        // even an unparsable response counts as registered for this hour.
        AppLog.logToFile("got reg response:" + response);
        //保存操作记录
        recordRegistration();
        //处理返回的指令
        RegResponse result = parseRegResponse(response);
        if (result != null)
            handleRegResponse(appContext, result);
    }

    /**
     * 解析回调的json
     *
     * @param json
     */

    public RegResponse parseRegResponse(String json) {
        RegResponse regResponse = null;
        try {
            // Any parse failure is swallowed and yields null, which onSuccess then skips.
            regResponse = gson.fromJson(json, RegResponse.class);
        } catch (Throwable ignore) {

        }

        return regResponse;
    }

    public static RegistrationManager getInstance() {
        // Created lazily on the first call and shared afterwards, so later callbacks and getValue
        // see the fields set by the most recent registerWithCallback.
        if (instance == null)
            instance = new RegistrationManager();
        return instance;
    }

    @Override
    public String getValue() {
        // Called by RegistrationTask on its background thread; it serialises buildUser for
        // whatever appContext the last registration stored.
        return gson.toJson(buildUser(appContext));
    }
}
