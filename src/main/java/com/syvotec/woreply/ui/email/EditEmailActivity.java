/*
 * Shows, edits, tests and saves the SMTP account settings and the Wi-Fi and cloud forwarding
 * switches, keeping them in KeyValueStore. onCreate binds the views, restores the switches, fills
 * serverNames for the app channel, wires the spinner and then loads the stored SMTP values.
 * Picking a spinner entry calls a preset method that overwrites host, port, SSL and user name. A
 * test send goes from onSendTestMail through a confirm dialog to sendTestMail, which runs
 * doSendMail on an IO thread and reports back on the main thread through onSendSuccess or
 * showSendFailure; these share progressDialog. onSaveMailSettings writes the fields back under the
 * same keys loadSmtpSettings reads, then closes the screen.
 */
package com.syvotec.woreply.ui.email;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.SendMailRequest;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.TextValidator;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.EmptyUtils;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.TimeUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class EditEmailActivity extends BaseSubActivity {

    Spinner smtpServerSpinner;
    EditText userNameInput;
    EditText passwordInput;
    EditText hostInput;
    EditText portInput;
    EditText testAddressInput;
    TextView testErrorView;
    TextView gmailGuideView;
    private CheckBox wifiForwardSwitch;
    private CheckBox smtpSwitch;

    private CheckBox sslCheckBox;
    private CheckBox cloudForwardCheckBox;
    private ProgressDialog progressDialog;
    /**
     * Backing list for the spinner adapter. Its order sets the positions that applyCommonPreset
     * and applyRegionPreset switch on, so an entry added to a load method needs a matching case at
     * the same index.
     */
    private List<String> serverNames = new ArrayList<>();

    /**
     * Positions follow loadOverseasServers: 0 is the custom entry, 1 the Gmail preset and 2 the
     * restricted Gmail preset, which first asks for confirmation. Any other position changes
     * nothing.
     */
    private void applyCommonPreset(int position) {
        switch (position) {
            case 0:  // "自定义"选项
                clearPreset();
                break;
            case 1: // Gmail
                applyGmailPreset();
                break;
            case 2: // Gmail受限
                confirmGmailRestricted();
                break;
            default:
                break;
        }
    }

    private void sendTestMail(final String testMailAddress, final String smtpUserName, final String smtpUserPwd,
                              final String smtpHostAddr, final String smtpHostPort, final boolean sslCheck) {
        final SendMailRequest mailRequest = new SendMailRequest();
        String targetMailAddress = testMailAddress;
        if (testMailAddress.indexOf(" ") != -1) {
            targetMailAddress = testMailAddress.substring(0, testMailAddress.indexOf(" "));
        }
        mailRequest.setTo(targetMailAddress);
        mailRequest.setSubject("test mail from smsapp " + TimeUtil.formatTime(System.currentTimeMillis()));
        mailRequest.setBody("test mail body.");
        mailRequest.setSmsKey(String.valueOf(System.currentTimeMillis()));

        // 通过 io.reactivex 进行异步调用，实现邮件的发送
        Observable.create(new ObservableOnSubscribe<Boolean>() {

            @Override
            public void subscribe(ObservableEmitter<Boolean> data) throws Exception {
                // Any exception thrown here, such as a NumberFormatException from a blank or
                // non-numeric port, reaches onError below instead of onNext.
                boolean ret = doSendMail(smtpUserName, smtpUserPwd, smtpHostAddr, smtpHostPort, sslCheck, mailRequest);
                data.onNext(ret);
            }

        }).subscribeOn(Schedulers.io()) //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread()) //回到主线程
                .subscribe(new Observer() {

                    @Override
                    public void onNext(Object value) {
                        boolean ret = (boolean) value;
                        sendResult(ret);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // onSubscribe runs on the calling thread when subscribe is called, so the
                        // progress dialog is up before the IO work starts.
                        showProgress();
                    }

                    public void sendResult(Boolean ret) {
                        if (ret) {
                            onSendSuccess();
                        } else {
                            // A false result carries no error text, so the failure message is
                            // formatted with an empty string.
                            showSendFailure("");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        showSendFailure(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private boolean doSendMail(String smtpUserName,
                               String smtpUserPwd,
                               String smtpHostAddr,
                               String smtpHostPort,
                               boolean sslCheck,
                               SendMailRequest mailRequest) throws Exception {
        // The port text is parsed here, on the IO thread. For example "465" becomes 465, while ""
        // or "abc" throws, and that throw surfaces in the caller's onError.
        return MailSender2.sendViaSmtp(this, smtpHostAddr,
                Integer.parseInt(smtpHostPort),
                smtpUserName,
                smtpUserPwd, mailRequest, sslCheck);
    }


    /**
     * Positions follow loadDomesticServers: 0 custom, 1 applyPreset139, 2 applySinaPreset, 3
     * applyAliyunPreset, 4 applyQqPreset, 5 apply163Preset. A position with no case leaves the
     * fields unchanged.
     */
    private void applyRegionPreset(int position) {
        switch (position) {
            case 0:  // "自定义"选项
                clearPreset();
                break;
            case 1: // 移动邮箱
                applyPreset139();
                break;
            case 2: // 新浪邮箱
                applySinaPreset();
                break;
            case 3: // 阿里云邮箱
                applyAliyunPreset();
                break;
            case 4: // QQ邮箱
                applyQqPreset();
                break;
            case 5: // 网易163邮箱
                apply163Preset();
                break;
        }
    }


    private void loadDomesticServers() {
        // The empty check makes repeat calls add nothing, so the list never gets duplicate
        // entries.
        if (serverNames.size() == 0) {
            serverNames.add(getString(R.string.smtp_custom));

            serverNames.add(getString(R.string.smtp_139));
            serverNames.add(getString(R.string.smtp_sina));
            serverNames.add(getString(R.string.smtp_aliyun));
            serverNames.add(getString(R.string.smtp_qq));
            serverNames.add(getString(R.string.smtp_163));
        }
    }

    private void loadOverseasServers() {
        if (serverNames.size() == 0) {
            serverNames.add(getString(R.string.smtp_custom));
            serverNames.add(getString(R.string.smtp_gmail));
            serverNames.add(getString(R.string.smtp_gmail_restricted));
        }
    }

    private void setupServerSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_item,
                serverNames
        );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        smtpServerSpinner.setAdapter(adapter);
        // The listener below only acts when position is above 0, so this initial selection, and
        // the selection event the spinner reports for it, never overwrite the values
        // loadSmtpSettings puts into the fields.
        smtpServerSpinner.setSelection(0);  // 默认选中第一项（自定义）

        // 设置Spinner选中事件
        smtpServerSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    // The preset table depends on the channel and must match the list chosen in
                    // onCreate. If neither channel check is true, a selection changes nothing.
                    if (AppUtils.isChannelTwo(EditEmailActivity.this)) {
                        applyCommonPreset(position);
                    } else if (AppUtils.isChannelOne(EditEmailActivity.this)) {
                        applyRegionPreset(position);
                    }
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {
                // 什么都不做
            }
        });
    }

    // 应用139邮箱预设
    private void applyPreset139() {
        hostInput.setText("smtp.139.com");
        portInput.setText("25");
        sslCheckBox.setChecked(false);
        userNameInput.setText("xxx@139.com");
    }

    // 应用新浪邮箱预设
    private void applySinaPreset() {
        hostInput.setText("smtp.sina.com");
        portInput.setText("25");
        sslCheckBox.setChecked(false);
        userNameInput.setText("xxx@sina.com");
    }

    // 应用阿里云邮箱预设
    private void applyAliyunPreset() {
        hostInput.setText("smtp.aliyun.com");
        portInput.setText("25");
        sslCheckBox.setChecked(false);
        userNameInput.setText("xxx@aliyun.com");
    }

    // 应用QQ邮箱预设
    private void applyQqPreset() {
        hostInput.setText("smtp.qq.com");
        portInput.setText("465");
        // This is the only region preset that turns SSL on, and it pairs that with port 465. The
        // others use port 25 without SSL.
        sslCheckBox.setChecked(true);
        userNameInput.setText("xxx@qq.com");
    }

    // 应用网易163邮箱预设
    private void apply163Preset() {
        hostInput.setText("smtp.163.com");
        portInput.setText("25");
        sslCheckBox.setChecked(false);
        userNameInput.setText("xxx@163.com");
    }

    /**
     * Resets the fields to the custom state: empty host and user name, port 25 and SSL off. The
     * password is left as it is.
     */
    private void clearPreset() {
        hostInput.setText("");
        portInput.setText("25");
        sslCheckBox.setChecked(false);
        userNameInput.setText("");
    }

    private void applyGmailPreset() {
        hostInput.setText("smtp.gmail.com");
        portInput.setText("587");
        sslCheckBox.setChecked(true);
        userNameInput.setText("xxxxx@gmail.com");
    }

    /**
     * The restricted host is filled in only when the user confirms. On cancel the fields keep
     * their previous values even though the spinner shows the restricted entry. onSendTestMail
     * later accepts this host only for a test address ending in gmail.com.
     */
    private void confirmGmailRestricted() {
        ConfirmDialog.show(this, R.string.confirm_autofwdlogs_title, R.string.confirm_gmail_smtp_restricted,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                        if (which == ConfirmDialog.OK) {
                            hostInput.setText("aspmx.l.google.com");
                            portInput.setText("25");
                            sslCheckBox.setChecked(false);
                            userNameInput.setText("xxx@gmail.com");
                        }
                    }
                });
    }

    /**
     * Without a valid license, this shows the remaining mail quota from MailSender2 and a button
     * that opens EditVIPActivity with a slide-in animation. With a valid license the whole block
     * is hidden.
     */
    private void showEmailRemains() {
        LinearLayout exceedEmailLayout = findViewById(R.id.llEmailRemains);
        if (!LicenseManager.isLicenseValid(this)) {
            exceedEmailLayout.setVisibility(LinearLayout.VISIBLE);
            TextView tv = ((TextView) findViewById(R.id.tvExceedEmailCount));
            tv.setText(String.format(getString(R.string.title_alert_exceed_email_count),
                    String.valueOf(MailSender2.getRemainingQuota(this))));

            TextView activateNowButton = ((TextView) findViewById(R.id.btnActivateEmailNow));
            activateNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(EditEmailActivity.this, EditVIPActivity.class);
                    startActivity(i);
                    overridePendingTransition(R.anim.slide_in, R.anim.stay_x);
                }
            });
        } else {
            exceedEmailLayout.setVisibility(LinearLayout.GONE);
        }
    }

    /**
     * Restores the stored SMTP fields into the views. It must run after the views are bound and
     * after setupServerSpinner, so that the spinner's initial position 0 cannot overwrite these
     * values.
     */
    private void loadSmtpSettings() {
        // 加载SMTP设置
        String dbUserName = KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_USER_NAME");
        String dbHostAddr = KeyValueStore.getInstance(this).getValue("DB_SMTP_HOSTADDR");
        String dbPass = KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_USER_PASSWD");
        String dbTestTarget = KeyValueStore.getInstance(this).getValue("DB_SMTP_TEST_TARGET");
        String dbHostAddrPort = KeyValueStore.getInstance(this).getValue("DB_SMTP_HOSTADDR_PORT");
        String dbHostAddrSSL = KeyValueStore.getInstance(this).getValue("DB_SMTP_SSL");
        RelativeLayout smtpSettings = ((RelativeLayout) findViewById(R.id.rlSMTPSettings));

        hostInput.setText(dbHostAddr);

        // A stored user name makes the settings block visible even before the SMTP switch is
        // restored.
        if (TextValidator.hasText(dbUserName)) {
            smtpSettings.setVisibility(View.VISIBLE);
            userNameInput.setText(dbUserName);
        } else {
            userNameInput.setText("");
        }
        passwordInput.setText(dbPass);

        // The listener is attached before the stored switch value is applied, so restoring a value
        // that changes the checked state also updates the block's visibility. If the state does
        // not change, the visibility chosen from the user name stays.
        smtpSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) smtpSettings.setVisibility(View.VISIBLE);
                else smtpSettings.setVisibility(View.GONE);
            }
        });
        String dbSmtpSwitch = KeyValueStore.getInstance(this).getValue("EMAIL_SMTP_SWITCH");
        // A blank stored value leaves the switch as the layout set it. Boolean.parseBoolean treats
        // any text other than "true" (in any case) as false.
        if (StringUtils.isNotBlank(dbSmtpSwitch)) {
            smtpSwitch.setChecked(Boolean.parseBoolean(dbSmtpSwitch));
        }

        CheckBox showMailPasswdBox = (CheckBox) findViewById(R.id.cbShowMailPasswd);
        showMailPasswdBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Plain text class without the password variation shows the characters. Adding
                    // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
            }
        });
        if (StringUtils.isNotBlank(dbTestTarget)) {
            testAddressInput.setText(dbTestTarget);

        }

        // A blank stored port falls back to 25, the same default clearPreset uses.
        if (StringUtils.isNotBlank(dbHostAddrPort)) {
            portInput.setText(dbHostAddrPort);
        } else {
            portInput.setText("25");
        }

        // The box ends up checked only when the stored value parses as true. A blank or other
        // value leaves it unchecked.
        if (StringUtils.isNotBlank(dbHostAddrSSL)) {
            boolean sslCheck = Boolean.parseBoolean(dbHostAddrSSL);
            if (sslCheck) {
                sslCheckBox.setChecked(true);
            } else {
                sslCheckBox.setChecked(false);
            }
        } else {
            sslCheckBox.setChecked(false);
        }
    }


    private void loadForwardSwitches() {
        String wifiModeValue = KeyValueStore.getInstance(this).getValue("FWD_BY_EMAIL_WIFI");
        // A missing key gives null, which leaves the Wi-Fi switch unchecked, as does any value
        // other than "true".
        if (wifiModeValue != null && Boolean.parseBoolean(wifiModeValue)) {
            wifiForwardSwitch.setChecked(true);
        } else {
            wifiForwardSwitch.setChecked(false);
        }
        boolean cloudForwardEnabled = MailSender2.isFwdByCloudEnabled(getBaseContext());
        if (cloudForwardEnabled) {
            cloudForwardCheckBox.setChecked(true);
        } else {
            cloudForwardCheckBox.setChecked(false);
        }
    }

    /**
     * Dismiss errors are swallowed so the error text and toast still appear. The Gmail setup guide
     * is shown only when the trimmed host is exactly smtp.gmail.com.
     */
    public void showSendFailure(String msg) {
        ProgressDialog dialog = progressDialog;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                //ignore
            }
        }
        if (testErrorView != null) {
            testErrorView.setText(String.format(getString(R.string.mail_sent_failed), msg));
            testErrorView.setVisibility(View.VISIBLE);
        }
        Toast.makeText(this, getString(R.string.failed), Toast.LENGTH_SHORT).show();

        String mailHost = hostInput.getText().toString().trim();
        if (mailHost.equals("smtp.gmail.com")) {
            gmailGuideView.setText(Html.fromHtml(String.format(getString(R.string.confirm_gmail_first_setup))));
            gmailGuideView.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    public void showProgress() {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until onSendSuccess
        // or showSendFailure dismisses it.
        progressDialog = ProgressDialog.show(this, getString(R.string.doing), getString(R.string.doing), true, false);
    }

    /**
     * Hides the error text and Gmail guide left by an earlier failed test, so only the success
     * toast remains.
     */
    public void onSendSuccess() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            if (testErrorView != null) testErrorView.setVisibility(View.GONE);
            if (gmailGuideView != null) gmailGuideView.setVisibility(View.GONE);
        } catch (Exception e) {
            //ignore
        }
        Toast.makeText(this, R.string.mail_sent_ok, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_email);
        // Keep the layout set before super.onCreate. The base class gets the toolbar id through
        // getToolbarId(), and that id only resolves to a view once this layout is in place.
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.nav_mail));
        showEmailRemains();

        wifiForwardSwitch = (CheckBox) findViewById(R.id.cbSMSFwdByEmailWifiSwitch);

        smtpSwitch = (CheckBox) findViewById(R.id.cbEMailSMTPSwitch);
        userNameInput = (EditText) findViewById(R.id.etMailUserName);
        hostInput = (EditText) findViewById(R.id.etMailSmtpHostAddr);
        passwordInput = (EditText) findViewById(R.id.etMailUserPasswd);
        testAddressInput = (EditText) findViewById(R.id.etTestMailAddress);
        portInput = (EditText) findViewById(R.id.etMailSmtpHostAddrPort);
        sslCheckBox = (CheckBox) findViewById(R.id.cbMailSmtpSSL);
        smtpServerSpinner = (Spinner) findViewById(R.id.spinnerSMTPServers);
        testErrorView = (TextView) findViewById(R.id.tvTestError);
        gmailGuideView = (TextView) findViewById(R.id.tvGmailGuide);
        cloudForwardCheckBox = (CheckBox) findViewById(R.id.cbFwdByCloud);

        loadForwardSwitches();

        if (AppUtils.isChannelTwo(this)) {
            loadOverseasServers();
        } else {
            loadDomesticServers();
        }
        setupServerSpinner();

        loadSmtpSettings();
    }

    public void onHelpMail(View view) {
        Uri uri = Uri.parse("http://www.smsapp.example?t=help_email");
        // The help page depends on the channel. If no browser can handle the intent, a toast is
        // shown instead of crashing.
        if (AppUtils.isChannelTwo(this)) {
            uri = Uri.parse("https://www.smsapp.example/en/?t=help_setup");
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * When cloud forwarding is checked, only that switch is saved and the screen closes. The SMTP
     * fields, the Wi-Fi switch and the SMTP switch are neither checked nor written.
     */
    public void onSaveMailSettings(View view) {

        KeyValueStore.getInstance(this).putValue("DB_EMAIL_FWDBYCLOUD_SWITCH", String.valueOf(cloudForwardCheckBox.isChecked()));
        if (cloudForwardCheckBox.isChecked()) {
            SettingsBackup.markLastChanged(this);
            Toast.makeText(this, R.string.saveEmailSettingsOk, Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // The user name and host must be non-blank before anything else is written. The port is
        // saved as typed without a range check, so a bad port shows up only when a test send
        // parses it.
        String userName = userNameInput.getText().toString().trim();
        if (StringUtils.isBlank(userName)) {
            Toast.makeText(this, R.string.bad_smtp_user_name, Toast.LENGTH_SHORT).show();
            return;
        }
        if (StringUtils.isBlank(hostInput.getText().toString().trim())) {
            Toast.makeText(this, R.string.bad_smtp_hostaddr, Toast.LENGTH_SHORT).show();
            return;
        }

        KeyValueStore.getInstance(this).putValue("FWD_BY_EMAIL_WIFI", String.valueOf(wifiForwardSwitch.isChecked()));

        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_SWITCH", String.valueOf(smtpSwitch.isChecked()));
        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_USER_NAME", String.valueOf(userName));
        // The password is stored exactly as typed, without trimming, while onSendTestMail trims it
        // before sending.
        KeyValueStore.getInstance(this).putValue("EMAIL_SMTP_USER_PASSWD", String.valueOf(passwordInput.getText()));
        KeyValueStore.getInstance(this).putValue("DB_SMTP_HOSTADDR", hostInput.getText().toString().trim());
        KeyValueStore.getInstance(this).putValue("DB_SMTP_HOSTADDR_PORT", portInput.getText().toString().trim());
        KeyValueStore.getInstance(this).putValue("DB_SMTP_SSL", String.valueOf(sslCheckBox.isChecked()));
        String testTarget = testAddressInput.getText().toString().trim();
        // A blank test address is not written, so the address saved earlier stays and
        // loadSmtpSettings shows it again next time.
        if (StringUtils.isNotBlank(testTarget)) {
            KeyValueStore.getInstance(this).putValue("DB_SMTP_TEST_TARGET", String.valueOf(testTarget));
        }

        // Marks the settings as changed for SettingsBackup before confirming and closing, on both
        // save paths.
        SettingsBackup.markLastChanged(this);
        Toast.makeText(this, R.string.saveEmailSettingsOk, Toast.LENGTH_LONG).show();
        finish();
    }


    /**
     * Checks run in order: a valid test address, then a user name, then non-empty user name,
     * password, address and host. The port is not checked here; a bad port fails later in
     * doSendMail and comes back through showSendFailure.
     */
    public void onSendTestMail(View view) {
        String testAddress = ((EditText) findViewById(R.id.etTestMailAddress)).getText().toString().trim();
        if (StringUtils.isBlank(testAddress) || !MailSender2.isValidEmail(testAddress)) {
            Toast.makeText(this, R.string.bad_email_address, Toast.LENGTH_LONG).show();
            return;
        }
        if (StringUtils.isBlank(userNameInput.getText().toString().trim())) {
            Toast.makeText(this, R.string.bad_smtp_user_name, Toast.LENGTH_LONG).show();
            return;
        }

        final String smtpUserName = userNameInput.getText().toString().trim();
        final String smtpHostAddr = hostInput.getText().toString().trim();
        final String smtpHostPort = portInput.getText().toString().trim();
        final boolean sslCheck = sslCheckBox.isChecked();
        final String smtpUserPwd = passwordInput.getText().toString().trim();


        if (!(EmptyUtils.isEmpty(smtpUserName) || EmptyUtils.isEmpty(smtpUserPwd) || EmptyUtils.isEmpty(testAddress) || EmptyUtils.isEmpty(smtpHostAddr))) {

            if (smtpHostAddr.equals("aspmx.l.google.com") && !(testAddress.toLowerCase().endsWith("gmail.com"))) {
                Toast.makeText(this, R.string.not_valid_gmail_restricted_target, Toast.LENGTH_LONG).show();
                return;
            }

            // Nothing is sent until the user confirms. The values captured above are used, so
            // edits made while the dialog is open do not affect this send.
            ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_send_test_mail,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int which) {
                            if (which == ConfirmDialog.OK) {
                                sendTestMail(testAddress, smtpUserName, smtpUserPwd, smtpHostAddr, smtpHostPort, sslCheck);
                            }
                        }
                    });

        } else {
            Toast.makeText(this, R.string.not_valid_smtp_settings, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Reveals the test section and a hint. If the layout has no such view, nothing happens.
     */
    public void onStartSendTestMail(View view) {
        RelativeLayout testSmtpLayout = (RelativeLayout) findViewById(R.id.llTestSMTP);
        if (testSmtpLayout != null) {
            testSmtpLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, R.string.test_smtp_hint, Toast.LENGTH_LONG).show();
        }

    }

    public void onTestGmail(View view) {
        ConfirmDialog.show(this, R.string.confirm_title, R.string.confirm_send_test_mail,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm(int which) {
                    }
                });
    }

}
