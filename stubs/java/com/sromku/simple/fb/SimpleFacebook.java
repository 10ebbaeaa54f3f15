// Stand-in for Simple Facebook (a sign-in service that can't be had here). The account it signs in
// is the one the system property facebook.account gives on this machine:
// "id,first_name,last_name,email,birthday,gender". With none set, login fails. Published feeds are
// kept in memory.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;

import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebook {
    public static final List<Feed> pubblicati = new ArrayList<>();
    private static final SimpleFacebook istanza = new SimpleFacebook();
    private static SimpleFacebookConfiguration configurazione;

    public static void setConfiguration(SimpleFacebookConfiguration configuration) {
        configurazione = configuration;
    }

    public static SimpleFacebook getInstance(Activity activity) {
        return istanza;
    }

    private static Profile account() {
        String valore = System.getProperty("facebook.account", "");
        String[] campi = valore.split(",", -1);
        return campi.length < 6 ? null : new Profile(campi[0], campi[1], campi[2], campi[3], campi[4], campi[5]);
    }

    public void login(OnLoginListener listener) {
        if (account() == null) {
            listener.onFail("nessun account Facebook su questo dispositivo");
            return;
        }
        // All configured permissions count as accepted; the real library reports what the user
        // granted.
        List<Permission> accettati = configurazione == null ? new ArrayList<Permission>()
                : Arrays.asList(configurazione.permissions);
        listener.onLogin("token-" + account().getId(), accettati, new ArrayList<Permission>());
    }

    public void getProfile(Profile.Properties properties, OnProfileListener listener) {
        // Properties are ignored; the real library fetches only the listed fields.
        Profile profilo = account();
        if (profilo == null) {
            listener.onFail("non collegato");
        } else {
            listener.onComplete(profilo);
        }
    }

    public void publish(Feed feed, boolean withDialog, OnPublishListener listener) {
        synchronized (pubblicati) {
            pubblicati.add(feed);
            listener.onComplete(account().getId() + "_" + pubblicati.size());
        }
    }

    /**
     * Empty here; the real library forwards it to the Facebook SDK.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
