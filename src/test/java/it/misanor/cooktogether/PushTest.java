/*
 * Checks three push paths, each by building the service with Robolectric and calling its callback
 * directly. FCM data messages become system notifications whose tap opens the home tab and then a
 * cook's detail. Deleting the instance token yields a new one that the refresh handler stores in
 * default preferences and sends to the server. The older c2dm receiver hands messages to
 * GcmIntentService, which broadcasts when HomeTabActivity is on top and posts a notification
 * otherwise. Results are read from shadows of the notification manager, preferences, broadcasts
 * and started intents.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import server.ServerCook;

public class PushTest extends Banco {

    @Test
    public void messaggioPushApreIlCuoco() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        accedi(cuoco("luigi", "b"));
        Map<String, String> dati = new HashMap<>();
        dati.put("body", "mario ha pubblicato una ricetta");
        dati.put("id_cuoco", String.valueOf(mario.id));
        MyFcmListenerService fcm = Robolectric.buildService(MyFcmListenerService.class).create().get();
        fcm.onMessageReceived(new RemoteMessage("push", dati));
        // Separates the two receipts in time before the second message, which carries only
        // id_cuoco; two distinct notifications are expected afterwards.
        Thread.sleep(5);
        fcm.onMessageReceived(new RemoteMessage("push", Collections.singletonMap("id_cuoco", String.valueOf(cuoco("gina", "c").id))));

        NotificationManager gestore = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(gestore).getAllNotifications().size());
        // The notification is picked by its text, so nothing depends on the order in the manager's
        // list.
        Notification notifica = shadowOf(gestore).getAllNotifications().stream()
                .filter(n -> "mario ha pubblicato una ricetta".equals(shadowOf(n).getContentText())).findFirst().get();
        // The tap intent opens HomeTabActivity, which at once starts the cook detail with
        // id_dettaglio_cuoco set to mario's id as a string.
        Intent home = shadowOf(notifica.contentIntent).getSavedIntent();
        HomeTabActivity h = apri(HomeTabActivity.class, home);
        Intent dettaglio = prossima(h);
        assertEquals(String.valueOf(mario.id), dettaglio.getStringExtra("id_dettaglio_cuoco"));
        DettaglioCuocoActivity d = apri(DettaglioCuocoActivity.class, dettaglio);
        attendi(() -> d.getWindow().getDecorView().findViewById(R.id.cookName) != null
                && "mario".equals(testo(d.getWindow().getDecorView(), R.id.cookName)));
    }

    @Test
    public void tokenNuovoSalvatoEInviato() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        accedi(mario);
        String vecchio = FirebaseInstanceId.getInstance().getToken();
        // Running DeleteTokenService synchronously must change the instance token and queue a
        // start for the INSTANCE_ID_EVENT service, found by skipping other started services.
        Robolectric.buildIntentService(DeleteTokenService.class, new Intent(app, DeleteTokenService.class)).create().handleIntent();
        String nuovo = FirebaseInstanceId.getInstance().getToken();
        assertNotEquals(vecchio, nuovo);
        Intent evento = shadowOf(app).getNextStartedService();
        while (evento != null && !"com.google.firebase.INSTANCE_ID_EVENT".equals(evento.getAction())) evento = shadowOf(app).getNextStartedService();
        assertTrue(evento != null);

        // The refresh handler stores the new token under PROPERTY_REG_ID with appVersion 1 and
        // sends it, so mario's server token matches it.
        Robolectric.buildService(MyInstanceIDListenerService.class, evento).create().get().onTokenRefresh();
        assertEquals(nuovo, PreferenceManager.getDefaultSharedPreferences(app).getString(MyInstanceIDListenerService.PROPERTY_REG_ID, null));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(app).getInt("appVersion", 0));
        assertEquals(nuovo, mario.token);
    }

    @Test
    public void vecchioCanalePushInPrimoPianoOInNotifica() {
        Intent messaggio = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("testo", "Nuovo commento").putExtra("parametri", "7");
        // The legacy receiver only forwards the message to GcmIntentService, and that started
        // intent is reused for both branches below.
        new LibreriaNotifiche().onReceive(app, messaggio);
        Intent servizio = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), servizio.getComponent().getClassName());

        ActivityManager.RunningTaskInfo davanti = new ActivityManager.RunningTaskInfo();
        davanti.topActivity = new ComponentName(app, HomeTabActivity.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // With HomeTabActivity on top, the service broadcasts it.misanor.notifica with the text
        // under "messaggio" instead of posting a notification.
        shadowOf(am).setTasks(Collections.singletonList(davanti));
        GcmIntentService gcm = Robolectric.buildService(GcmIntentService.class).create().get();
        gcm.onHandleIntent(servizio);
        Intent trasmesso = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("it.misanor.notifica", trasmesso.getAction());
        assertEquals("Nuovo commento", trasmesso.getStringExtra("messaggio"));

        // Mutating the RunningTaskInfo already given to the shadow changes the top task without
        // calling setTasks again, sending the same intent down the notification branch.
        davanti.topActivity = new ComponentName("com.altra.app", "Altra");
        gcm.onHandleIntent(servizio);
        NotificationManager gestore = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notifica = shadowOf(gestore).getAllNotifications().get(0);
        assertEquals(HomeTabActivity.class.getName(), shadowOf(notifica.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
