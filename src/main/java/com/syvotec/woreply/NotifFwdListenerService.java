package com.syvotec.woreply;

import android.app.Notification;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.syvotec.woreply.domain.FwdNotifSettings;
import com.syvotec.woreply.domain.MsgFwdRequest;
import com.syvotec.woreply.util.NotifSettingsStore;
import com.syvotec.woreplyen.R;

/**
 * Notification forwarding: the system hands every posted notification to this listener once the
 * user has allowed it; those of the apps chosen in EditNotifFwdSettingsActivity go to the targets.
 */
public class NotifFwdListenerService extends NotificationListenerService {

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        FwdNotifSettings settings = NotifSettingsStore.loadNotifSettings(this);
        if (settings == null || !settings.isSwitchOn() || settings.getTargets() == null
                || settings.getPackageNames() == null || !settings.getPackageNames().contains(sbn.getPackageName())) {
            return;
        }
        Bundle extras = sbn.getNotification().extras;
        CharSequence title = extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence text = extras.getCharSequence(Notification.EXTRA_TEXT);
        String app = sbn.getPackageName();
        try {
            PackageManager pm = getPackageManager();
            app = pm.getApplicationLabel(pm.getApplicationInfo(app, 0)).toString();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        MsgFwdRequest request = new MsgFwdRequest();
        request.setType(MsgFwdRequest.MSG_TYPE_NOTIF);
        request.setFrom(app);
        request.setRecvTime(sbn.getPostTime());
        request.setContent(String.format(getString(R.string.notif_fwd_content), app,
                title == null ? "" : title, text == null ? "" : text));
        request.setTarget(settings.getTargets());
        CallLogMonitor.forwardRequest(this, request);
    }
}
