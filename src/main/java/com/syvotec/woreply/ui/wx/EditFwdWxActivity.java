/*
 * Screen for the forwarding switches: forwarding on or off, the timeout check, and
 * discard-after-retry with its retry limit. initViews copies the current WxForwarder values into
 * the widgets, and nothing is stored while the user edits. onSaveFwdWxSettings validates the limit
 * first and writes all four values only if it parses, then marks the settings changed for backup
 * and closes. Other buttons open the help page or the target-number editor.
 */
package com.syvotec.woreply.ui.wx;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.AccessChecker;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.ConfirmDialog;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.util.AccessCheckerImpl;
import com.syvotec.woreply.util.AppUtils;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;

/**
 * 设置微信转发activity
 */
public class EditFwdWxActivity extends BaseSubActivity {

    private CheckBox fwdSwitch;
    private CheckBox oldWxSwitch;
    private CheckBox discardRetrySwitch;
    private EditText retryLimitInput;

    /**
     * Must run after setContentView, since each findViewById looks up a view from
     * activity_edit_wx_settings.
     */
    private void initViews(){
        fwdSwitch = (CheckBox)findViewById(R.id.cbFwdWxSwitch);
        fwdSwitch.setChecked(WxForwarder.isWxAllowed(this));
        oldWxSwitch = (CheckBox)findViewById(R.id.cbFwdWxByOldSwitch);
        oldWxSwitch.setChecked(WxForwarder.isCheckTimeoutEnabled(this));
        oldWxSwitch.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only checking the box shows the confirmation; the stored value still changes
                // only on save.
                if ( isChecked ){
                    ConfirmDialog.show(EditFwdWxActivity.this, R.string.confirm_title, R.string.confirm_wx_old, new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void onConfirm(int choice) {
                        }
                    });
                }
            };

        });
        discardRetrySwitch = (CheckBox)findViewById(R.id.cbFwdWxDiscardRetrySwitch);
        discardRetrySwitch.setChecked(WxForwarder.isDiscardRetryEnabled(this));
        retryLimitInput = (EditText)findViewById(R.id.etFwdWxDiscardRetryLimit);
        retryLimitInput.setText(String.valueOf(WxForwarder.getDiscardRetryLimit(this)));
    }
    @Override
    protected AccessChecker getAccessChecker() {
        return AccessCheckerImpl.getInstance();
    }

    @Override
    protected boolean isAccessCheckRequired() {
        return false;
    }
    @Override
    protected boolean shouldPromptAccess() {
        return false;
    }
    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_wx_settings);
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(getString(R.string.navSMSFwdWx));
    }
    public void onHelpWx(View v){
        Uri website;
        // The help address depends on AppUtils.isChannelTwo; if the view intent cannot start, for
        // example with no browser, openweb_failed is shown instead of crashing.
        if (AppUtils.isChannelTwo(this)) {
            website = Uri.parse("https://www.helpsite.example/en/?t=help_wx");
        } else {
            website = Uri.parse("http://www.helpsite.example?t=help_wx");
        }
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, website);
            startActivity(i);
        } catch (Exception e) {
            Toast.makeText(this, R.string.openweb_failed, Toast.LENGTH_LONG)
                    .show();
        }
    }
    public void onManageNetNumbers(View v){
        Intent intent = new Intent(this,EditFwdWxTargetsActivity.class);
        startActivity(intent);
    }
    /**
     * 保存用户的转发设置
     */
    public void onSaveFwdWxSettings(View v) {
        String limitStr=retryLimitInput.getText().toString().trim();

        // Input that fails StringUtils.isDigits stops the save before any setting is written.
        if (!StringUtils.isDigits(limitStr)) {
            Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return;
        }
        int limit;
        // Integer.parseInt still throws for an empty string or a value past the int range, such as
        // 3000000000; that case gets the same message.
        try {
            limit = Integer.parseInt(limitStr);
        } catch (NumberFormatException e) {
            Toast.makeText(this, R.string.invalid_number, Toast.LENGTH_SHORT).show();
            return;
        }
        
        // All four settings are written together only after the limit is known to parse, so a bad
        // limit never leaves some values saved and others not.
        WxForwarder.setWxSwitch(this, fwdSwitch.isChecked());
        WxForwarder.setCheckTimeout(this, oldWxSwitch.isChecked());
        WxForwarder.setDiscardRetry(this, discardRetrySwitch.isChecked());
        WxForwarder.setDiscardRetryLimit(this, limit);

        SettingsBackup.markLastChanged(this);

        Toast.makeText(this, R.string.save_ok, Toast.LENGTH_SHORT).show();
        finish();
    }
}
