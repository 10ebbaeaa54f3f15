/*
 * Shows the user's notifications in a LoadMoreListView, one page at a time. Each onResume,
 * including the first one after onCreate, clears listanotifiche, resets to page 1 and calls
 * Paginalistanotifiche, which posts the user id, the language and the page number.
 * RispostaListaNotifiche appends the returned entries, sets up or redraws the adapter and advances
 * pagina. Scrolling to the end calls onLoadMore, which asks for further pages until pagina passes
 * pagine. A row tap opens either a recipe or a cook detail, using the data embedded in that
 * notification.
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
import it.misanor.adapter.NotificheAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificheActivity extends Activity implements AdapterView.OnItemClickListener, LoadMoreListView.OnLoadMoreListener {
    public LoadMoreListView tabella;
    public NotificheAdapter adapter;
    public Context contesto;
    public JSONArray listanotifiche;
    /**
     * Next page to request; it is raised only after a page has been parsed, so a failed request
     * leaves it unchanged.
     */
    public int pagina = 1;
    /**
     * Total pages, taken from paginetotali in the last response.
     */
    public int pagine;
    public Avvisi avviso;
    public JSONObject datiUtente;
    public Archivio STORE;
    public Utility.PopupAttendere attesa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifiche);
        contesto = getContext();
        avviso = new Avvisi(contesto);
        attesa = new Utility.PopupAttendere(contesto);
        AppDelegate app = (AppDelegate) getApplication();
        STORE = app.STORE;
        datiUtente = STORE.getUtente();
        tabella = (LoadMoreListView) findViewById(R.id.listanotifiche);
        tabella.setOnItemClickListener(this);
        tabella.setOnLoadMoreListener(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so coming back from a detail screen reloads from
        // page 1.
        if (!Utility.ControlloRete(contesto)) {
            avviso.NoRete();
        } else {

            listanotifiche = new JSONArray();
            pagina = 1;

            Paginalistanotifiche();
        }
    }

    protected void Paginalistanotifiche(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url=Costanti.URL + "json_notifiche.php";
        RequestParams params = new RequestParams();
        try {
            params.put("U", datiUtente.getString("userid"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("L", "it");
        params.put("I", Integer.toString(pagina));
        // The wait popup is shown only for the first page.
        if(pagina < 2){
            attesa.show();
        }
        client.post (url, params, new TextHttpResponseHandler() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("Fallito" + responseString);
                // A failure closes the popup for the first page and changes neither pagina nor the
                // list.
                if(pagina < 2){
                    attesa.cancel();
                }

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                System.out.println("notify" + responseString);
                try {
                    JSONObject response = new JSONObject(responseString);
                    RispostaListaNotifiche(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // JSON errors in the response are only printed; the popup is closed either way.
                attesa.cancel();
            }
        });


    }
    protected void RispostaListaNotifiche(JSONObject response){
        try {

            JSONArray listatemp = response.getJSONArray("notifiche");
            for (int i = 0; i < listatemp.length(); i++) {
                listanotifiche.put(listatemp.get(i));
            }
            // Page 1 builds an adapter around listanotifiche; later pages append to that list and
            // only ask the existing adapter to redraw.
            if (pagina == 1) {
                adapter = new NotificheAdapter(contesto, listanotifiche);
                tabella.setAdapter(adapter);

            } else {
                adapter.notifyDataSetChanged();
            }

            tabella.onLoadMoreComplete();
            pagine =response.getInt("paginetotali");
            // For example, with paginetotali 3, pages 1 to 3 succeed and pagina ends at 4, after
            // which onLoadMore only closes the footer.
            pagina++;

        } catch (JSONException e) {
            e.printStackTrace();


        }

    }
    private Context getContext() {
        Context context = (this.getParent() != null) ? this.getParent()
                : this;
        return context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The tapped position indexes listanotifiche directly, with no offset.
            JSONObject notifica = listanotifiche.getJSONObject(position);

            String idRicetta = notifica.getString("idricetta");
            // An idricetta above 0 opens the embedded ricetta object; 0 or less opens the embedded
            // cuoco object instead.
            if (Integer.parseInt(idRicetta) > 0) {
                JSONObject ricetta = notifica.getJSONObject("ricetta");
                Intent i = new Intent(NotificheActivity.this, DettaglioRicettaActivity.class);
                i.putExtra("ricetta", ricetta.toString());
                startActivity(i);
            } else {
                JSONObject cuoco = notifica.getJSONObject("cuoco");
                Intent intent = new Intent(NotificheActivity.this, DettaglioCuocoActivity.class);
                intent.putExtra("cuoco", cuoco.toString());
                startActivity(intent);
            }
       } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    public void onLoadMore() {

        // Before any response pagine is 0 while pagina is at least 1, so a load-more at that point
        // only closes the footer.
        if (pagina > pagine) {
            tabella.onLoadMoreComplete();
        } else {

            Paginalistanotifiche();
        }

    }
    public void Composizione(View v){
        Intent i = new Intent(NotificheActivity.this, ComposizioneActivity.class);
        startActivity(i);

    }

}
