/*
 * Builds and posts the app's notifications: a foreground notification that keeps a given service
 * alive, a reminder with a caller-supplied icon and text, and cancellation by id. On Android O and
 * later, both builders come from one channel keyed by the package name; earlier versions use a
 * builder without a channel. Each posting method first stores the NotificationManager in a field,
 * which the channel helper relies on.
 */
package com.belleren.villz.eyesapp.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.belleren.villz.eyesapp.R;

public class NotificationUtils {

    /**
     * Assigned at the start of each public method; notificationChannel reads it, so it must be set
     * before that helper runs.
     */
    private NotificationManager notificationManager;

    public void notifyService(Context context, Service service) {
        String notificationText = context.getString(R.string.running_eyesapp);
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = notificationChannel(context);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notification = notificationBuilder.setContentTitle(notificationText)
                .setSmallIcon(R.drawable.ic_remove_red_eye_white_24dp)
                .setContentText(notificationText)
                .setTicker(notificationText)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();
        // Promotes the passed service to the foreground under the fixed id 1234.
        service.startForeground(1234, notification);
    }

    /**
     * Cancels whatever this app posted under the given id, for example 12 for the reminder.
     */
    public void stopNotification(Context context, int id) {
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(id);
    }

    public void timeNotificationReminder(Context context,
                                         int iconId,
                                         String notificationText) {
        notificationManager = (NotificationManager) context.getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder = notificationChannel(context);
        } else {
            notificationBuilder = new NotificationCompat.Builder(context);
        }
        notification = notificationBuilder.setContentTitle(notificationText)
                .setSmallIcon(iconId)
                .setContentText(notificationText)
                .setTicker("Usage monitoring")
                .setOngoing(true)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .build();

        // Because the id is always 12, each reminder replaces the previous one instead of
        // stacking.
        notificationManager.notify(/*notification id*/12, notification);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private NotificationCompat.Builder notificationChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(
                context.getPackageName(),
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setDescription(context.getString(R.string.app_name));
        notificationChannel.enableVibration(false);
        notificationChannel.setSound(null, null);
        // Importance drops from the constructor's HIGH to LOW before registration, so the channel
        // is registered as LOW.
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        notificationManager.createNotificationChannel(notificationChannel);
        return new NotificationCompat.Builder(context, context.getPackageName());
    }
}
