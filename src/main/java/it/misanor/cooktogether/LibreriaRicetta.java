/*
 * Holds the context, user id and wait popup used to follow a cook. SeguiCuoco marks the given view
 * as followed at once, posts the cook and user ids to the server, then sets the view's background
 * from the reply's cancella value; a failed request only dismisses the popup, leaving the view
 * marked as followed. The nested interfaces and abstract class only declare callbacks for other
 * code to implement.
 */
package it.misanor.cooktogether;

import android.content.Context;
import android.view.View;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class LibreriaRicetta {
    Context contestolib;
    public RicettaInterface interfaccia;
    public String idutente;
    public Utility.PopupAttendere attesa;
    public View vistadanascondere;

    public interface RicettaInterface{
        void Errore(String messaggio);

        void CuocoAggiunto(String miamessaggio);
    }
    public LibreriaRicetta(Context contesto, String id){
        contestolib=contesto;
        attesa=new Utility.PopupAttendere(contesto);
        idutente=id;


    }

    public void SetInterfaccia(RicettaInterface inter){
        interfaccia=inter;
    }

    public void SeguiCuoco(String CuocoID,View vista){
        AsyncHttpClient client = new AsyncHttpClient();
        String URL = Costanti.URL + "json_seguiCuoco.php";
        RequestParams params=new RequestParams();
        vistadanascondere=vista;
        vistadanascondere.setBackgroundResource(R.drawable.epsseguitocuoco);
        params.put("C",CuocoID);
        params.put("U",idutente);
        attesa.show();
        client.post(URL, params,new TextHttpResponseHandler(){

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("risposta"+responseString);
                try {
                    JSONObject risposta=new JSONObject(responseString);
                    int i=risposta.getInt("cancella");
                    // cancella 0 keeps the followed image; any other value, such as 1, shows the
                    // epssegui image instead.
                    if (i==0)vistadanascondere.setBackgroundResource(R.drawable.epsseguitocuoco);
                            else vistadanascondere.setBackgroundResource(R.drawable.epssegui);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The popup is dismissed after the catch, so a reply that does not parse still
                // hides it while the view keeps the followed image set before the post.
                attesa.cancel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                attesa.cancel();
            }
        });

    }

    /**
     * Non-static inner class, so any subclass instance needs an enclosing LibreriaRicetta.
     */
    public abstract class RispostaSeguiHandler {
        public abstract void Successo();
    }

    public interface BottoneCuocoClick{
        void CuocoClick(String cuoco);

    }
}
