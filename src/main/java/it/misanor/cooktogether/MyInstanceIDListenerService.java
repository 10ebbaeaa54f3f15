/*
 * Handles a new Firebase registration token by keeping it on the device and, when a user is known,
 * sending it to the server. onTokenRefresh stores the token with the app version code in the
 * default shared preferences. It then reads the saved app data JSON from the DATIAPPLICAZIONE
 * preferences, takes datiutente.userid from it, and calls saveToServer. The upload uses
 * SyncHttpClient, so the request runs on the calling thread and its handler finishes before
 * saveToServer returns.
 */
package it.misanor.cooktogether;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private final String TAG = "MyInstanceIDListener";

    private SharedPreferences prefs;
    /**
     * Key of the stored token in the default shared preferences; it is public and readable outside
     * the class.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static MyInstanceIDListenerService instance;

	@Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");
		//Salva il token nelle preferenze condivise insieme alla versione dell'app
        int appVersion = getAppVersion();
        saveToSharedPreference(appVersion, refreshedToken);

        //GETTING USER DATA TO SAVE TOKEN ON SERVER
        JSONObject datiComuni = LeggiDati();
        String userid;

        try{
            Log.d(TAG, "DATI COMUNI: "+datiComuni);
            // With no stored app data, nothing is sent; a missing datiutente or userid throws and
            // is only logged.
            if(datiComuni != null){
                userid = datiComuni.getJSONObject("datiutente").getString("userid");
                if(userid != null){
                    saveToServer(userid, refreshedToken);
                }
            }
        }catch(JSONException e){
            Log.d(TAG,"Errore dati utente",e);
        }

    }
    /**
     * Returns the JSON stored under DATIAPPLICAZIONE in the preferences file of the same name, or
     * null when the stored text is absent or not valid JSON.
     */
    private JSONObject LeggiDati(){
        SharedPreferences prefs = getSharedPreferences("DATIAPPLICAZIONE", MODE_PRIVATE);
        String datipref = prefs.getString("DATIAPPLICAZIONE", "");
        JSONObject obj = null;
        Log.d(TAG, "LEGGI DATI: " + datipref);
        try {
            obj = new JSONObject(datipref);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * Reads this package's versionCode; a missing package becomes a RuntimeException that ends
     * onTokenRefresh before the token is saved.
     */
    private int getAppVersion(){
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: "+e);
        }
    }
    private void saveToSharedPreference(int appVersion, String token){
        SharedPreferences prefs= PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, token);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // apply writes in the background, so this returns before the values reach disk.
        editor.apply();
    }
    private void saveToServer(String userid, String registrationId){
        SyncHttpClient client = new SyncHttpClient();
        String url = Costanti.URL + "update_token_android.php";
        RequestParams params = new RequestParams();
        Log.d(TAG, "USERID: " + userid);
        Log.d(TAG, "REGID inviato");
        // U carries the user id and T the token.
        params.put("U", userid);
        params.put("T", registrationId);
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(TAG, "Errore Update token :" + statusCode);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(TAG, "RISPOSTA: " + responseString);
                Log.d(TAG, "Successo Update token");

            }
        });
    }
}
