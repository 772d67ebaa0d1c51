/*
 * Edits one dynamic replacement rule: a pattern that must contain the token "(dynamic_content)"
 * exactly once, and a replacement target. The rule comes in and goes out as Gson JSON under
 * "replaceRuleDynamicJsonString". Save and test both call readInputs first, which copies the
 * trimmed field texts into pattern, target and testContent, and then validateInput. Test also
 * turns the pattern into a regex with RegexUtil, matches it against the whole test content and
 * shows the replaced result.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.domain.ReplaceDynamicRule;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.util.RegexUtil;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 内容替换
 */
public class EditReplaceRuleDynamicActivity extends BaseSubActivity {
    /**
     * A single Gson instance, shared by every instance of this screen, both reads and writes
     * rules.
     */
    private static Gson gson = new Gson();
    private EditText patternInput;
    private EditText targetInput;
    private EditText testInput;
    private TextView resultView;

    /**
     * Copies of the trimmed inputs; they are current only right after readInputs, which each
     * handler calls before validating.
     */
    private String pattern;
    private String target;
    private String testContent;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Returns false for a blank pattern or target and, when forTest, for blank test content. For
     * the token, index -1 means it is absent, and different first and last indexes mean it appears
     * more than once. Example: in "a(dynamic_content)b(dynamic_content)" the first index is 1 and
     * the last is 19, so it is rejected. A pattern that is only the token is rejected too. These
     * token cases show their own toast, and the caller then adds its general invalid-input toast.
     */
    private boolean validateInput(boolean forTest) {
        if (TextValidator.isBlank(pattern) || TextValidator.isBlank(target)) {
            return false;
        }
        if (forTest && TextValidator.isBlank(testContent)) {
            return false;
        }

        int firstReplacePos = pattern.indexOf("(dynamic_content)");
        int lastReplacePos = pattern.lastIndexOf("(dynamic_content)");
        if (firstReplacePos == -1 || lastReplacePos != firstReplacePos) {
            Toast.makeText(this, R.string.invalid_dynamic_pattern,
                    Toast.LENGTH_LONG).show();
            return false;
        } else if (pattern.equals("(dynamic_content)")) {
            Toast.makeText(this, R.string.invalid_dynamic_pattern2,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void init() {
        bindViews();
        loadRuleFromIntent();
    }

    /**
     * These lookups need the layout, which onCreate sets before init runs.
     */
    private void bindViews() {
        patternInput = (EditText) findViewById(R.id.etReplacePattern);
        targetInput = (EditText) findViewById(R.id.etReplaceTarget);
        testInput = (EditText) findViewById(R.id.etTestReplaceDynamicContent);
        resultView = (TextView) findViewById(R.id.tvTestResult);
    }

    /**
     * Gson returns null for a null JSON string, so a missing key leaves both fields empty.
     */
    private void loadRuleFromIntent() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().size() > 0) {

            String jsonString = getIntent().getStringExtra(
                    "replaceRuleDynamicJsonString");
            ReplaceDynamicRule data = gson.fromJson(jsonString, ReplaceDynamicRule.class);
            if (data != null) {
                patternInput.setText(data.getFromPattern());
                targetInput.setText(data.getTo());
            }
        }
    }

    /**
     * Previous output is cleared first. A blank regex from RegexUtil is reported as a parse
     * failure. matches() needs the whole test content to fit the pattern, not just part of it.
     */
    private void runTest() {
        resultView.setText("");
        String ptPattern = RegexUtil.buildRegex("(dynamic_content)", pattern);
        if (TextValidator.isBlank(ptPattern)) {
            Toast.makeText(this, R.string.invalid_dynamic_pattern_parsefailed,
                    Toast.LENGTH_LONG).show();
            return;
        }
        Pattern pt = Pattern.compile(ptPattern);
        Matcher matcher = pt.matcher(testContent);
        if (matcher.matches()) {
            Toast.makeText(this, R.string.dynamic_pattern_matchok,
                    Toast.LENGTH_SHORT).show();
            // A blank replacement result is reported as failed, not as an empty success.
            String result = RegexUtil.replaceGroup(matcher, testContent, target);
            if (TextValidator.hasText(result)) {
                resultView.setText("replace success:" + result);
            } else {
                resultView.setText("replace failed,check your pattern or test content");
            }
        } else {
            Toast.makeText(this, R.string.invalid_dynamic_pattern_matchfailed,
                    Toast.LENGTH_LONG).show();
        }
    }

    private void readInputs() {
        pattern = patternInput.getText().toString().trim();
        target = targetInput.getText().toString().trim();
        testContent = testInput.getText().toString().trim();
    }

    /**
     * getSelectionStart/End return -1 when there is no selection, so both are clamped to 0. They
     * are then ordered, so a backwards selection from 5 to 2 replaces characters 2 to 5. The final
     * 17 is the token's length, so the whole token is inserted over the selection.
     */
    public void onClickInputDynamicKey(View view) {
        int selectionStart = Math.max(patternInput.getSelectionStart(), 0);
        int selectionEnd = Math.max(patternInput.getSelectionEnd(), 0);
        int start = Math.min(selectionStart, selectionEnd);
        int end = Math.max(selectionStart, selectionEnd);
        patternInput.getText().replace(start, end, "(dynamic_content)",
                0, 17);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_rule_replace_rules_dynamic);

        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.title_edit_rule_replace_rule_dynamic));

        init();
    }

    /**
     * Test content is not checked when saving (forTest is false), so a rule can be saved without
     * running a test.
     */
    public void onSave(View view) {
        readInputs();
        if (!validateInput(false)) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this,
                    R.string.input_not_valid,
                    Toast.LENGTH_SHORT).show();
            return;
        } else {
            ReplaceDynamicRule rule = new ReplaceDynamicRule();
            rule.setFromPattern(pattern);
            rule.setTo(target);

            Intent intent = new Intent();
            intent.putExtra("replaceRuleDynamicJsonString",
                    gson.toJson(rule));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public void onShowHelp(View view) {
        String helpTitle = getString(R.string.help_title_dynamicreplace);
        Intent intent = new Intent(getBaseContext(), EditHelpActivity.class);
        intent.putExtra("helpTitle", helpTitle);
        intent.putExtra("helpContentResId", R.string.help_content_dynamicreplace);
        startActivity(intent);
    }

    /**
     * Unlike saving, testing also needs non-blank test content before runTest compiles and applies
     * the pattern.
     */
    public void onTest(View view) {
        readInputs();
        if (!validateInput(true)) {
            Toast.makeText(EditReplaceRuleDynamicActivity.this,
                    R.string.input_not_valid,
                    Toast.LENGTH_LONG).show();
            return;
        }
        runTest();
    }
}
