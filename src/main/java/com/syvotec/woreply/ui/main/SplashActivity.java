package com.syvotec.woreply.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.syvotec.woreply.domain.CheckLicenseResult;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.LockSettings;
import com.syvotec.woreply.util.RegistrationManager;
import com.syvotec.woreplyen.R;

/**
 * The launcher screen. Notifications open it too (NotificationHelper): their intent carries
 * "notificationID" (786 a message notification, 787 the ongoing service) and the message extras
 * "msgContent", "msgFrom", "msgTo", "msgTime" (the notifications cancel themselves when tapped).
 * The extras go on to MainActivity. The device registers with the vendor's server first, and the
 * licence check (LicenseManager.checkLicense) may stop the app with its message or warn.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        unlockThenOpenMain(getIntent());
    }

    /**
     * A notification intent with FLAG_ACTIVITY_SINGLE_TOP reaches this screen here when it is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        unlockThenOpenMain(intent);
    }

    /**
     * With the app lock on (EditLockSettingsActivity), the stored password opens the main screen;
     * a wrong one is refused and asked again, cancel leaves the app.
     */
    private void unlockThenOpenMain(final Intent intent) {
        if (!LockSettings.isLockEnabled(this)) {
            openMain(intent);
            return;
        }
        final EditText passwd = new EditText(this);
        passwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(this).setTitle(R.string.lock_enter_passwd).setView(passwd).setCancelable(false)
                .setPositiveButton(R.string.lock_unlock, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (LockSettings.checkPassword(SplashActivity.this, passwd.getText().toString())) {
                            openMain(intent);
                        } else {
                            Toast.makeText(SplashActivity.this, R.string.lock_wrong_passwd, Toast.LENGTH_LONG).show();
                            unlockThenOpenMain(intent);
                        }
                    }
                })
                .setNegativeButton(R.string.lock_leave, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .show();
    }

    private void openMain(Intent intent) {
        Intent main = new Intent(this, MainActivity.class);
        if (intent.getExtras() != null) {
            main.putExtras(intent.getExtras());
        }
        // the device registers with the vendor's server; the licence verdict rests on the last one
        RegistrationManager.getInstance().register(getApplicationContext(), true);
        CheckLicenseResult licence = LicenseManager.checkLicense(this);
        if (!licence.isValid()) {
            new AlertDialog.Builder(this).setTitle(R.string.title_alert).setMessage(licence.getMessage()).setCancelable(false)
                    .setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).show();
            return;
        }
        if (licence.isWarning()) {
            Toast.makeText(this, licence.getMessage(), Toast.LENGTH_LONG).show();
        }
        startActivity(main);
        finish();
    }
}
