/*
 * Ingredient picker: it downloads the catalogue, lets the user filter it by typing, add a
 * catalogue item with a quantity or a hand-typed one when nothing matches, and remove earlier
 * picks, then hands the picks back through the Interfaccia relay. The table shows one of three
 * lists, chosen from the search text and the pick count: the filtered rows while text is typed,
 * otherwise the picks if there are any, otherwise the whole catalogue, and its click handler is
 * swapped to match. Confirming either dialog clears the search text, and the watcher reacting to
 * that redraws the table, which ties the dialogs back to the display.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.ComposizioneIngredienteAdapter;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientiComposizioneActivity extends Activity {
    public Context contesto;
    public Utility.PopupAttendere attesa;
    /**
     * listaingredienti holds the server's full catalogue, listafiltrata the rows matching the
     * search text, and ingredientiscelti the picks that InserisciIngrediente hands back, each a
     * JSON object carrying nome, quantita and personalizzato.
     */
    public JSONArray listaingredienti,listafiltrata,ingredientiscelti;
    public EditText cerca,inserisci,inseriscipers, inserisciquant;
    public ListView tabella;
    /**
     * Shared by both dialogs: GestioneQuantita sets it to a copy of the tapped row,
     * FiltraIngredienti to a fresh object, and each Conferma appends whatever it holds at that
     * moment.
     */
    public JSONObject ingredientetemp;
    public ComposizioneIngredienteAdapter adapter;
    public LinearLayout ingrediente,ingredientepers;
    public TextView testo;
    public AdapterView.OnItemSelectedListener LISTENERPORTATA;
    /**
     * Click handler that adds a pick; MostraIngredientiScelti replaces it with a removal handler
     * whenever the picks are listed, and sets it back otherwise.
     */
    public AdapterView.OnItemClickListener sceltaIngrediente;
    private static String TAG = "INGREDIENTI_COMPOSIZIONE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ingredienti_composizione);
        this.contesto=this.getContext();
        this.attesa=new Utility.PopupAttendere(this.contesto);
        this.listafiltrata=new JSONArray();
        this.ingredientiscelti=new JSONArray();
        this.ingredientetemp= new JSONObject();
        this.cerca=(EditText) findViewById(R.id.cerca);
        this.tabella=(ListView) findViewById(R.id.listaingredienti);
        sceltaIngrediente=new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

                GestioneQuantita(position);

            }


        };
        tabella.setOnItemClickListener(sceltaIngrediente);

        this.testo=(TextView) findViewById(R.id.disposizione);
        this.testo.setText("ingredienti scelti");
        // Picks passed in by the caller as a JSON string are copied in and listed before the
        // catalogue arrives; a string that does not parse leaves the list as far as it got and is
        // only logged.
        if (getIntent().hasExtra("lista_ingredienti_sel")){
            JSONArray listaIng = null;
            try {
                listaIng = new JSONArray(getIntent().getStringExtra("lista_ingredienti_sel"));

                for (int i=0; i<listaIng.length(); i++){
                    this.ingredientiscelti.put(listaIng.get(i));
                }
                Log.d(TAG, "LISTA_INGR_SEL: "+this.ingredientiscelti);
                this.MostraIngredientiScelti();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The catalogue request is asynchronous, so until its reply the table can list only
        // preloaded picks and no search watcher is attached yet.
        CaricaListaIngredienti();
    }

    private void GestioneQuantita(int posizione) {
        // Taking focus off the search box lets the quantity field hold it once the dialog is up.
        cerca.clearFocus();
        LayoutInflater li = LayoutInflater.from(this.contesto);
        AlertDialog.Builder alert= new AlertDialog.Builder(this.contesto);
        this.ingrediente =(LinearLayout) li.inflate(R.layout.form_quantita, null);
        this.inserisci=(EditText) this.ingrediente.findViewById(R.id.quantita);
        TextView ingquantita=(TextView) this.ingrediente.findViewById(R.id.ingrediente);
        try {
            // a copy of the row shown, so a stale filter or a second pick of it changes no other entry
            this.ingredientetemp=new JSONObject(this.tabella.getItemAtPosition(posizione).toString());
            ingquantita.setText(this.ingredientetemp.getString("nome"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        alert.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (inserisci!= null) {
                    try {
                        // The quantity is stored exactly as typed, even when empty, and
                        // personalizzato 0 marks the pick as coming from the catalogue.
                        ingredientetemp.put("quantita", inserisci.getText().toString());
                        ingredientetemp.put("personalizzato", "0");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                ingredientiscelti.put(ingredientetemp);
                System.out.println("scelto"+ingredientiscelti);
                // Clearing the search text fires the watcher from CercaIngrediente, which on empty
                // text calls MostraIngredientiScelti, so the table switches to the picks including
                // this new one.
                cerca.setText("");
            }
        });
        // Annulla has no handler, so cancelling adds nothing and leaves the search text as it was.
        alert.setNegativeButton("Annulla", null);
        alert.setView(ingrediente);
        final AlertDialog avviso=alert.create();
        avviso.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm= (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                // SHOW_FORCED opens the keyboard as soon as the dialog appears, without waiting
                // for a tap on the field.
                imm.showSoftInput(inserisci, InputMethodManager.SHOW_FORCED);
            }
        });
        avviso.show();
        inserisci.requestFocus();
    }

    private void MostraIngredientiScelti() {
        // With at least one pick the table lists the picks and a tap offers to delete one; with
        // none it lists the whole catalogue through the adapter's extra true argument and a tap
        // adds a pick.
        if (this.ingredientiscelti.length()>0){
            this.adapter=new ComposizioneIngredienteAdapter(this.contesto,this.ingredientiscelti);
            this.tabella.setAdapter(adapter);
            this.testo.setText("ingredienti scelti");

            tabella.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, final int index, long l) {
                    JSONObject item = (JSONObject) adapterView.getItemAtPosition(index);
                    Log.d(TAG, "CLICK POSIZIONE"+index);
                    // Creazione del AlertBox
                    AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
                    // Impostiamo il titolo
                    builder.setTitle("Attenzione");
                    // Impostiamo il messaggio
                    builder.setMessage("Sei sicuro di voler eliminare questo ingrediente?");
                    builder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // index is the tapped row of an adapter built on ingredientiscelti, so
                            // it lines up with the array; CookController.remove returns the array
                            // to keep, and the redraw rebuilds the adapter, falling back to the
                            // full catalogue when the last pick goes, as in going from one pick to
                            // none.
                            ingredientiscelti = CookController.remove(index, ingredientiscelti);
                            Log.d(TAG, "COUNT INGREDIENTI SCELTI: "+ingredientiscelti.length());
                            Log.d(TAG, "ING_REMOVE: "+ingredientiscelti);
                            MostraIngredientiScelti();
                        }
                    });
                    // Creazione del AlertDialog
                    Dialog dialog = builder.create();
                    dialog.show();
                }
            });

        }
        else{
            // the full list is shown, so clicks must pick from it and not from a stale filter
            if (this.listaingredienti!=null) this.listafiltrata=this.listaingredienti;
            this.adapter=new ComposizioneIngredienteAdapter(this.contesto,this.listaingredienti,true);
            this.tabella.setAdapter(adapter);
            this.testo.setText("ingredienti a disposizione");
        tabella.setOnItemClickListener(sceltaIngrediente);

        }
    }

    private void CaricaListaIngredienti() {
        AsyncHttpClient client = new AsyncHttpClient();
        String URL = Costanti.URL + "json_ingredienti_composizione.php";
        RequestParams params = new RequestParams();
        params.put("L","it");
        // Only L=it is sent; a failed request shows the server-error notice, while a body that
        // does not parse is only logged and leaves the table unchanged.
        client.post(URL, params,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                System.out.println("Fallito"+statusCode);
                new Avvisi(contesto).ErroreServer();
            }



            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {

                try {
                    JSONObject risposta=new JSONObject(responseString);
                    System.out.println("risp"+risposta);
                    RispostalistaIngredientiComposizione(risposta);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    protected void RispostalistaIngredientiComposizione(JSONObject risposta) {
        try {
            // The catalogue is stored before CercaIngrediente attaches the watcher, so
            // FiltraIngredienti always has a list to scan; a reply without an ingredienti array
            // skips both the watcher and the redraw.
            this.listaingredienti=risposta.getJSONArray("ingredienti");
            this.listafiltrata=this.listaingredienti;
            CercaIngrediente(null);
            MostraIngredientiScelti();


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void CercaIngrediente(View v){
        // Each call adds another watcher, so every extra call makes each later change of the text
        // run the filter or redraw one more time.
        this.cerca.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i2, int i3) {

                // Non-empty text filters the catalogue; empty text, as after a Conferma, goes back
                // to the picks or, with no picks, the full catalogue.
                if (s.length()>0) FiltraIngredienti(s);
                else {
                    MostraIngredientiScelti();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



    }

    protected void FiltraIngredienti(CharSequence s) {
        this.listafiltrata=new JSONArray();
        this.testo.setText("ingredienti a disposizione");
        // Name and query are both lowercased with the device locale, giving a case-insensitive
        // substring test: typing Far keeps a row named farina because farina contains far.
        Locale loc = getResources().getConfiguration().locale;
        int totale=0;
        for(int i=0;i<this.listaingredienti.length();i++){
            try {
                JSONObject ingredientetemp=(JSONObject) this.listaingredienti.getJSONObject(i);
                String nome=ingredientetemp.getString("nome");

                if (nome.toLowerCase(loc).indexOf(s.toString().toLowerCase(loc))>=0){
                    totale++;
                    this.listafiltrata.put(ingredientetemp);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With no match a form prefilled with the typed text opens to add a hand-typed ingredient,
        // and the table keeps whatever adapter it had; each further change that still matches
        // nothing opens another form.
        if (totale==0) {

            LayoutInflater li = LayoutInflater.from(this.contesto);
            AlertDialog.Builder alert = new AlertDialog.Builder(this.contesto);
            this.ingredientetemp = new JSONObject();
            this.ingredientepers = (LinearLayout) li.inflate(R.layout.form_ingredienti_personali, null);
            this.inseriscipers = (EditText) this.ingredientepers.findViewById(R.id.ingredientepers);
            this.inseriscipers.setText(s);
            this.inserisciquant = (EditText) this.ingredientepers.findViewById(R.id.quantita);
            alert.setPositiveButton("Conferma", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    if ((inseriscipers != null) && (inserisciquant != null)) {
                        try {
                            ingredientetemp.put("nome", inseriscipers.getText().toString());
                            ingredientetemp.put("quantita", inserisciquant.getText().toString());
                            // personalizzato 1 marks the pick as typed by hand rather than taken
                            // from the catalogue.
                            ingredientetemp.put("personalizzato", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ingredientiscelti.put(ingredientetemp);
                    System.out.println("scelto" + ingredientiscelti);
                    cerca.setText("");
                }
            });
            alert.setNegativeButton("Annulla", null);
            alert.setView(ingredientepers);
            final AlertDialog avviso = alert.create();
            avviso.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(inseriscipers, InputMethodManager.SHOW_FORCED);
                }
            });
            avviso.show();
        }
        else{
            this.adapter=new ComposizioneIngredienteAdapter(this.contesto,this.listafiltrata);
            // The lookup returns the same ListView found in onCreate; the pick handler is set
            // again because MostraIngredientiScelti may have replaced it with the removal one.
            this.tabella=(ListView)findViewById(R.id.listaingredienti);
            this.tabella.setAdapter(adapter);
            tabella.setOnItemClickListener(sceltaIngrediente);
    }
    }
    /**
     * The parent activity is used when this one is embedded in another, otherwise this activity,
     * and every dialog here is built on the result.
     */
    private Context getContext() {
        Context ritorno;
        if(this.getParent()!=null)ritorno= this.getParent();
        else
            ritorno=this;
        return ritorno;
    }

    public void InserisciIngrediente(View v){
        // The picks reach whichever screen registered with Interfaccia, or are dropped if none
        // did, and the activity closes in both cases.
        Interfaccia.getInstance().InviaIngredienti(this.ingredientiscelti);
        finish();
    }

    public void AnnullaScelta(View v){
        // Closing without calling Interfaccia discards the picks made on this screen.
        finish();
    }
}
