package com.syvotec.woreply.ui.misc;

import android.Manifest;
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
 * Remote call: "sms_call@@@password@@@number" sent to this phone makes it call the number
 * (RemoteControl, CallLogHelper.callNumber; handled by SmsProcessor, and only with a licence). The
 * screen takes a password of at least 6 characters.
 */
public class EditRemoteControlSendCallActivity extends BaseSubActivity {

    CheckBox switchBox;
    EditText passwdInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return new String[]{Manifest.permission.CALL_PHONE};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remote_control_send_call);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_remote_control_send_call));
        switchBox = (CheckBox) findViewById(R.id.cbRemoteSendCallSwitch);
        passwdInput = (EditText) findViewById(R.id.etRemoteSendCallPasswd);
        switchBox.setChecked(RemoteControl.isSendCallOn(this));
        passwdInput.setText(RemoteControl.getSendCallPasswd(this));
    }

    public void onSaveRemoteSendCall(View view) {
        String passwd = passwdInput.getText().toString().trim();
        if (passwd.length() < 6) {
            Toast.makeText(this, R.string.remote_passwd_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        RemoteControl.saveSendCallSettings(this, passwd, switchBox.isChecked());
        SettingsBackup.markLastChanged(this);
        Toast.makeText(this, R.string.save_remote_control_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
