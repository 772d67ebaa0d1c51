/*
 * Decides whether an incoming message satisfies a user rule and, when it does, rewrites the
 * message body in place using the rule's plain and pattern-based replacements. findMatchingRules
 * loads the stored rules and sends each enabled one through matchesRule with the rule-time check
 * on. matchesMessage runs a single rule through matchesRule with that check off. matchesRule tests
 * in a fixed order: rule time, time window, sender and/or content by rule type, exclusions,
 * contacts, contact groups, and finally the body rewrite. The rewrite changes the MessageIn passed
 * in, so in findMatchingRules a later rule is tested against the body as already rewritten by
 * earlier matching rules.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.brirodor.base.util.ContactUtils;
import com.syvotec.woreply.SmsUrls;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.domain.ReplaceRule;
import com.syvotec.woreply.domain.Rule;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RuleMatcher {

    /**
     * One shared Gson instance, used by applyDynamicReplace to parse the dynamic replacement JSON.
     */
    private static Gson gson = new Gson();
    private final Context context;

    public RuleMatcher(Context context) {
        this.context = context;
    }

    /**
     * Ignores context and replaces every literal occurrence, with no regex. For example, input
     * "code 1234" with from "1234" and to "****" gives "code ****".
     */
    private String replaceText(Context context, String input, String from, String to) {
        return input.replace(from, to);
    }

    // "__" inside a single token stands for a space, since tokens are separated by spaces
    private static String decodeSpaces(String input) {
        // A null input or one without "__" comes back unchanged. For example, "New__York" becomes
        // "New York".
        if (input == null || input.indexOf("__") == -1) {
            return input;
        }
        return input.replace("__", " ");
    }

    /**
     * Replacements run in list order, so each one sees the output of the ones before it. If
     * anything throws, such as bad JSON or a null from value, the error is logged and the body is
     * left as it was, because setBody is only reached after the whole loop.
     */
    private void applyReplaceRules(Context context, Rule rule, MessageIn mi) {
        try {
            List<ReplaceRule> replaceRules = JsonCodec.fromReplaceRulesJson(rule.getReplaceRuleJsonString());
            String message = mi.getBody();

            for (ReplaceRule replaceRule : replaceRules) {
                message = replaceText(context, message, replaceRule.getFrom(), replaceRule.getTo());
            }

            mi.setBody(message);
        } catch (Exception e) {
            AppLog.logError("error when replace keywords for message:" + mi.getMessageId(), e);
        }
    }

    /**
     * Each failed check returns false at once, and later checks never run. The body is rewritten
     * only when every check has passed.
     */
    private boolean matchesRule(Rule rule, MessageIn mi, boolean checkRuleTime) {
        String address = mi.getFromAddress();
        String body = mi.getBody();
        long messageDate = mi.getRecvDate();

        // Only done when checkRuleTime is set. Any message received before the rule's time is
        // rejected.
        if (checkRuleTime && messageDate < rule.getRuleTime()) {
            AppLog.logToFile("message too old to fwd," + messageDate + "," + rule.getUpdateTime());
            return false;
        }
        // The message is rejected whenever TimeUtil reports that the receive time lies outside the
        // rule's time window.
        boolean inTimeRange = TimeUtil.matchesRule(context, messageDate, rule);
        if (!inTimeRange) {
            AppLog.logToFile("message " + mi.getMessageId() + " not in rule " + rule.getDescription() + " timeRange,realMatchRule " + inTimeRange + ":recvTime:" + messageDate + "");
            return false;
        }
        // The rule type chooses the test. typeNone checks the sender only, 3 accepts any message,
        // typeOne checks the content only, and typeTwo needs both. A type that matches none of
        // these leaves matched false, so the rest of the method is skipped and false is returned.
        boolean matched = false;
        if (rule.getType() == SmsUrls.typeNone) {
            matched = matchesFromNumber(rule, address);
        }
        if (rule.getType() == 3) {
            matched = true;
        }
        if (rule.getType() == SmsUrls.typeOne) {
            boolean isInFromContent = matchesContent(rule, body);
            matched = isInFromContent;
        }
        if (rule.getType() == SmsUrls.typeTwo) {
            boolean isInFrom = matchesFromNumber(rule, address);

            // matchesContent is evaluated only if the sender already matched.
            matched = isInFrom && matchesContent(rule, body);
        }

        // Exclusions can only veto a positive match. They are never checked for a message that
        // failed the type test.
        if (matched) {
            boolean isInExcludes = isExcluded(rule, address, body);
            matched = !isInExcludes;
            if (isInExcludes) {
                AppLog.writeLog(context, "message" + mi.getMessageId() + " in rule " + rule.getDescription() + " excludes");
                return false;
            }
        }

        if (matched && rule.isOnlyFwdContacts()) {
            matched = ContactUtils.isContactNumber(context, mi.getFromAddress());
            if (!matched) {
                AppLog.writeLog(context, "message" + mi.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + mi.getFromAddress() + " not in contacts.");
                return false;
            }
        }

        // The rule's groups are passed with a space as their separator.
        if (matched && rule.isOnlyFwdContactGroups()) {
            matched = ContactUtils.isAnyNumberInGroup(context, mi.getFromAddress(), rule.getGroups(), " ");
            if (!matched) {
                AppLog.writeLog(context, "message" + mi.getMessageId() + " not match rule " + rule.getDescription() + ",because  " + mi.getFromAddress() + " not in contact groups.");
                return false;
            }
        }


        // Plain replacements run before the dynamic one, so the dynamic pattern is matched against
        // text that has already been rewritten.
        if (matched) {
            if (FormatValidator.isNotEmpty(rule.getReplaceRuleJsonString())) {
                AppLog.writeLog(context, "found replace rule for message " + mi.getMessageId());

                this.applyReplaceRules(context, rule, mi);
            }
            if (FormatValidator.isNotEmpty(rule.getReplaceRuleDynamicJsonString())) {

                AppLog.writeLog(context, "found dynamic replace rule for message " + mi.getMessageId());

                this.applyDynamicReplace(context, rule, mi);
            }
        }
        return matched;
    }

    /**
     * With case-insensitivity on, both the keywords and the body are lowercased first. A single
     * keyword with no space is a substring test whatever the match type is. Space-separated
     * keywords use matchType 0 to mean any keyword and 1 to mean all keywords. Any other matchType
     * with several keywords returns false. For example, "pay code" against "Your code is 12" is
     * true for type 0 and false for type 1.
     */
    private static boolean matchesContent(Rule rule, String body) {
        String matchStr = rule.getFromContent();
        String keywordSeparator = " ";
        int matchType = rule.getFromContentMatchType();
        boolean isInFromContent = false;
        if (rule.isFromContentCaseInsensitive() && matchStr != null && body != null) {
            matchStr = matchStr.toLowerCase();

            body = body.toLowerCase();

        }
        if (matchStr != null && matchStr.trim().length() > 0 && body != null) {
            if (matchStr.indexOf(keywordSeparator) == -1) {
                // The body is trimmed before searching, so edge whitespace cannot affect a match.
                if (body.trim().indexOf(matchStr) != -1) {
                    isInFromContent = true;
                }

            } else {
                // split keeps the empty tokens produced by doubled spaces but drops trailing ones.
                for (String mStr : matchStr.trim().split(keywordSeparator)) {


                    if (matchType == 0) {
                        if (mStr.trim().length() != 0 && body.trim().indexOf(mStr) != -1) {
                            isInFromContent = true;
                            break;
                        }
                    } else if (matchType == 1) {
                        // For matchType 1, the first keyword missing from the body stops the loop
                        // with false. An empty token sets false, but the next keyword that is
                        // found sets it back to true.
                        if (mStr.trim().length() != 0 && body.trim().indexOf(mStr) == -1) {
                            isInFromContent = false;
                            break;
                        } else if (mStr.trim().length() == 0) {
                            isInFromContent = false;
                        } else {
                            isInFromContent = true;
                        }
                    }

                }
            }
        }

        return isInFromContent;
    }

    /**
     * Excluded numbers are checked first. Keywords are only checked if no number matched. Number
     * tokens have "__" decoded to a space. Keyword tokens do not, and they are compared
     * case-sensitively against the untrimmed body. Empty tokens are skipped in both lists.
     */
    private boolean isExcluded(Rule rule, String address, String body) {
        boolean isInExcludes = false;

        String keywordSeparator = " ";

        if (rule.getExcludeNumbers() != null && rule.getExcludeNumbers().length() > 0 && address != null) {
            for (String mStr : rule.getExcludeNumbers().split(keywordSeparator)) {

                if (mStr.length() > 0 && matchesNumberPattern(address, decodeSpaces(mStr))) {
                    isInExcludes = true;
                    break;
                }

            }
        }
        if (!isInExcludes) {
            if (rule.getExcludeKeywords() != null && rule.getExcludeKeywords().length() > 0 && body != null) {
                for (String mStr : rule.getExcludeKeywords().split(keywordSeparator)) {
                    if (mStr.length() > 0 && body.contains(mStr)) {
                        isInExcludes = true;
                        break;
                    }
                }
            }
        }
        return isInExcludes;
    }

    /**
     * An empty address never matches, and an empty token always matches. A token containing "*" is
     * a wildcard that must cover the whole address after CallLogHelper.stripCountryCode. Without
     * "*", the token only has to appear somewhere in the raw address.
     */
    private boolean matchesNumberPattern(String address, String checkToken) {
        if (FormatValidator.isEmpty(address)) {
            return false;
        }
        if (FormatValidator.isEmpty(checkToken)) {
            return true;
        }
        if (checkToken.contains("*")) {
            try {
                // Each "*" closes the quoted literal, inserts ".*", and reopens the quote. For
                // example, "138*" becomes \Q138\E.*\Q\E, which matches "13800001111".
                Pattern p1 = Pattern.compile(Pattern.quote(checkToken).replace("*", "\\E.*\\Q"));
                Matcher m1 = p1.matcher(CallLogHelper.stripCountryCode(address));
                return m1.matches();
            } catch (Exception e) {
                // an invalid wildcard pattern counts as no match
            }
        } else {
            return address.contains(checkToken);
        }
        return false;
    }

    // matchType: 0 contains, 1 equals, 2 starts with, 3 ends with
    private static boolean matchByType(String address, String checkToken, int matchType) {
        weMatch:
        {
            switch (matchType) {
                case 0: {
                    if (address.trim().indexOf(checkToken) == -1) {
                        break weMatch;
                    }
                }
                break;
                case 1: {

                    if (!address.trim().equals(checkToken.trim())) {
                        break weMatch;
                    }
                }
                break;
                case 2: {
                    if (!address.trim().startsWith(checkToken)) {
                        break weMatch;
                    }
                }
                break;
                case 3: {
                    if (!address.trim().endsWith(checkToken)) {
                        break weMatch;
                    }
                }
                break;
                default:
                    return address.trim().indexOf(checkToken) == -1 ? false : true;
            }

            return true;
        }
        return false;
    }


    /**
     * The JSON is parsed into a ReplaceDynamicRule, and Gson returns null when it finds nothing to
     * parse. The rule's fromPattern is built into a regex around the "(dynamic_content)" group and
     * applied to the body through RegexUtil.replaceGroup. A null result leaves the body as it was.
     * Any exception is logged with the raw JSON.
     */
    private void applyDynamicReplace(Context context, Rule rule, MessageIn mi) {
        try {
            ReplaceDynamicRule dynamicRule = gson.fromJson(rule.getReplaceRuleDynamicJsonString(), ReplaceDynamicRule.class);

            if (dynamicRule == null) {
                AppLog.writeLog(context, "rule json " + rule.getReplaceRuleDynamicJsonString() + " can not convert to obbject.");
                return;
            }
            String message = mi.getBody();

            Pattern p = Pattern.compile(RegexUtil.buildRegex("(dynamic_content)", dynamicRule.getFromPattern()));
            Matcher m = p.matcher(message);
            String changedString = RegexUtil.replaceGroup(m, message, dynamicRule.getTo());

            if (changedString != null) {
                mi.setBody(changedString);
            } else {
                AppLog.writeLog(context, "mi " + mi.getKey() + " not match pattern " + dynamicRule.getFromPattern());

            }


        } catch (Exception e) {
            AppLog.logError("error when replace dynamic keywords for message:" + mi.getMessageId() + ",pattern:" + rule.getReplaceRuleDynamicJsonString(), e);
        }
    }

    /**
     * A value without a space is one token, passed as it is, with no trimming and no "__"
     * decoding. A space-separated value matches if any non-empty token matches under the rule's
     * fromNumberMatchType. A null or blank from value, or a null address, gives false.
     */
    private static boolean matchesFromNumber(Rule rule, String address) {
        String checkToken = rule.getFrom();

        String keywordSeparator = " ";

        if (checkToken != null && checkToken.trim().length() > 0 && address != null) {
            if (checkToken.indexOf(keywordSeparator) == -1) {
                return matchByType(address, rule.getFrom(), rule.getFromNumberMatchType());
            }
            for (String mStr : checkToken.trim().split(keywordSeparator)) {
                if (mStr.trim().length() == 0) {
                    continue;
                }

                if (matchByType(address, decodeSpaces(mStr), rule.getFromNumberMatchType())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty list when context is null or RuleStore has no rules. Otherwise it returns
     * the enabled rules that match, in the order RuleStore returned them.
     */
    public List<Rule> findMatchingRules(MessageIn mi) {
        List<Rule> matchingRules = new ArrayList<>();
        if (context == null) {
            Log.w("WoReply2", "context is null,match rule failed");
            return matchingRules;
        }
        List<Rule> rules = RuleStore.getUserRules(context);

        if (rules == null || rules.size() == 0) {
            Log.w("WoReply2", "no rules found now,match rule cancelled");
            return matchingRules;
        }

        // Each matching rule may rewrite the body of mi, and the next rule is tested on that
        // rewritten body.
        for (Rule rule : rules) {
            if (!rule.isEnable()) {
                continue;
            }
            if (matchesRule(rule, mi, true)) {
                matchingRules.add(rule);
            }
        }

        return matchingRules;
    }

    /**
     * Runs the full check without looking at isEnable, including the body rewrite on a match. The
     * rule's time is not checked here: the history check and the retry forward older messages, and
     * SmsForwarder checks the time for the live forward.
     */
    public boolean matchesMessage(MessageIn mi, Rule rule) {
        // Passing false skips only the rule-time step. The time window, exclusions, contacts and
        // groups checks still apply.
        return matchesRule(rule, mi, false);
    }
}
