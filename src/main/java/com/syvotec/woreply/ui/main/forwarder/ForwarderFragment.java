/*
 * Shows the forwarding settings screen. ButterKnife binds its rows, and taps either open a
 * settings activity or go to the presenter supplied through setPresenter. On each resume the
 * fragment asks the presenter to refresh activation, advanced-mode and web-forwarding state, and
 * re-checks whether the master switch may be toggled. Turning the master switch off goes through a
 * confirmation dialog before the presenter is told, while turning it on is reported at once. When
 * the app reports itself disabled, the missed-call and low-battery rows and the master switch are
 * disabled.
 */
package com.syvotec.woreply.ui.main.forwarder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.App;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.misc.EditFwdContentActivity;
import com.syvotec.woreply.ui.misc.EditFwdDailyActivity;
import com.syvotec.woreply.ui.misc.EditHistoryActivity;
import com.syvotec.woreply.ui.misc.EditLowBatteryFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditMessageInActivity;
import com.syvotec.woreply.ui.misc.EditMissedCallFwdSettingsActivity2;
import com.syvotec.woreply.ui.misc.EditNotifFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditNotifyActivity;
import com.syvotec.woreply.ui.misc.EditRetryActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreplyen.R;

public class ForwarderFragment extends com.brirodor.base.BaseCallback implements ForwarderContract.ForwarderView {

    public ForwarderFragment() {
    }


    @BindView(R.id.cbSMSFwdSwitch)
    CheckBox cbSMSFwdSwitch;

    @BindView(R.id.rlSMSFwdWeb)
    RelativeLayout rlSMSFwdWeb;

    @BindView(R.id.rlSMSFwdMail)
    RelativeLayout rlSMSFwdMail;

    @BindView(R.id.rlSMSFwdOthers)
    RelativeLayout rlSMSFwdOthers;

    @BindView(R.id.tvSMSFwdRulesDesc)
    TextView tvSMSFwdRulesDesc;
    @BindView(R.id.tvSMSFwdStatFwd3)
    TextView tvSMSFwdStatFwd3;
    @BindView(R.id.rlFwdContent)
    RelativeLayout rlFwdContent;
    @BindView(R.id.rlNotify)
    RelativeLayout rlNotify;
    @BindView(R.id.rlFwdNotif)
    RelativeLayout rlFwdNotif;
    @BindView(R.id.rlMissedCallFwd)
    RelativeLayout rlMissedCallFwd;

    @BindView(R.id.tvSMSFwdStatTotal)
    TextView tvSMSFwdStatTotal;
    @BindView(R.id.tvSMSFwdStatFwd2)
    TextView tvSMSFwdStatFwd2;
    @BindView(R.id.tvSMSFwdStatInbox2)
    TextView tvSMSFwdStatInbox2;
    @BindView(R.id.tvSMSFwdRemains2)
    TextView tvSMSFwdRemains2;
    @BindView(R.id.rlLowBatteryFwd)
    RelativeLayout rlLowBatteryFwd;
    @BindView(R.id.llFwdRemains)
    RelativeLayout llFwdRemains;
    @BindView(R.id.rlMessageIn)
    RelativeLayout rlMessageIn;
    @BindView(R.id.tvTitleSMSFwdRulesDetail)
    TextView tvTitleSMSFwdRulesDetail;
    @BindView(R.id.rlSMSFwdSaveMoney)
    RelativeLayout rlSMSFwdSaveMoney;
    @BindView(R.id.rlSMSFwdAdvance)
    RelativeLayout rlSMSFwdAdvance;
    @BindView(R.id.rlSMSFwdRetry)
    RelativeLayout rlSMSFwdRetry;
    @BindView(R.id.rlSMSFwdDaily)
    RelativeLayout rlSMSFwdDaily;
    @BindView(R.id.rlSMSFwdRules)
    RelativeLayout rlSMSFwdRules;

    @BindView(R.id.rlSMSFwdWx)
    RelativeLayout rlSMSFwdWx;

    @BindView(R.id.rlSMSFwdByNet)
    RelativeLayout rlSMSFwdByNet;

    @BindView(R.id.rlHistory)
    RelativeLayout rlHistory;

