/*
 * Runs a foreground service that listens on a SignalR hub at the server URL plus "Hub/Alertar" and
 * turns each "ReceiveNotification" message into a local notification. onCreate posts the
 * foreground notification, then ShowAlert opens the hub connection, prepares the tap intent and
 * starts a timer. On each tick the timer posts to the handler, which rebuilds the connection
 * through ShowAlert whenever it is missing or disconnected. The connection, pendingIntent and
 * timer fields are shared across these steps, and onDestroy stops the connection and cancels the
 * timer.
 */
package com.lanrazo.weightmanager.Services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;
import com.microsoft.signalr.HubConnectionState;
import com.lanrazo.weightmanager.R;
import com.lanrazo.weightmanager.app.HomeActivity;
import com.lanrazo.weightmanager.app.repository.Api;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {
    private final String ChannelId = "MANAGER_CH_01";
    private final String ChannelName = "MOBILE MANAGER CHANNEL";
    private final int NotificationId = 0;
    /**
     * Read again from Api.getServerUrl on every connection attempt, so a changed server address is
     * picked up at the next reconnect.
     */
    private String url = null;
    private PendingIntent pendingIntent;
    /**
     * Null until the first attempt and after a failed build; the timer treats null like a
     * disconnected hub.
     */
    private HubConnection connection;

    public NotificationService() {
    }

    /**
     * Created with the looper of the constructing thread, which is the main thread for a service.
     * Timer ticks posted here therefore run reconnection on the main thread rather than on the
     * timer's thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    public static final long NOTIFY_INTERVAL = 10000; // 10 seconds

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before ShowAlert: a service started in the foreground must call startForeground
        // promptly.
        StartForeground();
        ShowAlert();
    }

    @SuppressLint("SuspiciousIndentation")
    private void ShowAlert() {
        ReceivedAlert();
        SetPendingIntent();

        try {
            // One timer for the service's life: the first check runs at once, then every 10
            // seconds, and each check without a connected hub comes back here to reconnect.
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.scheduleAtFixedRate(new TimeDisplayTimerTask(), 0, NOTIFY_INTERVAL);
            }

        } catch (Exception ex) {
            Log.e("Error Socket !!", ex.getMessage());
        }
    }

    private void ReceivedAlert() {
        try {
            url = Api.getServerUrl(getApplicationContext());
            // Without a server URL nothing connects, but ShowAlert still starts the timer, which
            // retries on every tick until a URL is available.
            if (url == null) return;

            connection = HubConnectionBuilder.create(url + "Hub/Alertar").build();
            // Connects without blocking the main thread; the handler is registered once the hub
            // is connected. A failed start leaves it disconnected, so the timer tries again.
            connection.start().subscribe(this::ConnectionState, ex -> Log.e("Error conexion", String.valueOf(ex)));
        } catch (Exception ex) {
            Log.e("Error conexion", ex.getMessage());
            // Cleared so the next timer tick finds no connection and builds a new one.
            connection = null;
        }
    }

    @SuppressLint("CheckResult")
    private void ConnectionState() {
        // The handler is registered only after the hub reports CONNECTED. Each reconnect builds a
        // new HubConnection, so handlers do not pile up on one object.
        if (connection.getConnectionState() == HubConnectionState.CONNECTED) {
            // The hub method sends three strings; the third is ignored and the first two become
            // the notification's title and body.
            connection.on("ReceiveNotification", (title, body, data) -> {
                NotificationVersions();
                CreateNotification(title, body);
            }, String.class, String.class, String.class);
        } else Log.e("Error !!!", " Socket sin conexión al socket");
    }

    private void NotificationVersions() {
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
        notification.setVibrate(new long[]{1000, 1000});
        notification.setStyle(new NotificationCompat.BigTextStyle().bigText(body));
        notification.setDefaults(Notification.DEFAULT_SOUND);
        notification.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
        // All alerts use id 0, so a new one replaces the last; the foreground notification uses id
        // 1 and stays separate.
        notificationManagerCompat.notify(NotificationId, notification.build());
    }

    private void SetPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(getApplicationContext());

        taskStackBuilder.addParentStack(HomeActivity.class);
        taskStackBuilder.addNextIntent(intent);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (API 31) pending intents need an explicit mutability flag;
            // FLAG_UPDATE_CURRENT with request code 1 keeps one intent that each call refreshes.
            pendingIntent = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = taskStackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        }
    }

    private void StartForeground() {
        Intent notificationIntent = new Intent(this, HomeActivity.class);
        // A local intent used only by the foreground notification, separate from the pendingIntent
        // field used by alerts.
        PendingIntent pendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Notification notification = new NotificationCompat.Builder(this, ChannelId)
                    .setSmallIcon(R.drawable.ic_favicon_white)
                    .setContentTitle("Sofia Metrics")
                    .setContentText("Notificaciones activadas")
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel has to exist before startForeground posts a notification on it.
            notificationManager.createNotificationChannel(new NotificationChannel(ChannelId, ChannelName, NotificationManager.IMPORTANCE_HIGH));

            startForeground(1, notification);
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the connection and cancelling the timer keeps ticks from reconnecting after the
        // service is gone.
        if (connection != null) connection.stop();
        if (mTimer != null) mTimer.cancel();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may restart the service after killing it, which runs onCreate and reconnects;
        // redelivery of the start intent is not promised.
        return START_STICKY_COMPATIBILITY;
    }

    class TimeDisplayTimerTask extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (connection == null || connection.getConnectionState() == HubConnectionState.DISCONNECTED) {
                        ShowAlert();
                    }
                }
            });
        }
    }

}
