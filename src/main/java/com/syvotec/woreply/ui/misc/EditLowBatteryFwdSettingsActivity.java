/*
 * Edits low-battery forwarding: a rate, a name, a repeat interval, an on/off switch and the
 * forward targets. initViews loads each value from KeyValueStore and loads the targets from
 * LowBatteryStore into the static ForwardTargetsPanel, bound to this screen's targets view.
 * loadSwitch then sets the switch and disables it while the app is disabled.
 * onSaveFwdLowBatterySettings checks targets, rate and interval in that order, writes everything,
 * marks the change through SettingsBackup and closes the screen.
 */
package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.ForwardTargetsPanel;
import com.syvotec.woreply.util.LowBatteryStore;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreplyen.R;

public class EditLowBatteryFwdSettingsActivity extends MyBaseTargetsActivity {

    EditText rateInput;
    EditText nameInput;
    EditText intervalInput;

    CheckBox switchBox;

    /**
     * When no rate is stored, the default "15" is both shown and written to the store, so it
     * persists even if the user never saves.
     */
    private void initViews() {
        rateInput = (EditText) findViewById(R.id.etLowBatteryRate);
        String rate = KeyValueStore.getInstance(this).getValue("DB_LOW_BATTERY_RATE");
        if(StringUtils.isNotBlank(rate)) {
            rateInput.setText(rate);
        } else {
            KeyValueStore.getInstance(this).putValue("DB_LOW_BATTERY_RATE", "15");
            rateInput.setText("15");
        }
        // The name and interval fields keep their layout text when nothing is stored for them.
        nameInput = (EditText) findViewById(R.id.etLowBatteryName);
        String name = KeyValueStore.getInstance(this).getValue("DB_LOW_BATTERY_NAME");
        if(StringUtils.isNotBlank(name)) {
            nameInput.setText(name);
        }

        intervalInput = (EditText) findViewById(R.id.etLowBatteryInterval);
        String interval = KeyValueStore.getInstance(this).getValue("DB_LOW_BATTERY_INTERVAL");
        if(StringUtils.isNotBlank(interval)) {
            intervalInput.setText(interval);
        }

        ForwardTargetsPanel.bindViews(this, R.id.notifFwdLowBatteryTargets);
        // bindViews runs first, so populate fills the panel of this screen; a null bean leaves the
        // panel as bindViews left it.
        IncludeTargetsBean fwdNumberBean = LowBatteryStore.loadLowBatteryTargets(this);
        if(fwdNumberBean != null) {
            ForwardTargetsPanel.populate((fwdNumberBean));
        }
        loadSwitch();
    }

    private void loadSwitch() {
        switchBox = (CheckBox) findViewById(R.id.cbLowBatteryFwd);

        if(switchBox != null) {
            String switchVal = KeyValueStore.getInstance(this).getValue("LOW_BATTERY_FWD_SWITCH");
            // A missing value counts as off, and Boolean.parseBoolean treats anything other than
            // "true" (ignoring case) as false.
            boolean val = Boolean.parseBoolean(switchVal == null ? "false" : switchVal);
            switchBox.setChecked(val);
        }
        // This runs after the saved state is applied, so the box still shows the stored value but
        // cannot be toggled.
        if (App.isAppDisabled(this)) {
            switchBox.setEnabled(false);
        }
    }
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_low_battery_fwd);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_low_battery_fwd_settings));
        initViews();
    }
    /**
     * The rate is trimmed and must pass the blank and isDigits checks. Text that parseInt still
     * cannot read becomes 0, which the range check then rejects. Only 1 to 99 pass, so "15" is
     * accepted and "100" is refused with the bad-rate toast.
     */
    public void onSaveFwdLowBatterySettings(View view) {
        if (!ForwardTargetsPanel.validate()) {
            Toast.makeText(this, R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        String rate = this.rateInput.getText().toString().trim();
        if(StringUtils.isBlank(rate) || !StringUtils.isDigits(rate)) {
            Toast.makeText(this, R.string.save_fwd_low_battery_settings_failed_bad_rate, Toast.LENGTH_LONG).show();
            return;
        }

        int rateValue;
        try {
            rateValue = Integer.parseInt(rate);
        } catch (NumberFormatException ex) {
            rateValue = 0;
        }
        if (rateValue <= 0 || rateValue >= 100) {
            Toast.makeText(this, R.string.save_fwd_low_battery_settings_failed_bad_rate, Toast.LENGTH_LONG).show();
            return;
        }
        // An empty interval field skips the check and keeps whatever interval is already stored.
        // Text that is not an int, such as "5m" or " 5" (the field is not trimmed), shows the
        // not-a-number toast and aborts.
        if(intervalInput.getText().toString() != null && intervalInput.getText().toString().length() > 0){
            final String intervalStr = intervalInput.getText().toString();
            try {
                int interval = Integer.parseInt(intervalStr);
                // The minimum interval is 5; for example "3" is rejected and nothing is saved.
                if(interval < 5){
                    Toast.makeText(EditLowBatteryFwdSettingsActivity.this, R.string.save_fwd_low_battery_settings_failed_too_low_interval, Toast.LENGTH_LONG).show();
                    return;

                }
            }catch (Exception ex){
                Toast.makeText(EditLowBatteryFwdSettingsActivity.this, R.string.not_valid_number, Toast.LENGTH_LONG).show();
                return;
            }
            KeyValueStore.getInstance(this).putValue("DB_LOW_BATTERY_INTERVAL", intervalStr);
        }

        // Stored only once the interval has passed its check, so a rejected form saves nothing.
        KeyValueStore.getInstance(this).putValue("DB_LOW_BATTERY_RATE", rate);
        KeyValueStore.getInstance(this).putValue("LOW_BATTERY_FWD_SWITCH", String.valueOf(switchBox.isChecked()));

        // An empty name field leaves the stored name unchanged, so the name cannot be cleared from
        // this screen.
        if(nameInput.getText().toString() != null && nameInput.getText().toString().length() > 0){
            final String nameStr = nameInput.getText().toString();
            KeyValueStore.getInstance(this).putValue("DB_LOW_BATTERY_NAME", nameStr);
        }


        // The targets are read from the panel only after validate succeeded at the top of this
        // handler.
        IncludeTargetsBean includeTargetsBean = ForwardTargetsPanel.readBean();
        LowBatteryStore.saveLowBatteryTargets(this, includeTargetsBean);
        SettingsBackup.markLastChanged(this);

        Toast.makeText(EditLowBatteryFwdSettingsActivity.this,
                R.string.save_fwd_low_battery_settings_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
