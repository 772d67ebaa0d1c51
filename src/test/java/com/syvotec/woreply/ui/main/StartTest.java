package com.syvotec.woreply.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A1 start from the launcher, A2 open from a notification. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Intent splashThenMain(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherOpensMainScreen() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, splashThenMain(launcher)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.getSupportActionBar());
        ViewPager pager = main.findViewById(R.id.pager);
        assertTrue(pager.isShown());
    }

    @Test
    public void notificationIntentCancelsItAndOpensMain() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(786, new Notification());
        Intent intent = new Intent(context, SplashActivity.class)
                .putExtra("msgTime", "1700000000000").putExtra("msgContent", "Meeting at 5")
                .putExtra("msgFrom", "Ann").putExtra("msgTo", "Bob").putExtra("notificationID", 786)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        Intent next = splashThenMain(intent);
        assertEquals(0, shadowOf(manager).size());
        assertEquals("Meeting at 5", next.getStringExtra("msgContent"));
        assertEquals("Ann", next.getStringExtra("msgFrom"));
    }
}
