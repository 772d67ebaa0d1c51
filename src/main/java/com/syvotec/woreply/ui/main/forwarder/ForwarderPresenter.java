package com.syvotec.woreply.ui.main.forwarder;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.ui.misc.EditWebActivity;
import com.syvotec.woreply.util.AutoSwitch;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreplyen.R;

/**
 * Presenter of the Forwarding tab: fills the fragment's switch, figures and licence panel, stores
 * the master switch "autoswitch" and opens the web row's screen.
 */
public class ForwarderPresenter implements ForwarderContract.ForwarderCallbacks {
    /**
     * Forwards a month without a licence; LicenseManager.isTrialExpired stops forwarding past it.
     */
    private static final int FREE_FWD_PER_MONTH = 30;

    private final Activity activity;
    private final ForwarderFragment view;

    public ForwarderPresenter(Activity activity, ForwarderFragment view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Saves the switch as "true"/"false", starts the services when it turns on, and tells them
     * through the local SWITCH_CHANGED broadcast. The switch on screen follows the stored state.
     */
    @Override
    public void onFwdSwitchChanged(boolean isChecked) {
        KeyValueStore.getInstance(activity).putValue("autoswitch", Boolean.toString(isChecked));
        if (isChecked) {
            App.startServiceIfNeeded(activity);
        }
        Intent switchChanged = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
        switchChanged.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", isChecked);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(switchChanged);
        if (view.cbSMSFwdSwitch != null && view.cbSMSFwdSwitch.isChecked() != isChecked) {
            view.cbSMSFwdSwitch.setChecked(isChecked);
        }
    }

    /**
     * Without a licence the panel shows how many of this month's free forwards are left, with the
     * button to activate; with one it is hidden.
     */
    @Override
    public void onActivateNow() {
        if (LicenseManager.isLicenseValid(activity)) {
            view.llFwdRemains.setVisibility(View.GONE);
            return;
        }
        int remains = Math.max(0, FREE_FWD_PER_MONTH - StatsHelper.getFwdCountThisMonth(activity));
        view.tvSMSFwdRemains2.setText(String.valueOf(remains));
        view.llFwdRemains.setVisibility(View.VISIBLE);
    }

    /**
     * The figures: forwards today, this month and in all (the forward log), SMS received today,
     * and the number of forwarding rules.
     */
    @Override
    public void onFwdAdvance() {
        view.tvSMSFwdStatFwd2.setText(String.valueOf(StatsHelper.getFwdCountToday(activity)));
        view.tvSMSFwdStatFwd3.setText(String.valueOf(StatsHelper.getFwdCountThisMonth(activity)));
        view.tvSMSFwdStatTotal.setText(String.valueOf(StatsHelper.getFwdCountTotal(activity)));
        view.tvSMSFwdStatInbox2.setText(String.valueOf(StatsHelper.getSmsToday(activity)));
        view.tvSMSFwdRulesDesc.setText(activity.getString(R.string.fwd_rules_count, RuleStore.countRules(activity)));
    }

    /**
     * Shows the stored master switch, which every forward (SMS, mail, web) follows. Checking the box
     * from here stores the same value again; a box still on while the switch was turned off
     * elsewhere is unchecked, and the fragment asks to confirm as for any uncheck.
     */
    @Override
    public void onFwdWeb() {
        boolean on = AutoSwitch.isAutoSwitchOn(activity);
        if (view.cbSMSFwdSwitch.isChecked() != on) {
            view.cbSMSFwdSwitch.setChecked(on);
        }
    }

    /**
     * The web row: web forwarding account settings.
     */
    @Override
    public void onFwdMail() {
        activity.startActivity(new Intent(activity, EditWebActivity.class));
        activity.overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }
}
