/*
 * Settings screen that, on creation, takes the shared Archivio store from the AppDelegate
 * application, the user record it holds and a wait popup, then answers taps by logging out,
 * opening the composition screen or loading the user's own cook profile. Taps arrive in public
 * methods taking a View, the signature Android uses for onClick handlers named in a layout. The
 * profile tap reuses CuocoClick with the stored user id, which posts to the server, shows the
 * popup until the reply ends and opens DettaglioCuocoActivity with the first cook returned.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImpostazioniActivity extends Activity{
    public Context contesto;
    public Utility.PopupAttendere attesa;
    public Archivio STORE;
    public JSONObject datiUtente;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.impostazioni);
        // The popup and later intents are built on the parent activity when this one is embedded
        // in another, else on itself, so the popup has to be created after this choice.
        this.contesto=getContext();
        AppDelegate app=(AppDelegate)this.getApplication();
        this.STORE=app.STORE;
        this.attesa=new Utility.PopupAttendere(this.contesto);
        this.datiUtente=STORE.getUtente();
    }

    private Context getContext() {
        Context ritorno;
        if(this.getParent()!=null)ritorno= this.getParent();
        else
            ritorno=this;
        return ritorno;
    }

    public void Logout(View v){
        this.STORE.SettaLogged("0");
        Intent i= new Intent(this,AvvioActivity.class);
        // The store is marked as not logged in before the restart, and FLAG_ACTIVITY_CLEAR_TOP
        // closes the activities above an AvvioActivity already in the task instead of stacking a
        // new one.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    public void CuocoClick(String CuocoId){
        System.out.println("clickcuoco");
        AsyncHttpClient client = new AsyncHttpClient();
        String URL = Costanti.URL + "socialCuochijson.php";
        RequestParams params = new RequestParams();
        // U is put before C and M, so if the user record has no userid the catch leaves only U in
        // the request.
        try {
            params.put("U", CuocoId);
            params.put("C",datiUtente.getString("userid"));
            params.put("M","4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.attesa.show();
        client.post(URL, params,new TextHttpResponseHandler(){


            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("par" + responseString);
                JSONArray array;

                try {
                    JSONObject temp = new JSONObject(responseString);
                    array=temp.getJSONArray("cuochi");
                    // Only the first entry of cuochi is used; an empty array makes this call throw
                    // JSONException, which ends in the server-error notice instead of a new
                    // screen.
                    JSONObject cuoco=array.getJSONObject(0);
                    Intent i=new Intent(contesto,DettaglioCuocoActivity.class);
                    i.putExtra("cuoco",cuoco.toString());
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    new Avvisi(contesto).ErroreServer();
                }

            }



            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("Fallito"+responseString);
            }

            @Override
            public void onFinish() {
                // onFinish runs after success and failure alike, so the popup shown before the
                // post is dismissed either way.
                attesa.cancel();


            }
        });
    }

    public void ProfiloUtente(View v){
        try {
            this.CuocoClick(this.datiUtente.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void Composizione(View v){
        Intent i=new Intent(this,ComposizioneActivity.class);
        startActivity(i);
    }
}
