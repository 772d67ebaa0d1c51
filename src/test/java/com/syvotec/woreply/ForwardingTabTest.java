package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.confirm;
import static com.syvotec.woreply.UiSteps.click;
import static com.syvotec.woreply.UiSteps.clickText;
import static com.syvotec.woreply.UiSteps.idle;
import static com.syvotec.woreply.UiSteps.opened;
import static com.syvotec.woreply.UiSteps.openedName;
import static com.syvotec.woreply.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.syvotec.woreply.data.ForwardLogDao;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.EditFwdContentActivity;
import com.syvotec.woreply.ui.misc.EditFwdSuffixActivity;
import com.syvotec.woreply.ui.misc.EditHistoryActivity;
import com.syvotec.woreply.ui.misc.EditNotifyActivity;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Forwarding tab of the main screen, its settings screens, and an SMS through the engine. */
@RunWith(RobolectricTestRunner.class)
public class ForwardingTabTest {
    /** The id NotificationHelper gives the notice after a forward. */
    static final int FORWARD_NOTICE = Integer.MAX_VALUE;
    UiSteps steps;
    MainActivity main;

    @Before
    public void setUp() {
        steps = new UiSteps();
        RuleStore.addRule(steps.context, EngineTest.forwardRule(3, null, null, "5550111"), "user.rules");
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }


    private String autoSwitch() {
        return KeyValueStore.getInstance(steps.context).getValue("autoswitch");
    }

    @Test
    public void switchFiguresRowsAndAdvancedRows() {
        steps.receive("10690001", "Parcel at the door");
        main = steps.main().get();
        CheckBox fwdSwitch = main.findViewById(R.id.cbSMSFwdSwitch);
        assertTrue(fwdSwitch.isChecked());
        assertEquals("1", text(R.id.tvSMSFwdStatFwd2));
        assertEquals("1", text(R.id.tvSMSFwdStatFwd3));
        assertEquals("1", text(R.id.tvSMSFwdStatTotal));
        assertEquals("29", text(R.id.tvSMSFwdRemains2));

        click(main, R.id.cbSMSFwdSwitch);
        confirm(false);
        assertTrue(fwdSwitch.isChecked());
        assertEquals("true", autoSwitch());
        click(main, R.id.cbSMSFwdSwitch);
        confirm(true);
        assertFalse(fwdSwitch.isChecked());
        assertEquals("false", autoSwitch());
        steps.sms.clearLastSentMultipartTextMessageParams();
        steps.receive("10690002", "Parcel in the locker");
        assertNull(steps.lastSentTo());
        click(main, R.id.cbSMSFwdSwitch);
        assertEquals("true", autoSwitch());

        String[][] rows = {{"rlNotify", "misc.EditNotifyActivity"}, {"rlSMSFwdRules", "misc.EditFwdContentActivity"},
                {"rlMessageIn", "misc.EditMessageInActivity"}, {"rlSMSFwdMail", "email.EditEmailActivity"},
                {"rlSMSFwdWeb", "misc.EditWebActivity"}, {"rlSMSFwdWx", "wx.EditFwdWxActivity"},
                {"rlSMSFwdDaily", "misc.EditFwdDailyActivity"}, {"rlFwdNotif", "misc.EditNotifFwdSettingsActivity"},
                {"rlMissedCallFwd", "misc.EditMissedCallFwdSettingsActivity2"},
                {"rlLowBatteryFwd", "misc.EditLowBatteryFwdSettingsActivity"}, {"btnVIPNow", "vip.EditVIPActivity"}};
        for (String[] row : rows) {
            click(main, main.getResources().getIdentifier(row[0], "id", main.getPackageName()));
            assertEquals(row[0], "com.syvotec.woreply.ui." + row[1], openedName(main));
        }

        assertEquals(View.GONE, main.findViewById(R.id.rlHistory).getVisibility());
        click(main, R.id.tvTitleSMSFwdRulesDetail);
        assertEquals(steps.context.getString(R.string.advance_shown), ShadowToast.getTextOfLatestToast());
        click(main, R.id.rlHistory);
        assertEquals(EditHistoryActivity.class.getName(), openedName(main));
        click(main, R.id.rlSMSFwdRetry);
        assertEquals("com.syvotec.woreply.ui.misc.EditRetryActivity", openedName(main));
    }

    @Test
    public void signatureAndNoSourceNumberChangeTheForwardedText() {
        main = steps.main().get();
        click(main, R.id.rlSMSFwdRules);
        EditFwdContentActivity content = opened(main, EditFwdContentActivity.class).activity;
        click(content, R.id.cbFwdSuffix);
        EditFwdSuffixActivity suffix = opened(content, EditFwdSuffixActivity.class).activity;
        type(suffix, R.id.etFwdSuffixContent, "Sent by Ann");
        clickText(suffix, R.string.save);
        assertTrue(suffix.isFinishing());
        ((Spinner) content.findViewById(R.id.spinnerContainSourceNumber)).setSelection(0);
        idle();

        steps.receive("10690001", "Parcel at the door");
        assertEquals("Parcel at the door -- Sent by Ann", steps.lastSentText());
    }

    @Test
    public void retentionDeletesOlderForwardLogRows() {
        ForwardLogDao logs = ForwardLogDao.getInstance(steps.context);
        logs.insert(log(System.currentTimeMillis() - 10L * 24 * 3600 * 1000));
        logs.insert(log(System.currentTimeMillis() - 3600 * 1000));
        main = steps.main().get();
        click(main, R.id.tvTitleSMSFwdRulesDetail);
        click(main, R.id.rlHistory);
        EditHistoryActivity history = opened(main, EditHistoryActivity.class).activity;
        assertEquals("30", ((TextView) history.findViewById(R.id.tvHistoryRetainDays)).getText().toString());

        type(history, R.id.etHistoryRetainDays, "7");
        clickText(history, R.string.history_set);
        assertEquals("7", KeyValueStore.getInstance(steps.context).getValue("retaindays"));
        clickText(history, R.string.history_clean_now);
        assertEquals(1, logs.getAll().size());
    }

    private static SMSForwardLog log(long time) {
        SMSForwardLog log = new SMSForwardLog();
        log.setFrom("10690001");
        log.setTo("5550111");
        log.setMsg("Parcel");
        log.setTime(time);
        return log;
    }

    @Test
    public void noticeAfterForwardFollowsTheSetting() {
        main = steps.main().get();
        click(main, R.id.rlNotify);
        EditNotifyActivity notify = opened(main, EditNotifyActivity.class).activity;
        NotificationManager manager = (NotificationManager) steps.context.getSystemService(Context.NOTIFICATION_SERVICE);

        click(notify, R.id.rbNotifyNotif);
        click(notify, R.id.cbNotifyVibrate);
        assertEquals("true", KeyValueStore.getInstance(steps.context).getValue("notify_vibrate"));
        steps.receive("10690001", "Parcel at the door");
        assertEquals("5550111", steps.lastSentTo());
        assertNotNull(shadowOf(manager).getNotification(FORWARD_NOTICE));
        assertEquals(1000, shadowOf((Vibrator) steps.context.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        click(notify, R.id.rbNotifyTan);
        steps.receive("10690003", "Parcel picked up");
        assertEquals("Forwarded from 10690003 to 5550111: Parcel picked up", ShadowToast.getTextOfLatestToast());

        manager.cancelAll();
        click(notify, R.id.rbNotifyNone);
        steps.receive("10690002", "Parcel in the locker");
        assertEquals("Parcel in the locker", steps.lastSentText().substring(0, 20));
        assertNull(shadowOf(manager).getNotification(FORWARD_NOTICE));
    }
}
