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

import com.syvotec.woreply.util.NotificationHelper;
import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starting from the launcher (and a re-creation), and opening from a notification. */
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

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, splashThenMain(launcher)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(controller.get().getSupportActionBar());
        assertTrue(controller.get().findViewById(R.id.pager).isShown());

        // turning the phone: the restored tabs work, the menu reaches the Messages tab on screen
        MainActivity main = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(main).clickMenuItem(1);
        assertTrue(main.findViewById(R.id.rlSMSInTopButtons).isShown());
    }

    @Test
    public void forwardNotificationOpensMain() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationHelper.showForwardSuccessNotification(context, "5550101", "5550202", "Meeting at 5");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();

        Intent next = splashThenMain(tapped);
        assertEquals(786, next.getIntExtra("notificationID", 0));
        assertEquals("Meeting at 5", next.getStringExtra("msgContent"));
        assertEquals("5550101", next.getStringExtra("msgFrom"));
    }
}
