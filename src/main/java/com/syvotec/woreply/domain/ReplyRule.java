/*
 * Stores the settings of one automatic reply rule as a mutable bean: a numeric type, an enable
 * switch, incoming SMS and call triggers, schedule settings held as strings, sender number filters
 * and exclusions, extra condition switches, a reply-once interval, forwarding targets and the
 * reply text. The accessors pass values in and out unchanged, with no validation. Any link between
 * a switch and its content string is therefore kept by the code that fills the rule in. The only
 * logic is getRuleTypeString, which turns the type into a localized label through the given
 * Context's string resources.
 */
package com.syvotec.woreply.domain;

import android.content.Context;

import com.syvotec.woreplyen.R;

import java.io.Serializable;

/**
 * Identity comes from the IdBasedObject id accessors. It is Serializable and holds only String,
 * long, int and boolean fields.
 */
public class ReplyRule implements IdBasedObject, Serializable, Comparable<ReplyRule> {
    /**
     * Null until setId is called, since no constructor or initializer assigns it.
     */
    private String id;

    private String name;
    /**
     * Both timestamps start at 0 and change only through their setters. Nothing in this class
     * stamps them, and their unit is left to callers.
     */
    private long createTime;
    private long updateTime;

    /**
     * A new rule starts enabled; every other boolean field starts false.
     */
    private boolean enable = true;
    /**
     * Read by getRuleTypeString, which labels only 1, 2 and 3; the default 0 gives a null label.
     */
    private int type;

    // 接收的短信
    private boolean byIncomingSms;
    /**
     * The all-messages switch and the keyword string are stored independently. Nothing here stops
     * both from being set, or requires keywords when the switch is off.
     */
    private boolean byIncomingSmsOfAll;
    private String byIncomingSmsOfKeywords;

    // 通话
    private boolean byCallsOfAll;
    /**
     * Three independent switches. A rule may hold any combination, all off included, and what that
     * means is decided by the code reading the rule.
     */
    private boolean byCallsOfReceived;
    private boolean byCallsOfMissed;

    /**
     * The time ranges as "H:m~H:m" entries joined by one space (ReplyTimeRange.toDesc makes them,
     * ReplyRuleMatcher reads them).
     */
    private String timeRangeJson;
    /**
     * Kept separately from timeRangeJson, so turning it on does not clear the stored ranges.
     */
    private boolean timeRangeAll;


    /**
     * weekly, monthly and yearly each pair with a list string that this class stores as opaque
     * text. Switching one off leaves its string in place.
     */
    private boolean weekly;

    private String weekListJson;

    private boolean monthly;

    private String monthListJson;


    /**
     * Unlike the other schedule strings, this one has no switch field beside it.
     */
    private String dayRangeJson;

    private boolean yearly;

    private String yearDaysRangeJson;

    /**
     * Each exclusion switch pairs with a content string, and the string is kept even while its
     * switch is false.
     */
    private boolean excludeNumbers;

    private String excludeNumbersContent;

    private boolean excludeKeywords;

    private String excludeKeywordsContent;

    /**
     * sourceNumberAll sits beside five narrower filters. None of the setters turns the others off,
     * so several may be true at once.
     */
    private boolean sourceNumberAll;

    private boolean sourceNumberSpecific;
    private String sourceNumberSpecificContent;

    private boolean sourceNumberPrefix;
    private String sourceNumberPrefixContent;

    private boolean sourceNumberSuffix;
    private String sourceNumberSuffixContent;

    private boolean sourceNumberRegex;
    private String sourceNumberRegexContent;

    /**
     * The only source-number switch with no content field of its own.
     */
    private boolean sourceNumerInContacts;

    private boolean sourceNumberInContactGroups;
    private String sourceNumberContactGroupsListJson;

    /**
     * whenSilence, whenVibrate and whenCharging are separate switches; no method here combines
     * them.
     */
    private boolean whenSilence;

    private boolean whenVibrate;
    private boolean whenCharging;

    /**
     * replyOnceHours stays 0 until set, and is stored even while replyOnce is false.
     */
    private boolean replyOnce;
    private int replyOnceHours;

    /**
     * Each forward switch pairs with a list string stored untouched; the list format is set by
     * whoever writes it.
     */
    private boolean fwdToSms;
    private String fwdToSmsListJson;

    private boolean fwdToEmails;
    private String fwdToEmailListJson;

    /**
     * Stored as given; null until setReplyContent is called.
     */
    private String replyContent;

    private String description;

    /**
     * Picks the label by comparing type with 1, 2 and 3 in turn; for example, 2 gives the
     * menu_reply_to_call string in the Context's current locale. Any other type, 0 included,
     * returns null, so callers that display the label must handle null.
     */
    public static String getRuleTypeString(Context c, int type) {
        String res = null;
        if (type == 1) {
            res = c.getString(R.string.menu_reply_to_all);
        } else if (type == 2) {
            res = c.getString(R.string.menu_reply_to_call);
        } else if (type == 3) {
            res = c.getString(R.string.menu_reply_to_sms);
        }
        return res;
    }

