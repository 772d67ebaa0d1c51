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
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brirodor.base.ui.AtNameResources;
import com.brirodor.base.ui.ShowImageActivity;
import com.google.gson.Gson;
import com.syvotec.woreply.data.KeyValueStore;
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
import com.syvotec.wozhuan3.common.domain.wx.SendWxRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Forwarding through the network (web, WeChat, net push, Telegram, cloud mail) from
 * MainActivity's Forwarding tab and rules to the vendor stand-in, each forward set off by an
 * incoming SMS. (AtNameResources: ShowImageActivity looks the QR code placeholder up as
 * "@drawable/wxfw_qrcode".)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class NetworkForwardTest {
    UiSteps steps;
    Context context;
    VendorServer server;

    @Before
    public void setUp() throws Exception {
        steps = new UiSteps();
        for (String name : new String[]{"instance", "appContext"}) {
            Field field = VolleyQueue.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        context = steps.context;
        server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
    }

    /** The sends run on threads of their own: they end before the next test's app starts. */
    @After
    public void tearDown() throws Exception {
        UiSteps.await(() -> appThread("com.syvotec.woreply.") == null);
        server.stop();
    }

    @Test
    public void webAccountAndWebRule() throws Exception {
        MainActivity main = steps.main().get();
        shadowOf(main).clickMenuItem(9);
        register(main);

        UiSteps.click(main, R.id.rlSMSFwdWeb);
        EditWebActivity web = UiSteps.opened(main, EditWebActivity.class).activity;
        UiSteps.type(web, R.id.etWebUserName, "tester_1");
        UiSteps.type(web, R.id.etWebUserPasswd, "12345");
        UiSteps.click(web, R.id.btnSaveWebSettings);
        assertEquals(web.getString(R.string.bad_web_userinfo), ShadowToast.getTextOfLatestToast());
        UiSteps.type(web, R.id.etWebUserPasswd, "secret12");
        UiSteps.type(web, R.id.etWebUserName, "");
        UiSteps.click(web, R.id.btnSaveWebSettings);
        assertEquals(0, server.bodies("/api/regweb").size());

        UiSteps.type(web, R.id.etWebUserName, "tester_1");
        ((CheckBox) web.findViewById(R.id.cbWebSwitch)).setChecked(true);
        UiSteps.click(web, R.id.btnSaveWebSettings);
        assertTrue(await("/api/regweb", 1).get(0).contains("\"c\":\"tester_1\""));
        UiSteps.await(web::isFinishing);
        assertEquals(web.getString(R.string.regweb_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("tester_1", WebForwardHelper.getUserName(context));
        assertTrue(WebForwardHelper.isWebForwardEnabled(context));

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdToWeb);
        saveRule(editor);
        steps.receive("10690001", "Parcel 4711 at the door");
        String body = await("/api/sendweb", 1).get(0);
        assertTrue(body.contains("Parcel 4711 at the door"));
        assertTrue(body.contains("tester_1"));

        // one tried offline goes out when the network returns within the minute
        offline(() -> steps.receive("10690001", "Parcel 4712 at the door"));
        assertTrue(await("/api/sendweb", 2).get(1).contains("Parcel 4712 at the door"));
    }

    @Test
    public void wechatSettingsTargetsRuleAndSmsFallback() throws Exception {
        MainActivity main = steps.main().get();
        UiSteps.click(main, R.id.rlSMSFwdWx);
        EditFwdWxActivity settings = UiSteps.opened(main, EditFwdWxActivity.class).activity;
        CheckBox wxSwitch = settings.findViewById(R.id.cbFwdWxSwitch);
        assertFalse(wxSwitch.isChecked());
        wxSwitch.setChecked(true);
        ((CheckBox) settings.findViewById(R.id.cbFwdWxByOldSwitch)).setChecked(true);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        settings.onManageNetNumbers(null);
        EditFwdWxTargetsActivity targets = UiSteps.opened(settings, EditFwdWxTargetsActivity.class).activity;
        UiSteps.click(targets, R.id.tvWxTargetDesc);
        ShowImageActivity qrCode = UiSteps.opened(targets, ShowImageActivity.class).activity;
        assertNotNull(((ImageView) qrCode.findViewById(R.id.ivToShow)).getDrawable());
        for (String number : new String[]{"5550701", "5550702"}) {
            ((EditText) targets.findViewById(R.id.etInputNewWxNumber)).setText(number);
            UiSteps.click(targets, R.id.btnInsertNewWxNumber);
        }
        UiSteps.click(targets, R.id.tvSaveWxNumbers);
        assertEquals(targets.getString(R.string.exceed_wx_count), ShadowToast.getTextOfLatestToast());
        assertFalse(targets.isFinishing());
        ListView list = targets.findViewById(R.id.lvWxNumbers);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("5550702", ((TextView) row.findViewById(R.id.tvWxNumber)).getText().toString());
        row.findViewById(R.id.btnDeleteWxNumber).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        UiSteps.click(targets, R.id.tvSaveWxNumbers);
        assertTrue(targets.isFinishing());
        EditText limit = settings.findViewById(R.id.etFwdWxDiscardRetryLimit);
        String limitText = limit.getText().toString();
        limit.setText("99999999999");
        UiSteps.click(settings, R.id.btnSaveFwdWxSettings);
        assertEquals(settings.getString(R.string.invalid_number), ShadowToast.getTextOfLatestToast());
        limit.setText(limitText);
        UiSteps.click(settings, R.id.btnSaveFwdWxSettings);
        assertTrue(settings.isFinishing());
        assertTrue(WxForwarder.isWxAllowed(context));

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdWx);
        editor.onChooseWx(null);
        pick(editor, ChooseWxNumbersActivity.class, R.id.lvWxNumbers, 0, choose -> choose.onSaveWxSelections(null));
        assertEquals("[\"5550701\"]", ((TextView) editor.findViewById(R.id.etRuleFwdWx)).getText().toString());
        saveRule(editor);

        steps.receive("10690002", "Meeting moved to 5");
        assertTrue(await("/api/sendwx", 1).get(0).contains("Meeting moved to 5"));
        UiSteps.await(() -> WxForwarder.wasSent(context, smsKeyOfLastWx(), "5550701"));
        steps.receive("10690002", "Meeting moved to 5");
        assertEquals(1, server.bodies("/api/sendwx").size());
        assertNull(steps.lastSentTo());

        // The stand-in is gone: the next message is not confirmed, and the timeout check started
        // with it sends it by SMS to the same number.
        server.stop();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // the checks started by the confirmed message are not run
        }
        steps.receive("10690003", "Gate code 2207");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(CheckFwdmsgByNetworkService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(CheckFwdmsgByNetworkService.class, started).create().startCommand(0, 1);
        UiSteps.await(() -> timeoutChecker() != null);
        timeoutChecker().interrupt();
        UiSteps.await(() -> "5550701".equals(steps.lastSentTo()));
        String text = String.join("", steps.sms.getLastSentMultipartTextMessageParams().getParts());
        assertTrue(text.startsWith("Gate code 2207"));
        assertEquals("the sender is named once", 2, text.split("10690003", -1).length);
    }

    @Test
    public void netNumbersNeedAnAccountAndQueueWhileOffline() throws Exception {
        KeyValueStore.getInstance(context).putValue("DB_NET_NUMBERS", "[\"5558001\",\"5558002\"]");
        MainActivity main = steps.main().get();
        EditRuleActivity editor = newRule(main);
        CheckBox byNet = editor.findViewById(R.id.cbFwdByNet);
        byNet.setChecked(true);
        UiSteps.idle();
        assertFalse(byNet.isChecked());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        register(editor);

        byNet.setChecked(true);
        UiSteps.idle();
        assertTrue(byNet.isChecked());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.llFwdNet).getVisibility());
        editor.onChooseNet(null);
        pick(editor, ChooseNetNumbersActivity.class, R.id.lvNetNumbers, 1, choose -> choose.onSaveNetSelections(null));
        assertEquals("[\"5558002\"]", ((TextView) editor.findViewById(R.id.etRuleFwdNet)).getText().toString());
        saveRule(editor);

        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        steps.receive("10690004", "Server 3 is down");
        assertTrue(KeyValueStore.getInstance(context).getValue("FWD_BYNET_TODOTASKS").contains("5558002"));
        assertEquals(0, server.bodies("/api/sendnet").size());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        UiSteps.idle();
        String body = await("/api/sendnet", 1).get(0);
        assertTrue(body.contains("Server 3 is down") && body.contains("5558002"));
        UiSteps.await(() -> "[]".equals(KeyValueStore.getInstance(context).getValue("FWD_BYNET_TODOTASKS")));
    }

    @Test
    public void telegramBotTaskAndCloudMail() throws Exception {
        MainActivity main = steps.main().get();
        // An SMTP account is set, then cloud mail is switched on (Forwarding tab, e-mail row).
        UiSteps.click(main, R.id.rlSMSFwdMail);
        EditEmailActivity mail = UiSteps.opened(main, EditEmailActivity.class).activity;
        ((CheckBox) mail.findViewById(R.id.cbFwdByCloud)).setChecked(false);
        UiSteps.type(mail, R.id.etMailUserName, "me@mail.example");
        UiSteps.type(mail, R.id.etMailUserPasswd, "smtp-secret");
        UiSteps.type(mail, R.id.etMailSmtpHostAddr, "127.0.0.1");
        mail.onSaveMailSettings(null);
        assertTrue(MailSender2.isSmtpConfigured(context));
        UiSteps.click(main, R.id.rlSMSFwdMail);
        mail = UiSteps.opened(main, EditEmailActivity.class).activity;
        ((CheckBox) mail.findViewById(R.id.cbFwdByCloud)).setChecked(true);
        mail.onSaveMailSettings(null);
        assertTrue(mail.isFinishing());

        EditRuleActivity editor = newRule(main);
        check(editor, R.id.cbFwdToTelegram);
        UiSteps.type(editor, R.id.etRuleToTelegram, "alice_t");
        check(editor, R.id.cbFwdToEmailAddresses);
        UiSteps.type(editor, R.id.etRuleToEmailAddresses, "boss@mail.example");
        saveRule(editor);

        steps.receive("10690005", "Invoice 88 paid");
        String task = await("/api/wzbotSave", 1).get(0);
        assertTrue(task.contains("alice_t") && task.contains("Invoice 88 paid"));
        String relayed = await("/api/emailSave", 1).get(0);
        assertTrue(relayed.contains("boss@mail.example") && relayed.contains("Invoice 88 paid"));
        // several queued offline go out at once when the network returns: each leaves the queue, sent once
        offline(() -> {
            for (int i = 1; i <= 6; i++) {
                steps.receive("10690005", "Invoice " + i + " paid");
            }
        });
        await("/api/emailSave", 7);
        UiSteps.await(() -> "[]".equals(KeyValueStore.getInstance(context).getValue("EMAIL_TODO_REQS")));
        assertEquals(7, server.bodies("/api/emailSave").size());
    }

    // ---- driving the screens

    /** The phone goes offline for what runs, then the network returns. */
    void offline(Runnable whileOffline) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        whileOffline.run();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    void clickDialog(int button) {
        UiSteps.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        UiSteps.idle();
    }

    /** The registration screen the caller just opened: an account is made at the stand-in. */
    void register(Activity from) throws InterruptedException {
        EditRegisterActivity register = UiSteps.opened(from, EditRegisterActivity.class).activity;
        UiSteps.type(register, R.id.etLocalPhone, "13800138000");
        UiSteps.type(register, R.id.etRegNickName, "Tess");
        UiSteps.type(register, R.id.etRegPasswd1, "secret12");
        UiSteps.type(register, R.id.etRegPasswd2, "secret12");
        register.onSaveRegister(null);
        await("/api/regall", 1);
        UiSteps.await(register::isFinishing);
    }

    /** Rules (menu 12) → a new rule for any message (menu 5, confirmed), not forwarded by SMS. */
    EditRuleActivity newRule(MainActivity main) {
        shadowOf(main).clickMenuItem(12);
        RulesActivity rules = UiSteps.opened(main, RulesActivity.class).activity;
        shadowOf(rules).clickMenuItem(5);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        EditRuleActivity editor = UiSteps.opened(rules, EditRuleActivity.class).activity;
        ((CheckBox) editor.findViewById(R.id.cbFwdBySMS)).setChecked(false);
        return editor;
    }

    /** The picker the editor just opened: the row at position is ticked, saved and handed back. */
    <T extends Activity> void pick(Activity editor, Class<T> type, int listId, int position, Consumer<T> save) {
        UiSteps.Sub<T> picker = UiSteps.opened(editor, type);
        ListView list = picker.activity.findViewById(listId);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        save.accept(picker.activity);
        picker.back();
    }

    void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
        UiSteps.idle();
    }

    void saveRule(EditRuleActivity editor) {
        editor.onSaveRule(null);
        UiSteps.idle();
        assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), editor.isFinishing());
    }

    String smsKeyOfLastWx() {
        String body = server.bodies("/api/sendwx").get(0);
        return new Gson().fromJson(body, SendWxRequest.class).getSmsKey();
    }

    /** The thread WxForwarder.scheduleTimeoutCheck left waiting, if any. */
    static Thread timeoutChecker() {
        Thread thread = appThread(WxForwarder.class.getName());
        return thread instanceof PriorityThread ? thread : null;
    }

    /** A thread (not this one, nor the stand-in's) running code of classes under the prefix. */
    static Thread appThread(String prefix) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith(prefix)
                        && !frame.getClassName().startsWith(VendorServer.class.getName())) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /** The bodies the stand-in got on a path once there are n (the posts run on other threads). */
    List<String> await(String path, int n) throws InterruptedException {
        UiSteps.await(() -> server.bodies(path).size() >= n);
        return server.bodies(path);
    }
}
