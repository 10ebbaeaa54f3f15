package it.misanor.cooktogether;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

// riceve i messaggi push del vecchio canale e li passa a GcmIntentService
public class LibreriaNotifiche extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName servizio = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, intent.setComponent(servizio));
    }
}
