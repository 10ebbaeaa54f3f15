// Stand-in for Firebase's messaging service: a start with a message's extras ("from" and the data)
// delivers it to onMessageReceived on a worker thread.
package com.google.firebase.messaging;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class FirebaseMessagingService extends IntentService {
    public FirebaseMessagingService() {
        super("FirebaseMessagingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Map<String, String> dati = new HashMap<>();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            for (String chiave : extra.keySet()) {
                dati.put(chiave, extra.getString(chiave));
            }
        }
        onMessageReceived(new RemoteMessage(dati.remove("from"), dati));
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
