/*
 * Turns incoming Firebase Cloud Messaging data messages into system notifications.
 * onMessageReceived reads the body and id_cuoco entries of the data payload and hands them to
 * GeneraNotifica. GeneraNotifica builds a notification whose tap opens HomeTabActivity, with the
 * cook id attached as id_cuoco_notifica.
 */
package it.misanor.cooktogether;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFcmListenerService extends FirebaseMessagingService {
    private final String TAG = "MyFcmListenerService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        String from = remoteMessage.getFrom();
        Log.d(TAG, "From: " + from);

        // Only the data payload is read; a missing key yields null text or a null id.
        String testo = remoteMessage.getData().get("body");
        String id_cuoco = remoteMessage.getData().get("id_cuoco");
        GeneraNotifica(testo, id_cuoco);
    }

    private void GeneraNotifica(String messaggio, String id_cuoco){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        Intent notificationIntent = new Intent(this, HomeTabActivity.class);
        notificationIntent.putExtra("id_cuoco_notifica", id_cuoco);
        Log.d(TAG, "ID_CUOCO RICEVUTO: " + id_cuoco);

        // The millisecond clock, cut down to int, serves as both the PendingIntent request code
        // and the notification id. So messages arriving at different times get separate
        // notifications, and each intent keeps its own cook id instead of being overwritten by
        // FLAG_UPDATE_CURRENT.
        int idNotifica = (int)System.currentTimeMillis();
        PendingIntent contentIntent = PendingIntent.getActivity(this, idNotifica, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher));

        String titolo = this.getString(R.string.app_name);
        builder.setContentTitle(titolo);
        builder.setContentText(messaggio);
        // DEFAULT_ALL applies the default sound, vibration and lights; auto-cancel removes the
        // notification once it is tapped.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(idNotifica, builder.build());

    }
    public void sendMessage(){

    }
}
