package com.syvotec.woreply.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.domain.QuickSettings;
import com.syvotec.woreply.util.QuickSettingsApplier;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreplyen.R;

/**
 * The quick set-up: a few answers (the reply text, what to answer, when, a reply e-mail, retry)
 * that QuickSettingsApplier turns into a new enabled reply rule and the e-mail and retry settings.
 * Opened from inside the app ("startFromInner") it closes after saving; as a wizard it goes on to
 * the main screen.
 */
public class EditQuickSettingsActivity extends BaseSubActivity {

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_quick_settings);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.menu_quick_settings));
    }

    public void onSaveQuickSettings(View view) {
        String replyContent = ((EditText) findViewById(R.id.etQsReplyContent)).getText().toString().trim();
        if (StringUtils.isBlank(replyContent)) {
            Toast.makeText(this, R.string.qs_no_reply_content, Toast.LENGTH_LONG).show();
            return;
        }
        String replyEmail = ((EditText) findViewById(R.id.etQsReplyEmail)).getText().toString().trim();
        QuickSettings settings = new QuickSettings();
        settings.setReplyContent(replyContent);
        settings.setReplyAll(((RadioButton) findViewById(R.id.rbQsReplyAll)).isChecked());
        settings.setReplyCalls(((RadioButton) findViewById(R.id.rbQsReplyCalls)).isChecked());
        settings.setReplySmses(((RadioButton) findViewById(R.id.rbQsReplySmses)).isChecked());
        settings.setOnlyWhenSilentOrViberation(((CheckBox) findViewById(R.id.cbQsOnlyWhenSilent)).isChecked());
        settings.setReplyEmail(replyEmail);
        settings.setReplyToEmail(((CheckBox) findViewById(R.id.cbQsReplyToEmail)).isChecked());
        settings.setEnableRetry(((CheckBox) findViewById(R.id.cbQsEnableRetry)).isChecked());

        QuickSettingsApplier.applyQuickSettings(this, settings);
        SettingsBackup.markLastChanged(this);
        Toast.makeText(this, R.string.qs_saved, Toast.LENGTH_LONG).show();
        if (!getIntent().getBooleanExtra("startFromInner", false)) {
            Intent main = new Intent(this, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(main);
        }
        finish();
    }
}
