/*
 * Shows one cook's profile header above a paged list of that cook's recipes. The cook comes either
 * as a JSON string in the "cuoco" extra, read straight into the header in onCreate, or, when an
 * "id_dettaglio_cuoco" extra is present, is downloaded first and handled by RispostaCuoco, which
 * builds the header and asks for the first page itself. PaginaRicetteCuoco posts a page request,
 * and RispostaListaRicette appends the returned recipes to listaricette, creates the adapter on
 * page 1 and advances pagina. onLoadMore keeps requesting pages until pagina passes pagine, and
 * tapping a row or a comment button opens the recipe detail.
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

import it.misanor.Avvisi;
import it.misanor.ListButton;
import it.misanor.Utility;
import it.misanor.adapter.BottoneCommentoClick;
import it.misanor.adapter.ricetteAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioCuocoActivity extends Activity implements	AdapterView.OnItemClickListener,LoadMoreListView.OnLoadMoreListener,BottoneCommentoClick{

	private final String LOGTAG = "DETTAGLIO_CUOCO";
	public Context contesto;
	
	public LoadMoreListView tabella;
	public ricetteAdapter adapter;
	public Avvisi avviso;
	/**
	 * Recipes from every page loaded so far, in response order; onResume replaces it with an empty
	 * array before page 1 is requested again.
	 */
	public JSONArray listaricette;
	public Utility.PopupAttendere attesa;
	/**
	 * The cook shown; it must be set before PaginaRicetteCuoco, SeguaciClick or SeguoClick run,
	 * since each reads its userid.
	 */
	private JSONObject cuoco;
	private String idutente;
	/**
	 * Next page to request, counting from 1; page 1 also decides whether the wait popup is shown
	 * and whether a new adapter is built.
	 */
	public int pagina = 1;
	/**
	 * Total page count from the last response's numeropagine; zero until the first page arrives.
	 */
	private int pagine;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dettagliocuoco);		
		contesto = this.getContext();
		
		attesa = new Utility.PopupAttendere(contesto);
		avviso = new Avvisi(contesto);
		
		tabella = (LoadMoreListView)findViewById(R.id.mieRicette);
		
		tabella.setOnItemClickListener(this);
		tabella.setOnLoadMoreListener(this);
		
		// An id extra means the cook must be fetched first; the header and the first page then
		// come from RispostaCuoco.
		if(this.getIntent().getStringExtra("id_dettaglio_cuoco") != null){
			String id_cuoco = this.getIntent().getStringExtra("id_dettaglio_cuoco");
			Log.d(LOGTAG, "ID_CUOCO: " + id_cuoco);
			this.scaricaDettaglioCuocoNotifica(id_cuoco);
		}else{			
			this.CaricaDettaglioCuoco();
			
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		Boolean rete = Utility.ControlloRete(contesto);

		if (!rete) {
			avviso.NoRete();
		} else {
			// Starting again from an empty list and page 1 makes RispostaListaRicette build a
			// fresh adapter instead of appending to the old rows.
			listaricette = new JSONArray();
			pagina = 1;
			// opened from a notification: the recipes are loaded once the cook has been downloaded
			if(this.getIntent().getStringExtra("id_dettaglio_cuoco") != null){
				
			}else{
				PaginaRicetteCuoco();
			}
			
		}
	}
	
	/**
	 * Fills the header layout with the name and counters, and loads a photo from
	 * user_fotoprofilo.php for the cook's userid only when fotoprofilo is longer than two
	 * characters. A JSONException on any field skips addHeaderView, so the list then has no
	 * header.
	 */
	protected void CaricaDettaglioCuoco(){
		// Dati Cuoco
			View header = getLayoutInflater().inflate(R.layout.headerdettagliocuoco, null);
			
			TextView cookName = (TextView)header.findViewById(R.id.cookName);
			ListButton voti = (ListButton)header.findViewById(R.id.countvoti);
			ListButton seguiti = (ListButton)header.findViewById(R.id.countseguiti);
			ListButton seguaci = (ListButton)header.findViewById(R.id.countseguaci);
			ImageView foto = (ImageView)header.findViewById(R.id.fotoProfilo);
			
			String cuocoExtra = this.getIntent().getStringExtra("cuoco");
			
			try {
				cuoco = new JSONObject(cuocoExtra); 
				Log.d(LOGTAG, "CUOCO : " + cuoco);
				cookName.setText( cuoco.getString("username"));
				voti.setText(cuoco.getString("cucchiai"));
				seguiti.setText(cuoco.getString("seguiti"));
				seguaci.setText(cuoco.getString("seguaci"));
				
				if (cuoco.getString("fotoprofilo").length() > 2 ) {
					String urlfoto = CookController.URL + "user_fotoprofilo.php?id="+ cuoco.getString("userid");
					ImageLoader.getIstance().DisplayImage(urlfoto, foto);
				}
				// addHeaderView puts the header at position 0, which is why onItemClick subtracts
				// one from the row position.
				tabella.addHeaderView(header);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
	}

	/**
	 * Posts the request for page pagina of the cook's recipes, sending the logged-in user's id as
	 * UT and the cook's id as U; a parsable response goes to RispostaListaRicette.
	 */
	protected void PaginaRicetteCuoco() {
		AppDelegate app = (AppDelegate) getApplication();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = Costanti.URL + "socialCosaCucinojson.php";
		RequestParams params = new RequestParams();
		
		try {
			idutente = app.STORE.getUtente().getString("userid");
			params.put("UT", idutente);
			params.put("U",cuoco.get("userid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		params.put("M", "2");
		params.put("page", Integer.toString(pagina));
		
		// Only the first page shows the blocking wait popup; later pages rely on the list's
		// load-more footer.
		if (pagina < 2) {
			attesa.show();
		}
		
		client.post(url, params, new TextHttpResponseHandler() {

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				System.out.println("Fallito" + statusCode);
				
				if (pagina < 2) {
					attesa.cancel();
				}
				tabella.onLoadMoreComplete();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					String responseString) {
				
				if (pagina < 2) {
					attesa.cancel();
				}
				
				try {
					JSONObject response = new JSONObject(responseString);
					RispostaListaRicette(response);
				} catch (JSONException e) {
					e.printStackTrace();
					// An unparsable body still has to end the load-more state, or the footer would
					// stay in its loading state.
					tabella.onLoadMoreComplete();
				}

			}

		});

	}
	
	/**
	 * Appends the response's ricette array to listaricette, then stores numeropagine and moves
	 * pagina on. Example: with numeropagine 3, the first response leaves pagina 2 and pagine 3, so
	 * onLoadMore fetches pages 2 and 3, after which pagina is 4 and further scrolls only close the
	 * footer.
	 */
	protected void RispostaListaRicette(JSONObject risposta){
		try {
			JSONArray listatemp = new JSONArray();
			if(risposta.getJSONArray("ricette") != null ){
				listatemp = risposta.getJSONArray("ricette");
			}
			
			for (int i = 0; i < listatemp.length(); i++) {
				listaricette.put(listatemp.get(i));

			}		
			
			// The first page creates the adapter over listaricette, hides the cook on each row and
			// routes comment buttons to this activity; later pages only refresh it.
			if(pagina == 1){
				adapter = new ricetteAdapter(contesto,idutente,listaricette);
				tabella.setAdapter(adapter);
				adapter.nascondiCuoco = true;
				adapter.setBottoneCommentoClick(this);
			}
			else{
				
				adapter.notifyDataSetChanged();
			}
			tabella.onLoadMoreComplete();
			pagine = risposta.getInt("numeropagine");
			pagina++;
			

		} catch (JSONException e) {
		e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns the parent activity when this one runs embedded, otherwise this activity itself.
	 */
	private Context getContext() {
		Context context;
		if (this.getParent() != null)
			context = this.getParent();
		else
			context = this;

		return context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		System.out.println("listaricette" + listaricette);

		try {
			// position 0 is the header
			JSONObject ricetta = listaricette.getJSONObject(position - 1);

			// The recipe travels as a JSON string in the "ricetta" extra, which
			// DettaglioRicettaActivity parses back.
			Intent i = new Intent(this, DettaglioRicettaActivity.class);
			i.putExtra("ricetta", ricetta.toString());
			startActivity(i);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoadMore() {

		// A pagina already past pagine means every page has been loaded, so only the footer is
		// closed.
		if(pagina > pagine){
			tabella.onLoadMoreComplete();
		}else {
			PaginaRicetteCuoco();
		}
	}

	/**
	 * Opens ListaCuochiActivity with M set to 5 and the shown cook's userid as Q; SeguoClick does
	 * the same with M set to 6.
	 */
	public void SeguaciClick(View v) {
		Intent intent = new Intent(DettaglioCuocoActivity.this,
				ListaCuochiActivity.class);
		intent.putExtra("M", "5");
		try {
			intent.putExtra("Q",cuoco.get("userid").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(intent);
	}

	public void SeguoClick(View v) {
		System.out.println("seguoclick");
		Intent i = new Intent(this, ListaCuochiActivity.class);
		i.putExtra("M", "6");
		try {
			i.putExtra("Q",cuoco.get("userid").toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		startActivity(i);
	}

	
	/**
	 * The position string is parsed and used directly as a listaricette index, with no header
	 * offset, and the extra commenti=true makes DettaglioRicettaActivity start on its third tab.
	 */
	@Override
	public void CommentoClick(String position) {
		try {
			int positionnum = Integer.parseInt(position);
			JSONObject ricetta = listaricette.getJSONObject(positionnum);

			Intent i = new Intent(this, DettaglioRicettaActivity.class);
			i.putExtra("ricetta", ricetta.toString());
			i.putExtra("commenti", true);
			startActivity(i);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Fetches a single cook by id with M set to 4, sending the logged-in user's id from
	 * CookController as C; a parsable response goes to RispostaCuoco, while a failure only closes
	 * the popup.
	 */
	public void scaricaDettaglioCuocoNotifica(String id){
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Costanti.URL + "socialCuochijson.php";
		RequestParams params = new RequestParams();
		
		params.put("M", "4");
		params.put("U", id);
		Log.d(LOGTAG, "COOK USER ID: " + CookController.getIstance().getUserId());
		params.put("C", CookController.getIstance().getUserId());
	
		attesa.show();
		client.post(url, params, new TextHttpResponseHandler() {
		     
		    @Override
		    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		    	if (pagina < 2) {
					attesa.cancel();
				}
		    	System.out.println("Fallito"+responseString);
		    }

		    @Override
		    public void onSuccess(int statusCode, Header[] headers, String responseString) {
		    	if (pagina < 2) {
					attesa.cancel();
				}
		    	Log.d(LOGTAG, "RISPOSTA: " + responseString);
		    	try {
					JSONObject response = new JSONObject(responseString);
		    		Log.d(LOGTAG, "Risposta: " + response);
					RispostaCuoco(response);
				} catch (JSONException e) {
					Log.d(LOGTAG, "Errore ", e);
				}
		    }

		   
		});
	}
	
	/**
	 * Takes the first element of the cuochi array as the cook and builds the same header as
	 * CaricaDettaglioCuoco; only then does it request the first recipe page, because that request
	 * needs the cook's userid.
	 */
	public void RispostaCuoco(JSONObject risposta){
		View header = getLayoutInflater().inflate(R.layout.headerdettagliocuoco, null);
		
		TextView cookName = (TextView)header.findViewById(R.id.cookName);
		ListButton voti = (ListButton)header.findViewById(R.id.countvoti);
		ListButton seguiti = (ListButton)header.findViewById(R.id.countseguiti);
		ListButton seguaci = (ListButton)header.findViewById(R.id.countseguaci);
		ImageView foto = (ImageView)header.findViewById(R.id.fotoProfilo);

		
		
		try {
			cuoco = risposta.getJSONArray("cuochi").getJSONObject(0);
			Log.d(LOGTAG, "CUOCO : " + cuoco);
			cookName.setText( cuoco.getString("username"));
			voti.setText(cuoco.getString("cucchiai"));
			seguiti.setText(cuoco.getString("seguiti"));
			seguaci.setText(cuoco.getString("seguaci"));
			
			if (cuoco.getString("fotoprofilo").length() > 2 ) {
				String urlfoto = CookController.URL + "user_fotoprofilo.php?id="+ cuoco.getString("userid");
				ImageLoader.getIstance().DisplayImage(urlfoto, foto);
			}
			tabella.addHeaderView(header);
			
			PaginaRicetteCuoco();
			
			// With the extra gone, later onResume calls take the normal path and request page 1
			// themselves.
			this.getIntent().removeExtra("id_dettaglio_cuoco");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
}
