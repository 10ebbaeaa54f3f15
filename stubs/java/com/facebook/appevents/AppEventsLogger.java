// Stand-in for Facebook's analytics logger: events are kept in memory, nothing is sent.
package com.facebook.appevents;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> eventi = new ArrayList<>();

    public static void activateApp(Context context) {
    }

    public static void deactivateApp(Context context) {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String nome) {
        synchronized (eventi) {
            eventi.add(nome);
        }
    }
}
