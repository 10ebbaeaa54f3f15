/*
 * Shows a paged list of recipes for one course (the portata extra) and the current user. Each page
 * fetched from the server is appended to a single JSON array that the list adapter reads. onCreate
 * wires the list and asks for page 1. Ricerca posts the page request, RispostaListaRicette appends
 * the results and advances the page counter, and onLoadMore requests further pages until the
 * server's page count is passed. Tapping a row opens the recipe detail, and the adapter's cook
 * button runs a server lookup whose first result opens the cook detail.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.costum.android.widget.LoadMoreListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.BottoneCommentoClick;
import it.misanor.adapter.ricetteAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaCosaCucinoActivity extends Activity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener, LibreriaRicetta.BottoneCuocoClick, BottoneCommentoClick {
    /**
     * Next page to request, starting at 1. RispostaListaRicette increments it after each page it
     * reads, and the value 1 means the adapter must be built rather than refreshed.
     */
    public int pagina=1;
    private String idutente;
    public Context contesto;
    public LoadMoreListView tabella;
    /**
     * Holds every recipe received so far across all pages. The adapter is built on this same
     * array, so appending to it and calling notifyDataSetChanged is enough to show new rows.
     */
    public JSONArray listaricette;
    public JSONObject datiUtente;
    public ricetteAdapter adapter;
    /**
     * Total page count from the last response's numeropagine; it stays zero until the first
     * response arrives.
     */
    public int  pagine;
    public String portata;
    public Archivio STORE;
    public Utility.PopupAttendere attesa;
    public Avvisi avviso;





    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate( savedInstanceState );
        setContentView(R.layout.listacosacucino);
        contesto = getContext();
        AppDelegate app = (AppDelegate)getApplication();
        attesa =new Utility.PopupAttendere(contesto);
        avviso = new Avvisi(contesto);
        STORE = app.STORE;
        datiUtente = STORE.getUtente();
        try {
            // If the stored user has no userid, the exception is only printed and idutente stays
            // null.
            idutente= datiUtente.getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        tabella = (LoadMoreListView) findViewById(R.id.tabellaricetta);
        tabella.setOnItemClickListener(this);
        tabella.setOnLoadMoreListener(this);
        Intent i = getIntent();
        // Concatenating the empty string turns a missing extra into the text "null" instead of a
        // null reference.
        portata = i.getStringExtra("portata")+"";
        listaricette = new JSONArray();
        Ricerca();
    }



    public void Ricerca() {
        if(!Utility.ControlloRete(contesto)) {
            avviso.NoRete();
        }else {
            AsyncHttpClient client = new AsyncHttpClient();
            String url = Costanti.URL + "socialCosaCucinojson.php";
            System.out.println("URL " + url);
            RequestParams params = new RequestParams();
            params.put("U", idutente);
            // The current user id is sent both as U and as UT.
            params.put("UT", idutente);
            params.put("M", "0");
            params.put("page", pagina+"");
            params.put("portata", portata);
            attesa.show();
            client.setMaxRetriesAndTimeout(3, Costanti.CONNECTION_TIMEOUT);
            client.post(url, params, new TextHttpResponseHandler() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    System.out.println("Fallito" + statusCode+" testo "+responseString);
                    attesa.cancel();
                    // Ends the load-more state without advancing pagina, so a later load-more asks
                    // for the same page again.
                    tabella.onLoadMoreComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, String responseString) {
                    try {
                        JSONObject oggetto = new JSONObject(responseString);
                        System.out.println("Risposta conversione " + oggetto);
                        RispostaListaRicette(oggetto);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        System.out.println("" + responseString);

                    }
                    // The waiting popup closes whether or not the body parsed as JSON.
                    attesa.cancel();
                }
            });
        }
    }



    /**
     * Appends the ricette array of one response to listaricette, then reads numeropagine and
     * advances pagina. A missing ricette key throws before anything changes. A missing
     * numeropagine leaves the items appended but pagina unchanged.
     */
    protected void RispostaListaRicette(JSONObject risposta) {
        try {
            JSONArray listatemp = risposta.getJSONArray("ricette");
            for (int i = 0; i < listatemp.length(); i++) {
                listaricette.put(listatemp.get(i));
            }
            // Only the first page creates the adapter and registers this activity for its cook and
            // comment buttons; later pages reuse it.
            if(pagina==1){
            adapter = new ricetteAdapter(contesto,idutente,listaricette);
            tabella.setAdapter( adapter );
           adapter.setBottoneCuocoClick(this);
            adapter.setBottoneCommentoClick(this);
            }else{
            adapter.notifyDataSetChanged();
            }
            tabella.onLoadMoreComplete();

         pagine = risposta.getInt("numeropagine");
            // Example: the first response reports numeropagine 3, so pagine becomes 3 and pagina
            // becomes 2. Pages 2 and 3 follow, after which pagina is 4 and onLoadMore stops
            // requesting.
            pagina++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parent activity when this one is embedded in another, otherwise this activity.
     * The popup and the alerts are built on this context.
     */
    private Context getContext() {
        Context context;
        if (getParent() != null)
            context = getParent();
        else
            context = this;
        return context;
    }

    @Override
    public void CommentoClick(String position) {

    }

    /**
     * Posts mode 4 with the tapped cook as U and the current user as C, then opens the cook detail
     * with the first entry of the returned cuochi array. An empty array or bad JSON throws into
     * the catch, and nothing opens.
     */
    @Override
    public void CuocoClick(String CuocoId) {
        System.out.println("clickcuoco");
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Costanti.URL + "socialCuochijson.php";
        RequestParams params = new RequestParams();
        try {
            params.put("U", CuocoId );
            params.put("C", datiUtente.getString("userid"));
            params.put("M", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        attesa.show();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
                // The popup is closed here so that it goes away after both success and failure.
                attesa.cancel();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("Fallito"+responseString);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("par"+responseString);
                try {
                    JSONObject oggetto = new JSONObject(responseString);
                    JSONArray listacuochi = oggetto.getJSONArray("cuochi");
                    JSONObject cuoco = listacuochi.getJSONObject(0);
                    Intent i = new Intent(contesto, DettaglioCuocoActivity.class);
                    i.putExtra("cuoco", cuoco.toString());
                    startActivity(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }



    @Override
    public void onLoadMore() {
        // pagina already points to the next page after each response
        if(pagina>pagine){
            tabella.onLoadMoreComplete();
        }else{
            Ricerca();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3)
    {
        try {
            // The tapped position is used directly as an index into listaricette, the array the
            // adapter was built on.
            JSONObject ricetta =listaricette.getJSONObject(position);
            Intent i = new Intent(this, DettaglioRicettaActivity.class);
            i.putExtra("ricetta",ricetta.toString());
            startActivity(i);
         }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }




    /**
     * Starts ComposizioneActivity with no extras; the View argument is not read.
     */
    public void Composizione(View v){
        Intent i = new Intent(this, ComposizioneActivity.class);
        startActivity(i);
    }
}
