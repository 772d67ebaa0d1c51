/*
 * Configures the app lock. An on/off switch is stored under "DB_LOCK_SWITCH", and a password,
 * email and phone are stored as entries of the "DB_LOCK_SETTINGS_MAP" map in KeyValueStore.
 * onCreate sets the layout and runs the base setup. initViews then loads the switch, wires the
 * show-password checkbox and fills the three fields. onSaveLockSettings writes everything only if
 * the form passes its checks, then closes the screen. The screen reports that an access check is
 * required and supplies AccessCheckerImpl as its checker.
 */
package com.syvotec.woreply.ui.misc;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.brirodor.base.AccessChecker;
import com.brirodor.base.BaseSubActivity;
import com.brirodor.base.util.StringUtils;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.util.AccessCheckerImpl;
import com.syvotec.woreplyen.R;

public class EditLockSettingsActivity extends BaseSubActivity{

    /**
     * Only the exact string "true" checks the box; null or any other value leaves it in its layout
     * state.
     */
    private void loadLockSwitch(CheckBox lockCb) {
        String value = KeyValueStore.getInstance(this).getValue("DB_LOCK_SWITCH");
        if(value != null && value.equals("true")) {
            lockCb.setChecked(true);
        }
    }

    private void initViews() {
        final CheckBox lockCb = (CheckBox) findViewById(R.id.cbLockSwitch);
        loadLockSwitch(lockCb);

        CheckBox lockPasswdInPlainTextCb = (CheckBox) findViewById(R.id.cbLockPasswdClearText);
        final EditText passwdInput = (EditText) findViewById(R.id.etLockPasswd);
        // toggles between showing the password as plain text and masking it
        lockPasswdInPlainTextCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    // Plain TYPE_CLASS_TEXT shows the characters, while adding
                    // TYPE_TEXT_VARIATION_PASSWORD masks them again.
                    passwdInput.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    passwdInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
        });
        // loadPasswords looks the three fields up again by id rather than reusing passwdInput.
        loadPasswords();
    }

    private void loadPasswords() {
        EditText passwd = (EditText) findViewById(R.id.etLockPasswd);
        EditText email = (EditText) findViewById(R.id.etLockEmail);
        EditText phone = (EditText) findViewById(R.id.etLockPhone);

        // Each field shows the value stored under its own key ("passwd", "email", "phone") in the
        // lock settings map.
        passwd.setText(KeyValueStore.getInstance(this).getMapValue("DB_LOCK_SETTINGS_MAP", "passwd"));
        email.setText(KeyValueStore.getInstance(this).getMapValue("DB_LOCK_SETTINGS_MAP", "email"));
        phone.setText(KeyValueStore.getInstance(this).getMapValue("DB_LOCK_SETTINGS_MAP", "phone"));
    }

    @Override
    protected AccessChecker getAccessChecker() {
        return AccessCheckerImpl.getInstance();
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_edit_lock_settings);
        super.onCreate(savedInstanceState);
        initViews();
        setTitle(this.getString(R.string.navLock));
    }


    /**
     * The checks run in order and stop at the first failure. First, the password must be at least
     * four characters after trimming: "ab c" stays length 4 and passes, while "abc " trims to 3
     * and fails. Second, email and phone must not both be blank. Nothing is written until both
     * checks pass.
     */
    public void onSaveLockSettings(View view) {
        EditText passwd = (EditText) findViewById(R.id.etLockPasswd);
        final CheckBox lockCb = (CheckBox) findViewById(R.id.cbLockSwitch);

        String passwdStr = passwd.getText().toString();

        if(passwdStr == null || passwdStr.trim().length() < 4) {
            Toast.makeText(EditLockSettingsActivity.this, R.string.bad_lock_passwd, Toast.LENGTH_LONG).show();
            return;
        }
        EditText email = (EditText) findViewById(R.id.etLockEmail);
        EditText phone = (EditText) findViewById(R.id.etLockPhone);
        String emailStr = email.getText().toString();
        String phoneStr = phone.getText().toString();

        // at least one recovery contact is required
        if(StringUtils.isBlank(emailStr) && StringUtils.isBlank(phoneStr)) {
            Toast.makeText(EditLockSettingsActivity.this, R.string.bad_lock_backups, Toast.LENGTH_LONG).show();
            return;
        }

        // The switch is stored as "true" or "false", which matches the exact "true" test in
        // loadLockSwitch.
        KeyValueStore.getInstance(this).putValue("DB_LOCK_SWITCH", String.valueOf(lockCb.isChecked()));
        // The password is stored as typed, without trimming, even though only its trimmed length
        // was checked.
        KeyValueStore.getInstance(this).putMapValue("DB_LOCK_SETTINGS_MAP", "passwd", passwdStr);
        KeyValueStore.getInstance(this).putMapValue("DB_LOCK_SETTINGS_MAP", "email", emailStr);
        KeyValueStore.getInstance(this).putMapValue("DB_LOCK_SETTINGS_MAP", "phone", phoneStr);

        Toast.makeText(EditLockSettingsActivity.this, R.string.save_lock_settings_ok, Toast.LENGTH_LONG).show();
        finish();

    }

    @Override
    protected boolean isAccessCheckRequired() {
        return true;
    }
}
