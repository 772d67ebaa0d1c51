package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

public class SaveMoneyConfig {
    public static int getSaveMoneySeconds(Context context) {
        // Blank or missing means the default of 15 seconds. A non-numeric stored value makes
        // Integer.parseInt throw NumberFormatException.
        String saveMoneySeconds = KeyValueStore.getInstance(context).getValue("DB_SAVEMONEY_SECONDS");
        if (FormatValidator.isBlank(saveMoneySeconds)) {
            return 15;
        }
        return Integer.parseInt(saveMoneySeconds);
    }

    public static void setSaveMoneySeconds(Context context, String secondsStr) {
        // The value is stored as given. It is checked only when it is read.
        KeyValueStore.getInstance(context).putValue("DB_SAVEMONEY_SECONDS", secondsStr);
    }
}
