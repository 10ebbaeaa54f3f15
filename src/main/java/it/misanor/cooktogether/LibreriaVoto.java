/*
 * Sends a vote on a recipe for a user and reports the outcome through the VotoInterface given to
 * SetInterfaccia, which has to be set before MostraBarraVoto since both outcomes call it. As a
 * RatingBar listener it keeps the last positive rating in voto, while VotaRicetta posts the string
 * 5 as V. A reply whose stato is ok calls VotoRicevuto with an empty string, a parse error or
 * failed request calls ErroreInvioVoto, and any other stato produces no callback.
 */
package it.misanor.cooktogether;

import android.content.Context;
import android.widget.RatingBar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class LibreriaVoto implements RatingBar.OnRatingBarChangeListener {
    Context contestolib;
    public String idricetta,idutente;
    public JSONObject ricetta;
    public VotoInterface interfaccia;
    public Float voto;

    public interface VotoInterface{
        void VotoRicevuto(String valore);

        public void ErroreInvioVoto(String errore);
    }

    public LibreriaVoto(Context contesto, String idricetta, String idut){
        contestolib=contesto;
        this.idricetta=idricetta;
        this.idutente=idut;
        // voto starts at 0 and onRatingChanged overwrites it only with ratings above 0, so
        // clearing the bar to 0 keeps the previous value.
        voto=Float.valueOf(0);


    }

    public void SetInterfaccia(VotoInterface inter){
        interfaccia=inter;
    }

    public void MostraBarraVoto(){
        VotaRicetta();
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (rating>0) voto=rating;
    }

    private void VotaRicetta(){
            String votazione="5";
            AsyncHttpClient client = new AsyncHttpClient();
            String URL=Costanti.URL + "json_voto.php";
            System.out.println("URL "+URL);
            RequestParams params= new RequestParams();
            params.put("U",this.idutente);
            params.put("R",this.idricetta);
            params.put("V",votazione);
            // Allows up to 3 retries, passing Costanti.CONNECTION_TIMEOUT as the library's timeout
            // setting.
            client.setMaxRetriesAndTimeout(3, Costanti.CONNECTION_TIMEOUT);
            client.post(URL, params, new TextHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    JSONObject oggetto;
                    try {
                        oggetto = new JSONObject(responseString);
                        if (oggetto.getString("stato").equalsIgnoreCase("ok")) {
                            // An ok reply must carry voto: without it getString throws, and the
                            // error callback runs instead of VotoRicevuto.
                            oggetto.getString("voto");
                            interfaccia.VotoRicevuto("");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        interfaccia.ErroreInvioVoto(e.toString());
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    System.out.println("Fallito" + statusCode + " testo " + responseString);
                    interfaccia.ErroreInvioVoto("Fallito" + statusCode);
                }

                @Override
                public void onFinish() {

                }
            });


        }


}
