/*
 * Edits missed-call forwarding: an on/off switch, an only-in-contacts option, a hang-up option and
 * the forward targets. initViews fills the switch and the contacts box from KeyValueStore. It gets
 * the hang-up flag and the targets through MissedCallSettings and loads the targets into the
 * static ForwardTargetsPanel, bound to this screen's view. The screen declares READ_CALL_LOG as
 * required and calls App.startServiceIfNeeded once permissions are granted.
 * onSaveFwdMissedCallSettings validates the targets, requires READ_PHONE_STATE, writes all four
 * settings, marks the change with SettingsBackup and closes.
 */
package com.syvotec.woreply.ui.misc;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.ForwardTargetsPanel;
import com.syvotec.woreply.util.MissedCallSettings;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreplyen.R;

public class EditMissedCallFwdSettingsActivity2 extends MyBaseTargetsActivity {

    CheckBox onlyInContactBox;
    CheckBox hangupBox;

    CheckBox switchBox;

    private void initViews() {
        switchBox = (CheckBox) findViewById(R.id.cbMissedCallFwd);

        if(switchBox != null) {
            String switchVal = KeyValueStore.getInstance(this).getValue("MISSED_CALL_FWD_SWITCH");

            // A missing value counts as off; only "true", ignoring case, turns the box on.
            boolean val = Boolean.parseBoolean(switchVal == null ? "false" : switchVal);
            switchBox.setChecked(val);
        }

        // While the app is disabled the switch still shows its saved state but cannot be toggled.
        if (App.isAppDisabled(this)) {
            switchBox.setEnabled(false);
        }

        onlyInContactBox = (CheckBox) findViewById(R.id.cbMissedCallOnlyInContact);
        String onlyInContact = KeyValueStore.getInstance(this).getValue("DB_MISSED_CALL_ONLY_IN_CONTACT");
        // When no value is stored, the box keeps its layout state.
        if(StringUtils.isNotBlank(onlyInContact)) {
            onlyInContactBox.setChecked(Boolean.parseBoolean(onlyInContact));
        }

        hangupBox = (CheckBox) findViewById(R.id.cbMissedCallHangup);
        // Unlike the other two boxes, the hang-up state is read and later saved through
        // MissedCallSettings rather than KeyValueStore directly.
        hangupBox.setChecked(MissedCallSettings.isMissedCallHangup(this));

        // bindViews runs before populate so that the shared panel fills this screen's targets
        // view.
        ForwardTargetsPanel.bindViews(this, R.id.notifFwdMissedCallTargets);
        IncludeTargetsBean fwdNumberBean = MissedCallSettings.getMissedCallFwdTargets(this);
        if(fwdNumberBean != null) {
            ForwardTargetsPanel.populate((fwdNumberBean));
        }
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{
                android.Manifest.permission.READ_CALL_LOG
        };
    }

    @Override
    protected void onPermissionsGranted() {
        super.onPermissionsGranted();
        App.startServiceIfNeeded(this);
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
        setContentView(R.layout.activity_settings_missed_call_fwd2);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_missed_call_fwd_settings));
        initViews();
    }

    public void onSaveFwdMissedCallSettings(View view) {
        if (!ForwardTargetsPanel.validate()) {
            Toast.makeText(this, R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        // The permission is checked immediately after asking for it. If it is not held at that
        // moment, the handler shows a toast and saves nothing, so the user has to save again once
        // it is granted.
        PermissionUtils.requestPermission(this, Manifest.permission.READ_PHONE_STATE);

        if(!PermissionUtils.hasAllPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE}))
        {
            Toast.makeText(EditMissedCallFwdSettingsActivity2.this,
                    R.string.phonestate_permission_not_granted, Toast.LENGTH_LONG).show();
            return;
        }
        // The writes happen only after both checks pass, so a refused save leaves every stored
        // value as it was.
        KeyValueStore.getInstance(this).putValue("MISSED_CALL_FWD_SWITCH", String.valueOf(switchBox.isChecked()));

        KeyValueStore.getInstance(this).putValue("DB_MISSED_CALL_ONLY_IN_CONTACT", String.valueOf(onlyInContactBox.isChecked()));
        MissedCallSettings.saveMissedCallHangup(this, hangupBox.isChecked());

        // The targets are read from the panel only after validate succeeded at the top of this
        // handler.
        IncludeTargetsBean includeTargetsBean = ForwardTargetsPanel.readBean();
        MissedCallSettings.saveMissedCallFwdTargets(this, includeTargetsBean);
        SettingsBackup.markLastChanged(this);

        Toast.makeText(EditMissedCallFwdSettingsActivity2.this,
                R.string.save_fwd_missed_call_settings_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
