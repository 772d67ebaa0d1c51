/*
 * Sends app-local broadcasts through LocalBroadcastManager, so only receivers registered in this
 * process get them. Each intent carries an extra keyed by its own action string. Failures are
 * logged through AppLog.logError and reported as a false result instead of being thrown.
 */
package com.syvotec.woreply.util;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BroadcastSender {
    public static boolean sendNetworkChangedBroadcast(Context context) {
        return sendBroadcast(context, "com.syvotec.wozhuan3.NETWORK_CHANGED");
    }

    public static boolean sendBroadcast(Context context, String action) {
        // An empty map means the intent carries only the action-keyed extra, whose value is the
        // action itself.
        return sendBroadcastWithExtras(context, action, new HashMap<String, String>());
    }

    public static boolean sendBroadcastWithExtra(Context context, String action, String value) {
        try {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(action);
            // Here the action-keyed extra holds the caller's value instead of the action string.
            intent.putExtra(action, value);
            return manager.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.logError("", e);
            return false;
        }
    }

    public static boolean sendBroadcastWithExtras(Context context, String action, Map<String, String> args) {
        try {
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
            Intent intent = new Intent(action);
            intent.putExtra(action, action);
            if (args != null) {
                Set<String> keys = args.keySet();
                // Extras are added after the action-keyed one, so a map key equal to the action
                // overwrites that extra.
                for (String key : keys) {
                    intent.putExtra(key, args.get(key));
                }
            }
            return manager.sendBroadcast(intent);
        } catch (Exception e) {
            AppLog.logError("", e);
            return false;
        }
    }
}
