// Stand-in for Firebase's instance id (the push service, a server that commands devices, can't be
// had here). It holds this device's push token; when it makes a new one it hands it on, as the push
// service does, by starting the app's service for com.google.firebase.INSTANCE_ID_EVENT.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId istanza = new FirebaseInstanceId();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return istanza;
    }

    public synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString();
            Application app = ActivityThread.currentApplication();
            if (app != null) {
                app.startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName()));
            }
        }
        return token;
    }

    public synchronized void deleteInstanceId() {
        token = null;
    }
}
