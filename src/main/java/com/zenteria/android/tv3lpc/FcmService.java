/*
 * Turns incoming push messages into system notifications that open MainActivity. onMessageReceived
 * reads Title, Body and an optional ChTitle from the data payload, and separately the title and
 * body of a notification payload, and passes each set to showNotification. showNotification skips
 * empty bodies, defaults the title to the app name, and attaches a one-shot PendingIntent. When a
 * channel title is present, it is passed through MainActivity.crypt with a fixed key and sent to
 * MainActivity as the "ChTitle" extra.
 */
package com.zenteria.android.tv3lpc;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmService extends FirebaseMessagingService {

    /**
     * Display the notification with the supplied title and body text.
     */
    private void showNotification(String title, String text, @Nullable String chTitle) {
        // A null or empty body produces no notification at all.
        if (!TextUtils.isEmpty(text)) {
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.app_name);
            }

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With a channel title only CLEAR_TOP is set, so a running MainActivity on top is
            // recreated and receives the extra in onCreate; otherwise SINGLE_TOP lets the existing
            // instance take the intent through onNewIntent.
            if(!TextUtils.isEmpty(chTitle))
                intent.putExtra("ChTitle", MainActivity.crypt(chTitle, "C*[3$cZ8hf$!6$n("));
            else
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The notification's ID is the request code, so each notification keeps its own
            // PendingIntent. Tapping one uses that intent up.
            int notificationId = (int) System.currentTimeMillis();
            // Casting the millisecond clock to int keeps only its low 32 bits, so the ID may be
            // negative; it still differs between notifications posted in different milliseconds.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, /*Request code*/ notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // Auto-cancel removes the notification on tap. The vibration pattern waits 100 ms and
            // then vibrates for 250 ms, and the light blinks green 300 ms on and 300 ms off.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.tv_notification)
                    .setLargeIcon(icon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setVibrate(new long[]{100, 250})
                    .setLights(Color.GREEN, 300, 300)
                    .setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            notificationManager.notify(notificationId /*ID of notification*/, notificationBuilder.build());
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // A message carrying both a data payload and a notification payload goes through both
        // blocks, so it can post two notifications with different IDs when each part has a body.
        if (remoteMessage.getData() != null) {
            if (remoteMessage.getData().size() > 0) {
                try {
                    if (!remoteMessage.getData().containsKey("ChTitle"))
                        showNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Body"), null);
                    else
                        showNotification(remoteMessage.getData().get("Title"), remoteMessage.getData().get("Body"), remoteMessage.getData().get("ChTitle"));
                    Log.d("FCM Service", "Message data payload: " + remoteMessage.getData());
                } catch (Exception ex) {
                    Log.e("FCM Service", ex.toString());
                }
            }
        }

        if (remoteMessage.getNotification() != null) {
            try {
                // The data payload's ChTitle is reused here, so a notification payload can still
                // carry a channel title.
                if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("ChTitle"))
                    showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData().get("ChTitle"));
                else {
                    showNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), null);
                    Log.d("FCM Service", "Message Notification Title: " + remoteMessage.getNotification().getTitle());
                }
            } catch (Exception ex) {
                Log.e("FCM Service", ex.toString());
            }
        }

    }
}
