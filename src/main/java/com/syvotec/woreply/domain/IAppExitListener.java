package com.syvotec.woreply.domain;

import android.content.Context;

/**
 * Told when the app exits (App.addExitListener).
 */
public interface IAppExitListener {
    void appExit(Context appContext);
}
