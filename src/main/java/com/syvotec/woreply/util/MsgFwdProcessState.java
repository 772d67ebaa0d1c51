/*
 * Tracks per-request forwarding progress as two independent flags in KeyValueStore maps keyed by
 * request.getKey(): one for in progress and one for done. A flag counts as set only when its
 * stored value is exactly "true". markProcessed leaves the in-progress flag alone, so
 * clearProcessing is the only call here that removes it.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.wozhuan3.common.lists.TextValidator;

public class MsgFwdProcessState {
    public static boolean isProcessed(Context context, MsgFwdRequest request) {
        // Requests with equal keys share state, so a repeated request with the same key reads as
        // already processed.
        String mapValue = KeyValueStore.getInstance(context).getMapValue("DB_MFR_PROCESS_MAP", request.getKey());
        return TextValidator.hasText(mapValue) && mapValue.equals("true");
    }

    public static boolean isProcessing(Context context, MsgFwdRequest request) {
        String mapValue = KeyValueStore.getInstance(context).getMapValue("DB_MFR_PROCESSING_MAP", request.getKey());
        return TextValidator.hasText(mapValue) && mapValue.equals("true");
    }

    public static void markProcessing(Context context, MsgFwdRequest request) {
        KeyValueStore.getInstance(context).putMapValue("DB_MFR_PROCESSING_MAP", request.getKey(), "true");
    }

    public static void markProcessed(Context context, MsgFwdRequest request) {
        KeyValueStore.getInstance(context).putMapValue("DB_MFR_PROCESS_MAP", request.getKey(), "true");
    }
    public static void clearProcessing(Context context, MsgFwdRequest request) {
        KeyValueStore.getInstance(context).removeMapValue("DB_MFR_PROCESSING_MAP", request.getKey());
    }
}
