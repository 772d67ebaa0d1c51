package com.syvotec.woreply;

import static com.syvotec.woreply.UiSteps.await;
import static com.syvotec.woreply.UiSteps.type;
import static android.os.Looper.getMainLooper;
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
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirodor.base.ui.AtNameResources;
import com.brirodor.base.ui.ShowImageActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.stubs.PhoneProviders;
import com.syvotec.woreply.stubs.VendorServer;
import com.syvotec.woreply.ui.account.EditLoginActivity;
import com.syvotec.woreply.ui.account.EditRegisterActivity;
import com.syvotec.woreply.ui.main.MainActivity;
import com.syvotec.woreply.ui.main.SplashActivity;
import com.syvotec.woreply.ui.misc.EditLockSettingsActivity;
import com.syvotec.woreply.ui.vip.BuyCodeActivity;
import com.syvotec.woreply.ui.vip.EditVIPActivity;
import com.syvotec.woreply.ui.vip.VipInfoActivity;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreply.util.LoginState;
import com.syvotec.woreplyen.R;
import com.syvotec.wozhuan3.common.lists.LoginEncoder;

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


/** Account, VIP and licence checks, against the vendor's server stand-in (no licence anywhere). */
@RunWith(RobolectricTestRunner.class)
public class AccountVipTest {
    Context context;
    VendorServer server;

    @Before
    public void setUp() throws Exception {
        EngineTest.freshStatics();
        context = RuntimeEnvironment.getApplication();
        PhoneProviders.register(Robolectric::setupContentProvider);
        server = VendorServer.start(0);
        SmsUrls.SERVER = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }


