/*
 * Posts a new account's username, password, e-mail, first and last name to the registration
 * endpoint and routes the JSON reply to a RegistraHandler. It shows a wait popup during the
 * request and alerts for network or server failures. The handler passed to Registra is kept in a
 * field and used by RispostaRegistrazione when the reply arrives.
 */
package it.misanor;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.cooktogether.Costanti;

import org.json.JSONException;
import org.json.JSONObject;

public class Registrazione
{
public Context contesto;
public Avvisi avviso;
public Utility.PopupAttendere attesa;

public RegistraHandler registra;

    public Registrazione (Context contest)
    {
        this.contesto = contest ;
        this.avviso = new Avvisi(contesto);
        this.attesa = new Utility.PopupAttendere (contesto);
    }

    public void Registra(String username,String password, String mail,String nome,String cognome , RegistraHandler reg)
    {
        // No field validation happens here, and only connectivity is checked before sending.
        this.registra = reg;
        if (!Utility.ControlloRete(contesto))
        {
            avviso.NoRete();
        }
        else
        {

         final AsyncHttpClient client = new AsyncHttpClient();
            String url =Costanti.URL + "registrazionejson.php";
            RequestParams params = new RequestParams();
            params.put("U",username);
            params.put("P",password);
            params.put("E",mail);
            params.put("nome",nome);
            params.put("cognome",cognome);
            attesa.show();

            client.post(url,params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    attesa.cancel();
                    avviso.ErroreServer();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String S) {

                    JSONObject json;
                    try {
                        json = new JSONObject(S);
                        RispostaRegistrazione(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        avviso.ErroreServer();
                    }
                    attesa.cancel();
                }
            });



        }
    }

    /**
     * An errore equal to 1 means failure: the errori text goes to ErroriRegistrazione and to an
     * alert, while any other integer passes the whole reply to RegistrazioneCorretta. org.json's
     * getInt also accepts numeric strings, so {"errore":"1","errori":"x"} takes the failure path
     * with "x". If errore is missing or not numeric, the catch reports errori the same way, and if
     * errori is missing too, nothing is reported.
     */
    public void RispostaRegistrazione(JSONObject risposta)
    {
        System.out.println("risposta"+risposta);

        try
        {
            risposta.getString("errore");
            if (risposta.getInt("errore")==1)
            {
                registra.ErroriRegistrazione(risposta.getString("errori"));
                avviso.ErroreContesto(risposta.getString("errori"));
            }
            else
            {
                registra.RegistrazioneCorretta(risposta);
            }
        } catch (JSONException e) {
            e.printStackTrace();

            try {
                registra.ErroriRegistrazione(risposta.getString("errori"));
                avviso.ErroreContesto(risposta.getString("errori"));
            } catch (JSONException je) {
                je.printStackTrace();
            }
        }
    }



}
