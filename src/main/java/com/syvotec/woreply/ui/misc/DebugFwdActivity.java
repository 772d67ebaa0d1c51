/*
 * Shows one screen that explains what the forwarding logic makes of one received SMS, whose id
 * comes in the debugMsgId extra. showDebugInfo reads the message, then fills one HTML template
 * with the message details, the auto switch, the matching rules, the trial limit, the app state,
 * the retry setting and the forwarding results. If the message can't be read, only a toast is
 * shown.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MessageIn;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.RetryScheduler;
import com.syvotec.woreply.util.RuleMatcher;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

import java.util.List;

public class DebugFwdActivity extends BaseSubActivity {

    /**
     * The stored "autoswitch" value counts as on only when Boolean.valueOf gives true, meaning it
     * equals "true" in any case; null or any other text reads as off.
     */
    private String autoSwitchStatus(String id) {
        String autoSwitch = KeyValueStore.getInstance(this).getValue("autoswitch");
        return getString(autoSwitch != null && Boolean.valueOf(autoSwitch) ?
                R.string.auto_fwd_switch_on :
                R.string.auto_fwd_switch_off);
    }

    private String forwardLimitStatus(String id) {
        // Reports only whether LicenseManager sees the trial as expired, with no count.
        if (LicenseManager.isTrialExpired(this)) {
            return getString(R.string.exceed_fwd_count);
        } else {
            return getString(R.string.not_exceeded_fwd_count);
        }
    }

    private String appStatus(String id) {
        if (LicenseManager.isDisabled(this)) {
            return getString(R.string.app_disabled);
        } else {
            return getString(R.string.app_ok);
        }
    }

    private String retryStatus() {
        return RetryScheduler.isEnabled(this) ? getString(R.string.retry_on) : getString(R.string.retry_off);
    }

    /**
     * A null or empty state list from SmsForwardUtil means not_fwded; otherwise the list goes into
     * the fwded string.
     */
    private String buildFwdStatus(MessageIn message) {
        String results = SmsForwardUtil.buildFwdStateList(this, message);
        if (results == null || results.length() <= 0) {
            return getString(R.string.not_fwded);
        } else {
            return String.format(getString(R.string.fwded), results);
        }
    }

    private String buildSmsInfo(MessageIn sms) {
        return String.format(getString(R.string.sms_info), sms.getFromAddress(),
                TimeUtil.formatTime(sms.getRecvDate()), sms.getBody());
    }

    /**
     * Runs RuleMatcher on the message. For two matching rules "A" and "B", the template gets the
     * count "2" and the text "A  B  ", each description followed by two spaces.
     */
    private String matchRulesText(MessageIn message) {
        RuleMatcher ruleMatcher = new RuleMatcher(this);
        List<Rule> matchedRules = ruleMatcher.findMatchingRules(message);
        if (matchedRules == null || matchedRules.size() == 0) {
            return getString(R.string.no_match_rule);
        } else {
            StringBuffer ruleDescriptions = new StringBuffer();
            for (Rule rule : matchedRules) {
                ruleDescriptions.append(rule.getDescription() + "  ");
            }
            return String.format(getString(R.string.match_rule_template), String.valueOf(matchedRules.size()), ruleDescriptions);
        }
    }

    /**
     * A null message, for example from a null or unknown id, gives an error toast, and the info
     * view keeps its layout text.
     */
    private void showDebugInfo(String id) {
        TextView tvDebugFwdInfo = (TextView) findViewById(R.id.tvDebugFwdInfo);
        MessageIn message = SmsReader.readSmsById(this, id);
        if (message == null) {
            Toast.makeText(this, R.string.error_cannot_debug, Toast.LENGTH_SHORT).show();
            return;
        }
        // The arguments must stay in the same order as the placeholders in debug_fwd_template; the
        // whole result is then parsed as HTML.
        tvDebugFwdInfo.setText(Html.fromHtml(String.format(getString(R.string.debug_fwd_template),
                buildSmsInfo(message),
                autoSwitchStatus(id),
                matchRulesText(message),
                forwardLimitStatus(id),
                appStatus(id),
                retryStatus(),
                buildFwdStatus(message))));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_debug_fwd);
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Any extras at all cause a lookup; if debugMsgId is absent, showDebugInfo receives null.
        if (i != null && i.getExtras() != null) {
            String debugMsgId = i.getStringExtra("debugMsgId");
            showDebugInfo(debugMsgId);
        }
        setTitle(R.string.title_fwddebug);
    }
}
