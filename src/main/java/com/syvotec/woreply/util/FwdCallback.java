/*
 * Callbacks reporting a forward's result with task id, error, and finish.
 */
package com.syvotec.woreply.util;

import android.content.Context;

public interface FwdCallback {
    public void onResult(Context context, String taskId);

    public void onError(Exception error);

    public void onFinish();
}
