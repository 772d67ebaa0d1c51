/*
 * Keeps usage counters and assembles usage reports from them. The counters live in KeyValueStore
 * maps keyed by period strings from the shared date formatters. recordWebFwd, recordEmailFwd and
 * the other forward recorders bump a channel-specific map and then, through recordFwdStats, the
 * day, month and year forwarding totals. Reply and auto-reply counters sit in separate maps, and
 * the getters parse an entry back, treating a missing one as 0. buildUseStat combines these
 * counters with stored switches, settings from other helpers and an analysis of the user's rules,
 * and buildSmsStat adds inbox counts from SmsReader and embeds that UseStat.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.util.PermissionUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.domain.SMSStat;
import com.syvotec.wozhuan3.common.domain.UseStat;
import com.syvotec.wozhuan3.common.lists.CollectionUtils;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StatsHelper {
    static final SimpleDateFormat dayFormat = new SimpleDateFormat("");
    /**
     * Month keys are six digits, a four-digit year followed by a two-digit month, so each calendar
     * month writes a fresh map entry and the monthly getters start again at 0 when the month
     * changes.
     */
    static final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyyMM");
    static final SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy");

    /**
     * Returns -1 when the setting is absent or not an integer, because Integer.parseInt throws on
     * null or malformed text and every exception is caught here.
     */
    private static int getLowBatteryRate(Context context) {
        String rate = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_RATE");
        try {
            return Integer.parseInt(rate);
        } catch (Exception e) {
            return -1;
        }
    }

    private static boolean isLowBatteryFwdOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("LOW_BATTERY_FWD_SWITCH");
        // Null is mapped to "false" before parsing; any other text is parsed ignoring letter case.
        return Boolean.parseBoolean(v == null ? "false" : v);
    }

    private static boolean isPopupOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("db_popup_switch");
        return v != null && Boolean.parseBoolean(v);
    }

    private static boolean isSaveMoneyModeOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("DB_SAVEMONEY_SWITCH");
        return FormatValidator.isNotEmpty(v) && Boolean.parseBoolean(v);
    }

    private static boolean isRuleGlobalSwitchOn(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("autoswitch");
        return v != null && Boolean.valueOf(v);
    }

    private static int getRuleCount(Context context) {
        return RuleStore.countRules(context);
    }

    public static int getTotalSmsCount(Context context) {
        // Counts the inbox with -1 as both time bounds, unlike the period counts further down,
        // which pass a computed range. Returns 0 when the PermissionUtils check fails.
        if (PermissionUtils.hasAllPermissions(context, new String[]{})) {
            return SmsReader.countInbox(context, -1L, -1L);
        }
        return 0;
    }

    /**
     * 获取唯一目标tg号的数量
     */
    private static int countTelegramTargets(List<Rule> rules, Context context) {
        // Usernames are split on single spaces and collected in a set, so a name shared by several
        // enabled rules counts once: rules holding "a b" and "b c" give {a, b, c}, a count of 3.
        // Disabled rules are ignored.
        Set<String> allTelegramNumbers = new HashSet<>();
        if (CollectionUtils.isNotEmpty(rules)) {
            for (Rule rule : rules) {
                if (rule.isEnable() && TextValidator.hasText(rule.getFwdTelegramTargetUsernames())) {
                    String[] numbers = rule.getFwdTelegramTargetUsernames().split(" ");
                    for (String number : numbers) {
                        allTelegramNumbers.add(number);
                    }
                }
            }
        }
        return allTelegramNumbers.size();

    }

    public static String getYearKey() {
        return yearFormat.format(new Date());
    }

    /**
     * 设置本月一共转发了多少条
     */
    public static void setMonthFwdCount(Context context, int tasks) {
        // Overwrites, rather than adds to, the current month's entry in the same map that
        // recordFwdStats increments and getFwdCountThisMonth reads.
        KeyValueStore.getInstance(context).putMapValue("FWD_STAT_BY_MONTH_MAP", getMonthKey(), String.valueOf(tasks));
    }

    public static void recordForwardStat(Context context, SMSForwardLog fwd) {
        // The day, month and year totals are bumped for every call, even when fwd is null.
        recordFwdStats(context);
        if (fwd != null) {
            String ext1 = fwd.getExt1();
            // Surrounding spaces are trimmed, so " true " also marks the log as a network forward,
            // but the comparison is case-sensitive.
            if (ext1 != null && ext1.trim().equals("true")) {
                recordNetForward(context);
                AppLog.writeLog(context, "stat fwdbynet count by one:" + fwd.getId());
            }
        }
    }

    public static int getFwdCountTotal(Context context) {
        // Counts rows in the forward log table instead of summing the period maps, so
        // setMonthFwdCount and the map entries have no effect on it.
        return ForwardLogDao.getInstance(context).count();
    }

    public static String getMonthKey() {
        return monthFormat.format(new Date());
    }


    /**
     * Returns at the first enabled rule that has Telegram usernames. It uses the same test as
     * countTelegramTargets, so whenever this is true that count is at least 1.
     */
    private static boolean hasTelegramRule(List<Rule> rules, Context context) {
        if (CollectionUtils.isNotEmpty(rules)) {
            for (Rule rule : rules) {
                if (rule.isEnable() && TextValidator.hasText(rule.getFwdTelegramTargetUsernames())) {
                    // 包含tg
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdCountToday(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("FWD_STAT_BY_DAY_MAP", getDayKey());
        // Values are stored as decimal text, and a missing entry for the current day reads as 0.
        // Every per-period getter in this class parses its entry the same way.
        return v == null ? 0 : Integer.parseInt(v);
    }


    public static String getDayKey() {
        return dayFormat.format(new Date());
    }

    /**
     * 是否删除原短信
     */
    private static boolean hasDeleteOriginRule(List<Rule> rules, Context context) {
        // A null or empty list, or a list with no enabled rule that deletes the original message,
        // gives false; the other has*Rule checks follow this shape with their own rule test.
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && rule.isDeleteOriginSMS()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdCountThisMonth(Context context) {
        // Read by AppUtils.isFwdCountAtLeastTen. Written by recordFwdStats, which adds one, and by
        // setMonthFwdCount, which replaces the value.
        String v = KeyValueStore.getInstance(context).getMapValue("FWD_STAT_BY_MONTH_MAP", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    /**
     * 是否设置已读
     */
    private static boolean hasSetReadRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && rule.isReadAfterFwd()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdWebCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("DB_FWD_WEB_STAT_BY_MONTH", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    /**
     * 是否启用了设置时间
     */
    private static boolean hasTimeRangeRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && FormatValidator.isNotEmpty(rule.getTimeRangeJsonString())) {
                    return true;
                }
            }
        }
        return false;
    }


    public static int getFwdWxCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static boolean hasReplaceRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && FormatValidator.isNotEmpty(rule.getReplaceRuleJsonString())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdNetCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static boolean hasOnlyUnreadRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && rule.isOnlyFwdUnRead()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdEmailCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("DB_FWD_EMAIL_STAT_BY_MONTH", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static boolean hasNetRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && rule.isFwdByNet() && FormatValidator.isNotEmpty(rule.getFwdByNetNumberJson())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getFwdWzbotCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    private static boolean hasWebRule(List<Rule> rules, Context context) {
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable() && rule.isToWeb()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int getAutoReplyCountThisMonth(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("AUTOREPLY_STAT_BY_MONTH", getMonthKey());
        return v == null ? 0 : Integer.parseInt(v);
    }

    /**
     * 统计手机、邮箱、微信和网络中转目标，分别是几个
     */
    private static int[] countTargetsByType(List<Rule> rules, Context context) {
        // Stays null for a null or empty list, and buildUseStat skips the target setters in that
        // case. Index 0 holds phone targets, 1 email, 2 wx and 3 network.
        int[] counts = null;
        if (rules != null && rules.size() != 0) {
            counts = new int[4];
            for (Rule rule : rules) {
                // Only enabled rules count.
                if (rule.isEnable()) {
                    // Each rule adds to only the first target kind it has, checked in the order
                    // phone, email, wx, network. A rule with both phone numbers and email
                    // addresses therefore adds only its numbers: "111 222" adds 2 to counts[0].
                    if (FormatValidator.isNotEmpty(rule.getTo())) {//手机目标
                        counts[0] = counts[0] + rule.getTo().split(" ").length;
                    } else if (FormatValidator.isNotEmpty(rule.getToEmailAddresses())) {//邮箱目标
                        counts[1] = counts[1] + rule.getToEmailAddresses().split(" ").length;
                    } else if (FormatValidator.isNotEmpty(rule.getFwdWxNumbersJson())) {//微信目标
                        // The wx and network fields hold JSON string lists, and each list element
                        // counts as one target.
                        List<String> list = JsonCodec.fromStringListJson(rule.getFwdWxNumbersJson());
                        counts[2] = list.size() + counts[2];
                    } else if (FormatValidator.isNotEmpty(rule.getFwdByNetNumberJson())) {//网络中转目标
                        List<String> list = JsonCodec.fromStringListJson(rule.getFwdByNetNumberJson());
                        counts[3] = list.size() + counts[3];
                    }
                }
            }
        }
        return counts;
    }

    public static int getSmsToday(Context context) {
        // The two dates from TimeUtil.getCalendarRange serve as the start and end of the inbox
        // query in milliseconds; month and year use the same call with a different Calendar field.
        List<Date> dates = TimeUtil.getCalendarRange(Calendar.HOUR_OF_DAY);
        return SmsReader.countInbox(context, dates.get(0).getTime(), dates.get(1).getTime());
    }

    /**
     * 启用的规则都只转发到手机
     * 没有一个启用转发到网络/网页/微信/邮箱的
     */
    private static boolean hasOnlyTargetPhoneRule(List<Rule> rules, Context context) {
        // Gives false for a null or empty list. Gives true when no enabled rule uses network, wx,
        // email or web forwarding, which includes a list whose rules are all disabled; whether a
        // phone target is actually set is not checked.
        if (rules != null && rules.size() != 0) {
            for (Rule rule : rules) {
                if (rule.isEnable()) {
                    if (rule.isFwdByNet() || rule.isFwdWx() || FormatValidator.isNotEmpty(rule.getToEmailAddresses()) || rule.isToWeb()) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    public static int getSmsThisMonth(Context context) {
        List<Date> dates = TimeUtil.getCalendarRange(Calendar.DAY_OF_MONTH);
        return SmsReader.countInbox(context, dates.get(0).getTime(), dates.get(1).getTime());
    }

    /**
     * 统计各种类型下的规则是几个
     */
    private static int[] countRulesByType(List<Rule> rules, Context context) {
        // Unlike countTargetsByType, this counts disabled rules too. A type matching none of the
        // four values is skipped, so the four counts can add up to less than the list size, and
        // the array stays null for an empty list.
        int[] counts = null;
        if (rules != null && rules.size() != 0) {
            counts = new int[4];
            for (Rule rule : rules) {
                if (rule.getType() == SmsUrls.typeNone) {
                    counts[0] = counts[0] + 1;
                } else if (rule.getType() == SmsUrls.typeOne) {
                    counts[1] = counts[1] + 1;
                } else if (rule.getType() == SmsUrls.typeTwo) {
                    counts[2] = counts[2] + 1;
                } else if (rule.getType() == 3) {
                    counts[3] = counts[3] + 1;
                }
            }
        }
        return counts;
    }

    public static int getSmsThisYear(Context context) {
        List<Date> dates = TimeUtil.getCalendarRange(Calendar.DAY_OF_YEAR);
        return SmsReader.countInbox(context, dates.get(0).getTime(), dates.get(1).getTime());
    }

    /**
     * 记录转发
     */
    public static void recordFwdStats(Context context) {
        // The three period maps are incremented independently, each keyed by the current period
        // string.
        KeyValueStore.getInstance(context).incrementMapValue("FWD_STAT_BY_DAY_MAP", getDayKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("FWD_STAT_BY_MONTH_MAP", getMonthKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("FWD_STAT_BY_YEAR_MAP", getYearKey(), 1);
    }

    /**
     * 网页转发
     */
    public static void recordWebFwd(Context context) {
        // 统计网页转发
        KeyValueStore.getInstance(context).incrementMapValue("DB_FWD_WEB_STAT_BY_MONTH", getMonthKey(), 1);
        // Runs after the web-only monthly counter, so a web forward shows up both in its channel
        // count and in the shared day, month and year totals; the email, wx and wzbot recorders
        // follow the same order.
        recordFwdStats(context);
    }

    /**
     * 记录微信
     */
    public static void recordWxFwd(Context context) {
        // 统计微信转发
        KeyValueStore.getInstance(context).incrementMapValue("", getMonthKey(), 1);
        recordFwdStats(context);
    }

    public static void recordEmailFwd(Context context) {
        // 统计邮件转发
        KeyValueStore.getInstance(context).incrementMapValue("DB_FWD_EMAIL_STAT_BY_MONTH", getMonthKey(), 1);
        recordFwdStats(context);
    }

    /**
     * 记录telegram
     */
    public static void recordWzbotFwd(Context context) {
        // 统计TG转发
        KeyValueStore.getInstance(context).incrementMapValue("", getMonthKey(), 1);
        recordFwdStats(context);
    }

    public static void recordAutoReply(Context context) {
        // Touches only the monthly auto-reply map and leaves the forwarding totals unchanged;
        // buildSmsStat reports this value as the month's forwarded count.
        KeyValueStore.getInstance(context).incrementMapValue("AUTOREPLY_STAT_BY_MONTH", getMonthKey(), 1);
    }

    /**
     * 记录网络转发
     */
    public static void recordNetForward(Context context) {
        KeyValueStore.getInstance(context).incrementMapValue("", getDayKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("", getMonthKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("", "all", 1);
        recordFwdStats(context);
    }

    public static UseStat buildUseStat(Context context) {
        // Each call reads every setting and counter again. The rule list is loaded once, further
        // down, and shared by all the rule checks.
        UseStat useStat = new UseStat();
        useStat.setDeviceId(App.getDeviceId(context));
        useStat.setMobileNumber(App.fetchUserMobile(context));
        useStat.setWebUsername(WebForwardHelper.getUserName(context));
        useStat.setVersion(App.getAppVersion(context));
        // The OS version is sent as the numeric SDK level in text form.
        useStat.setOsVersion(String.valueOf(AppUtils.getSdkVersion(context)));
        useStat.setManu(android.os.Build.BRAND);
        useStat.setInboxTotalCount(getTotalSmsCount(context));
        // The English flag comes from the channel-two meta-data check.
        useStat.setEn(AppUtils.isChannelTwo(context));
        useStat.setFwdCountThisMonth(getFwdCountThisMonth(context));
        useStat.setFwdEmailCountThisMonth(getFwdEmailCountThisMonth(context));
        useStat.setFwdWebCountThisMonth(getFwdWebCountThisMonth(context));
        useStat.setFwdWxCountThisMonth(getFwdWxCountThisMonth(context));
        useStat.setFwdNetCountThisMonth(getFwdNetCountThisMonth(context));
        useStat.setFwdWzbotCountThisMonth(getFwdWzbotCountThisMonth(context));
        useStat.setFwdCountTotal(getFwdCountTotal(context));
        useStat.setRuleCount(getRuleCount(context));
        useStat.setRuleGlobalSwitch(isRuleGlobalSwitchOn(context));
        useStat.setStatMonth(monthFormat.format(new Date()));

        // When the list is null or empty, both count helpers return null and their guarded setters
        // are skipped, leaving those UseStat fields at whatever the UseStat object holds by
        // default.
        List<Rule> rules = RuleStore.getUserRules(context);
        int[] ruleCountsByType = countRulesByType(rules, context);
        if (ruleCountsByType != null) {
            useStat.setRuleType0Count(ruleCountsByType[0]);
            useStat.setRuleType1Count(ruleCountsByType[1]);
            useStat.setRuleType2Count(ruleCountsByType[2]);
            useStat.setRuleType3Count(ruleCountsByType[3]);
        }
        useStat.setRuleOnlyTargetPhone(hasOnlyTargetPhoneRule(rules, context));
        int[] targetCountsByType = countTargetsByType(rules, context);
        if (targetCountsByType != null) {
            useStat.setRuleTargetPhoneCount(targetCountsByType[0]);
            useStat.setRuleTargetEmailCount(targetCountsByType[1]);
            useStat.setRuleTargetWxCount(targetCountsByType[2]);
            useStat.setRuleTargetNetCount(targetCountsByType[3]);
        }
        useStat.setRuleTargetWeb(hasWebRule(rules, context));
        useStat.setRuleTargetNet(hasNetRule(rules, context));
        useStat.setRuleUseX(hasOnlyUnreadRule(rules, context));
        useStat.setRuleUseReplace(hasReplaceRule(rules, context));
        useStat.setRuleUseRange(hasTimeRangeRule(rules, context));
        useStat.setRuleUseSetRead(hasSetReadRule(rules, context));

        useStat.setRuleUseDel(hasDeleteOriginRule(rules, context));
        useStat.setEmailSmtpSet(MailSender2.isSmtpConfigured(context));
        useStat.setEmailWifiSet(MailSender2.isFwdByEmailWifiOnly(context));
        useStat.setEmailSmtpServer(MailSender2.getSmtpHost(context));
        useStat.setEmailSmtpTested(MailSender2.isSmtpTestTargetSet(context));
        useStat.setWebAllFwd(WebForwardHelper.isWebForwardEnabled(context));
        useStat.setWebWifiSet(WebForwardHelper.isWifiOnlyEnabled(context));

        useStat.setWxSwitchSet(WxForwarder.isWxAllowed(context));
        useStat.setWxTargetCount(WxForwarder.getWxNumberCount(context));
        useStat.setWzBotOn(hasTelegramRule(rules, context));
        // The target count is computed only when an enabled Telegram rule exists; otherwise that
        // field is not set here.
        if (useStat.isWzBotOn()) {
            useStat.setWzBotTargetCount(countTelegramTargets(rules, context));//统计唯一目标tg号数量
        }

        useStat.setSaveMoneyModeOpen(isSaveMoneyModeOn(context));
        useStat.setRetryModeOpen(RetryScheduler.isEnabled(context));
        useStat.setPopupOn(isPopupOn(context));
        useStat.setLowBatteryOn(isLowBatteryFwdOn(context));
        // -1 when the level is unset, while the interval on the next line falls back to 0.
        useStat.setLowBatteryLevel(getLowBatteryRate(context));
        useStat.setLowBatteryInterval(getLowBatteryInterval(context));
        useStat.setMissedCallOn(MissedCallSettings.isMissedCallFwdEnabled(context));
        useStat.setMissedCallOnlyInContacts(MissedCallSettings.isMissedCallOnlyInContact(context));
        useStat.setNetRemoteControlOn(RemoteReplyManager.isRemoteReplyEnabled(context));
        useStat.setSmsRemoteControlOn(RemoteControl.isRemoteControlOn(context));
        useStat.setLockOn(isLockOn(context));
        return useStat;
    }





    /**
     * 记录回复
     */

    public static void recordReplyStat(Context context) {
        // Reply counts have their own day, month and year maps, separate from the forwarding
        // totals; getReplyCountToday reads the day map.
        KeyValueStore.getInstance(context).incrementMapValue("DB_REPLY_STAT_BY_DAY", getDayKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("DB_REPLY_STAT_BY_MONTH", getMonthKey(), 1);
        KeyValueStore.getInstance(context).incrementMapValue("DB_REPLY_STAT_BY_YEAR", getYearKey(), 1);
    }


    public static int getReplyCountToday(Context context) {
        String v = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_STAT_BY_DAY", getDayKey());
        return v == null ? 0 : Integer.parseInt(v);
    }


    public static SMSStat buildSmsStat(Context context) {
        // Each inbox count is a separate SmsReader query, and buildUseStat below repeats the total
        // count. totalReplied comes from the forward log row count, today's figure from the reply
        // day map and the month's figure from the auto-reply map.
        int totalSms = StatsHelper.getTotalSmsCount(context);
        int totalReplied = StatsHelper.getFwdCountTotal(context);
        int smsToday = StatsHelper.getSmsToday(context);
        int smsThisMonth = StatsHelper.getSmsThisMonth(context);
        int smsThisYear = StatsHelper.getSmsThisYear(context);
        int smsFwdToday = getReplyCountToday(context);
        int smsFwdThisMonth = getAutoReplyCountThisMonth(context);
        SMSStat smsStat = new SMSStat();
        smsStat.setSmsFwdThisMonth(smsFwdThisMonth);
        smsStat.setSmsFwdThisYear(0);
        smsStat.setSmsFwdToday(smsFwdToday);
        smsStat.setSmsThisMonth(smsThisMonth);
        smsStat.setSmsThisYear(smsThisYear);
        smsStat.setSmsToday(smsToday);
        smsStat.setTotalSMS(totalSms);
        smsStat.setTotalReplied(totalReplied);
        smsStat.setUseStat(StatsHelper.buildUseStat(context));
        return smsStat;
    }

    private static boolean isLockOn(Context context) {
        String ls = KeyValueStore.getInstance(context).getValue("DB_LOCK_SWITCH");
        // Matches "true" exactly, so an absent entry or any other text reads as off.
        return ls != null && ls.equals("true");
    }

    /**
     * Returns 0 when the setting is absent or not numeric, unlike getLowBatteryRate, which returns
     * -1 in that case.
     */
    private static int getLowBatteryInterval(Context context) {

        String ls = KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_INTERVAL");
        int lowBatteryRate;
        try {
            lowBatteryRate = Integer.parseInt(ls);
        } catch (Exception e) {
            lowBatteryRate = 0;
        }
        return lowBatteryRate;

    }





}
