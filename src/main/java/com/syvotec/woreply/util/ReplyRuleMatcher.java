/*
 * Decides which stored reply rules apply to an incoming call or SMS. findMatchingRules loads every
 * rule from the shared store using the Context given to setContext, and keeps the enabled rules
 * that pass matchesRule. matchesRule tests the type condition, time, source number and device
 * state in that order, and logs the first one that fails. It then applies the reply-once window
 * and the global and per-rule number and keyword exclusions, reading settings from KeyValueStore
 * maps.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.util.Log;

import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.IncomingCall;
import com.syvotec.woreply.domain.IncomingObject;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReplyRuleMatcher {
    /**
     * Static, so every instance loads rules through the same store.
     */
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();

    private static Object lock = new Object();
    /**
     * Stays null until setContext is called, and while it is null findMatchingRules returns an
     * empty list without reading any rule.
     */
    private Context context;

    /**
     * Passes unless the rule is reply-once, has a positive hour count, and the stored last reply
     * time for this number falls inside that window. Example: onceHours 2 gives 7,200,000 ms, so a
     * reply stored 1 hour ago fails and one stored 3 hours ago passes. A missing time passes, and
     * an unparsable one is logged and also passes.
     */
    private boolean passesReplyOnce(Context context, ReplyRule rule, IncomingObject incomingObject) {
        if (!rule.isReplyOnce()) {
            return true;
        }

        int onceHours = rule.getReplyOnceHours();
        if (onceHours <= 0) {
            return true;
        }
        String lastTimeStr = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_LAST_TIME", incomingObject.getSourceNumber());
        if (lastTimeStr != null) {
            try {
                // Parsed as epoch milliseconds so it can be compared with
                // System.currentTimeMillis; the 60L below keeps the window product in long
                // arithmetic.
                long lastTime = Long.parseLong(lastTimeStr);

                //<onceHours个小时
                if (System.currentTimeMillis() - lastTime < onceHours * 60L * 60 * 1000) {
                    return false;
                }
            } catch (Exception e) {
                AppLog.logError("", e);
            }
        }
        return true;
    }

    /**
     * Returns the matching rules in store order and never returns null. An unset context, or a
     * rule list that is null or empty, yields an empty list.
     */
    public List<ReplyRule> findMatchingRules(IncomingObject incomingObject) {
        List<ReplyRule> matching = new ArrayList<ReplyRule>();

        if (context == null) {
            Log.w("WoReply2", "context is null,match replyrule failed");
            return matching;
        }

        List<ReplyRule> rules = ruleStore.getAllRules(context);
        if (rules == null || rules.size() == 0) {
            Log.w("WoReply2", "no rules found now,match rule cancelled");
            return matching;
        }

        AppLog.logToFile("got " + rules.size() + " replyrules to match.");
        for (ReplyRule rule : rules) {
            // Disabled rules are skipped before matchesRule runs, so they write no failure log.
            if (rule.isEnable() && matchesRule(rule, incomingObject)) {
                matching.add(rule);
            }
        }
        return matching;
    }

    /**
     * Returns true only when every check passes. Type 2 rules need an IncomingCall and type 3
     * rules need an SMS that passes the keyword test; rules of any other type go straight to the
     * time check. Each branch runs only when the branches before it passed, so the logged message
     * names the first condition that failed.
     */
    private boolean matchesRule(ReplyRule rule, IncomingObject incomingObject) {
        final Context context = this.context;
        String msgToLog = "";
        // type 2: incoming call rule, type 3: incoming SMS rule
        if (rule.getType() == 2 && !matchesCallCondition(rule, incomingObject)) {
            msgToLog = context.getString(R.string.not_match_incomingcall_conds);
        } else if (rule.getType() == 3 && !matchesSmsKeywords(rule, incomingObject)) {
            msgToLog = context.getString(R.string.not_match_smsconds);
        } else if (!matchesTime(rule, incomingObject)) {
            msgToLog = context.getString(R.string.not_match_timeconds);
        } else if (!matchesSourceNumber(rule,incomingObject)) {
            msgToLog = context.getString(R.string.not_match_sourcenumber);
        } else if (!matchesDeviceState(rule, incomingObject)) {
            msgToLog = context.getString(R.string.not_match_otherconds);
        } else {
            // Exclusions run only after all positive conditions and the reply-once window have
            // passed. The global number list is checked before the rule's own list, then the same
            // order applies to keywords, and a hit returns false without writing a log.
            if (passesReplyOnce(context,rule,incomingObject)){
                if (isNumberExcluded(rule,incomingObject)){
                    return false;
                }
                if (isRuleNumberExcluded(rule,incomingObject)){
                    return false;
                }
                if (isKeywordExcluded(rule,incomingObject)){
                    return false;
                }
                if (isRuleKeywordExcluded(rule,incomingObject)){
                    return false;
                }
                return true;
            }else{
                // The reply-once failure is logged with this fixed text instead of a string
                // resource.
                msgToLog = "不匹配只回复一次条件";
            }
        }

        AppLog.writeLog(context,msgToLog);
        return false;
    }

    /**
     * Each flag the rule sets is a requirement on the current device state, and all set flags must
     * hold together; a rule with no flag set passes. Example: with silence and charging both set,
     * the rule fails when the ringer is silent but the phone is unplugged.
     */
    private boolean matchesDeviceState(ReplyRule rule, IncomingObject incomingObject) {
        if (rule.isWhenSilence() && !AppUtils.isRingerSilent(context)) {
            return false;
        }

        if (rule.isWhenCharging() && !AppUtils.isCharging(context)) {
            return false;
        }

        if (rule.isWhenVibrate() && !AppUtils.isRingerVibrate(context)) {
            return false;
        }

        return true;
    }

    /**
     * An all-day rule skips every time check. Otherwise the hour-minute ranges must match, and
     * each enabled weekly, monthly or yearly filter must also match.
     */
    private boolean matchesTime(ReplyRule rule, IncomingObject incomingObject) {
        if (rule.isTimeRangeAll()) {
            return true;
        }

        if (!matchesTimeRanges(rule, incomingObject.getOccurTime())) {
            return false;
        }

        if (rule.isWeekly()) {
            if (!matchesWeekList(rule, incomingObject.getOccurTime())) {
                return false;
            }
        }

        if (rule.isMonthly()) {
            if (!matchesMonthList(rule, incomingObject.getOccurTime())) {
                return false;
            }
        }

        if (rule.isYearly()) {
            if (!matchesYearDays(rule, incomingObject.getOccurTime())) {
                return false;
            }
        }

        return true;
    }

    /**
     * The text is a space-separated list such as "08:00~12:00 14:00~18:00", and matching any one
     * range is enough. Blank text fails, so a rule that is not all-day needs at least one range.
     */
    private boolean matchesTimeRanges(ReplyRule rule, long occurTime) {
        String timeRangeJson = rule.getTimeRangeJson();
        if (TextValidator.isBlank(timeRangeJson)) {
            return false;
        }

        String timeRanges[] = timeRangeJson.split(" ");
        for (String timerange : timeRanges) {
            if (matchesTimeRange(timerange, occurTime)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each range must have the form "HH:mm~HH:mm"; a part without "~" or ":" throws
     * ArrayIndexOutOfBoundsException. Example: "08:30~18:00" yields [8, 30] and [18, 0], and
     * TimeUtil does the window test itself.
     */
    private boolean matchesTimeRange(String range, long occurTime) {
        String rangeParts[] = range.split("~");
        String timeFrom = rangeParts[0];
        String timeTo = rangeParts[1];
        int timeFromParts[] = parseHourMinute(timeFrom);
        int timeToParts[] = parseHourMinute(timeTo);

        return TimeUtil.isInHourMinuteRange(occurTime, timeFromParts[0], timeFromParts[1], timeToParts[0], timeToParts[1]);
    }

    /**
     * Strips leading zeros from the hour and the minute, and falls back to "0" when nothing is
     * left. Traces: "09" becomes "9"; "00" loses one zero to become "0", then that single zero is
     * cleared to "" and reset to "0".
     */
    private int[] parseHourMinute(String s) {
        String parts[] = s.split(":");
        String hour = parts[0];
        String minute = parts[1];

        while (hour.startsWith("0")) {
            if (hour.length() <= 1) {
                hour = "";
                break;
            } else {
                hour = hour.substring(1);
            }
        }
        if (TextValidator.isBlank(hour)) {
            hour = "0";
        }

        while (minute.startsWith("0")) {
            if (minute.length() <= 1) {
                minute = "";
                break;
            } else {
                minute = minute.substring(1);
            }
        }
        if (TextValidator.isBlank(minute)) {
            minute = "0";
        }

        return new int[]{Integer.parseInt(hour), Integer.parseInt(minute)};
    }

    /**
     * A plain substring test of the weekday number against the stored text, not a parsed list.
     * With weekDay 3, "1 3 5" matches and "1 2 4" does not; blank text fails.
     */
    private boolean matchesWeekList(ReplyRule rule, long occurTime) {
        String weekList = rule.getWeekListJson();
        if (TextValidator.isBlank(weekList)) {
            return false;
        }

        int weekDay = TimeUtil.getWeekDay(occurTime);
        return weekList.indexOf(String.valueOf(weekDay)) > -1;
    }

    /**
     * The text holds space-separated inclusive day-of-month ranges written "from~to". Example:
     * "1~10 20~25" matches day 22 through the second range and fails day 15. A non-numeric bound
     * throws NumberFormatException.
     */
    private boolean matchesMonthList(ReplyRule rule, long occurTime) {
        String monthList = rule.getMonthListJson();
        if (TextValidator.isBlank(monthList)) {
            return false;
        }

        int dayOfMonth = TimeUtil.getDayOfMonth(occurTime);
        String monthParts[] = monthList.split(" ");
        for (String month : monthParts) {
            String monthPart[] = month.split("~");
            int iMonth[] = new int[]{Integer.parseInt(monthPart[0]), Integer.parseInt(monthPart[1])};
            if (dayOfMonth >= iMonth[0] && dayOfMonth <= iMonth[1]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Each space-separated "from~to" pair is passed as raw strings to TimeUtil.isInMonthDayRange
     * along with the event's month and day. The first pair that contains the date returns true,
     * and blank text fails.
     */
    private boolean matchesYearDays(ReplyRule rule, long occurTime) {
        String yearDays = rule.getYearDaysRangeJson();
        if (TextValidator.isBlank(yearDays)) {
            return false;
        }

        int month = TimeUtil.getMonth(occurTime);
        int dayOfMonth = TimeUtil.getDayOfMonth(occurTime);


        String yearDaysParts[] = yearDays.split(" ");
        for (String yearDay : yearDaysParts) {
            String yearPart[] = yearDay.split("~");
            if (TimeUtil.isInMonthDayRange(month, dayOfMonth, yearPart[0], yearPart[1])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only IncomingCall objects can match, and the all-calls flag passes any call. Otherwise the
     * missed flag takes precedence: when it is set, the received flag is not consulted. With
     * neither flag set the call fails.
     */
    private boolean matchesCallCondition(ReplyRule matchingRule, IncomingObject incomingObject) {
        if (!(incomingObject instanceof IncomingCall)) {
            return false;
        }
        if (matchingRule.isByCallsOfAll()) {
            return true;
        }

        IncomingCall incomingCall = (IncomingCall) incomingObject;
        if (matchingRule.isByCallsOfAll()) {
            return true;
        }

        if (matchingRule.isByCallsOfMissed()) {
            if (incomingCall.isMissed()) {
                return true;
            }
        } else if (matchingRule.isByCallsOfReceived()) {
            if (incomingCall.isReceived()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only MessageIn objects can match. Unless all SMS are accepted, the body must contain at
     * least one space-separated keyword as a substring, and blank keyword text fails. An empty
     * token from doubled spaces matches any body, because indexOf of an empty string is 0.
     */
    private boolean matchesSmsKeywords(ReplyRule matchingRule, IncomingObject incomingObject) {
        if (!(incomingObject instanceof MessageIn)) {
            return false;
        }
        if (matchingRule.isByIncomingSmsOfAll()) {
            return true;
        }

        MessageIn incomingSms = (MessageIn) incomingObject;
        String keywordString = matchingRule.getByIncomingSmsOfKeywords();
        if (TextValidator.isBlank(keywordString)) {
            return false;
        }

        String keywords[] = keywordString.split(" ");
        if (keywords != null && keywords.length > 0) {
            for (String keyword : keywords) {
                if (incomingSms.getBody().indexOf(keyword) != -1) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * A blank source number, such as a withheld caller, passes. Otherwise every enabled contact,
     * group, prefix and suffix filter must pass, and an enabled specific-number filter decides the
     * final result.
     */
    private boolean matchesSourceNumber(ReplyRule rule, IncomingObject incomingObject) {
        if (rule.isSourceNumberAll()) {
            return true;
        }

        String number = incomingObject.getSourceNumber();
        if (TextValidator.isBlank(number)) {
            return true;
        } else {
            if (rule.isSourceNumerInContacts()) {
                if (!ContactUtils.isContactNumber(context, number)) {
                    return false;
                }
            }

            if (rule.isSourceNumberInContactGroups()) {
                if (!ContactUtils.isAnyNumberInGroup(context, number, rule.getSourceNumberContactGroupsListJson(), " ")) {
                    return false;
                }
            }

            // Prefix text containing spaces is a list in which any entry may match. For example,
            // with "138 139" the number 13912345678 passes through "139". Text without a space is
            // treated as a single prefix.
            if (rule.isSourceNumberPrefix()) {
                if (rule.getSourceNumberPrefixContent().contains(" ")) {
                    boolean flagMatch=false;
                    String temps[]=rule.getSourceNumberPrefixContent().split(" ");
                    for (String temp : temps) {
                        if (number.startsWith(temp)){
                            flagMatch=true;
                            break;
                        }
                    }
                    if (!flagMatch){
                        return false;
                    }
                } else {
                    if (!number.startsWith(rule.getSourceNumberPrefixContent())) {
                        return false;
                    }
                }
            }

            // Suffix text follows the same rule as the prefix text: any space-separated entry may
            // end the number.
            if (rule.isSourceNumberSuffix()) {
                if (rule.getSourceNumberSuffixContent().contains(" ")) {
                    boolean flagMatch=false;
                    String temps[]=rule.getSourceNumberSuffixContent().split(" ");
                    for (String temp : temps) {
                        if (number.endsWith(temp)){
                            flagMatch=true;
                            break;
                        }
                    }
                    if (!flagMatch){
                        return false;
                    }
                } else {
                    if (!number.endsWith(rule.getSourceNumberSuffixContent())) {
                        return false;
                    }
                }
            }

            // Tested as a substring of the whole stored text rather than against split entries, so
            // any number found inside that text passes.
            if (rule.isSourceNumberSpecific()) {
                return rule.getSourceNumberSpecificContent().contains(number);
            }

            return true;
        }
    }

    /**
     * Must be called before findMatchingRules. The same Context is used for string resources,
     * KeyValueStore, and the device and contact queries.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    //if condition is true,not reply
    private boolean isKeywordExcluded(ReplyRule rule, IncomingObject incomingObject) {
        if (incomingObject == null) {
            return false;
        }
        if (incomingObject instanceof IncomingCall) {
            return false;
        }
        MessageIn incomingSMS = (MessageIn) incomingObject;
        String flag = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetKeywordsExcludes");
        if (flag != null) {
            if (Boolean.parseBoolean(flag)) {
                String theKeywordsExcludes = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "theKeywordsExcludes");
                if (TextValidator.hasText(theKeywordsExcludes)) {
                    String keywords[] = theKeywordsExcludes.split(" ");
                    if (keywords != null && keywords.length > 0) {
                        for (String keyword : keywords) {
                            if (TextValidator.hasText(keyword)) {
                                if (incomingSMS.getBody().contains(keyword)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same keyword test as the global exclusion, but it is driven by the rule's own
     * exclude flag and content.
     */
    private boolean isRuleKeywordExcluded(ReplyRule rule, IncomingObject incomingObject) {
        if (incomingObject == null) {
            return false;
        }
        if (incomingObject instanceof IncomingCall) {
            return false;
        }

        MessageIn incomingSMS = (MessageIn) incomingObject;
        if (rule.isExcludeKeywords()) {
            String excludeKeywordsContent = rule.getExcludeKeywordsContent();
            if (TextValidator.hasText(excludeKeywordsContent)) {
                String keywords[] = excludeKeywordsContent.split(" ");
                if (keywords != null && keywords.length > 0) {
                    for (String keyword : keywords) {
                        if (TextValidator.hasText(keyword)) {
                            if (incomingSMS.getBody().contains(keyword)) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    //if condition is true,not reply
    private boolean isNumberExcluded(ReplyRule rule, IncomingObject incomingObject) {
        String flag = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersExcludes");
        if (flag != null) {
            if (Boolean.parseBoolean(flag)) {
                String numbers = KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersExcludes");
                if (TextValidator.hasText(numbers)) {
                    String sNumbers[] = numbers.split(" ");
                    if (sNumbers != null && sNumbers.length > 0) {
                        for (String sNumber : sNumbers) {
                            //正则表达式匹配
                            if (sNumber.contains("*")) {
                                // Pattern.quote wraps the entry in \Q...\E, and each "*" closes
                                // the quote, inserts .* and reopens it, so all other characters
                                // stay literal. Example: "138*" becomes \Q138\E.*\Q\E, which
                                // matches 13812345678 but not 8613812345678, because matches()
                                // needs the whole number.
                                String sRegEx = Pattern.quote(sNumber).replace("*", "\\E.*\\Q");
                                Pattern pattern = Pattern
                                        .compile(sRegEx);
                                Matcher matcher = pattern.matcher(incomingObject
                                        .getSourceNumber());
                                if (matcher.matches()) {
                                    //表示匹配，则排除回复该号码
                                    return true;
                                }
                            } else {
                                if (sNumber.equalsIgnoreCase(incomingObject
                                        .getSourceNumber())) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Uses the same wildcard and exact-number test as the global exclusion, but reads the rule's
     * own exclude flag and space-separated number list.
     */
    private boolean isRuleNumberExcluded(ReplyRule rule, IncomingObject incomingObject) {
        if (rule.isExcludeNumbers()) {
            String excludeNumbers = rule.getExcludeNumbersContent();
            if (TextValidator.hasText(excludeNumbers)) {
                String sNumbers[] = excludeNumbers.split(" ");
                if (sNumbers != null && sNumbers.length > 0) {
                    for (String sNumber : sNumbers) {
                        //正则表达式匹配
                        if (sNumber.contains("*")) {
                            String sRegEx = Pattern.quote(sNumber).replace("*", "\\E.*\\Q");
                            Pattern pattern = Pattern
                                    .compile(sRegEx);
                            Matcher matcher = pattern.matcher(incomingObject
                                    .getSourceNumber());
                            if (matcher.matches()) {
                                //表示匹配，则排除回复该号码
                                return true;
                            }
                        } else {
                            if (sNumber.equalsIgnoreCase(incomingObject
                                    .getSourceNumber())) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }
}
