/*
 * Shows a paged list of cooks from socialCuochijson.php in one of several server modes, collecting
 * all pages into one JSON array behind the list adapter. The launching intent can fix the mode
 * through extra M (5 or 6), with extra Q as a cook id. Otherwise the mode comes from
 * modalitainterna, which the three tab buttons and the search field set. onResume and every mode
 * change reset the list to page 1 and call PaginaListaCuochi, whose response goes to
 * RispostaListaCuochi. onLoadMore then fetches further pages, and the adapter's cook button posts
 * a follow request and reloads the list.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.cuochiAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaCuochiActivity extends Activity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener, LibreriaRicetta.BottoneCuocoClick {
    public Context contesto;
    public JSONArray listaCuochi;
    public JSONObject datiUtente;
    public Archivio STORE;
    public LoadMoreListView tabella;
    public int pagina = 1;
    public int pagine;
    public cuochiAdapter adapter;
    /**
     * query and idcuocoselezionato are read again from the intent's M and Q extras on every page
     * request.
     */
    public String query = null, idcuocoselezionato = null;
    public EditText ricerca, cercacuoco;
    public Avvisi avviso;
    public Utility.PopupAttendere attesa;
    /**
     * Mode sent as M when the intent gives neither 5 nor 6: "1", "7" and "9" match the three
     * buttons, and "8" is search. The value survives onResume, so returning to this screen repeats
     * the last mode, including a search with the field's current text.
     */
    public String modalitainterna="1";
    public Button btniscritti, btnclassifica,btnricette;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listacuochi);
        contesto = getContext();
        attesa = new Utility.PopupAttendere(contesto);
        AppDelegate app = (AppDelegate) getApplication();
        STORE = app.STORE;
        datiUtente = STORE.getUtente();
        tabella = (LoadMoreListView) findViewById(R.id.tabellacuochi);
        tabella.setOnItemClickListener(this);
        tabella.setOnLoadMoreListener(this);
       cercacuoco = (EditText) findViewById(R.id.cercacuoco);
        cercacuoco.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the keyboard's search action runs Cerca and is reported as handled; any
                // other action is left to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) Cerca(v);
                return actionId == EditorInfo.IME_ACTION_SEARCH;
            }

        });

        avviso = new Avvisi(contesto);
        btnricette=(Button)findViewById(R.id.ricette);
        btnclassifica=(Button)findViewById(R.id.classifica);
        btniscritti=(Button)findViewById(R.id.iscritti);

        // All three buttons start in the unselected colour and normal weight. PaginaListaCuochi
        // highlights the active one when it builds a request.
        int nonselezionato=getApplication().getResources().getColor(R.color.celeste1);

        btnclassifica.setTextColor(nonselezionato);
        btnclassifica.setTypeface(btnclassifica.getTypeface(), Typeface.NORMAL);
        btniscritti.setTextColor(nonselezionato);
        btniscritti.setTypeface(btniscritti.getTypeface(), Typeface.NORMAL);
        btnricette.setTextColor(nonselezionato);
        btnricette.setTypeface(btnricette.getTypeface(), Typeface.NORMAL);

        modalitainterna="1";






    }

    /**
     * Reloads from page 1 every time the screen comes to the front, and is also called directly
     * after a follow or a tab change. Without network it only shows the alert and keeps the old
     * list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(!Utility.ControlloRete(contesto)) {
            avviso.NoRete();
        }else {
            listaCuochi = new JSONArray();
            pagina = 1;
            PaginaListaCuochi();
        }
    }



    /**
     * Searches only when the text is non-empty, switching to mode 8 and restarting from page 1.
     * Unlike onResume, it does not check the network first.
     */
    public void Cerca(View v){
        if(cercacuoco.getText().length()>0){
            listaCuochi = new JSONArray();
            pagina = 1;
            modalitainterna="8";
            PaginaListaCuochi();
        }
       else {
            avviso.CampoCercaVuoto();
        }
    }


    protected void PaginaListaCuochi() {


        // Only the font weight is reset here; the colours are reset further down, and only on the
        // modalitainterna branch.
        btnricette.setTypeface(btnricette.getTypeface(), Typeface.NORMAL);
        btnclassifica.setTypeface(btnclassifica.getTypeface(), Typeface.NORMAL);
        btniscritti.setTypeface(btniscritti.getTypeface(), Typeface.NORMAL);
        Intent i = getIntent();
        if(i.getStringExtra("M")==null) {
            query = null;
        }else {
            query = i.getStringExtra("M");
        }
        idcuocoselezionato = i.getStringExtra("Q");
        System.out.println("query" + query);
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Costanti.URL + "socialCuochijson.php";
        RequestParams params = new RequestParams();
        try {
            params.put("U", datiUtente.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page number is sent as I, starting at 1.
        params.put("I", Integer.toString(pagina));


        // Intent modes 6 and 5 take precedence over modalitainterna and skip the colour handling.
        // In those cases the tab buttons do not change what gets requested.
        if ("6".equals(query)) {
            System.out.println("seguo");
            params.put("M", "6");
            params.put("Q", idcuocoselezionato);
        } else {

            if ("5".equals(query)) {
                System.out.println("seguaci");
                params.put("M", "5");
                params.put("Q", idcuocoselezionato);

            } else {

                int selezionato=getApplication().getResources().getColor(R.color.grigio7);
                int nonselezionato=getApplication().getResources().getColor(R.color.celeste1);


                btnclassifica.setTextColor(nonselezionato);
                btnclassifica.setTypeface(btnclassifica.getTypeface(), Typeface.NORMAL);
                btniscritti.setTextColor(nonselezionato);
                btniscritti.setTypeface(btniscritti.getTypeface(), Typeface.NORMAL);
                btnricette.setTextColor(nonselezionato);
                btnricette.setTypeface(btnricette.getTypeface(), Typeface.NORMAL);


                // Modes 1, 9 and 7 each highlight their own button. Mode 8 sends the search text
                // as cerca and highlights nothing. Any other value sends no M at all.
                if(modalitainterna.equals("1")){
                    System.out.println("classificaok");
                    params.put("M", "1");
                    btnclassifica.setTextColor(selezionato);
                    btnclassifica.setTypeface(btnclassifica.getTypeface(), Typeface.BOLD);

                }else if(modalitainterna.equals("9")) {
                    params.put("M", "9");
                    System.out.println("iscrittiok");

                    btniscritti.setTextColor(selezionato);
                    btniscritti.setTypeface(btniscritti.getTypeface(), Typeface.BOLD);

                }else if(modalitainterna.equals("7")){
                    params.put("M","7");
                    btnricette.setTextColor(selezionato);
                    btnricette.setTypeface(btnricette.getTypeface(), Typeface.BOLD);

                }
                else if(modalitainterna.equals("8")){
                    params.put("cerca",cercacuoco.getText().toString());
                     params.put("M", "8");

                }




            }
        }
        // The waiting popup is shown only for the first page; later pages load without it.
        if (pagina < 2) {
            attesa.show();
        }
        client.post(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // tipoquery is only logged. A missing key is caught here, so the response is
                    // still processed.
                    System.out.println("response"+response.getString("tipoquery"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RispostaListaCuochi(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                System.out.println("Fallito" + statusCode);
                // Ends the load-more state without advancing pagina, so the same page can be
                // requested again.
                tabella.onLoadMoreComplete();
            }

            @Override
            public void onFinish() {
                if (pagina < 2) {
                    attesa.cancel();
                }
            }
        });


    }


    /**
     * Appends the cuochi items, builds the adapter on page 1 or refreshes it on later pages, then
     * stores numeropagine and advances pagina. A JSONException at any of these keys skips all the
     * remaining steps.
     */
    protected void RispostaListaCuochi(JSONObject response) {
        try {
            JSONArray listatemp = response.getJSONArray("cuochi");
            for (int i = 0; i < listatemp.length(); i++) {
                listaCuochi.put(listatemp.get(i));
            }
            if (pagina == 1) {
                adapter = new cuochiAdapter(contesto, listaCuochi);
                tabella.setAdapter(adapter);
                adapter.setBottoneCuocoClick(this);
                // Modes 7, 9 and 8 call NonMostrarePosizione on the new adapter, while mode 1 does
                // not. This check reads only modalitainterna, never the intent mode.
                if (modalitainterna.equals("7")||modalitainterna.equals("9")||modalitainterna.equals("8") ) {
                    System.out.println("okcontrollo");
                    adapter.NonMostrarePosizione();
                }
            } else {
                adapter.notifyDataSetChanged();
            }
            tabella.onLoadMoreComplete();

            // Example: numeropagine is 2. After page 1, pagina is 2 and onLoadMore fetches page 2.
            // Then pagina is 3, which is greater than 2, so later load-more events only complete.
            pagine = response.getInt("numeropagine");
            System.out.println("pagine" + pagine);
            pagina++;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parent activity when embedded, otherwise this activity.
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
    public void onItemClick(AdapterView<?> arg0, View view, int position,long id) {
        try {
            // position indexes listaCuochi, the array the adapter holds, and the whole cook object
            // is passed as a JSON string under cuoco.
            JSONObject cuoco = listaCuochi.getJSONObject(position);
            Intent intent;
            System.out.println("dettaglio cuoco");
            intent = new Intent(this, DettaglioCuocoActivity.class);
            intent.putExtra("cuoco", cuoco.toString());
            System.out.println(cuoco);
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        if (pagina > pagine) {
            tabella.onLoadMoreComplete();
        } else {
            PaginaListaCuochi();
        }
    }


    public void Composizione(View v) {
        Intent i = new Intent(this, ComposizioneActivity.class);
        startActivity(i);
    }

    /**
     * Posts the tapped cook as C and the current user as U to json_seguiCuoco.php. Failures are
     * ignored. On success it logs the cuocoSeguito_AND event through AppEventsLogger and reloads
     * the list.
     */
    @Override
    public void CuocoClick(String CuocoID) {
        AsyncHttpClient client = new AsyncHttpClient();
        String url = Costanti.URL + "json_seguiCuoco.php";
        RequestParams params = new RequestParams();
        params.put("C", CuocoID);
        try {
            params.put("U", datiUtente.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("risposta" + responseString);
                AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                logger.logEvent("cuocoSeguito_AND");
                // Calling onResume directly reruns the network check, the reset and the first-page
                // request in the current mode.
                onResume();


            }
        });
    }

    /**
     * Each tab button sets its mode and goes through onResume, so the list restarts at page 1.
     * Picking a tab also leaves search mode.
     */
    public void ClassificaClick(View v){
        modalitainterna="1";
        System.out.println("modalitainterna"+modalitainterna);
        onResume();
    }



    public void IscrittiClick(View v){
        modalitainterna="9";

        System.out.println("modalitainterna"+modalitainterna);

        onResume();
    }
    public void RicettaClick(View v){
        modalitainterna="7";

        System.out.println("modalitainterna"+modalitainterna);

        onResume();
    }

}
