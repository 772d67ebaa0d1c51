/*
 * Edits one from/to replacement pair and returns it as result extras. When opened with extras, the
 * values fill the fields and are kept as old values. These are sent back as oldReplaceFrom and
 * oldReplaceTo so the list screen can remove the original. When opened without extras it works as
 * an add screen and returns only the new pair.
 */
package com.syvotec.woreply.ui.rule;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreplyen.R;

/**
 * 内容替换
 */
public class EditReplaceRuleDetailActivity extends BaseSubActivity {
    EditText replaceFromInput;
    EditText replaceToInput;
    /**
     * These stay null when the screen was opened with no extras, which is what leaves the
     * old-value keys out of the result.
     */
    String oldReplaceFrom;
    String oldReplaceTo;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    private void loadExtras() {
        if (getIntent() != null && getIntent().getExtras() != null
                && getIntent().getExtras().size() > 0) {
            String r1 = getIntent().getStringExtra("replaceFrom");
            String r2 = getIntent().getStringExtra("replaceTo");

            oldReplaceFrom = r1;
            oldReplaceTo = r2;
            replaceFromInput.setText(r1);
            replaceToInput.setText(r2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_replaceruledetail);

        super.onCreate(savedInstanceState);

        replaceFromInput = (EditText) findViewById(R.id.etReplaceFrom);
        replaceToInput = (EditText) findViewById(R.id.etReplaceTo);

        loadExtras();

        setTitle(getString(R.string.edit_replaceruledetail_title));
    }

    /**
     * Save does nothing if the from field is blank after trimming, while the to field may be
     * empty. Both values are trimmed, so " a " is returned as "a".
     */
    public void onSaveReplaceRuleDetail(View view) {
        if (replaceFromInput != null
                && replaceFromInput.getText().toString().trim().length() != 0) {
            Intent intent = new Intent();
            intent.putExtra("replaceFrom", "" + replaceFromInput.getText().toString().trim());
            intent.putExtra("replaceTo", "" + replaceToInput.getText().toString().trim());
            // The old values are sent only when both are non-null.
            if (oldReplaceFrom != null && oldReplaceTo != null) {
                intent.putExtra("oldReplaceFrom", oldReplaceFrom);
                intent.putExtra("oldReplaceTo", oldReplaceTo);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
