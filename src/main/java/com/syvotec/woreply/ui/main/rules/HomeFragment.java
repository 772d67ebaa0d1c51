/*
 * Builds the reply-rules home page: an auto-reply on/off switch, this month's reply count with an
 * activate prompt, the list of reply rules and a button that creates a new rule. refreshViews
 * rereads the stored switch value, license state, monthly count and rule count and redraws them.
 * It runs from onCreateView and again from each onResume, which also reloads the shared adapter.
 * For unlicensed users past one reply, a monthly stat is built on an I/O thread and written to the
 * count text on the main thread. onDestroyView cancels that work and drops the static adapter.
 */
package com.syvotec.woreply.ui.main.rules;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseCallback;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.PermissionUtils;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.App;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.domain.SMSStat;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.ui.reply.ReplyLogsActivity;
import com.syvotec.woreply.ui.reply.ReplyRulesActivity;
import com.syvotec.woreply.ui.reply.ReplyRulesListView;
import com.syvotec.woreply.ui.reply.ReplyRuleAdapter;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreplyen.R;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class HomeFragment extends BaseCallback {
    FloatingActionButton fab;

    TextView titleText;
    TextView remainsText;
    TextView activateButton;

    /**
     * Set by showRuleTypeDialog each time the dialog is built and read by the fab's confirm
     * handler, so it refers to the group in the most recently built dialog.
     */
    private RadioGroup ruleTypeGroup;

    CheckBox autoSwitch;
    /**
     * Static and shared, and released when the view is destroyed. setupRulesList rebinds it to the
     * current activity on each refresh.
     */
    private static ReplyRuleAdapter adapter;
    private ReplyRulesListView rulesListView;
    /**
     * The pending monthly-stat subscription; it is replaced in onSubscribe and disposed in
     * onDestroyView, so a late result is not delivered after the view is gone.
     */
    private Disposable monthlyStatDisposable;

    // reply rule store
    private static ReplyRuleStore ruleStore = new ReplyRuleStore();
    private TextView showGooglePlayButton;
    private TextView hideGooglePlayButton;
    private RelativeLayout googlePlayNotifyLayout;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Builds a dialog around the rule type radio group and reports the outcome through the
     * listener: OK as 0, posted to the UI thread, and Cancel as 1, called directly. The listener
     * does not receive the selection and reads ruleTypeGroup itself, which is why the group is
     * stored in a field here.
     */
    private void showRuleTypeDialog(final ConfirmDialog.ConfirmListener listener) {
        final FragmentActivity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_choosecreaterules, null);
        ruleTypeGroup = (RadioGroup) view.findViewById(R.id.rg_choose_rule_type);
        builder.setView(view);
        builder.setTitle(getString(R.string.title_choose_rule_type));
        builder.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onConfirm(0);
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.confirm_cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null)
                    listener.onConfirm(1);
            }
        });
        AlertDialog alertDialog = builder.create();
        // setLayout takes sizes in pixels, so the height is 200 pixels whatever the screen
        // density, with the width fitted to the content.
        alertDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, 200);
        alertDialog.show();
    }

    /**
     * Maps the chosen radio label back to a rule type by comparing it with the localized menu
     * strings, then opens the rule editor with that type. A blank label, or one that matches none
     * of the three strings, returns without starting anything.
     */
    private void handleRuleTypeChosen(String text) {
        if (StringUtils.isNotBlank(text)) {
            Intent intent = null;
            // rule types: 1 = all, 3 = sms, 2 = call
            if (text.equals(getString(R.string.menu_reply_to_all))) {
                // The permission request is only issued, not awaited: the editor opens straight
                // away whether or not the user grants it. On the exact channel no request is made.
                if (!PermissionUtils.hasAllPermissions(getActivity(), new String[]{Manifest.permission.READ_CALL_LOG}) && !AppUtils.isChannelExact(getActivity())) {
                    PermissionUtils.requestPermission(getActivity(), Manifest.permission.READ_CALL_LOG);
                }

                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                intent.putExtra("ruleType", 1);
            } else if (text.equals(getString(R.string.menu_reply_to_sms))) {
                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                intent.putExtra("ruleType", 3);
            } else if (text.equals(getString(R.string.menu_reply_to_call))) {
                intent = new Intent(getActivity(), EditReplyRuleActivity.class);
                intent.putExtra("ruleType", 2);
            } else {
                return;
            }
            getActivity().startActivity(intent);
        }
    }

    /**
     * Tells in-process receivers the new switch state through LocalBroadcastManager, carrying it
     * as a boolean extra under the same key as the action. Any exception is swallowed, so a
     * broadcast failure does not block or undo the switch value already saved.
     */
    private void sendSwitchChangedBroadcast(boolean checked) {
        try {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
            Intent uiSwitchChanged = new Intent("com.syvotec.woreplyen.SWITCH_CHANGED");
            uiSwitchChanged.putExtra("com.syvotec.woreplyen.SWITCH_CHANGED", checked);
            localBroadcastManager.sendBroadcast(uiSwitchChanged);
        } catch (Exception e) {
            // ingore
        }
    }

    /**
     * Persists the switch as the string "true" or "false" under "autoswitch", the key and format
     * that setupAutoSwitch reads. The service is started only when the switch turns on; turning it
     * off just records the value. The broadcast goes out after the store is written, and the value
     * is then read back and logged, so the log shows what was actually stored.
     */
    public void onAutoSwitchChanged(View v, Context context) {
        boolean checked = ((CheckBox) v).isChecked();
        if (checked) {
            KeyValueStore.getInstance(context).putValue("autoswitch",
                    Boolean.toString(true));
            App.startServiceIfNeeded(context);
        } else {
            KeyValueStore.getInstance(context).putValue("autoswitch",
                    Boolean.toString(false));
        }
        sendSwitchChangedBroadcast(checked);
        String now = KeyValueStore.getInstance(context).getValue("autoswitch");
        AppLog.writeLog(getActivity(), String.format("set autoswitch ok,now value=%s", now));
    }


    /**
     * Overwrites, in red, the same remains view that updateRemainsText fills, found here through
     * the activity, with the month's forwarded count and 5. For a stat reporting 3 forwards, the
     * string is formatted with "3" and "5".
     */
    public void showMonthlyLimit(SMSStat stat) {
        int monthlyCount = stat.getSmsFwdThisMonth();
        String remains = String.format(getActivity().getString(R.string.limited_fwd_desc),
                String.valueOf(monthlyCount), String.valueOf(5));
        TextView tv = (TextView) getActivity().findViewById(R.id.tvReplyRemains0);
        tv.setText(remains);
        tv.setTextColor(Color.RED);
    }


    /**
     * Sets the check state from the stored value before attaching the listener; a missing value,
     * or anything Boolean.valueOf does not read as true, leaves it unchecked. A click listener is
     * used rather than a checked-change listener, so this programmatic setChecked neither writes
     * the store nor sends the broadcast. The switch is disabled while the app reports itself
     * disabled.
     */
    private void setupAutoSwitch() {
        String autoSwitchValue = KeyValueStore.getInstance(getActivity()).getValue("autoswitch");
        if (autoSwitchValue != null && Boolean.valueOf(autoSwitchValue))
            autoSwitch.setChecked(true);
        else
            autoSwitch.setChecked(false);
        autoSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAutoSwitchChanged(v, getActivity());
            }
        });
        boolean appDisabled = App.isAppDisabled(getActivity());
        if (appDisabled) {
            autoSwitch.setEnabled(false);
        } else {
            autoSwitch.setEnabled(true);
        }
    }

    /**
     * The adapter is static and created lazily, so after onDestroyView clears it the next call
     * builds a fresh one, and setActivity points it at the current host each time. The title shows
     * the rule count from the shared store, formatted into an HTML string.
     */
    private void setupRulesList() {
        if (adapter == null) {
            adapter = new ReplyRuleAdapter(getActivity());
        }
        adapter.setActivity(getActivity());
        this.rulesListView.setAdapter(adapter);
        this.rulesListView.setEmptyView(getActivity().findViewById(R.id.lvRulesEmpty0));
        int rules = ruleStore.countRules(getActivity());
        String text = getActivity().getString(R.string.navSMSFwdRules);
        titleText.setText(Html.fromHtml(String.format(text, String.valueOf(rules))));
    }

    private void verifyChannel() {
        AppUtils.isChannelTwo(getActivity());
    }

    /**
     * Picks the remains text from the license state and this month's reply count. Licensed: the
     * activate button is hidden, the count is shown in blue and the method returns. Unlicensed
     * with a count of 0 or 1: the same blue text and hidden button. Unlicensed with more: red text
     * with the count and 5 minus the count, so a count of 3 gives 3 and 2. Only that last case
     * goes on to the monthly stat and the activate button listener.
     */
    private void updateRemainsText() {
        int count = StatsHelper.getAutoReplyCountThisMonth(getActivity());
        boolean validLicense = LicenseManager.isLicenseValid(getActivity());
        if (validLicense) {
            activateButton.setVisibility(View.GONE);
            remainsText.setText(Html.fromHtml(String.format(getString(R.string.reply_remains), String.valueOf(count))));
            remainsText.setTextColor(Color.BLUE);
            return;
        } else {
            if (count <= 1) {
                activateButton.setVisibility(View.GONE);
                remainsText.setText(Html.fromHtml(String.format(getString(R.string.reply_remains), String.valueOf(count))));
                remainsText.setTextColor(Color.BLUE);
            } else {
                remainsText.setText(Html.fromHtml(String.format(getString(R.string.reply_remains_free), String.valueOf(count), String.valueOf(5 - count))));
                remainsText.setTextColor(Color.RED);
            }
        }

        // The license is read again instead of reusing validLicense; together with count > 1 this
        // selects the red-text case.
        boolean validLicense2 = LicenseManager.isLicenseValid(getActivity());
        if (!validLicense2) {
            if (count > 1) {
                // need show monthly fwds
                final FragmentActivity statActivity = getActivity();
                // The subscribe body builds one SMSStat on an I/O thread and emits it; observeOn
                // moves delivery to the main thread, where showMonthlyLimit touches views. An
                // exception while building the stat is routed to onError and logged there.
                Observable.create(new ObservableOnSubscribe<SMSStat>() {
                    @Override
                    public void subscribe(ObservableEmitter<SMSStat> emitter) {
                        emitter.onNext(StatsHelper.buildSmsStat(statActivity));
                    }
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {

                    public void onStat(SMSStat stat) {
                        showMonthlyLimit(stat);
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.logError("", e);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Disposing the previous subscription keeps at most one stat job alive,
                        // since refreshViews can run this again before an earlier job finishes.
                        if (monthlyStatDisposable != null) {
                            monthlyStatDisposable.dispose();
                        }
                        monthlyStatDisposable = d;
                    }

                    @Override
                    public void onNext(Object stat) {
                        // The raw Observer receives Object, so the value is cast back to the
                        // SMSStat emitted above.
                        onStat((SMSStat) stat);
                    }
                });

                if (activateButton != null) {
                    // Wired only in the unlicensed, over-one case; in the other cases the button
                    // is hidden.
                    activateButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                        }
                    });
                }
            }
        }
    }

    /**
     * Order matters for the count text: updateRemainsText writes it at once, and any monthly stat
     * it starts overwrites it later on the main thread.
     */
    protected void refreshViews() {
        setupAutoSwitch();
        updateRemainsText();
        verifyChannel();
        setupRulesList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rules, container, false);
        App.isAppDisabled(getActivity());

        // Views are bound to fields before refreshViews runs at the end of this method, since
        // every refresh step writes to them.
        activateButton = (TextView) view.findViewById(R.id.btnActivateNow10);
        remainsText = (TextView) view.findViewById(R.id.tvReplyRemains0);
        autoSwitch = (CheckBox) view.findViewById(R.id.cbSMSReplySwitch0);
        rulesListView = (ReplyRulesListView) view.findViewById(R.id.lvRules0);
        titleText = (TextView) view.findViewById(R.id.tvTitleSMSReply11);

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        // The rules title opens the rules screen, and this month's count opens the reply logs.
        titleText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                startActivity(new Intent(getActivity(), ReplyRulesActivity.class));
            }
        });
        remainsText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                startActivity(new Intent(getActivity(), ReplyLogsActivity.class));
            }
        });

        showGooglePlayButton = (TextView) view.findViewById(R.id.tvBtnShowGooglePlayNotify);
        hideGooglePlayButton = (TextView) view.findViewById(R.id.tvBtnHideGooglePlayNotify);
        googlePlayNotifyLayout = (RelativeLayout) view.findViewById(R.id.rlSMSInGooglePlayNotify);

        fab.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                showRuleTypeDialog(new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        // The rule type dialog reports OK as 0, the value of ConfirmDialog.OK
                        if (which == ConfirmDialog.OK) {
                            // Reads the selection from the dialog's group; -1 means no button was
                            // checked, and then nothing opens, though the id is still logged.
                            int checkedId = ruleTypeGroup.getCheckedRadioButtonId();
                            if (checkedId != -1) {
                                RadioButton checkedRadioButton = (RadioButton) ruleTypeGroup.findViewById(checkedId);
                                if (checkedRadioButton != null) {
                                    String text = checkedRadioButton.getText().toString();
                                    Toast.makeText(getActivity(), String.format(getString(R.string.choose_rule_create_info), text), Toast.LENGTH_SHORT).show();
                                    handleRuleTypeChosen(text);
                                }
                            }
                            AppLog.logToFile("ruleType:" + checkedId);
                        }
                    }
                });
            }
        });

        // Running refreshViews here fills the page on first display, and onResume runs it again
        // soon after, so each refresh step has to tolerate repeated calls.
        refreshViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Disposing stops a monthly stat still in flight from reaching showMonthlyLimit after this
        // view is gone.
        if (monthlyStatDisposable != null) {
            monthlyStatDisposable.dispose();
            monthlyStatDisposable = null;
        }
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshViews();
        // The static field is copied to a local and null-checked because onDestroyView can clear
        // it; reloadRules runs after refreshViews has rebound the adapter to this activity.
        ReplyRuleAdapter sharedAdapter = HomeFragment.adapter;
        if (sharedAdapter != null) {
            sharedAdapter.reloadRules();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }
}
