/*
 * Builds and posts the app's notifications and forward toasts. A persistent low-priority
 * notification, on a low-importance channel created on demand, backs the foreground service.
 * Forward results and general messages go out as standard notifications whose tap opens
 * SplashActivity with the message details as extras. Notifications posted with the fixed id
 * Integer.MAX_VALUE replace one another, while showBigTextNotification picks a random id so each
 * one stays. On Android 8.0 and above the channel is created before posting.
 */
package com.syvotec.woreply.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.syvotec.woreply.EventTracker;
import com.syvotec.woreply.domain.SMSForwardLog;
import com.syvotec.woreply.ui.main.SplashActivity;
import com.syvotec.woreplyen.R;
import com.brirodor.base.util.ContactUtils;

import java.util.Random;

public class NotificationHelper {
    /**
     * Shared source of notification ids for showBigTextNotification.
     */
    private static Random random = new Random();
    private NotificationHelper() {
        // private constructor to prevent instantiation
    }

    private static int getNotificationIcon() {
        // On Android 5.0 (API 21) and above the ic_at drawable is chosen, otherwise the launcher
        // mipmap; the result fills the image in the custom layout.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.ic_at : R.mipmap.ic_launcher;
    }


    public static Notification getOngoingNotification(Context context) {
        String message = context.getString(R.string.ongoing_service);
        return buildOngoingNotification(context, message);
    }

    public static Notification buildOngoingNotification(Context context, String message) {
        String title = context.getString(R.string.ongoing_fwd);
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("msgContent", message);
        // SplashActivity receives 787 for this notification, whereas the other notifications here
        // pass 786.
        notificationIntent.putExtra("notificationID", 787);
        //使用PendingIntent能够让其他进程以我们当前应用程序的权限去执行这段Intent
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                0);
        RemoteViews customNotificationLayout;
        customNotificationLayout = new RemoteViews(context.getPackageName(), R.layout.custom_notification);
        customNotificationLayout.setImageViewResource(R.id.notification_image, getNotificationIcon());
        customNotificationLayout.setTextViewText(R.id.notification_title, title);
        customNotificationLayout.setTextViewText(R.id.notification_text, message);

