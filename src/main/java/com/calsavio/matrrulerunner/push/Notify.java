package com.calsavio.matrrulerunner.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.calsavio.matrrulerunner.R;

/**
 * A Helper class contains a notification function that receives the context and text and uses it to show the notification.
 */
public class Notify {

    /**
     * Static counter, so ids are unique per process only and restart at 0 after the process dies.
     */
    private static int MessageID = 0;

    /**
     * This function show the notification that has a title, a content of the notification, a pending intent, and an int "MESSAGEID" increment the messageid to create a new notification.
     */
    public static void notification(Context context, String body, Intent intent, String title) {
        // Request code MessageID with FLAG_ONE_SHOT: each notification gets its own code, so a
        // newer one does not replace the pending intent of an earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MessageID, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(android.media.RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "default_channel")
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does nothing, so calling this on every
            // notification is harmless.
            NotificationChannel channel = new NotificationChannel("default_channel",
                    "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // Using a new id each time keeps earlier notifications on screen instead of replacing
        // them.
        notificationManager.notify(MessageID, notificationBuilder.build());
        MessageID++;
    }
}
