/*
 * Lets the user enter a sender number and message text and, after a confirmation dialog, passes
 * them to SmsSimulator as a simulated incoming SMS so rules can be tried. Both inputs are trimmed
 * and must pass FormatValidator before the dialog appears.
 */
package com.syvotec.woreply.ui.rule;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.FormatValidator;
import com.syvotec.woreply.util.SmsSimulator;
import com.syvotec.woreplyen.R;

public class EditTestRuleActivity extends BaseSubActivity {
    /**
     * Both fields are bound in initViews and stay null until onCreate has set the layout.
     */
    EditText fromNumberInput;
    EditText fromContentInput;

    private void initViews() {
        fromNumberInput = findViewById(R.id.etTestFromNumber);
        fromContentInput = findViewById(R.id.etTestFromContent);
    }

    /**
     * Returns false if FormatValidator.isEmpty accepts either trimmed input. Trimming turns
     * whitespace-only input such as "  " into "".
     */
    private boolean areParamsValid() {
        String fromNumber = fromNumberInput.getText().toString().trim();
        String fromContent = fromContentInput.getText().toString().trim();
        return !(FormatValidator.isEmpty(fromNumber) || FormatValidator.isEmpty(fromContent));
    }

    @Override
    protected String[] getRequiredPermissions() {
        return AppUtils.getRequiredPermissions(this);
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
    public void onCreate(Bundle savedInstanceState) {
        // setContentView comes before initViews because findViewById searches the current content
        // view. Reversed, both fields would stay null.
        setContentView(R.layout.activity_edit_test_rule);
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(getString(R.string.navTest));
    }

    /**
     * Validation runs first; the inputs are then read and trimmed again. The values are final so
     * the dialog listener can capture them.
     */
    public void onDoTest(View view) {
        if (!areParamsValid()) {
            Toast.makeText(this, R.string.bad_test_params, Toast.LENGTH_LONG).show();
            return;
        }
        final String fromNumber = fromNumberInput.getText().toString().trim();
        final String fromContent = fromContentInput.getText().toString().trim();
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_test_rule, new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(int which) {
                // Only OK sends; Cancel does nothing. The test body string is
                // prefixed with no separator: a prefix "T:" and text "hi" give "T:hi". The success
                // toast is shown right after the call, without checking any result.
                switch (which) {
                    case ConfirmDialog.OK:
                        // get the message to send
                        final String content = getString(R.string.testsms_body) + fromContent;
                        // do the test
                        SmsSimulator.notifyIncomingSms(EditTestRuleActivity.this, fromNumber, content);
                        // show hint
                        Toast.makeText(EditTestRuleActivity.this, R.string.test_ok, Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

    }


}
