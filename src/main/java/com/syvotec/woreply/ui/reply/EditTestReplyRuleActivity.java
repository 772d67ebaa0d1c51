/*
 * Simulates an incoming SMS for testing reply rules: the user enters a sender number, content and
 * a compact-format date that defaults to now. onDoTest validates these, asks for confirmation and
 * only then passes them to SmsSimulator. Validation also reads all rules from a ReplyRuleStore
 * held in a static field and shared by every instance.
 */
package com.syvotec.woreply.ui.reply;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.util.SmsSimulator;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.List;

public class EditTestReplyRuleActivity extends BaseSubActivity {
    EditText testNumberText, testContentText, testDateText;

    private static ReplyRuleStore ruleStore = new ReplyRuleStore();

    private void initViews() {
        testNumberText = (EditText) findViewById(R.id.etTestFromNumber);
        testContentText = (EditText) findViewById(R.id.etTestFromContent);
        testDateText = (EditText) findViewById(R.id.etTestFromDate);

        // Only an empty date field is prefilled, with the current time formatted by
        // TimeUtil.formatCompactTime.
        if (testDateText.getText().toString().trim().length() == 0) {
            testDateText.setText(TimeUtil.formatCompactTime(this, System.currentTimeMillis()));
        }
    }

    /**
     * Returns false for any blank field. A rule's recent time is the later of its update and
     * create times, and the first rule whose recent time is not after the test time makes the
     * check pass: with rules last touched at 100 and 200, a test time of 150 passes on the first,
     * and with no rules at all the check fails. A time failure shows its own toast before the
     * caller's generic one.
     */
    private boolean validateTestParams() {
        String toNumber = testNumberText.getText().toString().trim();
        String content = testContentText.getText().toString().trim();
        String textDate = testDateText.getText().toString().trim();
        long testTime;

        if (StringUtils.isBlank(toNumber) || StringUtils.isBlank(content) || TextValidator.isBlank(textDate))
            return false;

        testTime = TimeUtil.parseCompactTime(textDate);

        // the test time must not be earlier than the latest update of at least one rule
        List<ReplyRule> rules = ruleStore.getAllRules(this);
        boolean timeValid = false;
        if (rules != null && rules.size() > 0) {
            for (ReplyRule theRule : rules) {
                long recentTime = theRule.getUpdateTime() > theRule.getCreateTime() ? theRule.getUpdateTime() : theRule.getCreateTime();
                timeValid = testTime >= recentTime;
                if (timeValid)
                    break;
            }
        }
        if (!timeValid) {
            Toast.makeText(EditTestReplyRuleActivity.this, R.string.not_valid_testtime, Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    @Override
    protected boolean showsHomeButton() {
        return false;
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_test_reply_rule);
        super.onCreate(savedInstanceState);
        initViews();

        setTitle(getString(R.string.navTest));
    }

    public void onDoTest(View view) {
        if (!validateTestParams()) {
            Toast.makeText(EditTestReplyRuleActivity.this, R.string.bad_test_params, Toast.LENGTH_LONG).show();
            return;
        }

        final String number = testNumberText.getText().toString().trim();
        final String content = testContentText.getText().toString().trim();
        // The date is parsed again from the same trimmed text used in validation, so it matches
        // the value that was checked.
        final long dateLong = TimeUtil.parseCompactTime(testDateText.getText().toString().trim());

        ConfirmDialog.show(EditTestReplyRuleActivity.this,
                R.string.confirm_title, R.string.confirm_test_rule,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int flag) {
                        if (flag != ConfirmDialog.OK)
                            return;
                        // The simulated message body is the test prefix string followed by the
                        // entered content, received at the entered date. Only OK sends it.
                        String body = getString(R.string.testsms_body) + content;
                        SmsSimulator.notifyIncomingSms(EditTestReplyRuleActivity.this, number, body, dateLong);
                        Toast.makeText(EditTestReplyRuleActivity.this, R.string.test_ok, Toast.LENGTH_LONG).show();
                    }
                });

    }
}
