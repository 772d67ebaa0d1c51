package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.await;
import static com.syvotec.woreply.UiSteps.click;
import static com.syvotec.woreply.UiSteps.clickText;
import static com.syvotec.woreply.UiSteps.idle;
import static com.syvotec.woreply.UiSteps.opened;
import static com.syvotec.woreply.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brirodor.base.AppResourceIds;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.EditFwdDailyActivity;
import com.syvotec.woreply.ui.reply.EditReplySettingsActivity;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.ui.rule.RulesActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreplyen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

/**
 * E-mail settings and forwards from MainActivity's Forwarding tab and the rule editor, against a GreenMail
 * SMTP server on 127.0.0.1 (user "me", password "secret").
 */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {
    UiSteps steps;
    Context context;
    GreenMail smtp;

    @Before
    public void setUp() {
        steps = new UiSteps();
        context = steps.context;
        smtp = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        smtp.setUser("me@local.test", "me", "secret");
        smtp.start();
    }

    @After
    public void tearDown() {
        smtp.stop();
    }

    /** The latest ConfirmDialog: its message, after pressing OK. */
    static String confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(AppResourceIds.ViewIds.tvDialogContent)).getText().toString();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return message;
    }


    String text(int res) {
        return context.getString(res);
    }

    static String to(MimeMessage m) throws Exception {
        return m.getRecipients(Message.RecipientType.TO)[0].toString();
    }

    void smtpAccountSaved() {
        KeyValueStore store = KeyValueStore.getInstance(context);
        store.putValue("DB_EMAIL_FWDBYCLOUD_SWITCH", "false");
        store.putValue("EMAIL_SMTP_USER_NAME", "me");
        store.putValue("EMAIL_SMTP_USER_PASSWD", "secret");
        store.putValue("DB_SMTP_HOSTADDR", "127.0.0.1");
        store.putValue("DB_SMTP_HOSTADDR_PORT", String.valueOf(smtp.getSmtp().getPort()));
    }

    @Test
    public void smtpSettingsSavedThenTestMailArrivesOrShowsTheError() throws Exception {
        MainActivity main = steps.main().get();
        click(main, R.id.rlSMSFwdMail);
        EditEmailActivity screen = opened(main, EditEmailActivity.class).activity;
        CheckBox cloud = screen.findViewById(R.id.cbFwdByCloud);
        assertTrue(cloud.isChecked());
        cloud.setChecked(false);
        click(screen, R.id.cbEMailSMTPSwitch);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rlSMTPSettings).getVisibility());
        type(screen, R.id.etMailSmtpHostAddr, "127.0.0.1");
        type(screen, R.id.etMailSmtpHostAddrPort, String.valueOf(smtp.getSmtp().getPort()));
        type(screen, R.id.etMailUserName, "me");
        type(screen, R.id.etMailUserPasswd, "secret");
        clickText(screen, R.string.email_save);
        assertEquals(text(R.string.saveEmailSettingsOk), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());

        click(main, R.id.rlSMSFwdMail);
        screen = opened(main, EditEmailActivity.class).activity;
        assertEquals("127.0.0.1", ((EditText) screen.findViewById(R.id.etMailSmtpHostAddr)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbEMailSMTPSwitch)).isChecked());
        clickText(screen, R.string.start_test_mail);
        clickText(screen, R.string.send_test_mail);
        assertEquals(text(R.string.bad_email_address), ShadowToast.getTextOfLatestToast());

        type(screen, R.id.etTestMailAddress, "you@local.test");
        clickText(screen, R.string.send_test_mail);
        confirm();
        await(() -> text(R.string.mail_sent_ok).equals(ShadowToast.getTextOfLatestToast()));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        assertEquals("you@local.test", to(mail));
        assertTrue(mail.getSubject().startsWith("test mail from smsapp"));

        type(screen, R.id.etMailUserPasswd, "wrong");
        clickText(screen, R.string.send_test_mail);
        confirm();
        TextView error = screen.findViewById(R.id.tvTestError);
        await(() -> error.getVisibility() == View.VISIBLE);
        assertTrue(error.getText().toString(), error.getText().toString().startsWith("Sending failed: 535"));
        assertEquals(1, smtp.getReceivedMessages().length);
    }

    @Test
    public void smsMailedToBothTargetsQueuedWhileOfflineAndTheReplyMailed() throws Exception {
        smtpAccountSaved();
        RulesActivity rules = steps.rules().get();
        shadowOf(rules).clickMenuItem(2);
        EditRuleActivity edit = opened(rules, EditRuleActivity.class).activity;
        type(edit, R.id.et_rule_from_content, "bank");
        click(edit, R.id.cbFwdToEmailAddresses);
        type(edit, R.id.etRuleToEmailAddresses, "a@local.test b@local.test");
        click(edit, R.id.tvSaveRule);
        assertEquals(text(R.string.addRuleOK), ShadowToast.getTextOfLatestToast());

        steps.receive("7777", "Your bank code 4711");
        assertTrue(smtp.waitForIncomingEmail(10000, 2));
        MimeMessage[] mails = smtp.getReceivedMessages();
        assertEquals("a@local.test", to(mails[0]));
        assertEquals("b@local.test", to(mails[1]));
        assertTrue(GreenMailUtil.getBody(mails[1]).contains("Your bank code 4711"));
        await(() -> StatsHelper.getFwdEmailCountThisMonth(context) == 1);

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        steps.receive("7777", "Your bank card expires");
        Thread.sleep(300);
        assertEquals(2, smtp.getReceivedMessages().length);
        assertTrue(KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS").contains("Your bank card expires"));

        shadowOf(cm).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertTrue(smtp.waitForIncomingEmail(10000, 4));
        assertTrue(GreenMailUtil.getBody(smtp.getReceivedMessages()[3]).contains("Your bank card expires"));
        await(() -> StatsHelper.getFwdEmailCountThisMonth(context) == 2);

        new ReplyRuleStore().addRule(context, EngineTest.replyRule(1, "Driving, call you later"));
        MainActivity main = steps.main().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        idle();
        click(main, R.id.rlReplySettings);
        EditReplySettingsActivity settings = opened(main, EditReplySettingsActivity.class).activity;
        click(settings, R.id.cbReplyEmail);
        type(settings, R.id.etReplyEmail, "owner@local.test");
        click(settings, R.id.cbReplyToEmail);
        click(settings, R.id.tvBtnSaveReplySettings);
        // the sender is a contact whose e-mail row comes before the phone row (ids differ)
        ContentValues data = new ContentValues();
        data.put(ContactsContract.Data.CONTACT_ID, ContentUris.parseId(context.getContentResolver()
                .insert(ContactsContract.Contacts.CONTENT_URI, new ContentValues())));
        data.put(ContactsContract.CommonDataKinds.Email.ADDRESS, "ann@local.test");
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Email.CONTENT_URI, data);
        data.put(ContactsContract.CommonDataKinds.Phone.NUMBER, "5551001");
        context.getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, data);
        steps.receive("5551001", "Are you there");
        assertTrue(smtp.waitForIncomingEmail(10000, 6));
        MimeMessage[] last = {smtp.getReceivedMessages()[4], smtp.getReceivedMessages()[5]};
        MimeMessage reply = to(last[0]).equals("owner@local.test") ? last[0] : last[1];
        assertEquals("ann@local.test", to(reply == last[0] ? last[1] : last[0]));
        assertEquals("owner@local.test", to(reply));
        assertEquals(text(R.string.newsms_replyemail_prefiex), reply.getSubject());
        assertTrue(GreenMailUtil.getBody(reply).contains("5551001"));
    }

    @Test
    public void dailyDigestSentNowOnceWithinItsWaitAtTheHourAndAllNowNeedsALicence() throws Exception {
        smtpAccountSaved();
        // a forwarded mail goes first
        Rule rule = EngineTest.forwardRule(3, null, null, null);
        rule.setToEmailAddresses("me@local.test");
        RuleStore.addRule(context, rule, "user.rules");
        steps.receive("7777", "Your bank code 4711");
        assertTrue(smtp.waitForIncomingEmail(10000, 1));
        ContentValues row = new ContentValues();
        row.put("address", "10690003");
        row.put("body", "Parcel at the door");
        row.put("date", System.currentTimeMillis() - 1000);
        context.getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, row);
        idle();

        MainActivity main = steps.main().get();
        click(main, R.id.rlSMSFwdDaily);
        EditFwdDailyActivity screen = opened(main, EditFwdDailyActivity.class).activity;
        click(screen, R.id.cbFwddailySwitch);
        type(screen, R.id.etFwddailyTargetEmail, "digest@local.test");
        type(screen, R.id.etFwddailyHour, "12345678901");
        clickText(screen, R.string.email_save);
        assertEquals(text(R.string.not_valid_number), ShadowToast.getTextOfLatestToast());
        type(screen, R.id.etFwddailyHour, String.valueOf(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)));
        clickText(screen, R.string.email_save);
        assertEquals(text(R.string.save_ok), ShadowToast.getTextOfLatestToast());

        click(main, R.id.rlSMSFwdDaily);
        screen = opened(main, EditFwdDailyActivity.class).activity;
        clickText(screen, R.string.fwddaily_now);
        confirm();
        await(() -> text(R.string.post_dailysms_ok).equals(ShadowToast.getTextOfLatestToast()));
        MimeMessage digest = smtp.getReceivedMessages()[1];
        assertEquals("digest@local.test", to(digest));
        assertTrue(GreenMailUtil.getBody(digest).contains("Parcel at the door"));
        clickText(screen, R.string.fwddaily_now);
        assertEquals(String.format(text(R.string.oper_too_fast), "2"), ShadowToast.getTextOfLatestToast());

        clickText(screen, R.string.fwdall_now);
        assertEquals(text(R.string.confirm_activate), confirm());
        assertEquals(EditVIPActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, smtp.getReceivedMessages().length);

        // The next day's digest, at its hour: the 5-minute alarm armed at start sends it.
        KeyValueStore.getInstance(context).putMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME",
                String.valueOf(System.currentTimeMillis() - 24 * 3600 * 1000L));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(SMSRetryAlarmReceiver.class.getName())) {
                alarms.fireAlarm(alarm);
            }
        }
        idle();
        assertTrue(smtp.waitForIncomingEmail(10000, 3));
        assertEquals("digest@local.test", to(smtp.getReceivedMessages()[2]));
        await(() -> Long.parseLong(KeyValueStore.getInstance(context).getMapValue("DB_FWDDAILY_MAP", "DB_FWDDAILY_LASTTIME"))
                > System.currentTimeMillis() - 3600 * 1000L);
    }
}
