/*
 * Builds the notifications the app shows. showGeneralNotification posts a fixed-text alert that
 * opens MainActivity in a new task. getForegroundNotification builds the ongoing notification for
 * a foreground service. On Android O and later, it first registers the channel that
 * createNotificationChannel creates.
 */
package com.example.grapgame.antivirus.helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.example.grapgame.antivirus.R;
import com.example.grapgame.antivirus.ui.MainActivity;

public class NotificationUtils {

    private Context mContext;

    private NotificationUtils(Context context) {
        this.mContext = context;
    }

    /**
     * Creates a new object on every call, bound to the given context.
     */
    public static NotificationUtils newInstance(Context context) {
        return new NotificationUtils(context);
    }

    public void showGeneralNotification(String message) {
        Notification notification = buildNotification(message).build();
        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Always uses id 1, so each new alert replaces the one already shown.
        mNotificationManager.notify(1, notification);
    }

    private NotificationCompat.Builder buildNotification(String message) {
        Intent resultIntent = new Intent(mContext, MainActivity.class);
         // NEW_TASK with CLEAR_TASK opens MainActivity as the only activity in a fresh task.
         resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with request code 1 before
        // creating this one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext,1, resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
         return new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.app_logo)
                .setTicker(mContext.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentIntent(resultPendingIntent)
                .setContentTitle(mContext.getString(R.string.app_name))
                .setContentText("Malware detected : Open app and start a scan").setSmallIcon(R.mipmap.app_logo);
    }


    /**
     * Builds the ongoing notification that startForeground requires. The text comes from
     * contentText.
     */
    public static Notification getForegroundNotification(Context context,String contentText) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The MAIN action and LAUNCHER category match a launcher tap, so an existing task is
        // brought to the front.
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Below O the channel id is ignored, so any string works there.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? createNotificationChannel(context) : "1000";
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, channelId)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.app_logo)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(contentText)
                .setContentIntent(pendingIntent)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        return notification.build();
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static String createNotificationChannel(Context context) {
        String channelId = "av_chanel";
        String channelName = "AV_BG_SERVICE";

        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setLightColor(Color.BLUE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }

}
