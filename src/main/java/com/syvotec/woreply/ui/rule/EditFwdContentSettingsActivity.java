/*
 * Edits what gets added to forwarded content: the source contact name, the source phone number,
 * the local phone number, and an optional custom suffix. The settings are a FwdContentSettingsRule
 * that enters and leaves as JSON under "fwdContentSettingsJson". onCreate binds the views and
 * loads the incoming settings into them. Toggling the suffix checkbox shows or hides the suffix
 * field. onSave checks the suffix, then returns every option with RESULT_OK.
 */
package com.syvotec.woreply.ui.rule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.domain.FwdContentSettingsRule;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class EditFwdContentSettingsActivity extends BaseSubActivity {
    private static Gson gson = new Gson();
    @BindView(R.id.etCustomSuffix)
    EditText etCustomSuffix;
    @BindView(R.id.cbIncludeSourcePhoneNumber)
    CheckBox cbIncludeSourcePhoneNumber;
    @BindView(R.id.cbIncludeLocalPhoneNumber)
    CheckBox cbIncludeLocalPhoneNumber;
    @BindView(R.id.cbIncludeSourceContactName)
    CheckBox cbIncludeSourceContactName;
    @BindView(R.id.cbCustomSuffix)
    CheckBox cbCustomSuffix;

    private void initData() {
        loadSettingsFromIntent();
    }

    private void loadSettingsFromIntent() {
        // Without extras the checkboxes and field keep their layout defaults.
        if ((getIntent() == null) || (getIntent().getExtras() == null) || (getIntent()
                .getExtras().size() <= 0)) {
            return;
        }
        String json = getIntent().getStringExtra("fwdContentSettingsJson");
        FwdContentSettingsRule settings = gson.fromJson(json, FwdContentSettingsRule.class);
        // Gson returns null for a null string, so a missing extra also stops here.
        if (settings == null) {
            return;
        }

        cbIncludeSourceContactName.setChecked(settings.isIncludeSourceContactName());
        cbIncludeSourcePhoneNumber.setChecked(settings.isIncludeSourcePhoneNumber());
        cbIncludeLocalPhoneNumber.setChecked(settings.isIncludeLocalPhoneNumber());
        // setChecked notifies the bound listener only when the state actually changes. The suffix
        // field's visibility therefore follows the loaded value only in that case; otherwise it
        // keeps its layout visibility.
        cbCustomSuffix.setChecked(settings.isUseCustomSuffix());
        // The suffix text is restored even when it is not in use, so it is there if the option is
        // switched on.
        etCustomSuffix.setText(settings.getCustomSuffix());
    }

    /**
     * The suffix is valid when it is unused, or when it is used and its trimmed text is not blank;
     * a ticked box with "  " trims to "" and fails.
     */
    private boolean isSuffixValid() {
        String s = etCustomSuffix.getText().toString().trim();
        return (!cbCustomSuffix.isChecked()) || (!TextValidator.isBlank(s));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The binding class connects this handler to cbCustomSuffix. GONE also frees the field's space
     * in the layout.
     */
    @OnCheckedChanged
    public void onCheckChangedOfCustomSuffix(boolean isChecked) {
        etCustomSuffix.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_edit_rule_fwdcontent_settings);
        ButterKnife.bind(this);

        super.onCreate(bundle);
        setTitle(getString(R.string.title_edit_rule_fwdcontent_settings));
        initData();

    }

    public void onSave(View view) {
        if (!isSuffixValid()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_SHORT).show();
            return;
        }
        FwdContentSettingsRule settings = new FwdContentSettingsRule();
        settings.setIncludeSourcePhoneNumber(cbIncludeSourcePhoneNumber.isChecked());
        settings.setIncludeLocalPhoneNumber(cbIncludeLocalPhoneNumber.isChecked());
        settings.setIncludeSourceContactName(cbIncludeSourceContactName.isChecked());

        // The suffix is saved even when its checkbox is off, so it comes back the next time the
        // screen is opened.
        settings.setCustomSuffix(etCustomSuffix.getText().toString().trim());
        settings.setUseCustomSuffix(cbCustomSuffix.isChecked());

        Intent intent = new Intent();
        intent.putExtra("fwdContentSettingsJson", gson.toJson(settings));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
