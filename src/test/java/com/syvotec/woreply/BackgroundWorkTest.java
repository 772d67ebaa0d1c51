package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.Event;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.stubs.VendorServer;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.AboutActivity;
import com.syvotec.woreply.ui.misc.EditRetryActivity;
import com.syvotec.woreply.util.TodoEventStore;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Services and the switch, retry settings and alarms, network back, daily stats. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundWorkTest {
    Context context;
    VendorServer server;
    ShadowSmsManager sms;
    ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        EngineTest.freshStatics();
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Android's part: the services the app asked for are created and started, as the system would. */
    List<Service> runStartedServices(int count) {
        List<Service> services = new ArrayList<>();
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                    services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            return services.size() >= count;
        });
        return services;
    }

    /** The same, for the first start of one service (the others asked for meanwhile are left aside). */
    <T extends Service> T runStarted(Class<T> type) {
        List<T> found = new ArrayList<>();
        await(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent().getClassName().equals(type.getName())) {
                    found.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
                }
            }
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** The alarm set for the receiver goes off. */
    static void fire(Context context, Class<?> receiver) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ShadowAlarmManager.ScheduledAlarm alarmOf(Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    MainActivity tab(int index) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartRunsTheServicesInTheForegroundUntilSwitchedOff() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Service> services = runStartedServices(4);
        List<String> names = new ArrayList<>();
        for (Service service : services) {
            names.add(service.getClass().getSimpleName());
            assertEquals(1337, shadowOf(service).getLastForegroundNotificationId());
            assertFalse(shadowOf(service).isForegroundStopped());
        }
        assertTrue(names.containsAll(java.util.Arrays.asList("BriroDorCoreService", "LanrenGoingService",
                "WoZhuanService", "BriroDorFwdService")));
        assertNotNull(shadowOf(nm).getNotification(1337));

        // the Rules tab's switch (SWITCH_CHANGED)
        CheckBox autoSwitch = tab(2).findViewById(R.id.cbSMSReplySwitch0);
        click(autoSwitch);
        for (Service service : services) {
            assertTrue(shadowOf(service).isForegroundStopped());
        }
        assertNull(shadowOf(nm).getNotification(1337));

        // restarted by the system (START_STICKY) while off: it stays out of the foreground
        Service again = Robolectric.buildService(LanrenGoingService.class).create().startCommand(0, 2).get();
        assertTrue(shadowOf(again).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(1337));

        click(autoSwitch);
        assertFalse(shadowOf(again).isForegroundStopped());
        assertNotNull(shadowOf(nm).getNotification(1337));

        // About's ongoing-notification box, unchecked, takes the notification away
        MainActivity main = tab(0);
        shadowOf(main).clickMenuItem(7);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        CheckBox ongoing = about.findViewById(R.id.cbTestNotif);
        ongoing.setChecked(true);
        ongoing.setChecked(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(again).isForegroundStopped());
        assertNull(shadowOf(nm).getNotification(1337));
    }

    @Test
    public void retrySettingsArmTheAlarmThatForwardsAMissedSmsOnceAndTheFiveMinuteAlarmReplies() {
        Rule rule = new Rule("to 5550133");
        rule.setType(3);
        rule.setTo("5550133");
        RuleStore.addRule(context, rule, "user.rules");
        // arrives while forwarding is switched off: not forwarded
        KeyValueStore.getInstance(context).putValue("autoswitch", "false");
        ContentValues row = new ContentValues();
        row.put("address", "10690003");
        row.put("body", "Parcel code 5521");
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        KeyValueStore.getInstance(context).putValue("autoswitch", "true");
        assertNull(sms.getLastSentMultipartTextMessageParams());

        MainActivity main = tab(3);
        click(main.findViewById(R.id.rlRetry));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(EditRetryActivity.class.getName(), opened.getComponent().getClassName());
        EditRetryActivity retry = Robolectric.buildActivity(EditRetryActivity.class, opened).setup().get();
        ((CheckBox) retry.findViewById(R.id.cbRetrySwitch)).setChecked(true);
        ((EditText) retry.findViewById(R.id.etRetryInterval)).setText("5");
        ((EditText) retry.findViewById(R.id.etRetryCheckMins)).setText("30");
        click(UiSteps.find(retry.getWindow().getDecorView(), context.getString(R.string.save)));
        assertEquals(context.getString(R.string.bad_retry_params), ShadowToast.getTextOfLatestToast());
        assertFalse(retry.isFinishing());
        assertNull(alarmOf(SMSRetryAlarmReceiver2.class));

        ((EditText) retry.findViewById(R.id.etRetryInterval)).setText("120");
        click(UiSteps.find(retry.getWindow().getDecorView(), context.getString(R.string.save)));
        assertEquals(context.getString(R.string.save_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(retry.isFinishing());
        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(SMSRetryAlarmReceiver2.class);
        assertEquals(120000, alarm.interval);

        fire(context, SMSRetryAlarmReceiver2.class);
        LanrenRetryService pass = runStarted(LanrenRetryService.class);
        await(() -> sms.getLastSentMultipartTextMessageParams() != null);
        assertEquals("5550133", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
        await(() -> shadowOf(pass).isStoppedBySelf());

        sms.clearLastSentMultipartTextMessageParams();
        fire(context, SMSRetryAlarmReceiver2.class);
        LanrenRetryService second = runStarted(LanrenRetryService.class);
        await(() -> shadowOf(second).isStoppedBySelf());
        assertNull(sms.getLastSentMultipartTextMessageParams());

        // the 5-minute alarm: a call missed while the call log was not watched gets its reply
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        new ReplyRuleStore().addRule(context, EngineTest.replyRule(1, "Back soon"));
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, "5551010");
        call.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(sms.getLastSentMultipartTextMessageParams());
        fire(context, SMSRetryAlarmReceiver.class);
        assertEquals("5551010", sms.getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    void network(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
    }

    @Test
    public void networkBackFlushesTheQueuedForward() {
        Rule rule = new Rule("wx");
        rule.setType(3);
        rule.setFwdWx(true);
        rule.setFwdWxNumbersJson("[\"wx_friend\"]");
        RuleStore.addRule(context, rule, "user.rules");
        WxForwarder.setWxSwitch(context, true);
        network(false);
        UiSteps.receive(context, "10690004", "Meeting moved to 3");
        assertTrue(KeyValueStore.getInstance(context).getValue("DB_WX_TODO_REQLIST").contains("Meeting moved to 3"));

        network(true);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> server.bodies("/api/sendwx").size() > 0);
        assertTrue(server.bodies("/api/sendwx").get(0).contains("Meeting moved to 3"));
        await(() -> "[]".equals(KeyValueStore.getInstance(context).getValue("DB_WX_TODO_REQLIST")));
    }

    @Test
    public void dailyAlarmPostsTheFiguresAndEmptiesTheEventQueue() {
        Event event = new Event();
        event.setEventType(4);
        event.setEventName("debug");
        TodoEventStore.appendTodoEvent(context, event);

        ShadowAlarmManager.ScheduledAlarm alarm = alarmOf(SMSStatAlarmReceiver.class);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        fire(context, SMSStatAlarmReceiver.class);
        StatService stat = runStarted(StatService.class);
        await(() -> shadowOf(stat).isStoppedBySelf());

        assertEquals(1, server.bodies("/api/stat").size());
        assertTrue(server.bodies("/api/stat").get(0).contains("\"smsToday\""));
        assertTrue(server.bodies("/api/stat").get(0).contains("\"statMonth\""));
        assertEquals(1, server.bodies("/api/events").size());
        assertTrue(server.bodies("/api/events").get(0).contains("debug"));
        assertEquals("", KeyValueStore.getInstance(context).getValue("TODO_EVENTS"));
    }
}
