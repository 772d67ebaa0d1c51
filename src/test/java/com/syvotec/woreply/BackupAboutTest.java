package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.await;
import static com.syvotec.woreply.UiSteps.clickText;
import static com.syvotec.woreply.UiSteps.confirm;
import static com.syvotec.woreply.UiSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.data.RuleStore;
import com.syvotec.woreply.domain.Rule;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.stubs.VendorServer;
import com.syvotec.woreply.ui.account.EditLoginActivity;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.misc.AboutActivity;
import com.syvotec.woreply.ui.misc.EditBackupRestoreSettingsActivity;
import com.syvotec.woreply.ui.misc.EditFeedbackActivity;
import com.syvotec.woreply.util.RemoteControl;
import com.syvotec.woreply.util.RetryScheduler;
import com.syvotec.woreply.util.SecuritySettings;
import com.syvotec.woreplyen.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

/** Backup and restore, update check, feedback and debug log, About's actions. */
@RunWith(RobolectricTestRunner.class)
public class BackupAboutTest {
    Application app;
    KeyValueStore store;
    VendorServer server;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        EngineTest.freshStatics();
        app = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
        store = KeyValueStore.getInstance(app);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the screen the main menu item starts. */
    <T extends Activity> T menu(int id, Class<T> screen) {
        shadowOf(main).clickMenuItem(id);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }




