package com.syvotec.woreply.ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.syvotec.woreply.domain.CheckLicenseResult;
import com.syvotec.woreply.util.LicenseManager;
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
        openMain(getIntent());
    }

    /**
     * A notification intent with FLAG_ACTIVITY_SINGLE_TOP reaches this screen here when it is on top.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openMain(intent);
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
