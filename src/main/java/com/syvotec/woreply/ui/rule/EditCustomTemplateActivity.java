/*
 * Edits a message template, stored as a CustomTemplateRule that enters and leaves the screen as
 * JSON under the "ruleCustomTemplateString" extra. onCreate binds the views, and
 * loadRuleFromIntent then puts any incoming template into the editor. Four buttons insert a
 * placeholder key at the cursor, replacing any selected text. validateTemplate requires a
 * non-blank template that contains "{SMSContent}". A valid template can be previewed by filling it
 * against a fixed sample message, or saved back to the caller as JSON with RESULT_OK.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.domain.CustomTemplateRule;
import com.syvotec.woreply.domain.ISMS;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.util.SmsTemplateFiller;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class EditCustomTemplateActivity extends BaseSubActivity {
    /**
     * A single Gson instance is shared, so the JSON written by onSave uses the same format that
     * loadRuleFromIntent parses.
     */
    private static Gson gson = new Gson();
    @BindView(R.id.etCustomTemplate)
    EditText etCustomTemplate;

    @BindView(R.id.tvTestResult)
    TextView tvTestResult;

    private void initData() {
        loadRuleFromIntent();
    }

    private void loadRuleFromIntent() {
        // Without extras the editor keeps its layout text, which is the case for a new rule.
        if ((getIntent() == null) || (getIntent().getExtras() == null)
                || (getIntent().getExtras().size() <= 0)) {
            return;
        }
        String ruleJson = getIntent().getStringExtra("ruleCustomTemplateString");
        CustomTemplateRule ctr = gson.fromJson(ruleJson, CustomTemplateRule.class);
        // Gson returns null for a null JSON string, so a missing extra also ends here.
        if (ctr == null) {
            return;
        }
        etCustomTemplate.setText(ctr.getTemplate());
    }

    /**
     * The preview uses a rule built from the trimmed editor text, not the saved rule, so it shows
     * unsaved edits.
     */
    private void runTemplateTest() {
        CustomTemplateRule ctr = new CustomTemplateRule();
        String tmpl = etCustomTemplate.getText().toString().trim();
        ctr.setTemplate(tmpl);

        // The sample message has body "test content", the current time, zero thread id and type, a
        // fixed sender, and no message id or recipient; fillTemplate substitutes from these
        // values.
        String testSmsBody = SmsTemplateFiller.fillTemplate(this, new ISMS() {
            @Override
            public int getThreadId() {
                return 0;
            }

            @Override
            public String getMessageId() {
                return null;
            }

            @Override
            public String getBody() {
                return "test content";
            }

            @Override
            public int getType() {
                return 0;
            }

            @Override
            public long getOccurTime() {
                return System.currentTimeMillis();
            }

            @Override
            public String getFromAddress() {
                return "12345678";
            }

            @Override
            public String getToAddress() {
                return null;
            }
        }, ctr);

        tvTestResult.setText(testSmsBody);
        Toast.makeText(this, R.string.test_custom_template_ok, Toast.LENGTH_SHORT)
                .show();

    }

    /**
     * A blank template fails with no toast of its own, because the callers show input_not_valid. A
     * template without the content key shows custom_template_key_error first, so the user then
     * sees two toasts.
     */
    private boolean validateTemplate() {
        String tmpl = etCustomTemplate.getText().toString().trim();
        if (TextValidator.isBlank(tmpl)) {
            return false;
        }
        // The match is exact and case-sensitive, so "{smscontent}" does not satisfy it.
        if (tmpl.indexOf("{SMSContent}") == -1) {
            Toast.makeText(this, R.string.custom_template_key_error, Toast.LENGTH_SHORT)
                    .show();
            return false;
        }

        return true;

    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void onClickInputKeyContactName(View view) {
        // A selection offset of -1 means the field has no cursor; it is clamped to 0, so the key
        // is inserted at the start of the text.
        int sta = etCustomTemplate.getSelectionStart();
        if (sta < 0) {
            sta = 0;
        }
        int end = etCustomTemplate.getSelectionEnd();
        if (end < 0) {
            end = 0;
        }
        Editable text = etCustomTemplate.getText();
        // min and max reorder a selection made backwards; for example, start 5 and end 2 replace
        // characters 2 to 5. The 13 is the length of "{contactName}", so the whole key is
        // inserted.
        text.replace(Math.min(sta, end), Math.max(sta, end), "{contactName}", 0, 13);
    }

    public void onClickInputKeyContent(View view) {
        int sta = etCustomTemplate.getSelectionStart();
        if (sta < 0) {
            sta = 0;
        }
        int end = etCustomTemplate.getSelectionEnd();
        if (end < 0) {
            end = 0;
        }
        Editable text = etCustomTemplate.getText();
        // As above; 12 is the length of "{SMSContent}".
        text.replace(Math.min(sta, end), Math.max(sta, end), "{SMSContent}", 0, 12);
    }

    public void onClickInputKeyPhoneNumber(View view) {
        int sta = etCustomTemplate.getSelectionStart();
        if (sta < 0) {
            sta = 0;
        }
        int end = etCustomTemplate.getSelectionEnd();
        if (end < 0) {
            end = 0;
        }
        Editable text = etCustomTemplate.getText();
        // As above; 13 is the length of "{phoneNumber}".
        text.replace(Math.min(sta, end), Math.max(sta, end), "{phoneNumber}", 0, 13);
    }

    public void onClickInputKeyRecvDateTime(View view) {
        int sta = etCustomTemplate.getSelectionStart();
        if (sta < 0) {
            sta = 0;
        }
        int end = etCustomTemplate.getSelectionEnd();
        if (end < 0) {
            end = 0;
        }
        Editable text = etCustomTemplate.getText();
        // As above; 14 is the length of "{recvDateTime}".
        text.replace(Math.min(sta, end), Math.max(sta, end), "{recvDateTime}", 0, 14);
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_edit_rule_custom_template);
        // Binding needs the inflated layout, so it comes after setContentView.
        ButterKnife.bind(this);

        super.onCreate(bundle);
        setTitle(getString(R.string.title_edit_rule_custom_template));
        // initData writes into etCustomTemplate, so it must run after ButterKnife.bind.
        initData();

    }

    public void onSave(View view) {
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }

        // The rule returned to the caller is built fresh and holds only the trimmed template text.
        CustomTemplateRule ctr = new CustomTemplateRule();
        String tmpl = etCustomTemplate.getText().toString().trim();
        ctr.setTemplate(tmpl);

        Intent intent = new Intent();
        intent.putExtra("ruleCustomTemplateString", gson.toJson(ctr));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public void onShowHelp(View view) {
        String helpTitle = getString(R.string.help_title_customtemplate);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", helpTitle);
        // The help screen receives the title as a resolved string but the content as a resource
        // id.
        intent.putExtra("helpContentResId", R.string.help_content_customtemplate);

        startActivity(intent);
    }

    public void onTestCustomTemplate(View view) {
        if (!validateTemplate()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        runTemplateTest();
    }
}