    /** Launcher → SplashActivity (registers the device, checks the licence) → MainActivity. */
    MainActivity start() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }


    static TextView dialogText() {
        return (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogContent);
    }

    static void answer(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void registerSignInSignOut() throws Exception {
        MainActivity main = start();
        await(() -> server.bodies("/api/regAutoReply").size() == 1
                && KeyValueStore.getInstance(context).getValue("REGISTER_LAST_TIME") != null);

        shadowOf(main).clickMenuItem(9);
        EditRegisterActivity register = open(main, EditRegisterActivity.class);
        type(register, R.id.etLocalPhone, "12345");
        register.findViewById(R.id.btnSaveRegister).performClick();
        assertTrue(ShadowToast.showedToast("Please enter a valid mobile phone number"));
        type(register, R.id.etLocalPhone, "13912345678");
        type(register, R.id.etRegNickName, "Ann");
        type(register, R.id.etRegPasswd1, "secret1");
        type(register, R.id.etRegPasswd2, "secret2");
        register.findViewById(R.id.btnSaveRegister).performClick();
        assertTrue(ShadowToast.showedToast("The two passwords differ"));
        type(register, R.id.etRegPasswd2, "secret1");
        register.findViewById(R.id.btnSaveRegister).performClick();
        await(register::isFinishing);
        assertEquals("Registered and signed in", ShadowToast.getTextOfLatestToast());
        assertTrue(server.bodies("/api/regall").get(0).contains("\"phoneNumber\":\"13912345678\""));

        shadowOf(main).clickMenuItem(10);
        EditLoginActivity login = open(main, EditLoginActivity.class);
        assertTrue(((TextView) login.findViewById(R.id.tvLoginState)).getText().toString().contains("Nickname: Ann"));
        login.findViewById(R.id.btnSaveLogout).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(LoginState.isLoggedIn(context));
        assertEquals("Signed out", ShadowToast.getTextOfLatestToast());

        shadowOf(main).clickMenuItem(10);
        login = open(main, EditLoginActivity.class);
        type(login, R.id.etLoginUsername, "13912345678");
        type(login, R.id.etLoginPasswd, "wrongpw");
        login.findViewById(R.id.btnSaveLogin).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && dialogText() != null);
        assertEquals("Wrong user name or password", dialogText().getText().toString());
        assertFalse(LoginState.isLoggedIn(context));
        ShadowDialog.getLatestDialog().dismiss();

        shadowOf(main).clickMenuItem(10);
        login = open(main, EditLoginActivity.class);
        type(login, R.id.etLoginUsername, "13912345678");
        type(login, R.id.etLoginPasswd, "secret1");
        login.findViewById(R.id.btnSaveLogin).performClick();
        await(() -> LoginState.isLoggedIn(context) && server.bodies("/api/regAutoReply").size() == 2);
        assertEquals("Ann", KeyValueStore.getInstance(context).getValue("user.nickname"));
        String reqJson = new Gson().fromJson(server.bodies("/api/regAutoReply").get(1), JsonObject.class).get("reqJson").getAsString();
        assertTrue(LoginEncoder.crypt(reqJson, "regAutoReply").contains("\"webUserName\":\"13912345678\""));
        assertEquals("Back up your settings to the cloud now?", dialogText().getText().toString());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
    }

    @Test
    @Config(shadows = AtNameResources.class)
    public void vipTabCodeRefusedBuyInfoDiffUnbind() throws Exception {
        MainActivity main = start();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(5);
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rlNotVIP).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rlIsVIP).getVisibility());

        // the VIP tab's own button (the Forwarding tab has one too)
        main.findViewById(R.id.rlNotVIP).findViewById(R.id.btnVIPNow).performClick();
        EditVIPActivity vip = open(main, EditVIPActivity.class);
        type(vip, R.id.etVipPasswd, "ABCD-EFGH-IJKL");
        vip.findViewById(R.id.btnSaveVip1).performClick();
        assertEquals("A code has 19 characters with dashes, e.g. ABCD-EFGH-IJKL-MNOP", ShadowToast.getTextOfLatestToast());
        type(vip, R.id.etVipPasswd, "abcd-efgh-ijkl-mnop");
        vip.findViewById(R.id.btnSaveVip1).performClick();
        await(() -> "Activation failed:The code was refused".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject vipRequest = new Gson().fromJson(server.bodies("/api/regAutoReplyVipP2").get(0), JsonObject.class);
        assertEquals("QUJDRC1FRkdILUlKS0wtTU5PUA==", vipRequest.get("vp").getAsString());
        ShadowToast.reset();
        vip.findViewById(R.id.btnSaveVip2).performClick();
        await(() -> "Activation failed:The code was refused".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.bodies("/api2/regAutoReplyVipP2").size());
        assertFalse(LicenseManager.isLicenseValid(context));

        vip.findViewById(R.id.btnGotoBuy).performClick();
        Intent shop = shadowOf(vip).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(context.getString(R.string.shop_url), shop.getDataString());
        vip.findViewById(R.id.btnGotoBuy2).performClick();
        assertNotNull(open(vip, BuyCodeActivity.class).findViewById(R.id.webViewBuyCode));

        main.findViewById(R.id.btnVIPInfo1).performClick();
        open(main, VipInfoActivity.class);
        main.findViewById(R.id.btnShowDiff).performClick();
        ShowImageActivity diff = open(main, ShowImageActivity.class);
        assertNotNull(((ImageView) diff.findViewById(R.id.ivToShow)).getDrawable());

        main.findViewById(R.id.btnVIPUnbind).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        await(() -> "VIP unbound from this phone".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.bodies("/api/unregVipAutoReply").size());
        assertEquals("", KeyValueStore.getInstance(context).getValue("LC"));
    }

    @Test
    public void licenceChecksRefuse() throws Exception {
        long thirtyOneDaysAgo = System.currentTimeMillis() - 31L * 24 * 60 * 60 * 1000;
        KeyValueStore.getInstance(context).putValue("REGISTER_LAST_TIME", String.valueOf(thirtyOneDaysAgo));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        shadowOf(getMainLooper()).idle();
        assertNull(shadowOf(splash).getNextStartedActivity());
        android.app.AlertDialog blocked = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Registration expired. Please register again.", shadowOf(blocked).getMessage().toString());
        blocked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        // the registration made at that start reaches the stand-in: the next start passes
        await(() -> Long.parseLong(KeyValueStore.getInstance(context).getValue("REGISTER_LAST_TIME")) > thirtyOneDaysAgo);
        // twenty days after the last registration the start warns of the 10 days left
        KeyValueStore.getInstance(context).putValue("REGISTER_LAST_TIME", String.valueOf(System.currentTimeMillis() - 20L * 24 * 60 * 60 * 1000));
        MainActivity main = start();
        assertFalse(main.isFinishing());
        assertTrue(ShadowToast.showedToast("Please register again within 10 days."));

        // a screen that asks for the access check (the app lock) does not open
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.rlNavLock).performClick();
        EditLockSettingsActivity lock = open(main, EditLockSettingsActivity.class);
        assertTrue(lock.isFinishing());
        assertEquals(context.getString(R.string.not_vip_yet), ShadowToast.getTextOfLatestToast());
    }
}
