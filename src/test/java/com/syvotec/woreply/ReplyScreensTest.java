package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.syvotec.woreply.UiSteps.click;
import static com.syvotec.woreply.UiSteps.idle;
import static com.syvotec.woreply.UiSteps.type;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.brirodor.base.ui.EditFwdTimeRangeChooseActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyLogDao;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.domain.ReplyRule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.main.rules.HomeFragment;
import com.syvotec.woreply.ui.reply.EditMmsReplySettingsActivity;
import com.syvotec.woreply.ui.reply.EditReplyRuleActivity;
import com.syvotec.woreply.ui.reply.EditReplySettingsActivity;
import com.syvotec.woreply.ui.reply.EditReplyTimeRangeActivity;
import com.syvotec.woreply.ui.reply.EditTestReplyRuleActivity;
import com.syvotec.woreply.ui.reply.ReplyLogsActivity;
import com.syvotec.woreply.ui.reply.ReplyRulesActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreplyen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Calendar;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The auto-reply screens from MainActivity's Rules and Reply tabs, and a reply from a rule made on them. */
@RunWith(RobolectricTestRunner.class)
public class ReplyScreensTest {
    UiSteps steps;
    Context context;
    ShadowSmsManager sms;
    ActivityController<MainActivity> main;
    ReplyRuleStore store = new ReplyRuleStore();

