/*
 * Shows a paged list of recipes fetched from the server. The list is a PullAndLoadListView:
 * pulling it down refreshes, and scrolling to the bottom loads more. Every fetch goes through
 * PaginaListaRicette, which posts the current page, the refresh mode and two recipe ids.
 * RispostaListaRicette then adds the returned recipes to listaricette, builds the adapter on page
 * 1, and closes whichever indicator modorefresh names. Row taps and the adapter's comment button
 * open a recipe detail taken from listaricette. The cook button and the profile action first look
 * the cook up on the server, then open the cook screen.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.costum.android.widget.PullAndLoadListView;
import com.costum.android.widget.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.BottoneCommentoClick;
import it.misanor.adapter.ricetteAdapter;
import it.misanor.model.Ricetta;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListaRicetteActivity extends Activity implements AdapterView.OnItemClickListener,PullAndLoadListView.OnLoadMoreListener, 
					LibreriaRicetta.BottoneCuocoClick,BottoneCommentoClick,PullToRefreshListView.OnRefreshListener{

	public Context contesto;
	public PullAndLoadListView tabella;
	/**
	 * Holds every recipe fetched since the last reset; list positions, idgrande and idpiccolo are
	 * all read from it.
	 */
	public JSONArray listaricette;
	public JSONArray lista1;
	public EditText ricerca;
	public ArrayList<Ricetta> listaRic;
	public ArrayList<Ricetta> listaTmp;
	/**
	 * Page to request next; onLoadMore raises it before the request, and a failed load-more lowers
	 * it again.
	 */
	public int pagina = 1;
	/**
	 * Total page count from the last response's numeropagine; it is 0 until the first response, so
	 * a load-more before then only closes the indicator.
	 */
	public int pagine;
	public Avvisi avviso;
	public Archivio STORE;
	public Utility.PopupAttendere attesa;
	public JSONObject datiUtente;
	 public ricetteAdapter adapter;
	private static final int CONNECTION_TIMEOUT = 60000;
	private String idutente;
	/**
	 * 0 while a pull-to-refresh is in flight, 1 for the first load and for load-more; it is sent
	 * as MR and chooses between onRefreshComplete and onLoadMoreComplete.
	 */
	private int modorefresh;
	/**
	 * Ids of the first and last held recipe, sent as IDG and IDP; they stay "0" until a response
	 * leaves more than one recipe in the list.
	 */
	private String idgrande = "0";
	private String idpiccolo = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listaricette);
		contesto=getContext();
		AppDelegate app = (AppDelegate)getApplication();
		attesa = new Utility.PopupAttendere(contesto);
		avviso = new Avvisi(contesto);
		STORE = app.STORE;
		datiUtente = STORE.getUtente();

		// If userid is missing, the stack trace is printed and idutente stays null for every later
		// request.
		try {
			idutente = datiUtente.getString("userid");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		
		tabella = (PullAndLoadListView) findViewById(R.id.tabellaricetta);
		tabella.setOnItemClickListener(this);
		tabella.setOnLoadMoreListener(this);
		tabella.setOnRefreshListener(this);
		modorefresh = 1;
		
		lista1 = new JSONArray();
		// Without network, only the no-network notice appears, nothing is requested, and the list
		// stays empty.
		if(!Utility.ControlloRete(contesto)){
			avviso.NoRete();	   }
		else{
		
			modorefresh = 1;

			listaricette = new JSONArray();
			pagina = 1;

			System.out.println("dati"+datiUtente);
			PaginaListaRicette();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	public void onRefresh() {
		// A pull restarts from page 1 with an empty list, so the response replaces the shown
		// recipes instead of adding to them; idgrande and idpiccolo keep their last values and are
		// sent along.
		modorefresh = 0;
		listaricette = new JSONArray();
		pagina = 1;
		System.out.println("dati"+datiUtente);
		PaginaListaRicette();
		
	}

	@Override
	public void onLoadMore() {
		modorefresh = 1;
		// The page is raised before the check: with pagine 3 and pagina 3 it becomes 4, no request
		// is made, and only the load indicator closes.
		pagina++;
		if(pagina > pagine){
			tabella.onLoadMoreComplete();
		}else{
			PaginaListaRicette();
		}
		
	}

	@Override
	public void onScroll() {
		
		
	}
	
	protected void PaginaListaRicette(){
		AsyncHttpClient client = new AsyncHttpClient();
		String url=Costanti.URL + "socialCosaCucinojson.php";
		System.out.println("URL "+url);
		RequestParams params = new RequestParams();
		params.put("U", idutente);
		params.put("UT", idutente);
		params.put("M", "1");	
		params.put("MR", modorefresh+"");
		params.put("IDG", idgrande);
		params.put("IDP", idpiccolo);
		params.put("page", Integer.toString(pagina));
		
		// The wait popup is shown only for the first page; onFinish closes it under the same test.
		if(pagina < 2){
			attesa.show();
		}
		// Up to 3 retries, with a 60000 ms timeout for each attempt.
		client.setMaxRetriesAndTimeout(3, CONNECTION_TIMEOUT);
		client.post(url, params, new TextHttpResponseHandler() {

					@Override
					public void onFinish() {
						if(pagina < 2){
							attesa.cancel();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						System.out.println("Fallito" +statusCode+ " testo "+responseString);
						// the page that failed is asked again at the next scroll
						if(modorefresh == 0){
							tabella.onRefreshComplete();
						}else{
							pagina--;
							tabella.onLoadMoreComplete();
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String responseString) {
						try {
							JSONObject oggetto = new JSONObject(responseString);
							System.out.println(" Ricette " +oggetto.getJSONArray("ricette"));
							RispostaListaRicette(oggetto);
						} catch (JSONException e1) {
							e1.printStackTrace();
							// Text that does not parse, or a body without a ricette array, takes
							// the failure path, so a load-more also rolls pagina back.
							onFailure(statusCode, headers, responseString, e1);
						}
						attesa.cancel();
						
						
					}
				});
	}
	protected void RispostaListaRicette(JSONObject risposta){
		System.out.println("Modo refresh "+modorefresh+" Pagina "+pagina);
	try {
       
        JSONArray listatemp = risposta.getJSONArray("ricette");
		// New recipes go after those already held; after a refresh the list was just reset, so it
		// holds only the new page.
		for (int i = 0; i < listatemp.length(); i ++) {
			listaricette.put(listatemp.get(i));
		}
		// Page 1 (first load or refresh) builds a fresh adapter and wires the cook and comment
		// buttons; later pages hand the grown list to the existing adapter and redraw it.
		if(pagina == 1){
         adapter = new ricetteAdapter(contesto);
		 adapter.SetLista(listaricette);
	 	 tabella.setAdapter(adapter);
		 adapter.setBottoneCuocoClick(this);
		 adapter.setBottoneCommentoClick(this);
			
	 	}else{
	 		adapter.SetLista(listaricette);
			adapter.notifyDataSetChanged();
	 		
	 	}
	 	if(modorefresh == 0){
	 		tabella.onRefreshComplete();
	 	}else{
		 	tabella.onLoadMoreComplete();
	 	}
	 	
		 	
	 	
		
		
		// With more than one recipe, idgrande takes the id at index 0 and idpiccolo the id at the
		// last index; for example, 25 recipes give the ids at positions 0 and 24, while a single
		// recipe leaves both unchanged.
		if(listaricette != null && listaricette.length() > 1 ){
	 	  idgrande = IDricetta(0);
	 	  idpiccolo = IDricetta(listaricette.length() -1);
	 	 
		}
		// Read last, so if numeropagine is missing the exception skips only this step and pagine
		// keeps its old value.
		pagine = risposta.getInt("numeropagine");
	        
		
	} catch (JSONException e) {
		e.printStackTrace();
	
	}
	}
	/**
	 * Appends every element of src to the end of dest; an element that cannot be read is printed
	 * and skipped.
	 */
	private void CopiaInFondo(JSONArray src, JSONArray dest ){
		
		for (int i = 0; i < src.length(); i ++) {
			try {
				dest.put(src.get(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	/**
	 * Returns the idricetta of the recipe at that index of listaricette, or "0" when the index or
	 * the field cannot be read.
	 */
	public String IDricetta(int posizione){
		String id ="0";
		try {
			id = listaricette.getJSONObject(posizione).getString("idricetta");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return id;
	}
	
	private Context getContext() {
		// When this activity runs as a child of another activity, the parent is used as the
		// context for popups, adapters and intents.
		return (this.getParent() != null)?this.getParent():this;
	}


	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Row positions are one ahead of listaricette indexes, so position 1 opens recipe 0;
		// position 0 gives index -1, which throws, so nothing starts.
		int i = position -1 ;
		JSONObject ricetta;
		try {
			ricetta = listaricette.getJSONObject(i);
		
		Intent i1 = new Intent(ListaRicetteActivity.this , DettaglioRicettaActivity.class);
		i1.putExtra("ricetta", ricetta.toString());
		startActivity(i1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void CuocoClick(String CuocoId) {
		System.out.println("clickcuoco");
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Costanti.URL + "socialCuochijson.php";
		RequestParams params = new RequestParams();
		try {
		params.put("U", CuocoId);
		params.put("C", datiUtente.getString("userid"));
		params.put("M", "4");
		
	} catch (JSONException e) {
			e.printStackTrace();
		}
		attesa.show();
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFinish() {
				attesa.cancel();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
	
				System.out.println("Fallito" +responseString);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				System.out.println("par" +responseString);
				try {
					JSONObject obj = new JSONObject(responseString);
						JSONArray cuochi = obj.getJSONArray("cuochi");
						JSONObject cuoco = cuochi.getJSONObject(0);

						Intent i = new Intent(contesto , DettaglioCuocoActivity.class);
						i.putExtra("cuoco", cuoco.toString());
						startActivity(i);
										
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		});
	
		
	}
	
	public void CosaCucino(View v){
        Intent i = new Intent(ListaRicetteActivity.this , CosaCucinoActivity.class);
        startActivity(i);
    	
    }
    public void ProfiloUtente(View v){
		try {
			System.out.println("stamp"+datiUtente.getString("userid"));
			// The user's own profile is opened through the same cook lookup, with the user's id as
			// the cook id.
			CuocoClick(datiUtente.getString("userid"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    public void Composizione(View v){
        Intent i = new Intent(ListaRicetteActivity.this , ComposizioneActivity.class);
       startActivity(i);
    	
    }


	@Override
	public void CommentoClick(String position) {
		System.out.println("commentoclick");
		// The adapter sends the position as text; it is used as a zero-based index, without the
		// offset that onItemClick applies.
		int positionnum= Integer.parseInt(position);
		JSONObject ricetta = null;
		try {
			ricetta = listaricette.getJSONObject(positionnum);

		Intent i = new Intent(ListaRicetteActivity.this , DettaglioRicettaActivity.class);
		i.putExtra("ricetta", ricetta.toString());
		// Opens the same detail screen as a row tap, but adds a commenti flag set to true.
		i.putExtra("commenti", true);
		startActivity(i);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}


	
	
}
