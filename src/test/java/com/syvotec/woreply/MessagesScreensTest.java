package com.syvotec.woreply;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Telephony;
import android.support.v4.view.ViewPager;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.DexterActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.ReplyRuleStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.util.StatsHelper;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.main.logs.SMSInFragment;
import com.syvotec.woreply.ui.main.logs.SMSInListView;
import com.syvotec.woreply.ui.main.logs.SmsFlowAdapter;
import com.syvotec.woreply.ui.misc.DebugFwdActivity;
import com.syvotec.woreply.ui.misc.EditGuideActivity;
import com.syvotec.woreply.ui.misc.EditHelpActivity;
import com.syvotec.woreply.ui.misc.EditMessageInActivity;
import com.syvotec.woreply.ui.misc.FwdSMSActivity;
import com.syvotec.woreply.ui.misc.NewMessageDetailActivity;
import com.syvotec.woreply.ui.misc.SMSListActivity;
import com.syvotec.woreply.ui.reply.ReplyRulesActivity;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreplyen.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The Messages tab of MainActivity and the message screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class MessagesScreensTest {
    static final long MINUTE = 60 * 1000;
    Context context;
    long now;

    @Before
    public void setUp() throws Exception {
        EngineTest.freshStatics();
        App.ownWriteTime = 0;
        // the tab keeps its adapter for the life of the process; each test has a new one
        Field adapter = SMSInFragment.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        adapter.set(null, null);
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        now = System.currentTimeMillis();
        // a phone's SMS service: SmsManager.divideMessage asks it for the SMS subscription
        ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", new ISms.Default());
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        // Dexter keeps one request at a time for the process; a screen of an earlier test may hold it
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /** A message in the SMS provider: type 1 received from, 2 sent to the address. */
    Uri sms(int type, String address, String body, long minutesAgo, boolean read) {
        ContentValues row = new ContentValues();
        row.put("address", address);
        row.put("body", body);
        row.put("type", type);
        row.put("date", now - minutesAgo * MINUTE);
        row.put("read", read ? 1 : 0);
        Uri uri = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, row);
        shadowOf(getMainLooper()).idle();
        return uri;
    }

    /** Two senders, in and out; newest first: B's unread "Lunch?", then A's "Code 4711", "Fine, see you", "Meeting moved to 3". */
    void twoSenders() {
        sms(1, "5550100", "Meeting moved to 3", 300, true);
        sms(2, "5550100", "Fine, see you", 200, true);
        sms(1, "5550100", "Code 4711", 120, true);
        sms(1, "5550199", "Lunch?", 60, false);
    }

    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue("timed out", done.call());
    }

    MainActivity main;
    SMSInListView list;

    /** MainActivity on its Messages tab, once the tab has read the provider. */
    void openMessagesTab(int expected) throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(getMainLooper()).idle();
        list = main.findViewById(R.id.lvSMSIn);
        await(() -> adapter().getCount() == expected);
    }

    SmsFlowAdapter adapter() {
        return (SmsFlowAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The rows as the list shows them (the footer last). */
    List<View> rows() {
        return rows(list);
    }

    static List<View> rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Picks an entry of the message's long-press list. */
    static void pickContextEntry(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView entries = dialog.findViewById(R.id.lvSMSFlowContextMenu);
        shadowOf(entries).performItemClick(index);
        shadowOf(getMainLooper()).idle();
    }

    static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent)).getText().toString();
    }

    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The button (or any text view) of the screen that shows this text. */
    static View button(Activity activity, int textRes) {
        List<View> found = new ArrayList<>();
        find(activity.getWindow().getDecorView(), activity.getString(textRes), found);
        assertEquals(1, found.size());
        return found.get(0);
    }

    static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            found.add(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
    }

    @Test
    public void messagesTabListsRefreshesLoadsMoreSelectsAndCopies() throws Exception {
        openMessagesTab(0);
        assertTrue(main.findViewById(R.id.tvAutoEmptyIn).isShown());

        twoSenders();
        for (int i = 0; i < 20; i++) {
            sms(1, "5550177", "Old note " + i, 1000 + i, true);
        }
        shadowOf(main).clickMenuItem(2);
        await(() -> adapter().getCount() == 20);
        assertEquals(main.getString(R.string.refresh_ok), ShadowToast.getTextOfLatestToast());
        assertFalse(main.findViewById(R.id.tvAutoEmptyIn).isShown());
        List<View> rows = rows();
        assertEquals("Lunch?", text(rows.get(0), R.id.tvSMSIn));
        assertEquals(Typeface.BOLD, ((TextView) rows.get(0).findViewById(R.id.tvSMSIn)).getTypeface().getStyle());
        assertEquals("From: 555-0199", text(rows.get(0), R.id.tvSMSInFrom));
        assertEquals("Code 4711", text(rows.get(1), R.id.tvSMSIn));
        assertEquals("To: 5550100", text(rows.get(2), R.id.tvSMSOutTo));
        assertEquals("Fine, see you", text(rows.get(2), R.id.tvSMSOut));

        list.getLoadMoreButton().performClick();
        await(() -> adapter().getCount() == 24);
        assertEquals("Old note 19", text(rows().get(23), R.id.tvSMSIn));

        shadowOf(main).clickMenuItem(1);
        assertTrue(main.findViewById(R.id.rlSMSInTopButtons).isShown());
        main.findViewById(R.id.tvBtnSelectAllSMSIn).performClick();
        rows = rows();
        assertTrue(((CheckBox) rows.get(0).findViewById(R.id.cbSMSInItem)).isChecked());
        assertTrue(((CheckBox) rows.get(3).findViewById(R.id.cbSMSInItem)).isChecked());
        main.findViewById(R.id.tvBtnCloseSelectionMode).performClick();
        assertFalse(main.findViewById(R.id.rlSMSInTopButtons).isShown());

        rows = rows();
        rows.get(1).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(0);
        assertEquals("Code 4711", clipboard());

        rows.get(0).findViewById(R.id.tvSMSInFrom).performLongClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.number_copy));
        assertEquals("5550199", clipboard());

        openMessagesTab(20);                         // a new main screen, as after a rotation
        assertSame(main, rows().get(0).getContext());
    }

    /** The Messages tab's state marks, shown with NOTIFY_FWDSMS_STATE on: "auto-replied" shows; the forward
     *  mark does not, as SmsFlowAdapter.buildStates stores it under a blank (hidden) key. */
    @Test
    public void rowShowsItsAutoReplyState() throws Exception {
        KeyValueStore.getInstance(context).putValue("NOTIFY_FWDSMS_STATE", "true");
        RuleStore.addRule(context, EngineTest.forwardRule(AppConstants.typeNone, "5550199", null, "5550300"), "user.rules");
        new ReplyRuleStore().addRule(context, EngineTest.replyRule(1, "Busy"));
        Thread.sleep(5);
        now = System.currentTimeMillis();
        sms(1, "5550199", "Lunch?", 0, false);
        openMessagesTab(2); // the forwarded copy in the sent box first
        await(() -> rows().get(1).findViewById(R.id.tvAutoReplied).isShown());
        assertEquals("Lunch?", text(rows().get(1), R.id.tvSMSIn));
        assertFalse(rows().get(1).findViewById(R.id.tvSMSFowarded).isShown());
    }

    /** The user's answer on the permission screen (Dexter's) that the screen opened. */
    static void answerCallPermission(Activity screen, boolean grant) {
        DexterActivity asking = open(screen, DexterActivity.class);
        shadowOf(asking).getNextStartedActivity(); // the system's request screen
        if (grant) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        }
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CALL_PHONE}, new int[]{grant ? PERMISSION_GRANTED : PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void detailRepliesCopiesSharesCreatesRuleForwardsDeletesThread() throws Exception {
        twoSenders();
        openMessagesTab(4);
        main.finish();
        openMessagesTab(4); // the app left and opened again: the tab's dialogs open on the new screen
        rows().get(1).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(2);
        Context owner = ShadowDialog.getLatestDialog().getContext();
        while (!(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        assertSame(main, owner);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("5550100", shadowOf(main).getNextStartedActivity().getStringExtra("ruleFrom"));

        rows().get(1).findViewById(R.id.tvSMSIn).performClick();
        NewMessageDetailActivity detail = open(main, NewMessageDetailActivity.class);
        assertEquals("Code 4711", ((TextView) detail.findViewById(R.id.tvSMSIn)).getText().toString());
        assertEquals("5550100", detail.getTitle().toString());

        // Call, by the button and the menu, asks for CALL_PHONE and calls once it is granted
        button(detail, R.string.title_call).performClick();
        answerCallPermission(detail, false);
        assertNull(shadowOf(detail).getNextStartedActivity());
        shadowOf(detail).clickMenuItem(2);
        answerCallPermission(detail, true);
        assertEquals("tel:5550100", shadowOf(detail).getNextStartedActivity().getDataString());

        shadowOf(detail).clickMenuItem(7);
        assertEquals("Code 4711", clipboard());

        button(detail, R.string.detail_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("Code 4711", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(detail).clickMenuItem(4);
        Intent rule = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditRuleActivity.class.getName(), rule.getComponent().getClassName());
        assertEquals("5550100", rule.getStringExtra("ruleFrom"));
        EditRuleActivity edit = Robolectric.buildActivity(EditRuleActivity.class, rule).setup().get();
        edit.findViewById(R.id.cbFwdBySMS).performClick();
        ((TextView) edit.findViewById(R.id.et_rule_to)).setText("5550300");
        edit.findViewById(R.id.tvSaveRule).performClick();
        assertEquals("5550100", RuleStore.getUserRules(context).get(0).getFrom());

        shadowOf(detail).clickMenuItem(8);
        FwdSMSActivity forward = open(detail, FwdSMSActivity.class);
        assertEquals("Code 4711", ((EditText) forward.findViewById(R.id.et_fwdsms_content)).getText().toString());

        ((EditText) detail.findViewById(R.id.etReply)).setText("On my way");
        button(detail, R.string.detail_reply).performClick();
        ShadowSmsManager sent = shadowOf(SmsManager.getDefault());
        assertEquals("5550100", sent.getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("On my way", String.join("", sent.getLastSentMultipartTextMessageParams().getParts()));
        assertTrue(detail.isFinishing());

        rows().get(1).findViewById(R.id.tvSMSIn).performClick();
        detail = open(main, NewMessageDetailActivity.class);
        // deleting the thread asks first; the rows stay, as SmsForwardUtil.deleteSmsByAddress
        // queries a blank (hidden) column name for the thread
        button(detail, R.string.detail_delete_thread).performClick();
        assertEquals(detail.getString(R.string.confirm_delete_all), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
    }

    /** The messages of the SMS provider's sent box to this number. */
    List<String> sentTo(String address) {
        List<String> bodies = new ArrayList<>();
        android.database.Cursor c = context.getContentResolver().query(Telephony.Sms.Sent.CONTENT_URI,
                new String[]{"body"}, "address=?", new String[]{address}, null);
        while (c.moveToNext()) {
            bodies.add(c.getString(0));
        }
        c.close();
        return bodies;
    }

    @Test
    public void forwardByHandToTwoNumbersThenAgainThroughTheRules() throws Exception {
        RuleStore.addRule(context, EngineTest.forwardRule(AppConstants.typeNone, "5550100", null, "5550300"), "user.rules");
        KeyValueStore.getInstance(context).putValue("autoswitch", "false");
        Thread.sleep(5);
        now = System.currentTimeMillis(); // a rule forwards what arrives after it was made
        sms(1, "5550100", "Code 4711", 0, true); // the engine handles it at once, with forwarding off
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        openMessagesTab(1);
        rows().get(0).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(1);
        FwdSMSActivity forward = open(main, FwdSMSActivity.class);
        ((EditText) forward.findViewById(R.id.etFwdSMSTo)).setText("5550201 5550202");
        button(forward, R.string.fwdsms_send).performClick();
        assertEquals("[Code 4711]", sentTo("5550201").toString());
        assertEquals("[Code 4711]", sentTo("5550202").toString());
        assertTrue(forward.isFinishing());

        KeyValueStore.getInstance(context).putValue("autoswitch", "true");
        rows().get(0).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(3);
        assertEquals(main.getString(R.string.confirm_manufwd_processed), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(main.getString(R.string.manual_fwd_ok), ShadowToast.getTextOfLatestToast());
        ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("5550300", sent.getDestinationAddress());
        assertTrue(String.join("", sent.getParts()).startsWith("Code 4711"));
    }

    @Test
    public void debugPageSaysWhyOneWasForwardedAndTheOtherNot() throws Exception {
        RuleStore.addRule(context, EngineTest.forwardRule(AppConstants.typeNone, "5550100", null, "5550300"), "user.rules");
        Thread.sleep(5);
        now = System.currentTimeMillis();
        sms(1, "5550199", "Lunch?", 0, true);
        Thread.sleep(5);
        now = System.currentTimeMillis();
        sms(1, "5550100", "Code 4711", 0, true);
        assertEquals("5550300", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
        openMessagesTab(3); // the forwarded copy in the sent box comes first

        rows().get(1).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(4);
        DebugFwdActivity debug = open(main, DebugFwdActivity.class);
        String report = ((TextView) debug.findViewById(R.id.tvDebugFwdInfo)).getText().toString();
        assertTrue(report, report.contains("From 5550100"));
        assertTrue(report, report.contains("1 rule(s) match: r5550300"));
        assertTrue(report, report.contains("Forwarded to 5550300"));

        rows().get(2).findViewById(R.id.tvSMSIn).performLongClick();
        pickContextEntry(4);
        debug = open(main, DebugFwdActivity.class);
        report = ((TextView) debug.findViewById(R.id.tvDebugFwdInfo)).getText().toString();
        assertTrue(report, report.contains("From 5550199"));
        assertTrue(report, report.contains("No rule matches"));
        assertTrue(report, report.contains("Not forwarded"));
    }

    @Test
    public void oneSendersMessagesSelectAllAndDeleteOne() throws Exception {
        twoSenders();
        openMessagesTab(4);
        rows().get(1).findViewById(R.id.tvSMSInFrom).performClick();
        SMSListActivity sender = open(main, SMSListActivity.class);
        assertEquals("5550100", sender.getTitle().toString());
        ListView messages = sender.findViewById(R.id.lvMessages);
        List<View> rows = rows(messages);
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("From:  5550100", text(rows.get(0), R.id.tvSMSAddress));
        assertEquals("Code 4711", text(rows.get(0), R.id.tvSMSContent));
        assertEquals("To:  5550100", text(rows.get(1), R.id.tvSMSAddress));
        rows.get(1).findViewById(R.id.rlSMSList).performClick(); // a sent one: the detail names the other party
        assertEquals("5550100", open(sender, NewMessageDetailActivity.class).getTitle().toString());

        Menu menu = shadowOf(sender).getOptionsMenu();
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        assertTrue(sender.findViewById(R.id.llSMSListTopButtons).isShown());
        button(sender, R.string.smsin_select_all).performClick();
        rows = rows(messages);
        for (View row : rows) {
            assertTrue(((CheckBox) row.findViewById(R.id.cbSMSListItem)).isChecked());
        }

        rows.get(2).findViewById(R.id.rlSMSList).performLongClick();
        pickContextEntry(0);
        assertEquals(sender.getString(R.string.confirm_delete_sms), dialogText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(sender.getString(R.string.deleteSMSInOk), ShadowToast.getTextOfLatestToast());
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("[Fine, see you]", sentTo("5550100").toString());
        android.database.Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"body"}, "address=?", new String[]{"5550100"}, null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("Code 4711", c.getString(0));
        c.close();
    }

    /** read and body of the inbox rows from this number. */
    List<String> inbox(String address) {
        List<String> rows = new ArrayList<>();
        android.database.Cursor c = context.getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI,
                new String[]{"read", "body"}, "address=?", new String[]{address}, "date");
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + " " + c.getString(1));
        }
        c.close();
        return rows;
    }

    @Test
    public void afterForwardingMarkReadCopyToSentBoxDelete() throws Exception {
        RuleStore.addRule(context, EngineTest.forwardRule(AppConstants.typeNone, "5550100", null, "5550300"), "user.rules");
        main = Robolectric.buildActivity(MainActivity.class).setup().get(); // on the Forwarding tab
        main.findViewById(R.id.rlMessageIn).performClick();
        EditMessageInActivity settings = open(main, EditMessageInActivity.class);
        CheckBox read = settings.findViewById(R.id.cbSetRead);
        CheckBox delete = settings.findViewById(R.id.cbDeleteSMS);
        CheckBox sentBox = settings.findViewById(R.id.cbSaveFwdToSentBox);
        assertFalse(read.isChecked());
        assertFalse(delete.isChecked());
        assertTrue(sentBox.isChecked());
        read.performClick();

        Thread.sleep(5);
        now = System.currentTimeMillis();
        sms(1, "5550100", "Code 4711", 0, false);
        assertEquals("[1 Code 4711]", inbox("5550100").toString());
        List<String> sent = sentTo("5550300");
        assertEquals(1, sent.size());
        assertTrue(sent.get(0), sent.get(0).startsWith("Code 4711"));

        sentBox.performClick();
        assertEquals(settings.getString(R.string.update_fwd_to_sentbox_ok), ShadowToast.getTextOfLatestToast());
        delete.performClick();
        Thread.sleep(1100); // SmsMonitor takes a change within a second of the app's own write for its own
        now = System.currentTimeMillis();
        sms(1, "5550100", "Code 4712", 0, false);
        assertTrue(String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts()).startsWith("Code 4712"));
        assertEquals("[1 Code 4711]", inbox("5550100").toString());
        assertEquals(1, sentTo("5550300").size());
    }

    @Test
    public void guideWithQuickRulesHelpRateBarAndMenu16And17() throws Exception {
        StatsHelper.setMonthFwdCount(context, 10); // the rate bar shows from ten forwards a month
        openMessagesTab(0);
        assertTrue(main.findViewById(R.id.rlRateButtons).isShown());
        main.findViewById(R.id.tvBtnRate).performClick();
        assertEquals(main.getString(R.string.no_market_found), ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.tvRateNotShow).performClick();
        assertFalse(main.findViewById(R.id.rlRateButtons).isShown());
        ShadowToast.reset();
        shadowOf(main).clickMenuItem(16);
        assertEquals(main.getString(R.string.no_market_found), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tvBtnShowGuide).performClick();
        EditGuideActivity guide = open(main, EditGuideActivity.class);
        assertEquals(main.getString(R.string.navGuide), guide.getTitle().toString());
        assertTrue(((TextView) guide.findViewById(R.id.tvGuide02Desc)).getText().toString().startsWith("2. Create a forwarding rule"));
        int[][] quickRules = {{R.string.guide_rule_by_number, SmsUrls.numberRuleType},
                {R.string.guide_rule_by_content, SmsUrls.contentRuleType},
                {R.string.guide_rule_by_composite, SmsUrls.compositeRuleType}, {R.string.guide_rule_by_any, 3}};
        for (int[] quickRule : quickRules) {
            button(guide, quickRule[0]).performClick();
            Intent rule = shadowOf(guide).getNextStartedActivity();
            assertEquals(EditRuleActivity.class.getName(), rule.getComponent().getClassName());
            assertEquals(quickRule[1], rule.getIntExtra("ruleType", -1));
        }

        main.findViewById(R.id.tvBtnHideGuide).performClick();
        assertFalse(main.findViewById(R.id.rlSMSInGuideButtons).isShown());
        shadowOf(main).clickMenuItem(17);
        open(main, EditGuideActivity.class);

        // help, as the reply rules screen (Rules tab, its title) opens it
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.tvTitleSMSReply11).performClick();
        ReplyRulesActivity replyRules = open(main, ReplyRulesActivity.class);
        button(replyRules, R.string.label_help).performClick();
        EditHelpActivity help = open(replyRules, EditHelpActivity.class);
        assertEquals(main.getString(R.string.help_title_rule), text(help.getWindow().getDecorView(), R.id.tvHelpTitle));
        assertEquals(main.getString(R.string.help_content_rule), text(help.getWindow().getDecorView(), R.id.tvHelpContent));
    }
}
