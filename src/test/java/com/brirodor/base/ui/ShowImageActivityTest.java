package com.brirodor.base.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvotec.woreplyen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** An image with its HTML description; the download link opens after the confirm dialog. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AtNameResources.class)
public class ShowImageActivityTest {

    @Test
    public void showsImageDescriptionAndOpensDownloadAfterOk() {
        Intent intent = new Intent()
                .putExtra("imageName", "ic_search")
                .putExtra("imageDesc", "<b>VIP</b> forwards without limits")
                .putExtra("downloadUrl", "http://127.0.0.1/app.apk");
        ShowImageActivity activity = Robolectric.buildActivity(ShowImageActivity.class, intent).setup().get();

        assertNotNull(((ImageView) activity.findViewById(R.id.ivToShow)).getDrawable());
        assertEquals("VIP forwards without limits", ((TextView) activity.findViewById(R.id.tvToShow)).getText().toString());

        activity.findViewById(R.id.tvDownload).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Open the download link?", ((TextView) dialog.findViewById(R.id.tvDialogContent)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());
    }
}
