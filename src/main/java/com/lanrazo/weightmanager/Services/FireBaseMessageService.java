/*
 * Turns incoming push messages into local notifications. onMessageReceived takes the title and
 * body and hands them to Message. Message makes sure the notification channel exists and builds
 * the tap action into pendingIntent, and only then posts the notification, since
 * CreateNotification reads that field. The channel id and name match those in NotificationService,
 * so both post to the same channel.
 */
package com.lanrazo.weightmanager.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.HomeActivity;

public class FireBaseMessageService extends FirebaseMessagingService {
    /**
     * The id is fixed, so repeated creation reuses one channel; creating a channel that already
     * exists with the same settings has no effect.
     */
    private final String ChannelId = "MANAGER_CH_01";
    private final String ChannelName = "MOBILE MANAGER CHANNEL";
    /**
     * Every notification is posted with id 0, so a new message replaces the one still shown
     * instead of stacking.
     */
    private final int NotificationId = 0;
    private PendingIntent pendingIntent;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Only the title and body of the notification payload are used; data fields are ignored,
        // and a message with data alone shows nothing.
        if (remoteMessage.getNotification() == null) return;
        String title = remoteMessage.getNotification().getTitle();
        String body = remoteMessage.getNotification().getBody();
        Message(title, body);
    }

    private void Message(String title, String body) {
        NotificationVersions();
        SetPendingIntent();
        CreateNotification(title, body);
    }

    private void NotificationVersions() {
        // Channels exist only from Android 8.0 (API 26); on older versions the builder's priority,
        // lights and vibration settings apply instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(ChannelId, ChannelName, NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private void CreateNotification(String title, String body) {
        NotificationCompat.Builder notification = new NotificationCompat.Builder(getApplicationContext(), ChannelId);
        notification.setSmallIcon(R.drawable.ic_favicon_white);
        notification.setContentTitle(title);
        notification.setContentText(body);
        notification.setColor(Color.GREEN);
        notification.setPriority(NotificationCompat.PRIORITY_MAX);
        notification.setLights(Color.GREEN, 1000, 1000);
        // The vibration pattern alternates off and on times in milliseconds: wait 1000 ms, then
        // vibrate 1000 ms.
        notification.setVibrate(new long[]{1000, 1000});
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        notification.setDefaults(Notification.DEFAULT_SOUND);
        notification.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        notificationManagerCompat.notify(NotificationId, notification.build());
    }

    private void SetPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());

        // The parent stack declared for HomeActivity is placed beneath it, so Back from the opened
        // screen follows that hierarchy.
        taskStackBuilder.addParentStack(HomeActivity.class);
        taskStackBuilder.addNextIntent(intent);

        // From Android 12 (API 31) pending intents need an explicit mutability flag; request code
        // 1 with FLAG_UPDATE_CURRENT makes each call update the same intent rather than add
        // another.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

}