    /**
     * Set from outside through setPresenter. onResume calls it without a null check, so it must be
     * set before the fragment first resumes.
     */
    private ForwarderContract.ForwarderCallbacks presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_forwarder, container, false);
        // Must run before any bound field is read. It fills the @BindView fields and attaches the
        // @OnClick and @OnCheckedChanged handlers to views in this inflated layout.
        ButterKnife.bind(this, view);

        // A disabled view does not deliver clicks, so these two rows' handlers cannot open their
        // editors while the app is disabled.
        if (App.isAppDisabled(getActivity())) {
            rlMissedCallFwd.setEnabled(false);
            rlLowBatteryFwd.setEnabled(false);
        }

        return view;
    }

    public void setPresenter(ForwarderContract.ForwarderCallbacks presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the screen comes back, so changes made in the editors launched from this
        // fragment are reflected. The switch's enabled state is recomputed too, because the
        // app-disabled state can change while the user is away.
        presenter.onActivateNow();

        presenter.onFwdAdvance();

        updateSwitchState();


        presenter.onFwdWeb();
    }

    /**
     * Only a switch-off asks for confirmation. The checkbox already shows off while the dialog is
     * open, and the presenter hears nothing until a button is pressed. isChecked is final so the
     * anonymous listener can read it.
     */
    @OnCheckedChanged(R.id.cbSMSFwdSwitch)
    public void onCheckChangedOfFwdSwitch(final boolean isChecked) {
        if (!isChecked) {
            ConfirmDialog.show(getActivity(), R.string.confirm_title, R.string.confirm_turnoff_fwdswitch, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(int button) {
                    // Cancel turns the switch back on, OK keeps it off
                    if (button == ConfirmDialog.CANCEL) {
                        presenter.onFwdSwitchChanged(true);
                    } else {
                        // isChecked is always false in this branch, so this passes false.
                        presenter.onFwdSwitchChanged(isChecked);
                    }

                }
            });
        } else {
            // Only this branch checks presenter for null; the off branch reaches presenter later,
            // from the dialog callback.
            if (presenter != null) {
                presenter.onFwdSwitchChanged(isChecked);
            }
        }
    }


    /**
     * The switch is enabled exactly when the app is not disabled; because it runs from onResume,
     * it follows changes made elsewhere.
     */
    private void updateSwitchState() {
        cbSMSFwdSwitch.setEnabled(!App.isAppDisabled(getActivity()));
    }

    @OnClick(R.id.rlNotify)
    public void onClickRlNotify() {

        // The Intent's context only serves to resolve the target class. Some handlers pass the
        // activity's base context and others the activity itself.
        startActivity(new Intent(getActivity().getBaseContext(), EditNotifyActivity.class));
    }

    @OnClick(R.id.rlSMSFwdWx)
    public void onClickFwdWx() {

        startActivity(new Intent(getActivity(), EditFwdWxActivity.class));
    }

    /**
     * overridePendingTransition must follow startActivity so that the slide-in animation applies
     * to this transition.
     */
    @OnClick(R.id.btnVIPNow)
    public void activateNow() {
        Intent intent = new Intent(getActivity().getBaseContext(), EditVIPActivity.class);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlFwdNotif)
    public void onClickRlNotif() {

        startActivity(new Intent(getActivity().getBaseContext(), EditNotifFwdSettingsActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlHistory)
    public void onClickRlHistory() {

        startActivity(new Intent(getActivity().getBaseContext(), EditHistoryActivity.class));
    }

    @OnClick(R.id.rlMessageIn)
    public void onClickRlMessageIn() {

        startActivity(new Intent(getActivity().getBaseContext(), EditMessageInActivity.class));
    }

    @OnClick(R.id.rlMissedCallFwd)
    public void onClickRlMissedCallFwd() {

        startActivity(new Intent(getActivity().getBaseContext(), EditMissedCallFwdSettingsActivity2.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    @OnClick(R.id.rlLowBatteryFwd)
    public void onClickLowBatteryFwd() {
        startActivity(new Intent(getActivity().getBaseContext(), EditLowBatteryFwdSettingsActivity.class));
        getActivity().overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
    }

    //call to enable advanced mode
    @OnClick({R.id.tvTitleSMSFwdRulesDetail, R.id.rlSMSFwdAdvance})
    public void onClickFwdAdvance() {
        // Advanced mode only switches one way: the trigger row is hidden and the content, history
        // and retry rows appear. Nothing in this fragment hides them again. Rebuilding the view in
        // onCreateView restores whatever visibility the layout declares.
        rlSMSFwdAdvance.setVisibility(View.GONE);
        rlFwdContent.setVisibility(View.VISIBLE);
        rlHistory.setVisibility(View.VISIBLE);
        rlSMSFwdRetry.setVisibility(View.VISIBLE);
        Toast.makeText(getActivity(), R.string.advance_shown, Toast.LENGTH_LONG).show();
    }


    /**
     * rlSMSFwdRules and the advanced row rlFwdContent both open the content editor.
     */
    @OnClick({R.id.rlSMSFwdRules, R.id.rlFwdContent})
    public void onClickFwdContent() {
        startActivity(new Intent(getActivity().getBaseContext(), EditFwdContentActivity.class));
    }

    @OnClick({R.id.rlSMSFwdDaily})
    public void onClickFwdDaily() {


        startActivity(new Intent(getActivity(), EditFwdDailyActivity.class));

    }

    @OnClick(R.id.rlSMSFwdMail)
    public void onClickFwdMail() {
        startActivity(new Intent(getActivity(), EditEmailActivity.class));
    }

    @OnClick(R.id.rlSMSFwdRetry)
    public void onClickFwdRetry() {
        startActivity(new Intent(getActivity(), EditRetryActivity.class));
    }

    @OnClick(R.id.rlSMSFwdWeb)
    public void onClickFwdWeb() {
        presenter.onFwdMail();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }


}