        // The channel id argument is evaluated first, so the low-importance channel exists before
        // the notification is built; below Android 8.0 the empty id is ignored by the compat
        // builder.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, ensureGoingNotifChannel(context))
                .setCustomContentView(customNotificationLayout)
                .setSmallIcon(R.drawable.ic_notif)
                .setAutoCancel(true)
                .setOngoing(true)
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MIN);
        return notificationBuilder.build();
    }

    public static void startForegroundNotification(Service service, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Foreground start runs only on Android 8.0 and above, and the fixed id 1337 means
            // repeated calls update the same notification.
            int NOTIFICATION_ID = 1337;
            service.startForeground(NOTIFICATION_ID, getOngoingNotification(context));
        }
    }

    private static void ensureMessageChannel(Context context, NotificationManager notificationManager) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.msg_notif_channel_name);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            String id = "Message_Notification";
            // Creating a channel whose id already exists does not replace it, so this can run
            // before every post.
            NotificationChannel mChannel = new NotificationChannel(id, name, importance);
            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // Values are milliseconds that alternate between waiting and vibrating, starting with
            // a 100 ms wait.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationManager.createNotificationChannel(mChannel);
        }
    }

    public static void showNotification(Context context, String title, String message) {
        // Android 4.1 (API 16) and above get the expandable big-text style, and older versions get
        // the compact layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showBigTextNotification(context, title, message);
        } else {
            showCompactNotification(context, title, message);
        }
    }

    public static void showForwardSuccessNotification(Context context, String from, String to, String message) {
        SMSForwardLog smsForwardLog = new SMSForwardLog();
        try {
            try {
                // Each contact name replaces the raw number when the lookup finds one, so a known
                // sender shows its saved name in both the extras and the text.
                String contactName = ContactUtils.findContactNameByNumber(context, from);
                smsForwardLog.setFrom(from);
                if (contactName != null) {
                    smsForwardLog.setFrom(contactName);
                }

                contactName = ContactUtils.findContactNameByNumber(context, to);
                smsForwardLog.setTo(to);
                if (contactName != null) {
                    smsForwardLog.setTo(contactName);
                }

                smsForwardLog.setMsg(message);
                smsForwardLog.setTime(System.currentTimeMillis());
            } catch (Exception e) {
                // A failed lookup is logged and the setters after it are skipped, so the log keeps
                // only what was set before the failure, and the notification is still posted.
                Log.e("WoReply2", e.getMessage(), e);
            }
        } finally {
        }

        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("msgTime", smsForwardLog.getTime() + "");
        notificationIntent.putExtra("msgContent", smsForwardLog.getMsg());
        notificationIntent.putExtra("msgFrom", smsForwardLog.getFrom());
        notificationIntent.putExtra("msgTo", smsForwardLog.getTo());
        notificationIntent.putExtra("notificationID", 786);
        // The current time cast to int serves as the request code, so this PendingIntent is kept
        // apart from earlier ones and carries its own extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                0);
        NotificationManager notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));

        CharSequence title = context.getString(R.string.fwdok_notif_name);
        String shortMessage = message;
        // Bodies longer than 10 characters are cut; for example, "Hello world!" (12 characters)
        // becomes "Hello worl...".
        if (message.length() > 10) {
            shortMessage = message.substring(0, 10) + "...";
        }

        // The format string takes the sender, the target and the shortened body, in that order.
        CharSequence content = String.format(context.getString(R.string.fwdok_notif_content), smsForwardLog.getFrom(),smsForwardLog.getTo(), shortMessage);

        EventTracker.trackEvent("NEW_MESSAGE_NOTIFY");
        Notification.Builder builder = new Notification.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("Message_Notification");
        }
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_action_wozhuan);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        Notification notification = builder.getNotification();
        // The message channel is created just before notify, so on Android 8.0 and above the
        // channel set on the builder exists when the notification is posted.
        ensureMessageChannel(context, notificationManager);
        // The fixed id means each new success replaces the previous one; showCompactNotification
        // and showSimpleNotification use the same id and replace it too.
        notificationManager.notify(Integer.MAX_VALUE, notification);
    }

    public static void showPopupToast(final Context context, final String from, final String to, final String body, String smsId) {
        // The pop-up notice ("tan"): handed the sender, target and body; on the main thread, as
        // forwards also run on worker threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Unlike the success notification, the toast shows the body in full.
                Toast.makeText(context, String.format(context.getString(R.string.fwdok_notif_content), from, to, body), Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String ensureGoingNotifChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getString(R.string.going_notif_channel_name);
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel("GOING_NOTIF_CHANNEL_ID", channelName,
                    importance);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
            return notificationChannel.getId();
        } else {
            return "";
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showBigTextNotification(Context context, String title, String message) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("msgContent", message);
        notificationIntent.putExtra("notificationID", 786);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT refreshes the extras if a PendingIntent with the same request code
        // already exists.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));

        Notification.Builder builder;

        builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_action_wozhuan)
                .setStyle(new Notification.BigTextStyle()
                        .bigText(message))
                .setContentIntent(contentIntent)
                .setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();
        // Assigning flags replaces any the builder set. FLAG_INSISTENT repeats the sound until the
        // notification is cancelled or the shade is opened, and FLAG_AUTO_CANCEL removes it on
        // tap.
        notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
        // A random id per call lets these notifications stack instead of replacing each other; two
        // collide only if the same random number comes up again.
        notificationManager.notify(random.nextInt(Integer.MAX_VALUE), notification);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void showCompactNotification(Context context, String title, String message) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("msgContent", message);
        notificationIntent.putExtra("notificationID", 786);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                0);

        NotificationManager notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));

        // content keeps the full text before message is shortened, so the main line shows
        // everything and only the subtext is cut. For example, a 50-character message gives a
        // 48-character subtext: 45 characters plus "...".
        CharSequence content = message;
        if (message.length() > 45) {
            message = message.substring(0, 45) + "...";
        }

        Notification notification;

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_action_wozhuan);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setSubText(message);
        builder.setNumber(100);
        notification = builder.build();
        notification = builder.getNotification();

        notificationManager.notify(Integer.MAX_VALUE, notification);
    }

    public static void showSimpleNotification(Context context, String title, String message) {
        Intent notificationIntent = new Intent(context, SplashActivity.class);
        notificationIntent.putExtra("msgContent", message);
        notificationIntent.putExtra("notificationID", 786);
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent,
                0);

        NotificationManager notificationManager = ((NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE));

        // content keeps the full text, which is what this notification shows.
        CharSequence content = message;
        if (message.length() > 45) {
            message = message.substring(0, 45) + "...";
        }

        Notification notification;

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(R.drawable.ic_action_wozhuan);
        builder.setContentIntent(contentIntent);
        builder.setOngoing(true);
        builder.setNumber(100);
        notification = builder.getNotification();

        // Uses the same fixed id as the forward-success and compact notifications, so posting here
        // replaces whichever of them is showing.
        notificationManager.notify(Integer.MAX_VALUE, notification);
    }
}
