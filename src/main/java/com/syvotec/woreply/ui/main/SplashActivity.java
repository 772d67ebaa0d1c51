package com.syvotec.woreply.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher screen. Notifications open it too (NotificationHelper): their intent carries
 * "notificationID" (786 a message notification, 787 the ongoing service) and the message extras
 * "msgContent", "msgFrom", "msgTo", "msgTime" (the notifications cancel themselves when tapped).
 * The extras go on to MainActivity.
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
        startActivity(main);
        finish();
    }
}
