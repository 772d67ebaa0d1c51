/*
 * Shows a confirmation dialog with a localized title and a text about removing Google Play events.
 * The confirm listener ignores the result, so the dialog only informs the user.
 */
package com.syvotec.woreply.util;

import android.app.Activity;

import com.brirodor.base.util.ConfirmDialog;
import com.syvotec.woreplyen.R;

public final class GooglePlayDialogs {
    public static void showRemoveGooglePlayConfirm(Activity activity) {
        String content = activity.getString(R.string.confirm_googleplayremoveevent);
        ConfirmDialog.show(activity, activity.getString(R.string.confirm_title), content,
                new ConfirmDialog.ConfirmListener() {

                    @Override
                    public void onConfirm(int result) {
                        // no op
                    }
                });
    }
}
