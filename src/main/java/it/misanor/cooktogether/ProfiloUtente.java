/*
 * Shows the signed-in user's own cook profile: a header with name and counters above a paged list
 * of that user's recipes. Each onResume re-attaches the header, loads the photo and, when the
 * network is available, resets the list and page counter before calling scaricaProfilo. That
 * request's success handler fills the header from the first returned cook and then requests the
 * first recipe page. Every recipe response is appended to listaricette, the array behind the
 * adapter, and pagina advances; onLoadMore keeps requesting pages until pagina passes pagine. Row
 * taps and comment buttons open the recipe detail for the matching entry of listaricette.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.costum.android.widget.LoadMoreListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.ListButton;
import it.misanor.Utility;
import it.misanor.adapter.BottoneCommentoClick;
import it.misanor.adapter.ricetteAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfiloUtente extends Activity implements AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener, BottoneCommentoClick, CookController.RefreshProfilo {

    private static String LOGTAG = "PROFILO_PERS";
    /**
     * Set only in the scaricaProfilo success handler, from the first element of "cuochi"; the
     * header, the recipe request and both follower buttons read its fields.
     */
    private JSONObject cuoco;
    private ImageView foto;
    protected View header;

    public Context contesto;
    private String idutente;

    public JSONObject datiUtente;
    public LoadMoreListView tabella;
    public ricetteAdapter adapter;
    public JSONArray listaricette;
    public Avvisi avviso;
    public Utility.PopupAttendere attesa;
    /**
     * Total page count reported by the last recipe response; it is compared with pagina in
     * onLoadMore.
     */
    private int pagine;
    /**
     * Next recipe page to request: reset to 1 on every onResume and incremented after each page is
     * appended.
     */
    public int pagina = 1;
    private boolean headerLoaded = false;
    public CookController cookController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profiloutente);
        cookController = CookController.getIstance();
        // Registers this activity as the profile refresh target; aggiorna answers it by rerunning
        // onResume.
        cookController.setInterfacciaProfilo(this);
        contesto = getContext();
        avviso = new Avvisi(contesto);
        attesa = new Utility.PopupAttendere(contesto);
        tabella = (LoadMoreListView) findViewById(R.id.mieRicette);
        tabella.setOnItemClickListener(this);
        tabella.setOnLoadMoreListener(this);
        AppDelegate app = (AppDelegate)getApplication();
        Archivio STORE = app.STORE;
        datiUtente = STORE.getUtente();
        // Inflated once and reused on every resume, so the header's views keep whatever the last
        // profile load wrote into them.
        header = getLayoutInflater().inflate(R.layout.headerdettagliocuoco,null);
        foto = (ImageView)header.findViewById(R.id.fotoProfilo);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Removing before adding keeps the list at one header however many times onResume runs.
        tabella.removeHeaderView(header);
        tabella.addHeaderView(header);
        String urlfoto = CookController.URL+"user_fotoprofilo.php?id=" + CookController.getIstance().getUserId();
        foto.setTag(urlfoto);
        if(!Utility.ControlloRete(contesto))
        {avviso.NoRete();
        } else {
            ImageLoader.getIstance().DisplayImage(urlfoto,foto);
            // A fresh array and page 1 make a reload replace the rows instead of appending the
            // same recipes again, and make RispostaListaRicette build a new adapter.
            listaricette = new JSONArray();
            pagina = 1;
            scaricaProfilo();
        }
    }

    public void userSetting(View v) {
        Intent i = new Intent(contesto,ImpostazioniActivity.class);
        startActivity(i);

    }

    protected void scaricaProfilo() {
        AsyncHttpClient client = new AsyncHttpClient();
        String url=Costanti.URL + "socialCuochijson.php";
        RequestParams params = new RequestParams();
        try {
            // The stored user id is sent as both U and C, so the profile asked for is the
            // signed-in user's own.
            params.put("U", datiUtente.getString("userid"));
            params.put("C", datiUtente.getString("userid"));
            params.put("M", "4");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both response handlers cancel this popup, so it closes on success and on failure.
        attesa.show();
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d(LOGTAG, "Fallito" + responseString);
                attesa.cancel();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                Log.d(LOGTAG, responseString);
                attesa.cancel();
                try {
                        JSONArray cuochi =  new JSONObject(responseString).getJSONArray("cuochi");
                        cuoco = cuochi.getJSONObject(0);
                        // The header is filled before recipes are requested because
                        // PaginaRicetteCuoco reads the userid from cuoco.
                        CaricaDettaglioCuoco();
                        PaginaRicetteCuoco();

                    } catch (JSONException e) {
                        e.printStackTrace();
                }
            }
        });
    }


    protected void CaricaDettaglioCuoco()
    {
        TextView cookName = (TextView)header.findViewById(R.id.cookName);
        ListButton voti = (ListButton)header.findViewById(R.id.countvoti);
        ListButton seguiti = (ListButton)header.findViewById(R.id.countseguiti);
        ListButton seguaci = (ListButton)header.findViewById(R.id.countseguaci);
        try {
            cookName.setText(cuoco.getString("username"));
            voti.setText(cuoco.getString("cucchiai"));
            seguiti.setText(cuoco.getString("seguiti"));
            seguaci.setText(cuoco.getString("seguaci"));
            cuoco.getString("fotoprofilo").length();

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    protected void PaginaRicetteCuoco(){
        AppDelegate app = (AppDelegate)getApplication();
        AsyncHttpClient  client = new AsyncHttpClient();
        String url=Costanti.URL + "socialCosaCucinojson.php";
        RequestParams params = new RequestParams();

        try {
            // idutente is kept in a field because page 1 passes it to the adapter.
            idutente = app.STORE.getUtente().getString("userid");
            params.put("UT",idutente );
            params.put("U", cuoco.get("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("M", "2");
        params.put("page", Integer.toString(pagina));
        // Only the first page shows the blocking popup; later pages are triggered by the list's
        // load-more and end with onLoadMoreComplete in either handler.
        if(pagina < 2){
        attesa.show();}
        client.post(url, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // pagina still holds the requested page here, since it is incremented only after
                // the response is processed.
                if(pagina < 2){
                    attesa.cancel();}
                tabella.onLoadMoreComplete();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if(pagina < 2){
                    attesa.cancel();}
                try {
                    JSONObject response = new JSONObject(responseString);
                    RispostaListaRicette(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e(LOGTAG, "Caught error", e);
                    Log.d(LOGTAG, responseString);
                }

            }
        });


    }

    protected void RispostaListaRicette(JSONObject risposta)
    {
        try {
            JSONArray listatemp = new JSONArray();
            // getJSONArray throws on a missing "ricette" key, which skips the rest of the method
            // so pagina does not advance.
            if(risposta.getJSONArray("ricette")!=null){
                listatemp=risposta.getJSONArray("ricette");}
            for(int i = 0; i < listatemp.length(); i++)
            {
                // Rows are appended to listaricette; page 1 builds the adapter over it and later
                // pages only notify the existing adapter.
                listaricette.put(listatemp.get(i));
            }
            if(pagina == 1){
            adapter = new ricetteAdapter(contesto,idutente, listaricette);
            tabella.setAdapter(adapter);
            adapter.nascondiCuoco=true;
            adapter.setBottoneCommentoClick(this);}
            else {
                adapter.notifyDataSetChanged();
            }
            tabella.onLoadMoreComplete();
            // Example: numeropagine 3; after page 1 pagina becomes 2, load-more fetches pages 2
            // and 3, and then pagina is 4, so onLoadMore stops requesting.
            pagine = risposta.getInt("numeropagine");
            pagina++;

        } catch (JSONException e) {

            e.printStackTrace();
        }

    }

    /**
     * Returns the hosting parent activity when there is one, so popups and intents use that
     * context instead of this embedded activity.
     */
    private Context getContext() {
        if (getParent() != null) {
            return getParent();
        }
        return this;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        System.out.println("listaricette" + listaricette);
        try{
            // Subtracts one because the header occupies list position 0, so row 1 maps to recipe
            // 0.
            JSONObject ricetta = listaricette.getJSONObject(position-1);
            Intent i = new Intent(this , DettaglioRicettaActivity.class);
            i.putExtra("ricetta", ricetta.toString());
            startActivity(i);
        } catch (JSONException e)
        {e.printStackTrace();}
    }
    @Override
    public void onLoadMore() {
        // Once pagina exceeds pagine the footer is closed without a request; with pagine still 0
        // before any response, this always holds.
        if( pagina > pagine)
        {tabella.onLoadMoreComplete();}
        else{
            PaginaRicetteCuoco();}
    }

    public void SeguaciClick(View v)
    {
        Intent intent = new Intent(this, ListaCuochiActivity.class);
        // Opens the cook list in mode "5" with this cook's id as Q; SeguoClick does the same with
        // mode "6".
        intent.putExtra("M","5");
        try {
            intent.putExtra("Q", cuoco.get("userid").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        startActivity(intent);
    }

    public void SeguoClick(View v)
    {
        System.out.println("seguoclick");
        Intent i = new Intent(this, ListaCuochiActivity.class);
        i.putExtra("M","6");
        try {
            i.putExtra("Q", cuoco.get("userid").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        startActivity(i);
    }

    @Override
    public void CommentoClick(String position) {
        try{
            // The position string comes from the adapter and is used as a direct index into
            // listaricette, with no header offset as in onItemClick.
            int positionnum = Integer.parseInt(position);
            JSONObject ricetta = listaricette.getJSONObject(positionnum);
            Intent i = new Intent(this , DettaglioRicettaActivity.class);
            i.putExtra("ricetta", ricetta.toString());
            i.putExtra("commenti",true);
            startActivity(i);
        } catch (JSONException e)
        {e.printStackTrace();}
    }

    @Override
    public void aggiorna() {
        // Rerunning onResume reloads the photo, the header and the first recipe page from scratch.
        onResume();
    }
}