    /**
     * Repeats the static overload's branches for this rule's type instead of calling it, so a new
     * type value has to be added in both places.
     */
    public String getRuleTypeString(Context c) {
        String res = null;
        if (this.type == 1) {
            res = c.getString(R.string.menu_reply_to_all);
        } else if (this.type == 2) {
            res = c.getString(R.string.menu_reply_to_call);
        } else if (this.type == 3) {
            res = c.getString(R.string.menu_reply_to_sms);
        }
        return res;
    }


    public String getByIncomingSmsOfKeywords() {
        return byIncomingSmsOfKeywords;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDayRangeJson() {
        return dayRangeJson;
    }

    public String getDescription() {
        return description;
    }

    public String getExcludeKeywordsContent() {
        return excludeKeywordsContent;
    }

    public String getExcludeNumbersContent() {
        return excludeNumbersContent;
    }

    public String getFwdToEmailListJson() {
        return fwdToEmailListJson;
    }

    public String getFwdToSmsListJson() {
        return fwdToSmsListJson;
    }

    @Override
    public String getId() {
        return id;
    }

    public String getMonthListJson() {
        return monthListJson;
    }

    public String getName() {
        return name;
    }

    public String getReplyContent() {
        return replyContent;
    }

    /**
     * Returns 0 for a rule whose hours were never set.
     */
    public int getReplyOnceHours() {
        return replyOnceHours;
    }

    public String getSourceNumberContactGroupsListJson() {
        return sourceNumberContactGroupsListJson;
    }

    public String getSourceNumberPrefixContent() {
        return sourceNumberPrefixContent;
    }

    public String getSourceNumberRegexContent() {
        return sourceNumberRegexContent;
    }

    public String getSourceNumberSpecificContent() {
        return sourceNumberSpecificContent;
    }

    public String getSourceNumberSuffixContent() {
        return sourceNumberSuffixContent;
    }

    public String getTimeRangeJson() {
        return timeRangeJson;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getWeekListJson() {
        return weekListJson;
    }

    public String getYearDaysRangeJson() {
        return yearDaysRangeJson;
    }

    public boolean isByCallsOfAll() {
        return byCallsOfAll;
    }

    public boolean isByCallsOfMissed() {
        return byCallsOfMissed;
    }

    public boolean isByCallsOfReceived() {
        return byCallsOfReceived;
    }

    public boolean isByIncomingSms() {
        return byIncomingSms;
    }

    public boolean isByIncomingSmsOfAll() {
        return byIncomingSmsOfAll;
    }

    /**
     * True unless setEnable(false) was called, because the field starts true.
     */
    public boolean isEnable() {
        return enable;
    }

    public boolean isExcludeKeywords() {
        return excludeKeywords;
    }

    public boolean isExcludeNumbers() {
        return excludeNumbers;
    }

    public boolean isFwdToEmails() {
        return fwdToEmails;
    }

    public boolean isFwdToSms() {
        return fwdToSms;
    }

    public boolean isMonthly() {
        return monthly;
    }

    public boolean isReplyOnce() {
        return replyOnce;
    }

    public boolean isSourceNumberAll() {
        return sourceNumberAll;
    }

    public boolean isSourceNumberInContactGroups() {
        return sourceNumberInContactGroups;
    }

    public boolean isSourceNumberPrefix() {
        return sourceNumberPrefix;
    }

    public boolean isSourceNumberRegex() {
        return sourceNumberRegex;
    }

    public boolean isSourceNumberSpecific() {
        return sourceNumberSpecific;
    }

    public boolean isSourceNumberSuffix() {
        return sourceNumberSuffix;
    }

    public boolean isSourceNumerInContacts() {
        return sourceNumerInContacts;
    }

    public boolean isTimeRangeAll() {
        return timeRangeAll;
    }

    public boolean isWeekly() {
        return weekly;
    }

    public boolean isWhenCharging() {
        return whenCharging;
    }

    public boolean isWhenSilence() {
        return whenSilence;
    }

    public boolean isWhenVibrate() {
        return whenVibrate;
    }

    public boolean isYearly() {
        return yearly;
    }

    public void setByCallsOfAll(boolean byCallsOfAll) {
        this.byCallsOfAll = byCallsOfAll;
    }

    public void setByCallsOfMissed(boolean byCallsOfMissed) {
        this.byCallsOfMissed = byCallsOfMissed;
    }

    public void setByCallsOfReceived(boolean byCallsOfReceived) {
        this.byCallsOfReceived = byCallsOfReceived;
    }

    public void setByIncomingSms(boolean byIncomingSms) {
        this.byIncomingSms = byIncomingSms;
    }

    public void setByIncomingSmsOfAll(boolean byIncomingSmsOfAll) {
        this.byIncomingSmsOfAll = byIncomingSmsOfAll;
    }

    public void setByIncomingSmsOfKeywords(String byIncomingSmsOfKeywords) {
        this.byIncomingSmsOfKeywords = byIncomingSmsOfKeywords;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDayRangeJson(String dayRangeJson) {
        this.dayRangeJson = dayRangeJson;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Only flips the switch and keeps the rule's other settings, so re-enabling restores the rule
     * as it was.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setExcludeKeywords(boolean excludeKeywords) {
        this.excludeKeywords = excludeKeywords;
    }

    public void setExcludeKeywordsContent(String excludeKeywordsContent) {
        this.excludeKeywordsContent = excludeKeywordsContent;
    }

    public void setExcludeNumbers(boolean excludeNumbers) {
        this.excludeNumbers = excludeNumbers;
    }

    public void setExcludeNumbersContent(String excludeNumbersContent) {
        this.excludeNumbersContent = excludeNumbersContent;
    }

    public void setFwdToEmailListJson(String fwdToEmailListJson) {
        this.fwdToEmailListJson = fwdToEmailListJson;
    }

    public void setFwdToEmails(boolean fwdToEmails) {
        this.fwdToEmails = fwdToEmails;
    }

    public void setFwdToSms(boolean fwdToSms) {
        this.fwdToSms = fwdToSms;
    }

    public void setFwdToSmsListJson(String fwdToSmsListJson) {
        this.fwdToSmsListJson = fwdToSmsListJson;
    }

    /**
     * Any string, null included, is accepted as is.
     */
    @Override
    public void setId(String id) {
        this.id = id;
    }

    public void setMonthListJson(String monthListJson) {
        this.monthListJson = monthListJson;
    }

    public void setMonthly(boolean monthly) {
        this.monthly = monthly;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplyContent(String replyContent) {
        this.replyContent = replyContent;
    }

    public void setReplyOnce(boolean replyOnce) {
        this.replyOnce = replyOnce;
    }

    /**
     * Any int is accepted, including 0 or negative values.
     */
    public void setReplyOnceHours(int replyOnceHours) {
        this.replyOnceHours = replyOnceHours;
    }

    public void setSourceNumberAll(boolean sourceNumberAll) {
        this.sourceNumberAll = sourceNumberAll;
    }

    public void setSourceNumberContactGroupsListJson(String sourceNumberContactGroupsListJson) {
        this.sourceNumberContactGroupsListJson = sourceNumberContactGroupsListJson;
    }

    public void setSourceNumberInContactGroups(boolean sourceNumberInContactGroups) {
        this.sourceNumberInContactGroups = sourceNumberInContactGroups;
    }

    public void setSourceNumberPrefix(boolean sourceNumberPrefix) {
        this.sourceNumberPrefix = sourceNumberPrefix;
    }

    public void setSourceNumberPrefixContent(String sourceNumberPrefixContent) {
        this.sourceNumberPrefixContent = sourceNumberPrefixContent;
    }

    public void setSourceNumberRegex(boolean sourceNumberRegex) {
        this.sourceNumberRegex = sourceNumberRegex;
    }

    public void setSourceNumberRegexContent(String sourceNumberRegexContent) {
        this.sourceNumberRegexContent = sourceNumberRegexContent;
    }

    public void setSourceNumberSpecific(boolean sourceNumberSpecific) {
        this.sourceNumberSpecific = sourceNumberSpecific;
    }

    public void setSourceNumberSpecificContent(String sourceNumberSpecificContent) {
        this.sourceNumberSpecificContent = sourceNumberSpecificContent;
    }

    public void setSourceNumberSuffix(boolean sourceNumberSuffix) {
        this.sourceNumberSuffix = sourceNumberSuffix;
    }

    public void setSourceNumberSuffixContent(String sourceNumberSuffixContent) {
        this.sourceNumberSuffixContent = sourceNumberSuffixContent;
    }

    public void setSourceNumerInContacts(boolean sourceNumerInContacts) {
        this.sourceNumerInContacts = sourceNumerInContacts;
    }

    public void setTimeRangeAll(boolean timeRangeAll) {
        this.timeRangeAll = timeRangeAll;
    }

    /**
     * Stored without parsing, so a string that ReplyTimeRange.fromDesc cannot read is accepted
     * here and fails only when something parses it.
     */
    public void setTimeRangeJson(String timeRangeJson) {
        this.timeRangeJson = timeRangeJson;
    }

    /**
     * No range check; a value outside 1 to 3 makes getRuleTypeString return null.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setWeekListJson(String weekListJson) {
        this.weekListJson = weekListJson;
    }

    public void setWeekly(boolean weekly) {
        this.weekly = weekly;
    }

    public void setWhenCharging(boolean whenCharging) {
        this.whenCharging = whenCharging;
    }

    public void setWhenSilence(boolean whenSilence) {
        this.whenSilence = whenSilence;
    }

    public void setWhenVibrate(boolean whenVibrate) {
        this.whenVibrate = whenVibrate;
    }

    public void setYearDaysRangeJson(String yearDaysRangeJson) {
        this.yearDaysRangeJson = yearDaysRangeJson;
    }

    public void setYearly(boolean yearly) {
        this.yearly = yearly;
    }

    /**
     * Every pair compares as equal, so a stable sort such as Collections.sort leaves a list of
     * rules in its existing order.
     */
    @Override
    public int compareTo(ReplyRule another) {
        return 0;
    }
}
