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
 * Remote send-SMS: "sms_send@@@password@@@text@@@number" sent to this phone makes it send the text
 * to the number (RemoteControl; handled by SmsProcessor, and only with a licence). The command
 * screen takes a password of at least 6 characters.
 */
public class EditRemoteControlSendSMSActivity extends BaseSubActivity {

    CheckBox switchBox;
    EditText passwdInput;

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_remote_control_send_sms);
        super.onCreate(savedInstanceState);
        setTitle(this.getString(R.string.nav_remote_control_send_sms));
        switchBox = (CheckBox) findViewById(R.id.cbRemoteSendSmsSwitch);
        passwdInput = (EditText) findViewById(R.id.etRemoteSendSmsPasswd);
        switchBox.setChecked(RemoteControl.isSendSmsOn(this));
        passwdInput.setText(RemoteControl.getSendSmsPasswd(this));
    }

    public void onSaveRemoteSendSms(View view) {
        String passwd = passwdInput.getText().toString().trim();
        if (passwd.length() < 6) {
            Toast.makeText(this, R.string.remote_passwd_too_short, Toast.LENGTH_LONG).show();
            return;
        }
        RemoteControl.saveSendSmsSettings(this, passwd, switchBox.isChecked());
        SettingsBackup.markLastChanged(this);
        Toast.makeText(this, R.string.save_remote_control_ok, Toast.LENGTH_LONG).show();
        finish();
    }
}
