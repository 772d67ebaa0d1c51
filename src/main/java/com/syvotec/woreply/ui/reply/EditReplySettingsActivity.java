/*
 * Lets the user edit the reply settings, each one a checkbox that shows or hides an input row, and
 * writes them into the "DB_REPLY_SETTINGS_MAP" map of KeyValueStore. On create the views are
 * looked up, visibility listeners are attached and stored values are loaded, in that order, so
 * loading a true flag also reveals its row. Saving goes through onSaveReplySettings, which runs
 * validateInput first and only then calls saveSettings, so a rejected form writes nothing. Flags
 * are stored as "true"/"false" strings and read back with Boolean.parseBoolean, while the
 * reply-to-email flag goes through ReplyEmailSettings instead.
 */
package com.syvotec.woreply.ui.reply;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.ReplyEmailSettings;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class EditReplySettingsActivity extends BaseSubActivity {
    /**
     * Each option has a checkbox and a RelativeLayout row that the box shows or hides; all but
     * reply-to-email and hide-ongoing also have an EditText holding the option's value.
     */
    CheckBox numbersExcludesCheck, numbersPrefixCheck, numbersSuffixCheck, areaCodeCheck;
    CheckBox keywordsExcludesCheck, hideOngoingCheck, replyEmailCheck, replyToEmailCheck;
    EditText numbersExcludesText, numbersPrefixText, numbersSuffixText, areaCodeText, replyEmailText;
    EditText keywordsExcludesText;
    RelativeLayout numbersExcludesLayout, numbersPrefixLayout, numbersSuffixLayout, areaCodeLayout, keywordsExcludesLayout;
    RelativeLayout hideOngoingLayout, replyEmailLayout, replyToEmailLayout;
    /**
     * The hide-ongoing flag as loaded from the store, kept so saveSettings can tell whether the
     * user changed it and show the restart notice.
     */
    private boolean hideOngoingSaved;

    /**
     * Binds every widget by id, then wires listeners before loading values; in the other order,
     * checking boxes during loading would not run their listeners, and rows would keep whatever
     * visibility the layout gives them.
     */
    private void initViews() {
        numbersExcludesCheck = (CheckBox) findViewById(R.id.cbNubmersExcludes);
        numbersExcludesLayout = (RelativeLayout) findViewById(R.id.rlNumbersExcludes);
        numbersExcludesText = (EditText) findViewById(R.id.etNumbersExcludes);
        numbersPrefixCheck = (CheckBox) findViewById(R.id.cbNubmersPrefix);
        numbersPrefixLayout = (RelativeLayout) findViewById(R.id.rlNumbersPrefix);
        numbersPrefixText = (EditText) findViewById(R.id.etNumbersPrefix);
        numbersSuffixCheck = (CheckBox) findViewById(R.id.cbNubmersSuffix);
        numbersSuffixLayout = (RelativeLayout) findViewById(R.id.rlNumbersSuffix);
        numbersSuffixText = (EditText) findViewById(R.id.etNumbersSuffix);
        areaCodeCheck = (CheckBox) findViewById(R.id.cbAreaCode);
        areaCodeLayout = (RelativeLayout) findViewById(R.id.rlAreaCode);
        areaCodeText = (EditText) findViewById(R.id.etAreaCode);
        keywordsExcludesCheck = (CheckBox) findViewById(R.id.cbKeywordsExcludes);
        keywordsExcludesLayout = (RelativeLayout) findViewById(R.id.rlKeywordsExcludes);
        keywordsExcludesText = (EditText) findViewById(R.id.etKeywordsExcludes);
        replyEmailCheck = (CheckBox) findViewById(R.id.cbReplyEmail);
        replyEmailLayout = (RelativeLayout) findViewById(R.id.rlReplyEmail);
        replyEmailText = (EditText) findViewById(R.id.etReplyEmail);
        replyToEmailCheck = (CheckBox) findViewById(R.id.cbReplyToEmail);
        replyToEmailLayout = (RelativeLayout) findViewById(R.id.rlReplyToEmail);
        hideOngoingCheck = (CheckBox) findViewById(R.id.cbHideOnGoing);
        hideOngoingLayout = (RelativeLayout) findViewById(R.id.rlHideOnGoing);
        setupVisibilityListeners();
        loadSettings();
    }

    /**
     * Gives each checkbox a listener that shows its row when checked and sets it to GONE when
     * unchecked, so a hidden option takes no space in the layout.
     */
    private void setupVisibilityListeners() {
        numbersExcludesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                numbersExcludesLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        numbersPrefixCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                numbersPrefixLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        numbersSuffixCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                numbersSuffixLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        areaCodeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                areaCodeLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        keywordsExcludesCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                keywordsExcludesLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        hideOngoingCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                hideOngoingLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        replyEmailCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                replyEmailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        replyToEmailCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                replyToEmailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only a stored flag that parses to true checks its box and, where there is a text field,
     * fills it from the paired key. A missing key (null) or any other string leaves the box as the
     * layout set it and the text untouched, so a value saved under a false flag is not shown.
     */
    private void loadSettings() {
        String theSettings;
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersExcludes");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            numbersExcludesCheck.setChecked(true);
            numbersExcludesText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersExcludes"));
        }
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetKeywordsExcludes");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            keywordsExcludesCheck.setChecked(true);
            keywordsExcludesText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "theKeywordsExcludes"));
        }
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersPrefix");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            numbersPrefixCheck.setChecked(true);
            numbersPrefixText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersPrefix"));
        }
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersSuffix");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            numbersSuffixCheck.setChecked(true);
            numbersSuffixText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersSuffix"));
        }
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetAreaCode");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            areaCodeCheck.setChecked(true);
            areaCodeText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "theAreaCode"));
        }
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            replyEmailCheck.setChecked(true);
            replyEmailText.setText(KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "replyEmail"));
        }
        // Reply-to-email has no text field, and its flag comes from ReplyEmailSettings rather than
        // from the map.
        if (ReplyEmailSettings.isReplyToEmailSet(this)) {
            replyToEmailCheck.setChecked(true);
        }

        // Sets hideOngoingSaved in both branches, so a missing key counts as false when
        // saveSettings compares.
        theSettings = KeyValueStore.getInstance(this).getMapValue("DB_REPLY_SETTINGS_MAP", "hideOngoing");
        if (theSettings != null && Boolean.parseBoolean(theSettings)) {
            hideOngoingCheck.setChecked(true);
            hideOngoingSaved = true;
        } else
            hideOngoingSaved = false;
    }

    /**
     * Writes every flag and every text, even for unchecked options, so text typed under a box that
     * is then unchecked is still stored but not shown on the next load. Texts are trimmed, and
     * flags are written as String.valueOf(boolean), the "true"/"false" form that loadSettings
     * parses.
     */
    private void saveSettings() {
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersExcludes", String.valueOf(numbersExcludesCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersExcludes", numbersExcludesText.getText().toString().trim());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetKeywordsExcludes", String.valueOf(keywordsExcludesCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "theKeywordsExcludes", keywordsExcludesText.getText().toString().trim());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersPrefix", String.valueOf(numbersPrefixCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersPrefix", numbersPrefixText.getText().toString().trim());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetNumbersSuffix", String.valueOf(numbersSuffixCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "theNumbersSuffix", numbersSuffixText.getText().toString().trim());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetAreaCode", String.valueOf(areaCodeCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "theAreaCode", areaCodeText.getText().toString().trim());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "isSetReplyEmail", String.valueOf(replyEmailCheck.isChecked()));
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "replyEmail", replyEmailText.getText().toString().trim().replaceAll("\\s+", " "));
        ReplyEmailSettings.setReplyToEmailSet(this, replyToEmailCheck.isChecked());
        KeyValueStore.getInstance(this).putMapValue("DB_REPLY_SETTINGS_MAP", "hideOngoing", String.valueOf(hideOngoingCheck.isChecked()));
        // Only a change from the loaded hide-ongoing state shows the restart notice; saving it
        // unchanged shows nothing extra.
        if (hideOngoingCheck.isChecked() != hideOngoingSaved) {
            Toast.makeText(this, R.string.need_restart, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Returns false at the first enabled option whose trimmed text is blank or malformed;
     * unchecked options are skipped, and reply-to-email and hide-ongoing need no input. Most
     * failures return silently and rely on the caller's generic toast, but a bad address or an
     * area code starting with "+" also shows its own toast first, so the user sees two.
     */
    public boolean validateInput() {
        // validate nubmersExcludesText
        if (numbersExcludesCheck.isChecked() && TextValidator.isBlank(numbersExcludesText.getText().toString().trim()))
            return false;
        if (keywordsExcludesCheck.isChecked() && TextValidator.isBlank(keywordsExcludesText.getText().toString().trim()))
            return false;
        if (numbersPrefixCheck.isChecked() && TextValidator.isBlank(numbersPrefixText.getText().toString().trim()))
            return false;
        if (numbersSuffixCheck.isChecked() && TextValidator.isBlank(numbersSuffixText.getText().toString().trim()))
            return false;
        if (replyEmailCheck.isChecked()) {
            if (TextValidator.isBlank(replyEmailText.getText().toString().trim()))
                return false;
            String[] emails = replyEmailText.getText().toString().trim().split("\\s+");
            if (emails != null && emails.length > 2) {
                return false;
            }
            for (String email : emails) {
                if (!MailSender2.isValidEmail(email)) {
                    Toast.makeText(EditReplySettingsActivity.this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        if (areaCodeCheck.isChecked()) {
            if (TextValidator.isBlank(areaCodeText.getText().toString().trim()))
                return false;
            // An area code written with a leading "+", such as "+12", is rejected; only the form
            // without the plus sign passes.
            if (areaCodeText.getText().toString().trim().startsWith("+")) {
                Toast.makeText(EditReplySettingsActivity.this, R.string.not_valid_area_code, Toast.LENGTH_LONG).show();
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, and initViews runs last, after
        // setContentView has created the views it looks up.
        setContentView(R.layout.activity_settings_reply);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_reply_settings));
        initViews();
    }

    /**
     * Takes the clicked View, the signature used for layout click handlers. Validation gates the
     * save, so an invalid form is neither written nor closed; after a successful save the screen
     * finishes.
     */
    public void onSaveReplySettings(View view) {
        if (!validateInput()) {
            Toast.makeText(this, R.string.input_not_valid, Toast.LENGTH_LONG).show();
            return;
        }
        saveSettings();
        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
