package com.syvotec.woreply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Telephony;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodor.base.ui.AtNameResources;
import com.brirodor.base.ui.ShowImageActivity;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.stubs.VendorServer;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.email.EditEmailActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.EditWebActivity;
import com.syvotec.woreply.ui.rule.ChooseNetNumbersActivity;
import com.syvotec.woreply.ui.rule.EditRuleActivity;
import com.syvotec.woreply.ui.rule.RulesActivity;
import com.syvotec.woreply.ui.wx.ChooseWxNumbersActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxActivity;
import com.syvotec.woreply.ui.wx.EditFwdWxTargetsActivity;
import com.syvotec.woreply.util.MailSender2;
import com.syvotec.woreply.util.PriorityThread;
import com.syvotec.woreply.util.VolleyQueue;
import com.syvotec.woreply.util.WebForwardHelper;
import com.syvotec.woreply.util.WxForwarder;
import com.syvotec.woreplyen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/**
 * H1–H4: forwarding through the network (web, WeChat, net push, Telegram, cloud mail) from
 * MainActivity's Forwarding tab and rules to the vendor stand-in, each forward set off by an
 * incoming SMS. (AtNameResources: ShowImageActivity looks the QR code placeholder up as
 * "@drawable/wxfw_qrcode".)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class NetworkForwardTest {
    Context context;
    VendorServer server;
    ShadowSmsManager sms;

    @Before
    public void setUp() throws Exception {
        EngineTest.freshStatics();
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = VolleyQueue.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        sms = shadowOf(SmsManager.getDefault());
        sms.clearLastSentMultipartTextMessageParams();
        server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void h1_webAccountAndWebRule() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(9);
        register(main);

        main.findViewById(R.id.rlSMSFwdWeb).performClick();
        EditWebActivity web = next(main, EditWebActivity.class);
        ((EditText) web.findViewById(R.id.etWebUserName)).setText("tester_1");
        ((EditText) web.findViewById(R.id.etWebUserPasswd)).setText("12345");
        web.findViewById(R.id.btnSaveWebSettings).performClick();
        assertEquals(web.getString(R.string.bad_web_userinfo), ShadowToast.getTextOfLatestToast());
        ((EditText) web.findViewById(R.id.etWebUserPasswd)).setText("secret12");
        ((EditText) web.findViewById(R.id.etWebUserName)).setText("");
        web.findViewById(R.id.btnSaveWebSettings).performClick();
        assertEquals(0, server.bodies("/api/regweb").size());

        ((EditText) web.findViewById(R.id.etWebUserName)).setText("tester_1");
        ((CheckBox) web.findViewById(R.id.cbWebSwitch)).setChecked(true);
        web.findViewById(R.id.btnSaveWebSettings).performClick();
        assertTrue(await("/api/regweb", 1).get(0).contains("\"c\":\"tester_1\""));
        waitFor(web::isFinishing);
        assertEquals(web.getString(R.string.regweb_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("tester_1", WebForwardHelper.getUserName(context));
        assertTrue(WebForwardHelper.isWebForwardEnabled(context));

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdToWeb);
        saveRule(editor);
        receive("10690001", "Parcel 4711 at the door");
        String body = await("/api/sendweb", 1).get(0);
        assertTrue(body.contains("Parcel 4711 at the door"));
        assertTrue(body.contains("tester_1"));
    }

    @Test
    public void h2_wechatSettingsTargetsRuleAndSmsFallback() {
        MainActivity main = main();
        main.findViewById(R.id.rlSMSFwdWx).performClick();
        EditFwdWxActivity settings = next(main, EditFwdWxActivity.class);
        CheckBox wxSwitch = settings.findViewById(R.id.cbFwdWxSwitch);
        assertFalse(wxSwitch.isChecked());
        wxSwitch.setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cbFwdWxByOldSwitch)).setChecked(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        settings.onManageNetNumbers(null);
        EditFwdWxTargetsActivity targets = next(settings, EditFwdWxTargetsActivity.class);
        targets.findViewById(R.id.tvWxTargetDesc).performClick();
        ShowImageActivity qrCode = next(targets, ShowImageActivity.class);
        assertNotNull(((ImageView) qrCode.findViewById(R.id.ivToShow)).getDrawable());
        for (String number : new String[]{"5550701", "5550702"}) {
            ((EditText) targets.findViewById(R.id.etInputNewWxNumber)).setText(number);
            targets.findViewById(R.id.btnInsertNewWxNumber).performClick();
        }
        targets.findViewById(R.id.tvSaveWxNumbers).performClick();
        assertEquals(targets.getString(R.string.exceed_wx_count), ShadowToast.getTextOfLatestToast());
        assertFalse(targets.isFinishing());
        ListView list = targets.findViewById(R.id.lvWxNumbers);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5550702", ((TextView) row.findViewById(R.id.tvWxNumber)).getText().toString());
        row.findViewById(R.id.btnDeleteWxNumber).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        targets.findViewById(R.id.tvSaveWxNumbers).performClick();
        assertTrue(targets.isFinishing());
        settings.findViewById(R.id.btnSaveFwdWxSettings).performClick();
        assertTrue(settings.isFinishing());
        assertTrue(WxForwarder.isWxAllowed(context));

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdWx);
        editor.onChooseWx(null);
        ChooseWxNumbersActivity choose = next(editor, ChooseWxNumbersActivity.class);
        ListView wxList = choose.findViewById(R.id.lvWxNumbers);
        shadowOf(wxList).populateItems();
        shadowOf(wxList).performItemClick(0);
        choose.onSaveWxSelections(null);
        returnResult(editor, choose);
        assertEquals("[\"5550701\"]", ((TextView) editor.findViewById(R.id.etRuleFwdWx)).getText().toString());
        saveRule(editor);

        receive("10690002", "Meeting moved to 5");
        assertTrue(await("/api/sendwx", 1).get(0).contains("Meeting moved to 5"));
        waitFor(() -> WxForwarder.wasSent(context, smsKeyOfLastWx(), "5550701"));
        receive("10690002", "Meeting moved to 5");
        assertEquals(1, server.bodies("/api/sendwx").size());
        assertNull(lastSentTo());

        // The stand-in is gone: the next message is not confirmed, and the timeout check started
        // with it sends it by SMS to the same number.
        server.stop();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the checks started by the confirmed message are not run
        }
        receive("10690003", "Gate code 2207");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckFwdmsgByNetworkService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CheckFwdmsgByNetworkService.class, started).create().startCommand(0, 1);
        waitFor(() -> timeoutChecker() != null);
        timeoutChecker().interrupt();
        waitFor(() -> "5550701".equals(lastSentTo()));
        String text = String.join("", sms.getLastSentMultipartTextMessageParams().getParts());
        assertTrue(text.startsWith("Gate code 2207"));
        assertEquals("the sender is named once", 2, text.split("10690003", -1).length);
    }

    @Test
    public void h3_netNumbersNeedAnAccountAndQueueWhileOffline() {
        KeyValueStore.getInstance(context).putValue("DB_NET_NUMBERS", "[\"5558001\",\"5558002\"]");
        MainActivity main = main();
        EditRuleActivity editor = newRule(main);
        CheckBox byNet = editor.findViewById(R.id.cbFwdByNet);
        byNet.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(byNet.isChecked());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        register(editor);

        byNet.setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(byNet.isChecked());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFwdNet).getVisibility());
        editor.onChooseNet(null);
        ChooseNetNumbersActivity choose = next(editor, ChooseNetNumbersActivity.class);
        ListView netList = choose.findViewById(R.id.lvNetNumbers);
        shadowOf(netList).populateItems();
        shadowOf(netList).performItemClick(1);
        choose.onSaveNetSelections(null);
        returnResult(editor, choose);
        saveRule(editor);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        receive("10690004", "Server 3 is down");
        assertTrue(KeyValueStore.getInstance(context).getValue("FWD_BYNET_TODOTASKS").contains("5558002"));
        assertEquals(0, server.bodies("/api/sendnet").size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        String body = await("/api/sendnet", 1).get(0);
        assertTrue(body.contains("Server 3 is down") && body.contains("5558002"));
        waitFor(() -> "[]".equals(KeyValueStore.getInstance(context).getValue("FWD_BYNET_TODOTASKS")));
    }

    @Test
    public void h4_telegramBotTaskAndCloudMail() {
        MainActivity main = main();
        // An SMTP account is set, then cloud mail is switched on (Forwarding tab, e-mail row).
        main.findViewById(R.id.rlSMSFwdMail).performClick();
        EditEmailActivity mail = next(main, EditEmailActivity.class);
        ((CheckBox) mail.findViewById(R.id.cbFwdByCloud)).setChecked(false);
        ((EditText) mail.findViewById(R.id.etMailUserName)).setText("me@mail.example");
        ((EditText) mail.findViewById(R.id.etMailUserPasswd)).setText("smtp-secret");
        ((EditText) mail.findViewById(R.id.etMailSmtpHostAddr)).setText("127.0.0.1");
        mail.onSaveMailSettings(null);
        assertTrue(MailSender2.isSmtpConfigured(context));
        main.findViewById(R.id.rlSMSFwdMail).performClick();
        mail = next(main, EditEmailActivity.class);
        ((CheckBox) mail.findViewById(R.id.cbFwdByCloud)).setChecked(true);
        mail.onSaveMailSettings(null);
        assertTrue(mail.isFinishing());

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdToTelegram);
        ((TextView) editor.findViewById(R.id.etRuleToTelegram)).setText("alice_t");
        check(editor, R.id.cbFwdToEmailAddresses);
        ((TextView) editor.findViewById(R.id.etRuleToEmailAddresses)).setText("boss@mail.example");
        saveRule(editor);

        receive("10690005", "Invoice 88 paid");
        String task = await("/api/wzbotSave", 1).get(0);
        assertTrue(task.contains("alice_t") && task.contains("Invoice 88 paid"));
        String relayed = await("/api/emailSave", 1).get(0);
        assertTrue(relayed.contains("boss@mail.example") && relayed.contains("Invoice 88 paid"));
    }

    // ---- driving the screens

    MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    <T extends Activity> T next(Activity from, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Hands a finished picker's result back to the screen that started it. */
    void returnResult(Activity caller, Activity picker) {
        assertTrue(picker.isFinishing());
        ShadowActivity picked = shadowOf(picker);
        shadowOf(caller).receiveResult(picker.getIntent(), picked.getResultCode(), picked.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    void clickDialog(int button) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The registration screen the caller just opened: an account is made at the stand-in. */
    void register(Activity from) {
        EditRegisterActivity register = next(from, EditRegisterActivity.class);
        ((EditText) register.findViewById(R.id.etLocalPhone)).setText("13800138000");
        ((EditText) register.findViewById(R.id.etRegNickName)).setText("Tess");
        ((EditText) register.findViewById(R.id.etRegPasswd1)).setText("secret12");
        ((EditText) register.findViewById(R.id.etRegPasswd2)).setText("secret12");
        register.onSaveRegister(null);
        await("/api/regall", 1);
        waitFor(register::isFinishing);
    }

    /** Rules (menu 12) → a new rule for any message (menu 5, confirmed), not forwarded by SMS. */
    EditRuleActivity newRule(MainActivity main) {
        shadowOf(main).clickMenuItem(12);
        RulesActivity rules = next(main, RulesActivity.class);
        shadowOf(rules).clickMenuItem(5);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        EditRuleActivity editor = next(rules, EditRuleActivity.class);
        ((CheckBox) editor.findViewById(R.id.cbFwdBySMS)).setChecked(false);
        return editor;
    }

    void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    void saveRule(EditRuleActivity editor) {
        editor.onSaveRule(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), editor.isFinishing());
    }

    // ---- the incoming side

    void receive(String from, String text) {
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{EngineTest.pdu(from, text)}).putExtra("format", "3gpp");
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastSentTo() {
        ShadowSmsManager.TextMultipartParams p = sms.getLastSentMultipartTextMessageParams();
        return p == null ? null : p.getDestinationAddress();
    }

    String smsKeyOfLastWx() {
        String body = server.bodies("/api/sendwx").get(0);
        return new com.google.gson.Gson().fromJson(body, com.syvotec.wozhuan3.common.domain.wx.SendWxRequest.class).getSmsKey();
    }

    /** The thread WxForwarder.scheduleTimeoutCheck left waiting, if any. */
    static Thread timeoutChecker() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() instanceof PriorityThread && frame.getClassName().startsWith(WxForwarder.class.getName())) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /** The bodies the stand-in got on a path once there are n (the posts run on other threads). */
    List<String> await(String path, int n) {
        waitFor(() -> server.bodies(path).size() >= n);
        return server.bodies(path);
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
