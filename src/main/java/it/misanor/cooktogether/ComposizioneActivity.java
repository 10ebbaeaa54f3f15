/*
 * Lets the user compose a new recipe or edit an existing one: a title, a procedure, a course
 * chosen from a spinner, a list of chosen ingredients and photos taken through FotoActivity.
 * onCreate fills the form from a "ricettaMod" extra when present, and passes this activity to
 * Interfaccia so that updated ingredient lists can arrive through ListaIngredienti. Salva
 * validates the form and posts the recipe. On success it stores the returned recipe id in
 * idricettatemp and only then calls inviaFotoRicetta, which needs that id. ingredientiscelti,
 * listafoto and idricettatemp are the state these steps share.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.Avvisi;
import it.misanor.Utility;
import it.misanor.adapter.ComposizioneIngredienteAdapter;
import it.misanor.adapter.GridADAPTER;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposizioneActivity extends Activity implements Interfaccia.ComposizioneInterface {
    private static String TAG = "COMPOSIZIONE";
    public JSONArray listaingredienti;
    public JSONArray listafiltrata;
    /**
     * Replaced as a whole by ListaIngredienti. Salva sends it as a JSON string and
     * CercaIngrediente passes it to the ingredient search.
     */
    public JSONArray ingredientiscelti;
    public JSONObject ricettaMod;
    public EditText cerca;
    public LinearLayout ingrediente;
    public ListView tabella;
    public GridView tabellafoto;
    public TextView testo;
    public GridADAPTER adapterfoto;
    public ComposizioneIngredienteAdapter adapter;
    public AdapterView.OnItemClickListener sceltaIngrediente;
    /**
     * True only when the activity was started with a "ricettaMod" extra. Salva then sends the
     * existing recipe id instead of "0", and CercaIngrediente always passes the current list.
     */
    public Boolean modifica=false;
    public AdapterView.OnItemSelectedListener LISTENERPORTATA;
    public Context contesto;
    public Utility.PopupAttendere attesa;
    public Avvisi avviso;
    private String idutente;
    private String lingua;
    /**
     * Filled from the "ricetta" field of the save response; inviaFotoRicetta reads it, so photo
     * upload must come after a successful save.
     */
    public String idricettatemp;
    public EditText titolo;
    public EditText procedimento;
    public Bitmap foto;
    protected Uri fileUri;
    protected File fotocorrente;
    protected String mCurrentPhotoPath;
    /**
     * Holds the files of the photos taken, in capture order; each one becomes a separate upload.
     */
    ArrayList<File> listafoto = new ArrayList<>();
    private File file;

    private String test = "TESTIMG.jpg";



    @Override
            protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.composizione);
        // getContext returns the parent activity when this one is embedded in another, so popups,
        // alerts and adapters below are built on that context.
        contesto = this.getContext();
        attesa = new Utility.PopupAttendere(contesto);
        avviso = new Avvisi(contesto);
        titolo = (EditText) findViewById(R.id.titolo);
        procedimento = (EditText) findViewById(R.id.procedimento);
        tabellafoto = (GridView) findViewById(R.id.tabellafoto);

        // Passing this activity lets other screens push a new ingredient list back through
        // ListaIngredienti.
        Interfaccia.getInstance().SettaInterfaccia(this);
        ingredientiscelti = new JSONArray();

        // Edit mode: the recipe arrives as a JSON string and fills the title, the procedure, the
        // course spinner and the ingredients.
        if (getIntent().hasExtra("ricettaMod")) {
            modifica = true;
            try {
                ricettaMod = new JSONObject(getIntent().getStringExtra("ricettaMod"));
                Log.d(TAG, "Ricetta da modificare: " + ricettaMod);
                titolo.setText(ricettaMod.getString("titolo"));
                procedimento.setText(ricettaMod.getString("procedimento"));
                // The stored course value is used directly as a spinner position, matching
                // LeggiPortata, which sends the position back; for example "2" selects the third
                // entry.
                int id = Integer.parseInt(ricettaMod.getString("portata"));
                this.impostaPortata(id);
                JSONArray lista_ingredienti = ricettaMod.getJSONArray("ingredientiricetta");
               // Items are copied one by one into the empty array created above. ListaIngredienti
               // then binds them to the table and keeps the same array.
               for (int j = 0;j<lista_ingredienti.length();j++)
                    ingredientiscelti.put(lista_ingredienti.get(j));
                Log.d(TAG, "INGREDIENTI SCELTI: "+ingredientiscelti);
                this.ListaIngredienti(ingredientiscelti);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /*LISTENER SPINNERPORTATA*/

        LISTENERPORTATA = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                System.out.println("Valore " + position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        AppDelegate app = (AppDelegate) getApplication();
        attesa = new Utility.PopupAttendere(contesto);

        try {
            // If the stored user has no "userid", idutente stays null and is sent as is.
            idutente=app.STORE.getUtente().getString("userid");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        /** Codice per ottenere la stringa lingua realtiva alla locale **/
        lingua = Locale.getDefault().getDisplayName();

    }
    //SALVATAGGIO RICETTA NEL SERVER
    public void Salva(View v){
        //CONTROLLO RETE!
        if (!Utility.ControlloRete(contesto)){
            // Without a network nothing is validated or sent, and only the warning is shown.
            avviso.NoRete();
        }
        else {
            // controllaRicetta shows its own alert when it fails, so nothing else happens here in
            // that case.
            if (controllaRicetta(titolo.getText().toString(), procedimento.getText().toString(), ingredientiscelti)) {
                //ESECUZIONE DELLA CHIAMATA ASINCRONA//
                AsyncHttpClient client = new AsyncHttpClient();
                String url = Costanti.URL + "json_inviaricetta_Cook.php";
                RequestParams params = new RequestParams();
                // The server tells new recipes from edits by id_ricetta: the existing id when
                // editing, "0" for a new recipe. An analytics event of the matching kind is logged
                // in each branch.
                if (modifica) {
                    try {
                        //Id_ricetta
                        params.put("id_ricetta", ricettaMod.getString("idricetta"));
                        AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                        logger.logEvent("ricettaModificata_AND");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    //NUOVA RICETTA, 0
                    params.put("id_ricetta", "0");
                    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());
                    logger.logEvent("ricettaInserita_AND");
                }
                params.put("U", idutente);
                params.put("L", lingua);
                params.put("nomeRicetta", titolo.getText().toString());
                params.put("procedimento", procedimento.getText().toString());
                // The course is sent as the spinner position, not the label.
                params.put("portata", LeggiPortata());
                // The whole ingredient array goes as one JSON text parameter.
                params.put("ingredienti", ingredientiscelti.toString());

                //PRIMA DI ENTRARE NEL SERVER
                System.out.println("parametri " + params);
                Log.d(TAG,"NUMERO_FOTO_: "+listafoto.size());

                // The wait popup stays up until one of the two callbacks below cancels it.
                attesa.show();


                client.post(url, params, new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statuscode, Header[] headers, String responstring) {
                        System.out.println("par" + responstring);
                        try {
                            // The response must be a JSON object with a "ricetta" field. If it
                            // can't be parsed, the failure path closes the popup and shows the
                            // server error, and the return keeps the activity open.
                            JSONObject r = new JSONObject(responstring);
                            idricettatemp =r.getString("ricetta");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onFailure(statuscode, headers, responstring, e);
                            return;
                        }
                        //Salvo la ricetta, dopo vado ad inviare le foto.
                        if(listafoto.size()>0) {
                            inviaFotoRicetta();
                        }
                        attesa.cancel();
                        finish();
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, String responstring, Throwable throwable) {
                        System.out.println("Fallito" + responstring);
                        attesa.cancel();
                        avviso.ErroreServer();

                    }
                });
            }
        }

    }

    //CHIAMATA PHP INVIO FOTO RICETTA
    public void inviaFotoRicetta(){

        //FOTO DA INVIARE:
        for (int i=0;i<listafoto.size();i++){

            AsyncHttpClient client = new AsyncHttpClient();
            String url = Costanti.URL + "json_inviafotoricetta_Cook.php";
            RequestParams params = new RequestParams();
            Log.d(TAG,"ID RICETTA: "+idricettatemp);
            params.put("ID_RICETTA",idricettatemp);
            File foto=listafoto.get(i);

            // If the file can't be found, the exception is only printed and the request is still
            // posted without the file part.
            try {
                params.put("file", foto);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            client.post(url, params, new TextHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      String responseString) {

                    Log.d(TAG,"SUCCESS: "+responseString);


                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      String responseString, Throwable throwable) {
                    Log.d(TAG,"FAILED: "+responseString);
                }
            });

        }

    }

    public void AvvioCatturaFoto(View view){

        // The temporary capture name "IMGtemp.jpg" used here is the same one onActivityResult
        // reads back. Request code 3 is the one onActivityResult checks for.
        UtilityFoto.leggiFile(getContext(), "IMGtemp.jpg");
        Intent fotoactivity= new Intent(this.getContext(), FotoActivity.class);
        startActivityForResult(fotoactivity,3);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3: risultato di FotoActivity
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // The final file name comes from UtilityFoto. The temporary capture is decoded,
                // then saved into fotocorrente, and that file is what gets uploaded.
                String nomefile = UtilityFoto.getNomeFile();
                try {

                    //LA VARIABILE fotocorrente CONTIENE L'ULTIMO SCATTO FATTO NELL'APP
                    fotocorrente = UtilityFoto.getTempFile(this.getContext(), nomefile);
                    File fototemp = UtilityFoto.leggiFile(getContext(), "IMGtemp.jpg");
                    foto = UtilityFoto.DecodificaFile(fototemp);
                    UtilityFoto.SalvaFoto(foto, fotocorrente);

                    foto = UtilityFoto.DecodeFileThumb(fotocorrente);

                    // The photo is added and shown only if every step above succeeded. An
                    // IOException leaves listafoto unchanged.
                    listafoto.add(fotocorrente);
                    GalleriaFoto();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(this.getContext(), "Scelta foto annullata",
                        Toast.LENGTH_SHORT).show();
            }
        }
    }







    /**
     * Reads the EXIF orientation of the file and rotates the bitmap by 90, 180 or 270 degrees to
     * match. Any other orientation value, or a failure to read the EXIF data, returns the bitmap
     * unchanged.
     */
    protected Bitmap ControlloOrientamento(Bitmap s){
        Uri imageUri = Uri.fromFile(file);
        try {
            ExifInterface exif = new ExifInterface(imageUri.getPath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            Log.w("ROTAZIONE", "" + orientation);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.w("ROTAZIONE", " " + "90");
                    s= CONFIG.RotateBitmap(s, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    Log.w("ROTAZIONE", " " + "180");
                    s= CONFIG.RotateBitmap(s, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    Log.w("ROTAZIONE", " " + "270");
                    s= CONFIG.RotateBitmap(s, 270);
                    break;
            }
        } catch (IOException e) {
        }
        return s;

    }




    /**
     * Turns a media content Uri into a file path through the MediaStore DATA column, then decodes
     * that file.
     */
    protected Bitmap Percorso(Uri imageUri){
        String myFilePath="";
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(imageUri, proj, null, null,  null);
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            myFilePath= cursor.getString(column_index);


            // Close Stream if Possible...
            try {
                // managedQuery cursors are handled by the activity; here the cursor is closed
                // explicitly only on API levels below 14.
                if(Integer.parseInt(Build.VERSION.SDK) < 14)   cursor.close();
            } catch (Exception e) {
            }
        }
        File temp= new File(myFilePath);
        return CONFIG.DecodeFile(temp);

    }


    public void CercaIngrediente(View v) {

        Intent i = new Intent(this, IngredientiComposizioneActivity.class);
        // In new mode the current selection is passed only when it is not empty; in edit mode it
        // is always passed. The updated list comes back through ListaIngredienti, not through an
        // activity result.
        if (!modifica){
            if (ingredientiscelti.length()>0){
                i.putExtra("lista_ingredienti_sel", ingredientiscelti.toString());
            }
        }else {
            i.putExtra("lista_ingredienti_sel", ingredientiscelti.toString());
        }
        startActivity(i);
    }
    public String LeggiPortata() {
        Spinner s = (Spinner) findViewById(R.id.spinnerportata);

        // The position is returned as text, for example "0" for the first course.
        return "" + s.getSelectedItemPosition();
    }

    public void impostaPortata(int id) {
        Spinner s = (Spinner) findViewById(R.id.spinnerportata);

        s.setSelection(id);

    }
    private Context getContext() {
        Context cont;
        if (this.getParent() != null)
            cont= this.getParent();
        else cont= this;
        return cont;
    }


    @Override
    public void ListaIngredienti(final JSONArray lista_ingredienti) {
        System.out.println("funziona");

        // The adapter is rebuilt on every call, and the table is given the row count so its height
        // follows the list.
        adapter = new ComposizioneIngredienteAdapter(contesto,lista_ingredienti);
        tabella = (ListView) findViewById(R.id.ingredientiscelti);
        tabella.setAdapter(adapter);
        CONFIG.AltezzaTabella(tabella, lista_ingredienti.length());
        // The list shown becomes the one Salva sends.
        this.ingredientiscelti = lista_ingredienti;
        tabella.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                JSONObject i = (JSONObject) parent.getItemAtPosition(position);
                Log.d(TAG,"CLICK POSIZIONE"+position);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(contesto);
                alertDialogBuilder.setTitle("Attenzione");
                alertDialogBuilder.setMessage("Sei sicuro di voler eliminare questo ingrediente?");
                alertDialogBuilder.setNegativeButton("Annulla", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                // OK removes the clicked row by its position, then calls this method again so the
                // table, adapter and listener are rebuilt on the shorter list.
                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        ingredientiscelti= CookController.remove(position, ingredientiscelti);
                        Log.d(TAG,"ING_REMOVE: "+ingredientiscelti);
                        ListaIngredienti(ingredientiscelti);
                    }
                });
                Dialog dialog = alertDialogBuilder.create();
                dialog.show();
            }
        });
    }
    /**
     * Rebuilds the photo grid from listafoto and passes the photo count for the grid height.
     */
    public void GalleriaFoto() {
        adapterfoto = new GridADAPTER(contesto,listafoto );
        tabellafoto.setAdapter(adapterfoto);
        CONFIG.AltezzaGridView(tabellafoto,listafoto.size());
    }
    /**
     * Runs every check before reporting, so all problems appear in one alert. For example, a title
     * of only spaces with no ingredients gives two messages and returns false. A null ingredient
     * list counts as empty.
     */
    private boolean controllaRicetta(String titolo, String procedimento, JSONArray ingredienti) {
        boolean esitoCheck = true;
        String messaggio = "";

        if(titolo.trim().isEmpty())
        {
            messaggio+="Inserisci un titolo alla tua ricetta\n";
            esitoCheck = false;
        }

        if(procedimento.trim().isEmpty())
        {
            messaggio+="Inserisci un procedimento alla tua ricetta\n";
            esitoCheck = false;
        }

        if(ingredienti==null||ingredienti.length()==0)
        {
            messaggio+="Seleziona almeno un ingrediente\n";
            esitoCheck = false;
        }

        if(!esitoCheck)
        {
            avviso.AvvisoGenerico("Salvataggio ricetta non riuscito",messaggio);
        }
        return esitoCheck;
    }



    /**
     * Closes the screen without sending anything to the server.
     */
    public void Annulla(View v) {
        finish();


    }
    }
