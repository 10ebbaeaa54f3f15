/*
 * Sends username/password or Facebook-id login requests to the server with AsyncHttpClient and
 * turns the JSON reply into local state and callbacks. Check and CheckFB verify input and
 * connectivity, show the wait popup, post the form, and on success pass the parsed reply to
 * RispostaLogin or RispostaLoginFB. Those store the cook's data and logged flag in the Archivio
 * and call the LoginHandler saved by the latest Check or CheckFB call. Request failures and
 * replies that are not JSON objects end in the server-error alert.
 */
package it.misanor;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.cooktogether.Costanti;

import org.json.JSONException;
import org.json.JSONObject;

public class Login
{

    private final String LOGTAG = "LOGIN";
    public Context contesto;
    public Archivio STORE;
    public Avvisi avviso;
    public Utility.PopupAttendere attesa;
    /**
     * Overwritten on every Check or CheckFB call and read only when the reply arrives, so a reply
     * is delivered to whichever handler was passed last.
     */
    public LoginHandler loginhandler;

    public Login (Context contest, Archivio STORE)
    {
        this.contesto = contest;
        this.STORE = STORE;
        this.avviso = new Avvisi(contesto);
        this.attesa = new Utility.PopupAttendere (contesto);
    }

    public void Check (String username, String password,String regid, LoginHandler loginhandler)
    {
        this.loginhandler = loginhandler;

        // An empty username or password only shows the empty-fields alert; no request is sent and
        // the handler is not called.
        if ((username.length() < 1 ) || (password.length() < 1))
        {
            avviso.CampiVuoti();
        }
        else
        {

            if (!Utility.ControlloRete(contesto))
            {
                avviso.NoRete ();
            }
            else
            {

                AsyncHttpClient client = new AsyncHttpClient();
                String url = Costanti.URL + "loginjson.php";
                RequestParams params = new RequestParams();
                Log.d("LOGIN", "REGID: "+regid);
                params.put("U",username);
                params.put("P", password);
                params.put("regid",regid);
                // The popup is shown before posting and cancelled in both callbacks, including
                // after a parse error.
                attesa.show();
                client.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                        Log.d(LOGTAG, "Login Fallito :" + i);
                        attesa.cancel();
                        avviso.ErroreServer();
                    }

                    @Override
                    public void onSuccess(int i, Header[] headers, String S) {
                        JSONObject json;

                        try {
                            json = new JSONObject(S);
                             // RispostaLogin runs before the popup is cancelled and catches its
                             // own JSON errors, so only a reply that is not a JSON object reaches
                             // the catch below.
                             RispostaLogin(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            avviso.ErroreServer();
                        }
                        attesa.cancel();
                    }
                });
            }
        }
    }

    public void CheckFB (String fbid ,String regid, LoginHandler loginhandler)
    {
        this.loginhandler = loginhandler;

        // Unlike Check, there is no input check here, and only connectivity gates the request.
        if (!Utility.ControlloRete(contesto))
        {
            avviso.NoRete ();
        }
        else
        {

            AsyncHttpClient client = new AsyncHttpClient();
            String url = Costanti.URL + "json_loginFB.php";
            RequestParams params = new RequestParams();
            params.put("FBID", fbid);
            params.put("regid",regid);
            attesa.show();
            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    Log.d(LOGTAG,"Login FB Fallito :"+i);
                    attesa.cancel();
                    avviso.ErroreServer();
                }

                @Override
                public void onSuccess(int i, Header[] headers, String S) {
                    JSONObject json;

                    try {

                        json = new JSONObject(S);
                        RispostaLoginFB(json);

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
     * Decides on the stato field, case-insensitively: "nonesistente" calls UtenteNonEsistente,
     * "nonattivo" calls UtenteNonAttivo, and any other value saves the cuoco object, sets logged
     * to "1" and calls UtenteAttivo. The data are stored before UtenteAttivo, so the handler can
     * read them from the Archivio. A missing stato or cuoco is only printed, and no handler method
     * runs.
     */
    public void RispostaLogin(JSONObject risposta)
    {
        System.out.println("risposta"+risposta);

        try {
            String stato = risposta.getString("stato");
            if (stato.equalsIgnoreCase("nonesistente"))
            {
                loginhandler.UtenteNonEsistente();
            }
            else
            {
                if (!stato.equalsIgnoreCase("nonattivo"))
                {
                    STORE.MemorizzaDatiAccesso(risposta.getJSONObject("cuoco"));
                    STORE.SettaLogged("1");
                    loginhandler.UtenteAttivo();
                }
                else
                {
                    loginhandler.UtenteNonAttivo();
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Same status handling as RispostaLogin, applied to the Facebook login reply.
     */
    public void RispostaLoginFB (JSONObject risposta)
    {
        System.out.println("risposta"+risposta);

        try {
            String stato = risposta.getString("stato");
            if (stato.equalsIgnoreCase("nonesistente"))
            {
                loginhandler.UtenteNonEsistente();
            }
            else
            {
                if (!stato.equalsIgnoreCase("nonattivo"))
                {
                    STORE.MemorizzaDatiAccesso(risposta.getJSONObject("cuoco"));
                    STORE.SettaLogged("1");

                    loginhandler.UtenteAttivo();
                }
                else
                {
                    loginhandler.UtenteNonAttivo();
                }
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }
}
