package com.brirodor.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;

import com.brirodor.base.ui.ChooseContactsActivity;
import com.brirodor.base.ui.EditFwdTimeRangeChooseActivity;
import com.brirodor.base.ui.EditTimeRangeActivity;
import com.karumi.dexter.DexterActivity;
import com.syvotec.woreply.util.AccessCheckerImpl;
import com.syvotec.woreply.util.LicenseManager;
import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A sub-screen's toolbar with Up, its permission request, its access check and the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
public class SubScreenTest {

    /** A base screen guarded by the app's checker, as the licensed screens are; no licence is stored. */
    public static class Guarded extends EditFwdTimeRangeChooseActivity {
        @Override
        protected AccessChecker getAccessChecker() {
            return AccessCheckerImpl.getInstance();
        }
    }

    @Test
    public void toolbarUpAndDeniedPermission() {
        ChooseContactsActivity activity = Robolectric.buildActivity(ChooseContactsActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        Intent dexter = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        DexterActivity asking = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        asking.onRequestPermissionsResult(shadowOf(asking).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(getMainLooper()).idle();
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void screenWithoutLicenceCloses() {
        // an earlier test of this JVM may have left a licence in LicenseManager's cache
        LicenseManager.resetLicense(RuntimeEnvironment.getApplication());
        Guarded activity = Robolectric.buildActivity(Guarded.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals("This feature needs a VIP licence", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void confirmOkStaysCancelSavesEmptyList() {
        EditTimeRangeActivity activity = Robolectric.buildActivity(EditTimeRangeActivity.class).setup().get();
        activity.findViewById(R.id.tvSaveRuleTimeRanges).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tvSaveRuleTimeRanges).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("[]", shadowOf(activity).getResultIntent().getStringExtra("timeRangeListJsonString"));
    }
}
