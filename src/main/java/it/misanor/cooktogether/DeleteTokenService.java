package it.misanor.cooktogether;

import android.app.IntentService;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

// cancella il token push e ne chiede uno nuovo: il servizio push lo consegna a MyInstanceIDListenerService
public class DeleteTokenService extends IntentService {

    public DeleteTokenService() {
        super("DeleteTokenService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        FirebaseInstanceId.getInstance().deleteInstanceId();
        FirebaseInstanceId.getInstance().getToken();
    }
}
