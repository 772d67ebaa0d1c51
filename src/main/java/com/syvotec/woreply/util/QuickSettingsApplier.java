/*
 * Turns the user's quick-setup choices into one enabled reply rule saved through ReplyRuleStore,
 * and stores the related email and retry settings. The rule covers all times and all source
 * numbers, and its name and description both come from the same string resource. Each branch only
 * switches options on, so choices left off keep the rule's defaults. The method returns true on
 * every path that completes.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.QuickSettings;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreplyen.R;

public class QuickSettingsApplier {
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();

    public static boolean applyQuickSettings(Context context, QuickSettings quickSettings) {

        ReplyRule rule = new ReplyRule();
        rule.setTimeRangeAll(true);
        rule.setName(context.getString(R.string.qs_replyrule_title));
        rule.setDescription(context.getString(R.string.qs_replyrule_title));
        rule.setCreateTime(System.currentTimeMillis());
        rule.setEnable(true);

        rule.setReplyContent(quickSettings.getReplyContent());
        rule.setSourceNumberAll(true);

        //set silence or voice rule
        if (quickSettings.isOnlyWhenSilentOrViberation()) {
            //当静音或者震动模式时自动回复
            rule.setWhenSilence(true);
            rule.setWhenVibrate(true);
        }

        // These three checks run in order and each one overwrites the type, so the last true flag
        // wins: with both replyAll and replySmses set, the type ends as 3 while the calls and SMS
        // flags both stay enabled.
        if (quickSettings.isReplyAll()) {
            rule.setByCallsOfAll(true);
            rule.setByIncomingSmsOfAll(true);
            rule.setType(1);
        }

        if (quickSettings.isReplyCalls()) {
            rule.setByCallsOfAll(true);
            rule.setType(2);
        }

        if (quickSettings.isReplySmses()) {
            rule.setByIncomingSmsOfAll(true);
            rule.setType(3);
        }


        ruleStore.addRule(context, rule);

        // email config
        if (StringUtils.isNotBlank(quickSettings.getReplyEmail())) {
            // The flag and the address are kept in the same settings map, with the flag written as
            // the string "true".
            KeyValueStore.getInstance(context).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail", String.valueOf(true));
            KeyValueStore.getInstance(context).putMapValue("DB_REPLY_SETTINGS_MAP", "replyEmail", quickSettings.getReplyEmail());
        }

        if (quickSettings.isReplyToEmail()) {
            ReplyEmailSettings.setReplyToEmailSet(context, true);
        }

        // retry settings
        if (quickSettings.getEnableRetry()) {
            // Retry is switched on with both interval values set to "60", and the alarm is
            // scheduled after that.
            RetryScheduler.saveSettings(context, true, "60", "60");
            RetryScheduler.scheduleAlarm(context);
        }
        return true;
    }
}
