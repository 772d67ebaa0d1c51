package com.syvotec.woreply.ui.misc;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.syvotec.woreply.domain.FwdNotifSettings;
import com.syvotec.woreply.util.ForwardTargetsPanel;
import com.syvotec.woreply.util.NotifSettingsStore;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreplyen.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwarding of other apps' notifications: the switch, the apps (one check box per launchable app,
 * tagged with its package name) and the targets. The notification listener reads what is saved
 * here; the system grants it access on its own settings page.
 */
public class EditNotifFwdSettingsActivity extends MyBaseTargetsActivity {

    CheckBox switchBox;
    LinearLayout appsLayout;

    private void initViews() {
        FwdNotifSettings settings = NotifSettingsStore.loadNotifSettings(this);
        switchBox = (CheckBox) findViewById(R.id.cbNotifFwd);
        switchBox.setChecked(settings != null && settings.isSwitchOn());

        List<String> chosen = settings == null || settings.getPackageNames() == null
                ? new ArrayList<String>() : settings.getPackageNames();
        appsLayout = (LinearLayout) findViewById(R.id.llNotifApps);
        PackageManager pm = getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            String packageName = info.activityInfo.packageName;
            if (packageName.equals(getPackageName()) || appsLayout.findViewWithTag(packageName) != null) {
                continue;
            }
            CheckBox appBox = new CheckBox(this);
            appBox.setTag(packageName);
            appBox.setText(info.loadLabel(pm));
            appBox.setChecked(chosen.contains(packageName));
            appsLayout.addView(appBox);
        }

        ForwardTargetsPanel.bindViews(this, R.id.notifFwdTargets);
        if (settings != null && settings.getTargets() != null) {
            ForwardTargetsPanel.populate(settings.getTargets());
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_notif_fwd);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_notif_fwd_settings));
        initViews();
    }

    /** Opens the system page where the user lets the app read notifications. */
    public void onOpenNotifAccess(View view) {
        try {
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
        } catch (Exception e) {
            Toast.makeText(this, R.string.notif_access_failed, Toast.LENGTH_LONG).show();
        }
    }

    public void onSaveFwdNotifSettings(View view) {
        if (!ForwardTargetsPanel.validate()) {
            Toast.makeText(this, R.string.invalid_targets, Toast.LENGTH_LONG).show();
            return;
        }
        List<String> packageNames = new ArrayList<String>();
        for (int i = 0; i < appsLayout.getChildCount(); i++) {
            CheckBox appBox = (CheckBox) appsLayout.getChildAt(i);
            if (appBox.isChecked()) {
                packageNames.add((String) appBox.getTag());
            }
        }
        if (switchBox.isChecked() && packageNames.isEmpty()) {
            Toast.makeText(this, R.string.notif_fwd_no_apps, Toast.LENGTH_LONG).show();
            return;
        }
        FwdNotifSettings settings = new FwdNotifSettings();
        settings.setSwitchOn(switchBox.isChecked());
        settings.setPackageNames(packageNames);
        settings.setTargets(ForwardTargetsPanel.readBean());
        NotifSettingsStore.saveNotifSettingsJson(this, new Gson().toJson(settings));
        SettingsBackup.markLastChanged(this);

        Toast.makeText(this, R.string.save_fwd_notif_settings_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
