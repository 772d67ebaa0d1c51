/*
 * Persists the login flag as the string "true" or "false" under DB_LOGIN_STATE; isLoggedIn treats
 * a missing value or any other string as logged out.
 */
package com.syvotec.woreply.util;

import android.content.Context;

import com.syvotec.woreply.data.KeyValueStore;

/**
 * for app login
 */
public final class LoginState {
    public static void setLoggedIn(Context context, boolean loginState) {
        KeyValueStore.getInstance(context).putValue("DB_LOGIN_STATE", String.valueOf(loginState));
    }

    public static boolean isLoggedIn(Context context) {
        String loginState = KeyValueStore.getInstance(context).getValue("DB_LOGIN_STATE");
        if (loginState != null && loginState.equals("true")) {
            return true;
        } else {
            return false;
        }
    }
}
