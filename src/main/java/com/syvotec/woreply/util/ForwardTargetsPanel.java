/*
 * Drives the forwarding-target section of a screen through static view references: bindViews finds
 * the checkboxes, target inputs and containers inside one included layout and attaches listeners;
 * populate copies an IncludeTargetsBean into the views, validate checks them, and readBean builds
 * a new bean from them. Because the references are static, bindViews must run before the other
 * methods, and a later bindViews call repoints the panel at the newest screen. Ticking the sms,
 * net, wx or email box shows its container, and the web and net boxes untick themselves when
 * registration is missing.
 */
package com.syvotec.woreply.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.domain.IncludeTargetsBean;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ForwardTargetsPanel {

    public static CheckBox smsCheckBox; // 转发短信
    public static TextView smsTargetsInput; // 转发短信目标号码
    /**
     * Made visible or hidden by the smsCheckBox listener; the other private layouts follow their
     * own checkboxes the same way.
     */
    private static LinearLayout toLayout; // 短信布局
    public static CheckBox webCheckBox; // 转发微猫
    public static CheckBox netCheckBox; // 转发网页
    public static EditText netTargetsInput; // 转发网页目标号码
    private static LinearLayout netLayout; // 网页布局
    public static CheckBox wxCheckBox; // 转发微信
    public static EditText wxTargetsInput; // 转发微信目标号码
    private static LinearLayout wxLayout; // 微信布局
    public static CheckBox emailCheckBox; // 转发邮件
    public static EditText emailTargetsInput; // 转发邮件目标邮箱
    private static LinearLayout emailLayout; // 邮箱布局

    /**
     * Uses the view passed in, not the static field of the same name. Returns null for blank text
     * rather than an empty list. Splitting is on single spaces, so "a  b" gives ["a", "", "b"];
     * trim removes leading and trailing empties first.
     */
    public static ArrayList<String> splitTargets(TextView smsTargetsInput) {
        String targets = smsTargetsInput.getText().toString().trim();
        if (targets.length() == 0) {
            return null;
        }
        // Arrays.asList is fixed-size; copying into an ArrayList gives the caller a list it can
        // grow.
        List<String> parts = Arrays.asList(targets.split(" "));
        ArrayList<String> results = new ArrayList<>();
        results.addAll(parts);
        return results;
    }

    /**
     * use class field members
     */
    public static void bindViews(final Activity activity, int includeLayoutId) {
        // All lookups below search only inside this included view, so the same ids elsewhere in
        // the activity are not picked up.
        View includeLayout = activity.findViewById(includeLayoutId);

        smsCheckBox = (CheckBox) includeLayout.findViewById(R.id.cbFwdBySMS);
        toLayout = (LinearLayout) includeLayout.findViewById(R.id.llTo);

        netCheckBox = (CheckBox) includeLayout.findViewById(R.id.cbFwdByNet); // 网页转发
        webCheckBox = (CheckBox) includeLayout.findViewById(R.id.cbFwdToWeb); // 微猫转发
        netLayout = (LinearLayout) includeLayout.findViewById(R.id.llFwdNet);

        wxCheckBox = (CheckBox) includeLayout.findViewById(R.id.cbFwdWx); // 微信转发
        wxLayout = (LinearLayout) includeLayout.findViewById(R.id.llFwdWx);

        emailCheckBox = (CheckBox) includeLayout.findViewById(R.id.cbFwdToEmailAddresses); // 邮箱转发
        emailLayout = (LinearLayout) includeLayout.findViewById(R.id.llToEmailAddresses);

        smsTargetsInput = (TextView) includeLayout.findViewById(R.id.etFwdTo);

        netTargetsInput = (EditText) includeLayout.findViewById(R.id.etTargetFwdNet);
        wxTargetsInput = (EditText) includeLayout.findViewById(R.id.etTargetFwdWx);
        emailTargetsInput = (EditText) includeLayout.findViewById(R.id.etTargetToEmailAddresses);

        // Listeners are attached last because they read toLayout, netLayout and the other fields
        // assigned above.
        setupListeners(activity);
    }

    /**
     * Requires bindViews first. setChecked fires the listeners whenever the state changes, so the
     * containers follow the bean and enabling web or net for an unregistered user raises the
     * registration dialog and unticks the box again.
     */
    public static void populate(IncludeTargetsBean includeTargetsBean) {
        smsCheckBox.setChecked(includeTargetsBean.isFwdToSMS());
        smsTargetsInput.setText(includeTargetsBean.getFwdToSMSTargets());

        webCheckBox.setChecked(includeTargetsBean.isFwdToWeb());

        wxCheckBox.setChecked(includeTargetsBean.isFwdToWx());
        wxTargetsInput.setText(includeTargetsBean.getFwdToWxTargets());

        netCheckBox.setChecked(includeTargetsBean.isFwdToNet());
        netTargetsInput.setText(includeTargetsBean.getFwdToNetTargets());

        emailCheckBox.setChecked(includeTargetsBean.isFwdToEmail());
        emailTargetsInput.setText(includeTargetsBean.getFwdToEmailTargets());
    }

    /**
     * Passes only when at least one box is ticked and every ticked box with a target input has
     * non-blank text; webCheckBox has no input, so web alone passes. Example: only email ticked
     * with an empty email field gives false.
     */
    public static boolean validate() {
        boolean valid = false;
        if (smsCheckBox.isChecked() || webCheckBox.isChecked() || netCheckBox.isChecked() || wxCheckBox.isChecked() || emailCheckBox.isChecked()) {
            valid = true;
        }
        if (!valid) {
            return false;
        }
        if (smsCheckBox.isChecked() && TextValidator.isBlank(smsTargetsInput.getText().toString())) {
            return false;
        }
        if (wxCheckBox.isChecked() && TextValidator.isBlank(wxTargetsInput.getText().toString())) {
            return false;
        }
        if (netCheckBox.isChecked() && TextValidator.isBlank(netTargetsInput.getText().toString())) {
            return false;
        }
        if (emailCheckBox.isChecked() && TextValidator.isBlank(emailTargetsInput.getText().toString())) {
            return false;
        }
        return true;
    }

    /**
     * Reverse of populate: each target text is trimmed and stored even when its box is unticked.
     */
    public static IncludeTargetsBean readBean() {
        IncludeTargetsBean bean = new IncludeTargetsBean();
        bean.setFwdToSMS(smsCheckBox.isChecked());
        bean.setFwdToSMSTargets(smsTargetsInput.getText().toString().trim());

        bean.setFwdToWeb(webCheckBox.isChecked());

        bean.setFwdToWx(wxCheckBox.isChecked());
        bean.setFwdToWxTargets(wxTargetsInput.getText().toString().trim());

        bean.setFwdToNet(netCheckBox.isChecked());
        bean.setFwdToNetTargets(netTargetsInput.getText().toString().trim());

        bean.setFwdToEmail(emailCheckBox.isChecked());
        bean.setFwdToEmailTargets(emailTargetsInput.getText().toString().trim());
        return bean;
    }

    private static void setupListeners(final Activity activity) {
        smsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    toLayout.setVisibility(View.VISIBLE);
                } else {
                    toLayout.setVisibility(View.GONE);
                }
            }
        });
        webCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // setChecked(false) re-enters this listener with isChecked false, which does
                // nothing for the web box.
                if (isChecked && !checkRegistered(activity)) {
                    webCheckBox.setChecked(false);
                }
            }
        });

        netCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unticking re-enters the listener with isChecked false, whose else branch
                    // hides netLayout before this return.
                    if (!checkRegistered(activity)) {
                        netCheckBox.setChecked(false);
                        return;
                    }
                    netLayout.setVisibility(View.VISIBLE);

                } else {
                    netLayout.setVisibility(View.GONE);
                }
            }
        });
        wxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    wxLayout.setVisibility(View.VISIBLE);
                } else {
                    wxLayout.setVisibility(View.GONE);
                }
            }
        });
        emailCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    emailLayout.setVisibility(View.VISIBLE);
                } else {
                    emailLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Returns false at once while the dialog is still open. OK in the dialog opens the
     * registration screen.
     */
    private static boolean checkRegistered(final Activity activity) {
        // Since false comes back before the user answers, the caller's box is unticked and must be
        // ticked again after registering.
        if (!RegistrationManager.hasUserInfo(activity, true)) {
            ConfirmDialog.show(activity, R.string.confirm_title, R.string.not_registered_desc,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            // Only OK opens the registration screen; any other value does nothing
                            // here.
                            if (which == ConfirmDialog.OK) {
                                Intent intent = new Intent(activity,
                                        EditRegisterActivity.class);
                                activity.startActivity(intent);

                            }
                        }
                    });

            return false;
        }
        return true;
    }

}
