package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.SmsManager;

import com.syvotec.woreply.data.DatabaseManager;
import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.MessageStateStore;
import com.syvotec.woreply.data.ReplyLogDao;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.SmsForwardUtil;
import com.syvotec.woreply.util.SmsForwarder;
import com.syvotec.woreply.util.SmsReader;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.util.WxForwarder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSmsManager;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The engine's jobs from their Android entry points: receiving, forwarding, the auto-reply and the retry alarm. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    Context context;
    ShadowSmsManager sms;

    @Before
    public void setUp() {
        freshStatics();
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
    }

    /**
     * Each test has a new Application and data dir; the engine's singletons and cached matchers
     * (one process, one context on a phone) would still hold the previous test's.
     */
    static void freshStatics() {
        for (Class<?> c : new Class<?>[]{KeyValueStore.class, DatabaseManager.class, ForwardLogDao.class,
                ReplyLogDao.class, MessageStateStore.class, SmsForwarder.class, SmsForwardUtil.class,
                SmsReader.class, MailSender2.class, WxForwarder.class, LicenseManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                String type = f.getType().getSimpleName();
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && (type.matches("Context|DatabaseManager|ILicense|KeyValueStore|MessageStateStore|.*(Dao|Matcher|Processor)"))) {
                    try {
                        f.setAccessible(true);
                        f.set(null, null);
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
    }

    /** A 3GPP SMS-DELIVER pdu, GSM 7-bit text (ASCII letters, digits, space). */
    static byte[] pdu(String from, String text) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.write(0);     // no SMSC
        o.write(0x04);  // SMS-DELIVER
        o.write(from.length());
        o.write(0x81);
        String d = from.length() % 2 == 1 ? from + "F" : from;
        for (int i = 0; i < d.length(); i += 2) {
            o.write(Character.digit(d.charAt(i + 1), 16) << 4 | Character.digit(d.charAt(i), 16));
        }
        o.write(0);     // PID
        o.write(0);     // DCS: GSM 7-bit
        o.write(new byte[]{0x62, 0x21, 0x61, 0x01, 0x00, 0x00, 0x00}, 0, 7);
        o.write(text.length());
        int acc = 0, bits = 0;
        for (char c : text.toCharArray()) {
            acc |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                o.write(acc & 0xff);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            o.write(acc);
        }
        return o.toByteArray();
    }

    void receive(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", pdus).putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Rule forwardRule(int type, String from, String content, String to) {
        Rule rule = new Rule("r" + to);
        rule.setType(type);
        rule.setFrom(from);
        rule.setFromContent(content);
        rule.setTo(to);
        return rule;
    }

    String lastSentTo() {
        ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
        return p == null ? null : p.getDestinationAddress();
    }

    String lastSentText() {
        return String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
    }

    @Test
    public void smsReceivedBroadcastReachesTheProcessor() {
        RuleStore.addRule(context, forwardRule(3, null, null, "5550100"), "user.rules");

        receive("10690001", "Your code is ", "4711 valid 5 min");

        assertEquals("5550100", lastSentTo());
        assertTrue(lastSentText().startsWith("Your code is 4711 valid 5 min From:  10690001"));
    }

    @Test
    public void newProviderRowIsHandledOnce() {
        RuleStore.addRule(context, forwardRule(3, null, null, "5550100"), "user.rules");
        ContentValues row = new ContentValues();
        row.put("address", "10690002");
        row.put("body", "Parcel at the door");
        Uri uri = context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        context.getContentResolver().notifyChange(uri, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("5550100", lastSentTo());
        assertEquals(1, ForwardLogDao.getInstance(context).getAll().size());
    }

    @Test
    public void matchingSmsIsForwardedLoggedCountedNotified() {
        KeyValueStore.getInstance(context).putValue("notify_method", "notif");
        RuleStore.addRule(context, forwardRule(AppConstants.typeNone, "10086", null, "5550111"), "user.rules");
        RuleStore.addRule(context, forwardRule(AppConstants.typeOne, null, "bank", "5550122"), "user.rules");

        receive("10086", "Bill due");
        assertEquals("5550111", lastSentTo());
        receive("7777", "Your bank balance");
        assertEquals("5550122", lastSentTo());
        assertEquals(2, ForwardLogDao.getInstance(context).getAll().size());
        assertEquals(2, StatsHelper.getFwdCountThisMonth(context));
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());

        sms.clearLastSentMultipartTextMessageParams();
        receive("7777", "See you");
        assertNull(lastSentTo());
        assertEquals(2, ForwardLogDao.getInstance(context).getAll().size());
    }

    static ReplyRule replyRule(int type, String text) {
        ReplyRule rule = new ReplyRule();
        rule.setName("away");
        rule.setType(type);
        rule.setTimeRangeAll(true);
        rule.setSourceNumberAll(true);
        rule.setByCallsOfAll(true);
        rule.setReplyContent(text);
        return rule;
    }

    void missedCall(String number) {
        ContentValues row = new ContentValues();
        row.put(CallLog.Calls.NUMBER, number);
        row.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
        context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void smsAndMissedCallGetTheReplyUnlessSwitchedOff() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        App.startServiceIfNeeded(context);
        new ReplyRuleStore().addRule(context, replyRule(1, "Driving, call you later"));

        receive("5551001", "Are you there");
        assertEquals("5551001", lastSentTo());
        assertEquals("Driving, call you later", lastSentText());
        missedCall("5551002");
        assertEquals("5551002", lastSentTo());
        assertEquals(2, ReplyLogDao.getInstance(context).getAll().size());

        KeyValueStore.getInstance(context).putValue("autoswitch", "false");
        sms.clearLastSentMultipartTextMessageParams();
        receive("5551003", "Hello");
        missedCall("5551004");
        assertNull(lastSentTo());
        assertEquals(2, ReplyLogDao.getInstance(context).getAll().size());
    }

    @Test
    public void retryAlarmArmedAtStartRepliesToAMissedSms() {
        new ReplyRuleStore().addRule(context, replyRule(1, "Back soon"));
        KeyValueStore.getInstance(context).putValue("autoswitch", "false");
        ContentValues row = new ContentValues();
        row.put("address", "5554000");
        row.put("body", "Call me");
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(lastSentTo());

        KeyValueStore.getInstance(context).putValue("autoswitch", "true");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SMSRetryAlarmReceiver.class.getName())) {
                alarms.fireAlarm(alarm);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5554000", lastSentTo());
    }
}
