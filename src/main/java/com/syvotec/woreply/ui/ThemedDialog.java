/*
 * Dialog whose one-argument constructor applies R.style.AppTheme; the two-argument form passes any
 * given style through to Dialog.
 */
package com.syvotec.woreply.ui;

import android.app.Dialog;
import android.content.Context;

import com.syvotec.woreplyen.R;

/**
 * 统一主题的弹出窗口
 */
public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context) {
        this(context, R.style.AppTheme);
    }

    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
