/*
 * Lets the user mark which ingredients are in their pantry. Ingredient types, each with its own
 * ingredient list, are fetched from the server and listed. Tapping a type swaps the layout, inside
 * the same activity, to that type's ingredients. Tapping an ingredient there toggles its
 * "dispensa" flag and updates the type's "disponibilita" count, only in memory. Back restores the
 * type list and posts the whole edited array to the server. The tipologie flag says which list is
 * showing, and onItemClick uses it to choose its action.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.CosaCucinoAdapter;
import it.misanor.adapter.IngredientiTipologiaAdapter;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CosaCucinoActivity extends Activity implements AdapterView.OnItemClickListener {

	public Archivio STORE;
	public Context contesto;
	public ListView tabella;
	public JSONArray listatipologie;
	public JSONArray listaingredienti;
	public CosaCucinoAdapter adapter;
	public IngredientiTipologiaAdapter adapter2;
	public JSONObject datiUtente;
	public TextView tipo;
	public Utility.PopupAttendere attesa;
	/**
	 * True while the type list is showing and false inside one type's ingredients; it decides what
	 * a tap and Back do.
	 */
	public boolean tipologie=true;
	public Avvisi avviso;
	/**
	 * Index in listatipologie of the open type, passed to AggiornaIngrediente on every ingredient
	 * tap.
	 */
	public int ingrpos;
	
	private TreeSet<Integer> dispensa=new TreeSet<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cosa_cucino);
		// When this activity is hosted inside a parent activity, the parent is used as the context
		// for the popups and adapters.
		contesto=getContext();
		AppDelegate app = (AppDelegate)getApplication(); 

		attesa = new Utility.PopupAttendere(contesto);
		avviso = new Avvisi(contesto);
		
		STORE=app.STORE;
		// Read once at creation; if it has no "userid", both requests are sent without U.
		datiUtente=STORE.getUtente();
		tabella=(ListView)findViewById(R.id.tabellatipologie);
		tabella.setOnItemClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (Utility.ControlloRete(contesto)==false) {
			avviso.NoRete();
		} else if (tipologie) { // in a type's ingredients, the unsent pantry changes stay until Back
			// Reset before the request; the adapter on screen keeps showing the earlier data until
			// the response arrives.
			listatipologie=new JSONArray();
			Paginalistatipologie();
		}
	}

	/**
	 * Posts the user id and language "it". The JSON reply goes to Rispostalistatipologie, and
	 * onFinish closes the waiting popup after success or failure.
	 */
	protected void Paginalistatipologie() {
		AsyncHttpClient client = new AsyncHttpClient();
		String url=Costanti.URL+"json_Ingredienti.php";
		RequestParams params = new RequestParams();
		try {
			params.put("U",datiUtente.getString("userid"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		params.put("L","it");
		client.post(url, params, new JsonHttpResponseHandler(){   
		      @Override
		      public void  onSuccess(int statusCode, Header[] headers, JSONObject response) { 
		    	  Rispostalistatipologie(response);
		      }
		      @Override
		      public void  onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) { 
		    	  System.out.println("Fallito"+statusCode);
		    	  avviso.ErroreServer();
		      }
		      @Override
		      public void onFinish() {
		    	  attesa.cancel();
		      }
		});
	}

	/**
	 * If the reply has no "tipologie" array, the exception is caught and the list is not rebuilt.
	 */
	protected void Rispostalistatipologie(JSONObject risposta) {
		try {
			listatipologie=risposta.getJSONArray("tipologie");
			GeneraTipologie();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	protected void GeneraTipologie() {
		adapter=new CosaCucinoAdapter(contesto, listatipologie);
		tabella.setAdapter(adapter);
		tabella.setOnItemClickListener(this);
	}

	
	private Context getContext() {
		Context context;
		if (getParent() != null){
		    context = getParent();
		}else{
		    context = this;
		}
		return context;
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (tipologie) {
			try {
				// Changing the content view replaces the ListView, so tabella is looked up again
				// and GeneraListaIngredienti sets the click listener again.
				setContentView(R.layout.tipoingredienti);
				tipo=(TextView)findViewById(R.id.tipologia);
				JSONObject header=listatipologie.getJSONObject(position);
				tipo.setText(header.getString("titolo"));
				tabella=(ListView)findViewById(R.id.tabellaingredienti);
				GeneraListaIngredienti(position);
				// Set only after the lookups succeed; if one throws, the screen stays in type
				// mode.
				tipologie=false;
				ingrpos=position;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			AggiornaIngrediente(ingrpos,position);
		}
	}

	protected void GeneraListaIngredienti(int position) {
		JSONObject tipo;
		try {
			tipo = new JSONObject();
			JSONObject tipotemp = listatipologie.getJSONObject(position);
			// This is the same array object stored in the type entry, not a copy.
			listaingredienti = tipotemp.getJSONArray("ingredienti");
			adapter2=new IngredientiTipologiaAdapter(contesto, listaingredienti);
			tabella.setAdapter(adapter2);
			tabella.setOnItemClickListener(this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Inside a type this shows the type list again and sends the pantry instead of leaving the
        // activity; on the type list, Back uses the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && tipologie==false) {
        	setContentView(R.layout.activity_cosa_cucino);
        	tabella = (ListView)findViewById(R.id.tabellatipologie);
        	tipologie=true;
        	GeneraTipologie();
           	InviaDati();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
         }
    }
	
	public void AvviaRicerca(View v) {
		Spinner portata=(Spinner)findViewById(R.id.spinnerportata);
		Intent i1 = new Intent(contesto, ListaCosaCucinoActivity.class);
		// The portata is sent as the spinner position in text form, e.g. the third item gives "2".
		String portatavalore=""+portata.getSelectedItemPosition();
		System.out.println("Portata "+portatavalore);
		i1.putExtra("portata",portatavalore);
		startActivity(i1);
	}

	/**
	 * Sends the whole listatipologie array, with its current flags and counts, as one JSON string;
	 * replies are only printed.
	 */
	public void InviaDati() {
		System.out.println("AGGIORNO LA DISPENSA");
		AsyncHttpClient client = new AsyncHttpClient();
		String url=Costanti.URL+"json_AggiornaDispensa.php";
		RequestParams params = new RequestParams();
		try {
			params.put("U",datiUtente.getString("userid"));
			params.put("tipologie",listatipologie.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		client.post(url, params, new TextHttpResponseHandler(){
			
			@Override
			public void  onSuccess(int statusCode, Header[] headers, String responseString) { 
				System.out.println("Risposta "+responseString);
			}

			@Override
			public void  onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) { 
				System.out.println("Erroe "+responseString);
			}
			
			@Override
			public void onFinish() {
			}
		});
	}

	/**
	 * Rebuilds the type array so that only the tapped ingredient changes. The ingredient objects
	 * are the same instances, edited in place.
	 */
	public void AggiornaIngrediente(int position, int ingrediente) {
		JSONObject tipologiatemp;
		JSONArray listatemp=new JSONArray();
		JSONArray ingtemp;
		JSONArray ingtemp2=new JSONArray();
		try {
			for (int i = 0; i < listatipologie.length(); i++) {
				tipologiatemp=listatipologie.getJSONObject(i);
				if (i==position) {
					ingtemp=tipologiatemp.getJSONArray("ingredienti");
					ingtemp2=new JSONArray();
					for (int j = 0; j < ingtemp.length(); j++) {
						JSONObject ingredient=ingtemp.getJSONObject(j);
						if (j==ingrediente) {
							// 1 minus the flag turns 0 into 1 and 1 into 0; e.g. dispensa 0 with
							// disponibilita 3 becomes dispensa 1 with disponibilita 4.
							ingredient.put("dispensa",1-ingredient.getInt("dispensa"));
							if (ingredient.getInt("dispensa")==1) {
								tipologiatemp.put("disponibilita",tipologiatemp.getInt("disponibilita")+1);
							} else {
								tipologiatemp.put("disponibilita",tipologiatemp.getInt("disponibilita")-1);
							}
						}
						ingtemp2.put(ingredient);
					}
					listaingredienti=ingtemp2;
					tipologiatemp.put("ingredienti",ingtemp2);
				}
				listatemp.put(tipologiatemp);
				adapter2.notifyDataSetChanged();
			}
			listatipologie=listatemp;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void Composizione (View v) {
		// Opens the composer with no extras, so it starts empty, unlike modificaRicetta.
		Intent i = new Intent(this, ComposizioneActivity.class);
		startActivity(i);
	}
}
