/*
 * Screen for the daily digest mail: an on/off switch, a target address and a send hour from 0 to
 * 23. These are stored in the "DB_FWDDAILY_MAP" map of KeyValueStore and written only by onSave.
 * Two buttons send mail at once. onFwdAllNow, which needs a valid license, and onFwdDailyNow each
 * check the address and a recent-send guard in DailyDigestMailer, then ask for confirmation. After
 * confirmation they call fwdAllSms or fwdDailySms, which build a SendMailRequest, show
 * progressDialog and hand the request to a MailSendWorker. The worker's callbacks dismiss that
 * shared dialog and, on success, store the send time in milliseconds under a separate key for each
 * mode.
 */
package com.syvotec.woreply.ui.misc;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.task.MailSendWorker;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.util.AppLog;
import com.syvotec.woreply.util.DailyDigestMailer;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.ProgressCallback;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class EditFwdDailyActivity extends BaseSubActivity {

    private CheckBox switchCheckBox;
    private EditText targetEmailEditText;
    private EditText hourEditText;
    private LinearLayout targetEmailLayout;
    private LinearLayout hourLayout;
    /**
     * Shared by both send paths and replaced on every send; the callbacks dismiss whichever dialog
     * the field holds when they run.
     */
    private ProgressDialog progressDialog;

    /**
     * The address is only checked for blankness here; the request itself comes from
     * DailyDigestMailer.buildAllReport. If the build throws, the error is logged and handled like
     * a null result, showing the "no SMS to forward" toast.
     */
    private void fwdAllSms(String targetMail) {
        if (TextValidator.isBlank(targetMail)) {
            // 目标邮箱未设置
            return;
        }
        SendMailRequest mailSendRequest = null;
        try {
            mailSendRequest = DailyDigestMailer.buildAllReport(this);
        } catch (Exception e) {
            AppLog.logError("", e);
        }
        if (mailSendRequest == null) {
            // 没有短信可以转发
            Toast.makeText(EditFwdDailyActivity.this, R.string.no_sms_to_fwall, Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is indeterminate and cancelable, so the user can close it while the worker
        // keeps running.
        progressDialog = ProgressDialog.show(EditFwdDailyActivity.this, getString(R.string.doing), getString(R.string.doing), true, true);
        MailSendWorker nmw = new MailSendWorker(this, mailSendRequest, new ProgressCallback() {
            @Override
            public void onError(Exception e) {
                // A failure to dismiss is ignored so the error toast below is still shown with the
                // exception's message.
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        // 不处理这个异常
                    }
                }
                Toast.makeText(EditFwdDailyActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onSuccess(String result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // A success records the current time under DB_FWDDAILY_LASTTIME_ALL; the daily
                // path uses DB_FWDDAILY_LASTTIME instead.
                KeyValueStore.getInstance(EditFwdDailyActivity.this)
                        .putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME_ALL", String.valueOf(System.currentTimeMillis()));
                Toast.makeText(EditFwdDailyActivity.this, getString(R.string.post_allsms_ok), Toast.LENGTH_SHORT).show();
            }
        });
        nmw.start();

    }

    /**
     * Mirrors fwdAllSms, but builds the request with DailyDigestMailer.buildDailyReport and uses
     * the daily toasts and time key.
     */
    private void fwdDailySms(String targetMail) {
        if (TextValidator.isBlank(targetMail)) {
            // 目标邮箱未设置
            return;
        }
        SendMailRequest mailSendRequest = null;
        try {
            mailSendRequest = DailyDigestMailer.buildDailyReport(this);
        } catch (Exception e) {
            AppLog.logError("", e);
        }
        if (mailSendRequest == null) {
            // 没有今日收信可以转发
            Toast.makeText(EditFwdDailyActivity.this, R.string.no_sms_to_fwdaily, Toast.LENGTH_LONG).show();
            return;
        }
        progressDialog = ProgressDialog.show(EditFwdDailyActivity.this, getString(R.string.doing), getString(R.string.doing), true, true);
        MailSendWorker nmw = new MailSendWorker(this, mailSendRequest, new ProgressCallback() {
            @Override
            public void onError(Exception e) {
                if (progressDialog != null) {
                    try {
                        progressDialog.dismiss();
                    } catch (Exception ex) {
                        // 不处理这个异常
                    }
                }
                Toast.makeText(EditFwdDailyActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(String progress) {
            }

            @Override
            public void onSuccess(String result) {
                // Unlike onError, this dismiss is not wrapped in a try block.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                KeyValueStore.getInstance(EditFwdDailyActivity.this)
                        .putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME", String.valueOf(System.currentTimeMillis()));
                Toast.makeText(EditFwdDailyActivity.this, getString(R.string.post_dailysms_ok), Toast.LENGTH_SHORT).show();
            }
        });
        nmw.start();
    }

    /**
     * The switch listener is attached before loadSettings, so a stored "true" checks the box and
     * shows both rows through the listener. loadSettings also sets the visibility directly, which
     * covers the unchecked case, where no change event fires.
     */
    private void initViews() {
        switchCheckBox = findViewById(R.id.cbFwddailySwitch);
        targetEmailEditText = findViewById(R.id.etFwddailyTargetEmail);
        hourEditText = findViewById(R.id.etFwddailyHour);
        targetEmailLayout = findViewById(R.id.llFwddailyTargetEmail);
        hourLayout = findViewById(R.id.llFwddailyHour);

        switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                targetEmailLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                hourLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        loadSettings();
    }

    private void loadSettings() {
        String enabled = KeyValueStore.getInstance(this).getMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_SWITCH");
        // The rows show only for text that parses as true. For example, "TRUE" makes them visible,
        // while "yes" or a missing value hides them.
        int visibility = TextValidator.hasText(enabled) && Boolean.parseBoolean(enabled) ? View.VISIBLE : View.GONE;
        if (visibility == View.VISIBLE) {
            switchCheckBox.setChecked(true);
        }
        targetEmailLayout.setVisibility(visibility);
        hourLayout.setVisibility(visibility);

        String email = KeyValueStore.getInstance(this).getMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL");
        if (TextValidator.hasText(email)) {
            targetEmailEditText.setText(email);
        }

        // The hour field is filled only when getDailyHour returns 0 or more; a negative result
        // leaves it empty.
        int hour = DailyDigestMailer.getDailyHour(this);
        if (hour >= 0) {
            hourEditText.setText(String.valueOf(hour));
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_fwddaily);
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.nav_fwd_daily));
        initViews();
    }


    public void onFwdAllNow(View view) {
        // Sending everything needs a valid license. Without one, OK in the dialog opens the
        // VIP screen with a slide-in animation.
        if (!LicenseManager.isLicenseValid(this)) {
            ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_activate, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(int result) {
                    if (result == ConfirmDialog.OK) {
                        Intent i = new Intent(EditFwdDailyActivity.this, EditVIPActivity.class);
                        startActivity(i);
                        overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                    }
                }
            });
        } else {
            // The address is checked before the rate guard, so an invalid address reports an error
            // even when a send would be refused anyway.
            final String targetMail = getTargetEmail();
            if (TextValidator.isBlank(targetMail)) {
                Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
                return;
            }
            if (!DailyDigestMailer.isAllSentRecently(this)) {
                ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_fwdall_now, new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int result) {
                        if (result == ConfirmDialog.OK) {
                            fwdAllSms(targetMail);
                        }
                    }
                });
            } else {
                // The too-fast message is filled with 30 here and with "2" in onFwdDailyNow. These
                // values only go into the message text; the checks themselves are made inside
                // DailyDigestMailer.
                Toast.makeText(this, String.format(getString(R.string.oper_too_fast), String.valueOf(30)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * There is no license check on this path. A valid address is stored immediately, before the
     * confirmation and even if the user cancels, whereas onFwdAllNow never stores the address.
     */
    public void onFwdDailyNow(View view) {
        final String targetMail = getTargetEmail();
        if (TextValidator.isBlank(targetMail)) {
            Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
            return;
        }
        KeyValueStore.getInstance(this).putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL", targetMail);
        if (!DailyDigestMailer.isDailySentRecently(this)) {
            ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_fwddaily_now, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(int result) {
                    if (result == ConfirmDialog.OK) {
                        fwdDailySms(targetMail);
                    }
                }
            });
        } else {
            Toast.makeText(this, String.format(getString(R.string.oper_too_fast), "2"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null for blank text or text that fails isEmail, so a caller's single isBlank check
     * rejects both cases. Surrounding spaces are trimmed first.
     */
    private String getTargetEmail() {
        final String targetMail = targetEmailEditText.getText().toString().trim();
        if (TextValidator.isBlank(targetMail) || !TextValidator.isEmail(targetMail)) {
            return null;
        }
        return targetMail;
    }

    /**
     * The catch covers devices that have nothing able to open the link, showing a toast instead of
     * crashing.
     */
    public void onHelp(View v) {
        Uri uri = Uri.parse("https://www.app-help.example?t=help_web");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks run in this order: address, digits only, parse, then range. Nothing is stored unless
     * all of them pass.
     */
    public void onSave(View view) {
        final String targetMail = getTargetEmail();
        if (TextValidator.isBlank(targetMail)) {
            Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
            return;
        }
        String hourText = hourEditText.getText().toString().trim();
        if (!TextValidator.isDigits(hourText)) {
            Toast.makeText(this, R.string.not_valid_number, Toast.LENGTH_LONG).show();
            return;
        }
        // parseInt can still fail on a long run of digits such as "99999999999", which overflows
        // int, so that case gets the same message.
        int hour;
        try {
            hour = Integer.parseInt(hourText);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.not_valid_number, Toast.LENGTH_LONG).show();
            return;
        }
        // Only 0 to 23 is accepted; for example "24" is rejected with the range message.
        if (hour < 0 || hour > 23) {
            Toast.makeText(this, R.string.not_valid_fwddaily_hourrange, Toast.LENGTH_LONG).show();
            return;
        }
        // The switch is saved as currently checked, and all three values are written together
        // before the screen closes.
        boolean isEnabled = switchCheckBox.isChecked();
        KeyValueStore.getInstance(this).putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_SWITCH", String.valueOf(isEnabled));
        KeyValueStore.getInstance(this).putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_EMAIL", targetMail);
        KeyValueStore.getInstance(this).putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_HOUR", String.valueOf(hour));
        Toast.makeText(EditFwdDailyActivity.this, R.string.save_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