    @Before
    public void setUp() throws Exception {
        steps = new UiSteps();
        // the Rules tab keeps its list adapter in a static: a new activity each test
        Field adapter = HomeFragment.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        context = steps.context;
        sms = steps.sms;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        main = steps.main();
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    MainActivity tab(int index) {
        ((ViewPager) main.get().findViewById(R.id.pager)).setCurrentItem(index);
        idle();
        return main.get();
    }

    MainActivity rulesTab() {
        return tab(2);
    }

    /** Back to the main screen from a sub-screen: its tabs resume. */
    void backToMain() {
        main.pause().resume();
        idle();
    }

    static <T extends Activity> T open(Activity from, Class<T> screen) {
        return UiSteps.opened(from, screen).activity;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void ok() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    /** Rules tab: the fab, the type dialog, OK: the rule editor for that type. */
    EditReplyRuleActivity newRule(int typeRadio) {
        MainActivity activity = rulesTab();
        click(activity, R.id.fab);
        ShadowDialog.getLatestDialog().findViewById(typeRadio).performClick();
        ok();
        return open(activity, EditReplyRuleActivity.class);
    }

    /** The picker of one time (the base chooser) from the time range screen. */
    static void pickTime(EditReplyTimeRangeActivity ranges, int field, int hour) {
        click(ranges, field);
        UiSteps.Sub<EditFwdTimeRangeChooseActivity> chooser = UiSteps.opened(ranges, EditFwdTimeRangeChooseActivity.class);
        TimePicker picker = chooser.activity.findViewById(R.id.tp);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(field == R.id.timeRangeFrom ? 0 : 59);
        click(chooser.activity, R.id.btnSaveTimePicker);
        chooser.back();
    }

    /** The editor's time range: one range, hour:00 to hour:59. */
    static void setTimeRange(EditReplyRuleActivity editor, int hour) {
        click(editor, R.id.tvBtnSetTimeRange);
        UiSteps.Sub<EditReplyTimeRangeActivity> ranges = UiSteps.opened(editor, EditReplyTimeRangeActivity.class);
        pickTime(ranges.activity, R.id.timeRangeFrom, hour);
        pickTime(ranges.activity, R.id.timeRangeTo, hour);
        click(ranges.activity, R.id.tvInsertTimeRange);
        click(ranges.activity, R.id.tvSaveRuleTimeRanges);
        ranges.back();
    }

    /** An SMS rule made on the screens: template text, keyword, numbers starting with 555, this hour. */
    EditReplyRuleActivity smsRule(String keyword, int hour) {
        EditReplyRuleActivity editor = newRule(R.id.rbReplyToSms);
        click(editor, R.id.tvBtnChooseFromTemplate);
        ok();
        click(editor, R.id.cbReplyRuleSmsContentAll);
        type(editor, R.id.etSmsContent, keyword);
        click(editor, R.id.cbNubmersFromAll);
        click(editor, R.id.cbNubmersPrefix);
        type(editor, R.id.etNumberPrefix, "555");
        click(editor, R.id.cbTimeCondsByAll);
        setTimeRange(editor, hour);
        click(editor, R.id.tvBtnSaveReplyRule);
        return editor;
    }

    static int hourNow() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    @Test
    public void switchReachesTheServicesAndTheMonthCountShows() {
        MainActivity activity = rulesTab();
        BriroDorCoreService service = Robolectric.buildService(BriroDorCoreService.class).create().get();
        CheckBox autoSwitch = activity.findViewById(R.id.cbSMSReplySwitch0);
        assertTrue(autoSwitch.isChecked());

        autoSwitch.performClick();
        idle();
        assertEquals("false", KeyValueStore.getInstance(context).getValue("autoswitch"));
        assertTrue(shadowOf(service).isForegroundStopped());
        autoSwitch.performClick();
        idle();
        assertEquals("true", KeyValueStore.getInstance(context).getValue("autoswitch"));
        assertFalse(shadowOf(service).isForegroundStopped());

        store.addRule(context, EngineTest.replyRule(1, "Busy"));
        steps.receive("5551001", "Hi");
        steps.receive("5551002", "Hi");
        backToMain();
        assertEquals("Replies this month: 2 of 5", text(activity, R.id.tvReplyRemains0));
    }

    @Test
    public void createEditDisableEnableDeleteAndNoSecondRuleWithoutLicence() {
        EditReplyRuleActivity editor = smsRule("meeting", 9);
        assertEquals("Rule added", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
        ReplyRule rule = store.getAllRules(context).get(0);
        assertEquals(3, rule.getType());
        assertEquals(context.getResources().getStringArray(R.array.reply_templates)[0], rule.getReplyContent());
        assertEquals("meeting", rule.getByIncomingSmsOfKeywords());
        assertEquals("555", rule.getSourceNumberPrefixContent());
        assertEquals("9:0~9:59", rule.getTimeRangeJson());

        // edit again: the range shows and opens in the time range screen; specific numbers, reply once
        backToMain();
        MainActivity activity = rulesTab();
        ListView list = activity.findViewById(R.id.lvRules0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performClick();
        EditReplyRuleActivity again = open(activity, EditReplyRuleActivity.class);
        assertEquals("9:0~9:59", text(again, R.id.etTimeCondsTimeRange));
        click(again, R.id.tvBtnSetTimeRange);
        EditReplyTimeRangeActivity ranges = open(again, EditReplyTimeRangeActivity.class);
        assertEquals(1, ((ListView) ranges.findViewById(R.id.lvRuleTimeRanges)).getAdapter().getCount());
        click(again, R.id.cbNubmersFromSpecific);
        type(again, R.id.etNumbersSpecific, "5552001");
        click(again, R.id.cbReplyOnce);
        type(again, R.id.etReplyOnceHours, "24");
        click(again, R.id.tvBtnSaveReplyRule);
        assertEquals("Rule updated", ShadowToast.getTextOfLatestToast());
        rule = store.getAllRules(context).get(0);
        assertEquals("5552001", rule.getSourceNumberSpecificContent());
        assertEquals(24, rule.getReplyOnceHours());
        assertEquals("9:0~9:59", rule.getTimeRangeJson());

        // disable, enable from the row's long press
        backToMain();
        for (boolean enabled : new boolean[]{false, true}) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performLongClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvRuleContextMenu)).performItemClick(null, 2, 2);
            ok();
            assertEquals(enabled, store.getAllRules(context).get(0).isEnable());
        }

        // without a licence a second rule is refused with the activate prompt
        EditReplyRuleActivity second = newRule(R.id.rbReplyToAll);
        type(second, R.id.etReplyRuleContent, "Later");
        click(second, R.id.tvBtnSaveReplyRule);
        assertEquals(context.getString(R.string.confirm_activate),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
        ok();
        assertEquals(EditVIPActivity.class.getName(), UiSteps.openedName(second));
        assertEquals(1, store.countRules(context));

        // delete
        backToMain();
        list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performLongClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvRuleContextMenu)).performItemClick(null, 1, 1);
        ok();
        assertEquals(0, store.countRules(context));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void aRuleFromTheScreensRepliesInItsTimeRangeOnItsKeyword() {
        int hour = hourNow();
        smsRule("meeting", hour);

        steps.receive("5553001", "meeting at 5");
        assertEquals("5553001", steps.lastSentTo());
        assertEquals(context.getResources().getStringArray(R.array.reply_templates)[0], steps.lastSentText());
        sms.clearLastSentMultipartTextMessageParams();
        steps.receive("5553002", "lunch today");
        assertNull(steps.lastSentTo());
        steps.receive("4443003", "meeting at 6");
        assertNull(steps.lastSentTo());

        // the same rule, its range moved two hours away
        backToMain();
        ListView list = rulesTab().findViewById(R.id.lvRules0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performClick();
        EditReplyRuleActivity editor = open(main.get(), EditReplyRuleActivity.class);
        // also forward to SMS: the answered message goes on to the rule's number
        click(editor, R.id.cbFwdToSMS);
        type(editor, R.id.etFwdToSMSTargets, "5550100");
        click(editor, R.id.tvBtnSaveReplyRule);
        steps.receive("5553005", "meeting at 8");
        assertEquals("5550100", steps.lastSentTo());
        assertTrue(steps.lastSentText().startsWith("meeting at 8"));
        sms.clearLastSentMultipartTextMessageParams();
        list.getAdapter().getView(0, null, list).findViewById(R.id.rdv).performClick();
        editor = open(main.get(), EditReplyRuleActivity.class);
        type(editor, R.id.etTimeCondsTimeRange, "");
        setTimeRange(editor, (hour + 2) % 24);
        click(editor, R.id.tvBtnSaveReplyRule);
        steps.receive("5553004", "meeting at 7");
        assertNull(steps.lastSentTo());
    }

    @Test
    public void replyLogsListTheRepliesAndClear() {
        store.addRule(context, EngineTest.replyRule(1, "Busy"));
        steps.receive("5554001", "Hi");
        steps.receive("5554002", "Hello");

        MainActivity activity = rulesTab();
        click(activity, R.id.tvReplyRemains0);
        ReplyLogsActivity logs = open(activity, ReplyLogsActivity.class);
        RecyclerView list = logs.findViewById(R.id.logs_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Reply: Busy", ((TextView) list.getChildAt(0).findViewById(R.id.tv_log_content)).getText().toString());

        shadowOf(logs).clickMenuItem(R.id.menu_clear_logs);
        ok();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, ReplyLogDao.getInstance(context).getAll().size());
    }

    @Test
    public void replySettingsChangeWhatTheEngineDoes() {
        store.addRule(context, EngineTest.replyRule(1, "Busy"));
        MainActivity activity = tab(3);
        click(activity, R.id.rlReplySettings);
        EditReplySettingsActivity settings = open(activity, EditReplySettingsActivity.class);
        click(settings, R.id.cbNubmersExcludes);
        type(settings, R.id.etNumbersExcludes, "5555000");
        click(settings, R.id.cbNubmersPrefix);
        type(settings, R.id.etNumbersPrefix, "[auto] ");
        click(settings, R.id.cbHideOnGoing);
        click(settings, R.id.tvBtnSaveReplySettings);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // after a restart the services keep no ongoing notification
        assertTrue(shadowOf(Robolectric.buildService(BriroDorCoreService.class).create().startCommand(0, 1).get()).isForegroundStopped());

        steps.receive("5555000", "Hi");
        assertNull(steps.lastSentTo());
        steps.receive("5555001", "Hi");
        assertEquals("5555001", steps.lastSentTo());
        assertEquals("[auto]Busy", steps.lastSentText());

        // an international number with a wildcard among the exclusions: the others still get replies
        click(activity, R.id.rlReplySettings);
        settings = open(activity, EditReplySettingsActivity.class);
        type(settings, R.id.etNumbersExcludes, "5555000 +4479*");
        click(settings, R.id.tvBtnSaveReplySettings);
        steps.receive("5555002", "Hi");
        assertEquals("5555002", steps.lastSentTo());

        // the MMS reply switch: on at first, turned off on its screen; the row then only informs
        click(activity, R.id.rlMmsReplySettings);
        EditMmsReplySettingsActivity mms = open(activity, EditMmsReplySettingsActivity.class);
        click(mms, R.id.cbMmsReplySwitch);
        assertEquals("false", KeyValueStore.getInstance(context).getValue("DB_MMS_REPLY_SWITCH"));
        click(activity, R.id.rlMmsReplySettings);
        assertEquals(context.getString(R.string.confirm_mms_not_compatible),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString());
    }

    @Test
    public void testScreenRunsANumberATextAndADateThroughTheRules() {
        ReplyRule rule = EngineTest.replyRule(1, "Busy");
        rule.setTimeRangeAll(false);
        rule.setTimeRangeJson("9:0~9:59");
        store.addRule(context, rule);
        MainActivity activity = rulesTab();
        click(activity, R.id.tvTitleSMSReply11);
        ReplyRulesActivity rules = open(activity, ReplyRulesActivity.class);
        click(rules, R.id.tvBtnRuleTest);
        EditTestReplyRuleActivity test = open(rules, EditTestReplyRuleActivity.class);
        type(test, R.id.etTestFromNumber, "5556001");
        type(test, R.id.etTestFromContent, "are you free");
        type(test, R.id.etTestFromDate, "20261216093000");
        click(test, R.id.tvBtnDoTest);
        ok();
        assertEquals("Test message sent", ShadowToast.getTextOfLatestToast());
        assertEquals("5556001", steps.lastSentTo());
        assertEquals("Busy", steps.lastSentText());

        sms.clearLastSentMultipartTextMessageParams();
        type(test, R.id.etTestFromNumber, "5556002");
        type(test, R.id.etTestFromDate, "20261216123000");
        click(test, R.id.tvBtnDoTest);
        ok();
        assertNull(steps.lastSentTo());

        ReplyRulesActivity again = Robolectric.buildActivity(ReplyRulesActivity.class).setup().get();  // as after a rotation
        ListView list = again.findViewById(R.id.lvRules);
        assertSame(again, list.getAdapter().getView(0, null, list).getContext());
    }
}
