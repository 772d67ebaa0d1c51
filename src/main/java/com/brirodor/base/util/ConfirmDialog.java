package com.brirodor.base.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.brirodor.base.AppResourceIds;

/**
 * A yes/no dialog. The listener hears 0 for OK and 1 for Cancel.
 */
public final class ConfirmDialog {
    public static final int OK = 0;
    public static final int CANCEL = 1;

    public interface ConfirmListener {
        void onConfirm(int which);
    }

    private ConfirmDialog() {
    }

    public static AlertDialog show(Activity activity, int titleRes, int msgRes, ConfirmListener listener) {
        return show(activity, activity.getString(titleRes), activity.getString(msgRes), listener);
    }

    /**
     * @param title may be null for a dialog without a title
     */
    public static AlertDialog show(Activity activity, String title, String msg, final ConfirmListener listener) {
        View content = activity.getLayoutInflater().inflate(AppResourceIds.LayoutIds.dialog_textview, null);
        ((TextView) content.findViewById(AppResourceIds.ViewIds.tvDialogContent)).setText(msg);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setView(content)
                .setPositiveButton(AppResourceIds.StringIds.confirm_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(OK);
                    }
                })
                .setNegativeButton(AppResourceIds.StringIds.confirm_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onConfirm(CANCEL);
                    }
                });
        if (title != null) {
            builder.setTitle(title);
        }
        return builder.show();
    }
}
