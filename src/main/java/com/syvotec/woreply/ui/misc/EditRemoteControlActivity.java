package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.BaseSubActivity;
import com.syvotec.woreply.util.RemoteControl;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreplyen.R;

/**
 * Remote on/off: an SMS carrying the "on" password turns forwarding on, one carrying the "off"
 * password turns it off (RemoteControl; handled by SmsProcessor, and only with a licence).
 */
public class EditRemoteControlActivity extends BaseSubActivity {

    CheckBox switchBox;
    EditText passwdOnInput;
    EditText passwdOffInput;
    CheckBox allEqualBox;
    CheckBox allowNumberBox;

    private void initViews() {
        switchBox = (CheckBox) findViewById(R.id.cbRemoteControlSwitch);
        passwdOnInput = (EditText) findViewById(R.id.etRemotePasswdOn);
        passwdOffInput = (EditText) findViewById(R.id.etRemotePasswdOff);
        allEqualBox = (CheckBox) findViewById(R.id.cbRemoteAllEqual);
        allowNumberBox = (CheckBox) findViewById(R.id.cbRemoteAllowNumber);

        switchBox.setChecked(RemoteControl.isRemoteControlOn(this));
        passwdOnInput.setText(RemoteControl.getPasswdOn(this));
        passwdOffInput.setText(RemoteControl.getPasswdOff(this));
        allEqualBox.setChecked(RemoteControl.isAllEqual(this));
        allowNumberBox.setChecked(RemoteControl.isAllowNumber(this));
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remote_control);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_remote_control));
        initViews();
    }

    public void onSaveRemoteControl(View view) {
        String passwdOn = passwdOnInput.getText().toString().trim();
        String passwdOff = passwdOffInput.getText().toString().trim();
        if (passwdOn.length() < 6 || passwdOff.length() < 6) {
            Toast.makeText(this, R.string.remote_passwd_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        RemoteControl.saveRemoteControlSettings(this, passwdOn, passwdOff, switchBox.isChecked(),
                allEqualBox.isChecked(), allowNumberBox.isChecked());
        SettingsBackup.markLastChanged(this);
        Toast.makeText(this, R.string.save_remote_control_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
