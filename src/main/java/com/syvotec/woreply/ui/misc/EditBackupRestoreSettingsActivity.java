/*
 * Screen for cloud backup and restore of settings. It shows the last backup time and two stored
 * checkboxes, daily backup and backup before exit, that are saved to KeyValueStore as soon as they
 * change. Backup and restore each check the network, then ask for confirmation, then hand off to
 * SettingsBackup. A restored payload is parsed from JSON, or from Base64-encoded JSON, into
 * BackupSettings, applied, and followed by a forced re-registration.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.App;
import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.Base64Util;
import com.syvotec.woreply.util.NetworkUtils;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreply.util.ResultCallback;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.TimeUtil;
import com.syvotec.woreplyen.R;

public class EditBackupRestoreSettingsActivity extends BaseSubActivity {
    /**
     * One static Gson instance shared by all instances of this activity.
     */
    static Gson gson = new Gson();

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected boolean hasOptionsMenu() {
        return false;
    }


    /**
     * Refuses to run while the app is disabled. The download is asynchronous, and all results come
     * back through ResultCallback.
     */
    private void restoreBackup(final View view) {
        if (App.isAppDisabled(view.getContext())) {
            Toast.makeText(view.getContext(), R.string.app_disabled, Toast.LENGTH_SHORT).show();
            return;
        }
        EventTracker.trackEvent("restore now");
        Toast.makeText(view.getContext(), R.string.restore_start, Toast.LENGTH_SHORT).show();
        final EditBackupRestoreSettingsActivity activity = this;
        SettingsBackup.restoreFromCloud(this, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    Toast.makeText(activity, R.string.restore_get_message_ok, Toast.LENGTH_SHORT).show();
                    BackupSettings settings;
                    // The payload is first read as plain JSON; if that throws, it is
                    // Base64-decoded and parsed again, and a second failure goes to the outer
                    // catch.
                    try {
                        settings = gson.fromJson(json, BackupSettings.class);
                    } catch (Exception e1) {
                        settings = gson.fromJson(Base64Util.decodeDefault(json), BackupSettings.class);
                    }
                    // Gson returns null for an empty payload; throwing here sends that case to the
                    // same restore_failed path as a parse error.
                    if (settings == null) {
                        throw new Exception();
                    }
                    SettingsBackup.restoreSettings(view.getContext(), settings);
                    // Runs only after restoreSettings succeeds; an exception from either call
                    // leads to restore_failed instead of restore_ok.
                    RegistrationManager.getInstance().register(view.getContext(), true);
                    Toast.makeText(activity, R.string.restore_ok, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    AppLog.logError(e.getMessage(), e);
                    Toast.makeText(activity, R.string.restore_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(Exception e) {
                AppLog.logError(e.getMessage(), e);
                Toast.makeText(view.getContext(), R.string.restore_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * BACKUP_LASTTIME is stored as epoch milliseconds in text; a value that isn't a number makes
     * Long.parseLong throw out of onCreate. When the key is absent, the label keeps its layout
     * text.
     */
    private void loadBackupSettings() {
        String lasttime = KeyValueStore.getInstance(this).getValue("BACKUP_LASTTIME");
        if (lasttime != null) {
            lasttime = TimeUtil.formatFullTime(this, Long.parseLong(lasttime));
            final TextView tvLastTime = (TextView) findViewById(R.id.tvBackupLastTimeDetail);
            if (tvLastTime != null) {
                tvLastTime.setText(lasttime);
            } else {
                tvLastTime.setText(R.string.not_backuped_yet);
            }
        }
        String isDaily = KeyValueStore.getInstance(this).getValue("BACKUP_DAILY");
        // The stored state is set before the listener is attached, so loading does not write the
        // value back or show a toast.
        final CheckBox cbBackupDaily = (CheckBox) findViewById(R.id.cbBackupDaily);
        if (isDaily != null && Boolean.parseBoolean(isDaily)) {
            cbBackupDaily.setChecked(true);
        } else {
            cbBackupDaily.setChecked(false);
        }
        cbBackupDaily.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyValueStore.getInstance(EditBackupRestoreSettingsActivity.this).putValue(
                        "BACKUP_DAILY", String.valueOf(isChecked));
                Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.set_backup_daily_ok, Toast.LENGTH_SHORT).show();
            }
        });
        String isBackupBeforeExit = KeyValueStore.getInstance(this).getValue("BACKUP_BEFORE_EXIT");
        final CheckBox cbBackupBeforeExit = (CheckBox) findViewById(R.id.cbBackupBeforeExit);
        if (isBackupBeforeExit != null && Boolean.parseBoolean(isBackupBeforeExit)) {
            cbBackupBeforeExit.setChecked(true);
        } else {
            cbBackupBeforeExit.setChecked(false);
        }
        cbBackupBeforeExit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KeyValueStore.getInstance(EditBackupRestoreSettingsActivity.this).putValue(
                        "BACKUP_BEFORE_EXIT", String.valueOf(isChecked));
                // Only turning the option on calls registerExitBackup; turning it off just stores
                // "false".
                if (isChecked) {
                    SettingsBackup.registerExitBackup(EditBackupRestoreSettingsActivity.this);
                }
                Toast.makeText(EditBackupRestoreSettingsActivity.this, R.string.set_backup_before_exit_ok, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout comes before super.onCreate so the toolbar and the views used by
        // loadBackupSettings exist.
        setContentView(R.layout.activity_backup_restore_settings);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_backup_restore_settings));
        loadBackupSettings();
    }

    public void onBackupNow(final View view) {
        // Checked before the dialog, so an offline device never sees the confirmation.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ConfirmDialog.show(this, getString(R.string.confirm_title), getString(R.string.confirm_backup),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int whichButton) {
                        switch (whichButton) {
                            case ConfirmDialog.OK: {
                                EventTracker.trackEvent("backup now");
                                // Backup starts only on OK; this screen shows no result for it.
                                SettingsBackup.backupToCloud(view.getContext());
                                break;
                            }
                        }
                    }
                });
    }

    public void onRestoreNow(final View view) {
        // Same single network check as backup. The restore itself runs only on OK.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.network_not_ok, Toast.LENGTH_LONG).show();
            return;
        }
        ConfirmDialog.show(this, getString(R.string.confirm_title), getString(R.string.confirm_restore),
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int whichButton) {
                        switch (whichButton) {
                            case ConfirmDialog.OK: {
                                restoreBackup(view);
                                break;
                            }
                        }
                    }
                });
    }
}
