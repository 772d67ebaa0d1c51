/*
 * Stores and reads missed-call forwarding preferences in KeyValueStore as strings: booleans as
 * their text form and the targets bean as Gson JSON. Each getter falls back to false or null when
 * the stored value is absent or does not pass the text check, so unset settings read as off.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.google.gson.Gson;
import com.syvotec.wozhuan3.common.lists.TextValidator;
import com.syvotec.woreply.data.KeyValueStore;
import com.syvotec.woreply.domain.IncludeTargetsBean;

public class MissedCallSettings {
    private static Gson gson = new Gson();

    public static void saveMissedCallFwdTargets(Context context, IncludeTargetsBean bean) {
        KeyValueStore.getInstance(context).putValue("DB_MISSED_CALL_FWD_TARGETS", gson.toJson(bean));
    }

    public static void saveMissedCallHangup(Context context, boolean b) {
        // String.valueOf writes "true" or "false", which the parseBoolean calls below read back
        // exactly.
        KeyValueStore.getInstance(context).putValue("DB_MISSED_CALL_HANGUP", String.valueOf(b));
    }

    public static boolean isMissedCallFwdEnabled(Context context) {
        String s = KeyValueStore.getInstance(context).getValue("MISSED_CALL_FWD_SWITCH");
        if (s== null) {
            s = "false";
        }
        // parseBoolean ignores case and treats anything other than true as false, so the null
        // replaced by "false" and any unexpected text both give false.
        return Boolean.parseBoolean(s);
    }
    public static boolean isMissedCallOnlyInContact(Context context) {
        String v = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_ONLY_IN_CONTACT");
        return TextValidator.hasText(v) && Boolean.parseBoolean(v);
    }

    public static IncludeTargetsBean getMissedCallFwdTargets(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_FWD_TARGETS");
        if (TextValidator.hasText(value)) {
            // Gson throws if the stored text is not valid JSON for the bean.
            return gson.fromJson(value, IncludeTargetsBean.class);
        }
        return null;
    }

    public static boolean isMissedCallHangup(Context context) {
        String value = KeyValueStore.getInstance(context).getValue("DB_MISSED_CALL_HANGUP");
        return TextValidator.hasText(value) && Boolean.parseBoolean(value);
    }
}
