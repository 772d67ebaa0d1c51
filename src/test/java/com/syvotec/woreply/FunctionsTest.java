package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.await;
import static com.syvotec.woreply.UiSteps.idle;
import static com.syvotec.woreply.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Process;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.BackupSettings;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.stubs.VendorServer;
import com.syvotec.woreply.ui.main.EditQuickSettingsActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.main.SplashActivity;
import com.syvotec.woreply.ui.misc.EditLockSettingsActivity;
import com.syvotec.woreply.ui.misc.EditLowBatteryFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditMissedCallFwdSettingsActivity2;
import com.syvotec.woreply.ui.misc.EditNotifFwdSettingsActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlSendCallActivity;
import com.syvotec.woreply.ui.misc.EditRemoteControlSendSMSActivity;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.RemoteControl;
import com.syvotec.woreply.util.RetryScheduler;
import com.syvotec.woreply.util.SettingsBackup;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Functions tab, the Forwarding tab's trigger screens and their Android triggers. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    Context context;
    ShadowSmsManager sms;
    MainActivity main;

    @Before
    public void setUp() {
        EngineTest.freshStatics();
        // the time of the app's own last SMS write outlives a test; the clock starts anew with each
        App.ownWriteTime = 0;
        context = RuntimeEnvironment.getApplication();
        // an earlier test of this JVM may have left a licence in LicenseManager's cache
        LicenseManager.resetLicense(context);
        PhoneProviders.register(Robolectric::setupContentProvider);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE);
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }


    /** Clicks a row of the main screen's open tab and starts the screen it asks for. */
    <T extends Activity> T open(int rowId, Class<T> screen) {
        main.findViewById(rowId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    void functionsTab() {
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        idle();
    }


    static void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    /** Ticks SMS forwarding in the screen's targets panel, to the given number. */
    static void smsTarget(Activity activity, String number) {
        check(activity, R.id.cbFwdBySMS);
        type(activity, R.id.etFwdTo, number);
    }

    String lastSentTo() {
        ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
        return p == null ? null : p.getDestinationAddress();
    }

    String lastSentText() {
        return String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
    }

    /** An SMS that arrives through the SMS provider (SmsMonitor); the body may hold any character. */
    void smsArrives(String from, String body) {
        ContentValues row = new ContentValues();
        row.put("address", from);
        row.put("body", body);
        row.put("date", System.currentTimeMillis());
        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        idle();
        context.getContentResolver().notifyChange(uri, null);
        idle();
    }

    @Test
    public void missedCallForwardedOnceAndOnlyFromContacts() throws Exception {
        VendorServer server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
        EditMissedCallFwdSettingsActivity2 screen = open(R.id.rlMissedCallFwd, EditMissedCallFwdSettingsActivity2.class);
        check(screen, R.id.cbMissedCallFwd);
        check(screen, R.id.cbMissedCallOnlyInContact);
        smsTarget(screen, "5550199");
        check(screen, R.id.cbFwdToEmailAddresses);
        type(screen, R.id.etTargetToEmailAddresses, "boss@example.com");
        screen.findViewById(R.id.btnSaveMissedCall).performClick();
        assertEquals(context.getString(R.string.save_fwd_missed_call_settings_ok), ShadowToast.getTextOfLatestToast());

        ContentValues person = new ContentValues();
        person.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        Uri ann = context.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, person);
        ContentValues phone = new ContentValues();
        phone.put(ContactsContract.Data.CONTACT_ID, Long.parseLong(ann.getLastPathSegment()));
        phone.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5550111");
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phone);

        missedCall("5550222");
        assertNull(lastSentTo());
        missedCall("5550111");
        assertEquals("5550199", lastSentTo());
        assertTrue(lastSentText().startsWith("Missed call from 5550111"));
        await(() -> server.bodies("/api/emailSave").size() == 1);
        assertTrue(server.bodies("/api/emailSave").get(0).contains("boss@example.com"));

        sms.clearLastSentMultipartTextMessageParams();
        context.getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        idle();
        assertNull(lastSentTo());
        Thread.sleep(200);
        assertEquals(1, server.bodies("/api/emailSave").size());
        server.stop();
    }

    void missedCall(String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        row.put(CallLog.Calls.DATE, System.currentTimeMillis());
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        idle();
    }

    void battery(int level) {
        context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        idle();
    }

    @Test
    public void lowBatteryNoticeOncePerInterval() {
        EditLowBatteryFwdSettingsActivity screen = open(R.id.rlLowBatteryFwd, EditLowBatteryFwdSettingsActivity.class);
        check(screen, R.id.cbLowBatteryFwd);
        type(screen, R.id.etLowBatteryRate, "20");
        type(screen, R.id.etLowBatteryName, "Office phone");
        type(screen, R.id.etLowBatteryInterval, "3");
        smsTarget(screen, "5550188");
        screen.findViewById(R.id.btnSaveLowBattery).performClick();
        assertEquals(context.getString(R.string.save_fwd_low_battery_settings_failed_too_low_interval),
                ShadowToast.getTextOfLatestToast());
        assertNull(KeyValueStore.getInstance(context).getValue("LOW_BATTERY_FWD_SWITCH"));
        type(screen, R.id.etLowBatteryRate, "100");
        screen.findViewById(R.id.btnSaveLowBattery).performClick();
        assertEquals(context.getString(R.string.save_fwd_low_battery_settings_failed_bad_rate),
                ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etLowBatteryRate, "12345678901");
        screen.findViewById(R.id.btnSaveLowBattery).performClick();
        assertEquals(context.getString(R.string.save_fwd_low_battery_settings_failed_bad_rate),
                ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etLowBatteryRate, "20");
        type(screen, R.id.etLowBatteryInterval, "30");
        screen.findViewById(R.id.btnSaveLowBattery).performClick();
        assertTrue(screen.isFinishing());

        battery(45);
        assertNull(lastSentTo());
        battery(18);
        assertEquals("5550188", lastSentTo());
        assertEquals("The battery of Office phone is low: 18%", lastSentText());
        sms.clearLastSentMultipartTextMessageParams();
        battery(17);
        assertNull(lastSentTo());
        long notified = Long.parseLong(KeyValueStore.getInstance(context).getValue("DB_LOW_BATTERY_NOTIFYTIME"));
        KeyValueStore.getInstance(context).putValue("DB_LOW_BATTERY_NOTIFYTIME", String.valueOf(notified - 31 * 60 * 1000L));
        battery(16);
        assertEquals("5550188", lastSentTo());
    }

    StatusBarNotification posted(String app, String title, String text) {
        Notification notification = new Notification.Builder(context, "chat")
                .setContentTitle(title).setContentText(text).build();
        return new StatusBarNotification(app, app, 7, null, Process.myUid(), 0, notification,
                Process.myUserHandle(), null, System.currentTimeMillis());
    }

    @Test
    public void chosenAppsNotificationIsForwarded() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Main";
        chat.nonLocalizedLabel = "Chat";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(launcher, chat);

        EditNotifFwdSettingsActivity screen = open(R.id.rlFwdNotif, EditNotifFwdSettingsActivity.class);
        check(screen, R.id.cbNotifFwd);
        smsTarget(screen, "5550177");
        screen.findViewById(R.id.btnSaveNotifFwd).performClick();
        assertEquals(context.getString(R.string.notif_fwd_no_apps), ShadowToast.getTextOfLatestToast());
        CheckBox chatBox = screen.findViewById(R.id.llNotifApps).findViewWithTag("com.example.chat");
        assertEquals("Chat", chatBox.getText().toString());
        chatBox.setChecked(true);
        screen.findViewById(R.id.btnSaveNotifFwd).performClick();
        assertTrue(screen.isFinishing());

        NotifFwdListenerService listener = Robolectric.buildService(NotifFwdListenerService.class).create().get();
        listener.onNotificationPosted(posted("com.example.news", "Headline", "Rain tomorrow"));
        idle();
        assertNull(lastSentTo());
        listener.onNotificationPosted(posted("com.example.chat", "Bob", "Lunch at noon?"));
        idle();
        assertEquals("5550177", lastSentTo());
        assertTrue(lastSentText().contains("Bob Lunch at noon?"));
    }

    @Test
    public void remoteControlSetButWithoutLicenceCommandsAreForwardedAsPlainSms() {
        functionsTab();
        EditRemoteControlActivity onOff = open(R.id.rlVipRemoteControl, EditRemoteControlActivity.class);
        check(onOff, R.id.cbRemoteControlSwitch);
        type(onOff, R.id.etRemotePasswdOn, "on12");
        type(onOff, R.id.etRemotePasswdOff, "turnoff99");
        onOff.findViewById(R.id.btnSaveRemoteControl).performClick();
        assertEquals(context.getString(R.string.remote_passwd_too_short), ShadowToast.getTextOfLatestToast());
        assertNull(RemoteControl.getPasswdOn(context));
        type(onOff, R.id.etRemotePasswdOn, "turnon99");
        onOff.findViewById(R.id.btnSaveRemoteControl).performClick();
        assertEquals("turnon99", RemoteControl.getPasswdOn(context));
        assertEquals("turnoff99", RemoteControl.getPasswdOff(context));

        EditRemoteControlSendSMSActivity sendSms = open(R.id.rlVipRemoteControlSendSms, EditRemoteControlSendSMSActivity.class);
        check(sendSms, R.id.cbRemoteSendSmsSwitch);
        type(sendSms, R.id.etRemoteSendSmsPasswd, "send1");
        sendSms.findViewById(R.id.btnSaveRemoteSendSms).performClick();
        assertNull(RemoteControl.getSendSmsPasswd(context));
        type(sendSms, R.id.etRemoteSendSmsPasswd, "sendpw99");
        sendSms.findViewById(R.id.btnSaveRemoteSendSms).performClick();
        assertEquals("sendpw99", RemoteControl.getSendSmsPasswd(context));

        EditRemoteControlSendCallActivity sendCall = open(R.id.rlVipRemoteControlSendCall, EditRemoteControlSendCallActivity.class);
        check(sendCall, R.id.cbRemoteSendCallSwitch);
        type(sendCall, R.id.etRemoteSendCallPasswd, "callpw99");
        sendCall.findViewById(R.id.btnSaveRemoteSendCall).performClick();
        assertEquals("callpw99", RemoteControl.getSendCallPasswd(context));

        // no licence: every command is a plain SMS, forwarded by the rule
        RuleStore.addRule(context, EngineTest.forwardRule(3, null, null, "5550100"), "user.rules");
        smsArrives("5559000", "turnoff99");
        assertEquals("5550100", lastSentTo());
        assertEquals("true", KeyValueStore.getInstance(context).getValue("autoswitch"));
        smsArrives("5559000", "sms_send@@@sendpw99@@@Hello there@@@5550999");
        assertEquals("5550100", lastSentTo());
        assertTrue(lastSentText().startsWith("sms_send@@@sendpw99"));
        smsArrives("5559000", "sms_call@@@callpw99@@@5550888");
        assertEquals("5550100", lastSentTo());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // the remote reply has no licence gate: its settings come back with a restore
        BackupSettings backup = new BackupSettings();
        backup.setRemoteReplyPasswd("A123INK");
        backup.setRemoteReplySwitchOn(true);
        backup.setFwdSwitch(true);
        SettingsBackup.restoreSettings(context, backup);
        smsArrives("5551111", "Are you free tonight");
        sms.clearLastSentMultipartTextMessageParams();
        smsArrives("5559000", "R A123INK 1 Yes, at 8");
        assertEquals("5551111", lastSentTo());
        assertEquals("Yes, at 8", lastSentText());
        // two more by SMS_RECEIVED, each answered; one of that shape with another code is a plain SMS
        for (String text : new String[]{"On my way", "Almost there"}) {
            UiSteps.receive(context, "5559000", "R A123INK 1 " + text);
            assertEquals(text, lastSentText());
        }
        UiSteps.receive(context, "5552222", "Your CAR RENTAL 2 days are confirmed");
        assertEquals("5550100", lastSentTo());
    }

    @Test
    public void lockScreenRefusedWithoutLicenceAndRestoredLockAsksAtStart() {
        functionsTab();
        EditLockSettingsActivity lock = open(R.id.rlNavLock, EditLockSettingsActivity.class);
        assertTrue(lock.isFinishing());
        assertEquals("This feature needs a VIP licence", ShadowToast.getTextOfLatestToast());

        BackupSettings backup = new BackupSettings();
        backup.setLockSwitchOn(true);
        backup.setLockPasswd("4321");
        backup.setLockEmail("me@example.com");
        SettingsBackup.restoreSettings(context, backup);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText("1111");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());

        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotEquals(ask, again);
        ((EditText) shadowOf(again).getView()).setText("4321");
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void quickSettingsMakeAnEnabledReplyRuleAndRetry() {
        shadowOf(main).clickMenuItem(8);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(EditQuickSettingsActivity.class.getName(), intent.getComponent().getClassName());
        EditQuickSettingsActivity quick = Robolectric.buildActivity(EditQuickSettingsActivity.class, intent).setup().get();
        quick.findViewById(R.id.btnSaveQuickSettings).performClick();
        assertEquals(context.getString(R.string.qs_no_reply_content), ShadowToast.getTextOfLatestToast());

        type(quick, R.id.etQsReplyContent, "In a meeting");
        quick.findViewById(R.id.rbQsReplySmses).performClick();
        type(quick, R.id.etQsReplyEmail, "me@example.com");
        check(quick, R.id.cbQsEnableRetry);
        quick.findViewById(R.id.btnSaveQuickSettings).performClick();
        assertTrue(quick.isFinishing());
        assertNull(shadowOf(quick).getNextStartedActivity());

        List<ReplyRule> rules = new ReplyRuleStore().getAllRules(context);
        assertEquals(1, rules.size());
        assertTrue(rules.get(0).isEnable());
        assertEquals(3, rules.get(0).getType());
        assertEquals("me@example.com", KeyValueStore.getInstance(context).getMapValue("DB_REPLY_SETTINGS_MAP", "replyEmail"));
        assertTrue(RetryScheduler.isEnabled(context));

        smsArrives("5552000", "Call me back");
        assertEquals("5552000", lastSentTo());
        assertEquals("In a meeting", lastSentText());
    }
}