    static void awaitToast(Activity activity, int textRes) {
        await(() -> activity.getString(textRes).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Settings made on the device: a rule, e-mail, lock, retry, web account, WeChat target. */
    void setUpSettings(String smtpHost, String lockPasswd, boolean retry, String wxNumbers) {
        Rule rule = new Rule("to 5550144");
        rule.setType(3);
        rule.setTo("5550144");
        RuleStore.saveUserRules(app, new ArrayList<Rule>(Collections.singletonList(rule)));
        store.putValue("DB_SMTP_HOSTADDR", smtpHost);
        store.putValue("DB_LOCK_SWITCH", "true");
        store.putMapValue("DB_LOCK_SETTINGS_MAP", "passwd", lockPasswd);
        RetryScheduler.saveSettings(app, retry, "120", "30");
        store.putValue("DB_WX_NUMBERS", wxNumbers);
        store.putValue("contain_source_name", SmsUrls.containSourceName);
        SecuritySettings.saveSecuritySettings(app, 3, "guard@example.org", "5550199", false, false);
        RemoteControl.saveSendCallSettings(app, "callpw99", true);
    }

    void changeSettings() {
        RuleStore.saveUserRules(app, new ArrayList<Rule>());
        store.putValue("DB_SMTP_HOSTADDR", "smtp.other.example.org");
        store.putMapValue("DB_LOCK_SETTINGS_MAP", "passwd", "0000");
        RetryScheduler.saveSettings(app, false, "600", "60");
        store.putValue("FWD_WEB_USER_PASSWD", "changed");
        store.putValue("DB_WX_NUMBERS", "[]");
        store.putValue("contain_source_name", SmsUrls.notContainSourceName);
        SecuritySettings.saveSecuritySettings(app, 5, "other@example.org", "5550000", false, false);
        store.putValue("user.nickname", "Bob");
        RemoteControl.saveSendCallSettings(app, "other99", false);
    }

    void assertRestored() {
        assertEquals("5550144", RuleStore.getUserRules(app).get(0).getTo());
        assertEquals("smtp.example.org", store.getValue("DB_SMTP_HOSTADDR"));
        assertEquals("true", store.getValue("DB_LOCK_SWITCH"));
        assertEquals("2468", store.getMapValue("DB_LOCK_SETTINGS_MAP", "passwd"));
        assertTrue(RetryScheduler.isEnabled(app));
        assertEquals(120, RetryScheduler.getInterval(app));
        assertEquals("secret1", store.getValue("FWD_WEB_USER_PASSWD"));
        assertEquals("[\"wx_friend\"]", store.getValue("DB_WX_NUMBERS"));
        assertEquals(SmsUrls.containSourceName, store.getValue("contain_source_name"));
        assertEquals("guard@example.org", SecuritySettings.getEmail(app));
        assertEquals("5550199", SecuritySettings.getPhone(app));
        assertEquals("Ann", store.getValue("user.nickname"));
        assertNull(store.getValue("DB_NET_NUMBERS"));
        assertEquals("callpw99", RemoteControl.getSendCallPasswd(app));
    }

    @Test
    public void backupNowRestoreRestoreOfferedAtSignInBackupOnExit() throws Exception {
        setUpSettings("smtp.example.org", "2468", true, "[\"wx_friend\"]");
        EditRegisterActivity register = menu(9, EditRegisterActivity.class);
        type(register, R.id.etLocalPhone, "13912345678");
        type(register, R.id.etRegNickName, "Ann");
        type(register, R.id.etRegPasswd1, "secret1");
        type(register, R.id.etRegPasswd2, "secret1");
        register.findViewById(R.id.btnSaveRegister).performClick();
        await(register::isFinishing);

        EditBackupRestoreSettingsActivity screen = menu(3, EditBackupRestoreSettingsActivity.class);
        // nothing held yet for this user: restore fails
        clickText(screen, R.string.restore_now);
        confirm(true);
        awaitToast(screen, R.string.restore_failed);

        clickText(screen, R.string.backup_now);
        confirm(true);
        awaitToast(screen, R.string.backup_ok);
        assertEquals(1, server.bodies("/api/backup3").size());

        changeSettings();
        clickText(screen, R.string.restore_now);
        confirm(true);
        awaitToast(screen, R.string.restore_ok);
        assertRestored();

        // signed out, settings changed; signing in again offers the backup
        EditLoginActivity login = menu(10, EditLoginActivity.class);
        login.findViewById(R.id.btnSaveLogout).performClick();
        confirm(true);
        changeSettings();
        login = menu(10, EditLoginActivity.class);
        type(login, R.id.etLoginUsername, "13912345678");
        type(login, R.id.etLoginPasswd, "secret1");
        login.findViewById(R.id.btnSaveLogin).performClick();
        await(() -> AccountVipTest.dialogText() != null && app.getString(R.string.confirm_login_restore)
                .equals(AccountVipTest.dialogText().getText().toString()));
        confirm(true);
        awaitToast(login, R.string.restore_ok);
        assertRestored();

        ((CheckBox) screen.findViewById(R.id.cbBackupBeforeExit)).setChecked(true);
        // the last screen goes to the background: the app is left
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
        await(() -> server.bodies("/api/backup3").size() == 2);

        // daily backup: the daily alarm backs up once a day
        ((CheckBox) screen.findViewById(R.id.cbBackupDaily)).setChecked(true);
        store.putValue("BACKUP_DAILY_STATE_MAP", "{}");
        BackgroundWorkTest.fire(app, SMSStatAlarmReceiver.class);
        awaitToast(screen, R.string.backup_ok);
        assertEquals(3, server.bodies("/api/backup3").size());
        ShadowToast.reset();
        BackgroundWorkTest.fire(app, SMSStatAlarmReceiver.class);
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void updateCheckAgainstTheServersVersion() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.setVersion("9.9.9");
        shadowOf(main).clickMenuItem(6);
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().endsWith("9.9.9"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(main, R.string.downloadUpdate_failed);
        assertEquals(1, server.bodies("/download/wozhuan2-9.9.9-signed-aligned.apk").size());

        server.setVersion(App.getAppVersion(app));
        AboutActivity about = menu(7, AboutActivity.class);
        clickText(about, R.string.menu_check_update);
        confirm(true);
        awaitToast(about, R.string.no_need_update);
        assertEquals(2, server.bodies("/api/versionEn").size());
    }

    @Test
    public void feedbackAndDebugLogUpload() {
        EditFeedbackActivity feedback = menu(5, EditFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("hello!");
        clickText(feedback, R.string.send_feedback);
        assertEquals(app.getString(R.string.save_feedback_failed), ShadowToast.getTextOfLatestToast());
        assertNull(store.getValue("feedback"));
        feedback = menu(5, EditFeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText("Works well, thanks");
        clickText(feedback, R.string.send_feedback);
        assertTrue(feedback.isFinishing());
        assertEquals("Works well, thanks", store.getValue("feedback"));
        await(() -> server.bodies("/api/feedback").size() == 1);
        assertTrue(server.bodies("/api/feedback").get(0).contains("Works well, thanks"));

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AboutActivity about = menu(7, AboutActivity.class);
        clickText(about, R.string.debug);
        assertEquals(app.getString(R.string.debug_on_ok), ShadowToast.getTextOfLatestToast());
        // a forward while debug is on goes into the debug log
        Rule rule = new Rule("to 5550155");
        rule.setType(3);
        rule.setTo("5550155");
        RuleStore.addRule(app, rule, "user.rules");
        UiSteps.receive(app, "10690005", "Gate code 8080");

        clickText(about, R.string.debug_off);
        confirm(true);
        awaitToast(about, R.string.feedback_sent);
        String sent = server.bodies("/api/feedback").get(1);
        assertTrue(sent, sent.contains("start fwd message"));
        assertEquals(app.getString(R.string.debug), ((TextView) about.findViewById(R.id.btnDebug)).getText().toString());

        // Cancel sends nothing (an upload would run at once on this executor)
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        clickText(about, R.string.debug);
        UiSteps.receive(app, "10690005", "Gate code 9090");
        clickText(about, R.string.debug_off);
        confirm(false);
        assertEquals(2, server.bodies("/api/feedback").size());
    }

    @Test
    public void aboutClearsCachesAndSharesTheApp() {
        store.putValue("EMAIL_TODO_REQS", "[]");
        store.putValue("TODO_EVENTS", "[]");
        store.putValue("MSG_PROCESSED_MAP", "{}");
        store.putValue("FWD_WEB_USER_NAME", "webuser");
        AboutActivity about = menu(7, AboutActivity.class);
        assertEquals("Version: " + App.getAppVersion(app),
                ((TextView) about.findViewById(R.id.tvTitleAbountVersion)).getText().toString());

        clickText(about, R.string.clear_caches);
        confirm(true);
        assertEquals(app.getString(R.string.deleteOk), ShadowToast.getTextOfLatestToast());
        assertNull(store.getValue("EMAIL_TODO_REQS"));
        assertNull(store.getValue("TODO_EVENTS"));
        assertNull(store.getValue("MSG_PROCESSED_MAP"));
        assertEquals("webuser", store.getValue("FWD_WEB_USER_NAME"));

        clickText(about, R.string.share_this_app);
        Intent share = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(app.getString(R.string.shareThisAppContent), share.getStringExtra(Intent.EXTRA_TEXT));

        clickText(about, R.string.follow_wx);
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());
        assertFalse(about.isFinishing());
    }
}
