/*
 * Builds a recipe's ingredients screen: the cook's photo and name, follow and vote buttons, the
 * recipe photo, and an ingredient list fetched from the server and grouped into sections.
 * onCreateView rebuilds ricetta from the arguments, sets up the buttons and posts the user and
 * recipe ids. RispostaListaIngredienti receives the parsed reply, adds header and item rows to the
 * adapter, and adds each new row's measured height into altezza. aggiornaTabella then sets the
 * ListView to that total height. CreaVoto opens the vote bar with this fragment as listener, and
 * VotoRicevuto replaces the vote button with the vote it receives.
 */
package it.misanor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import it.misanor.cooktogether.Costanti;
import it.misanor.Archivio;
import it.misanor.ListButton;
import it.misanor.cooktogether.AppDelegate;
import it.misanor.cooktogether.ComposizioneActivity;
import it.misanor.cooktogether.CookController;
import it.misanor.cooktogether.ImageLoader;
import it.misanor.cooktogether.LibreriaRicetta;
import it.misanor.cooktogether.LibreriaVoto;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientiRicettaFragment extends Fragment implements LibreriaVoto.VotoInterface {
    public Context contesto;
    public JSONObject ricetta;
    public Archivio STORE;
    /**
     * Both stay null when the recipe has no cuocoId. idutente is the logged-in user's id taken
     * from CookController.
     */
    public String cuocoId,idutente;
    /**
     * A value of 1 gives the follow button its followed background; any other value gives the
     * plain follow one.
     */
    public int seguo;
    public ListView tabella;
    private IngredientiAdapter adapter;
    private final String LOGTAG="INGREDIENTI_RICETTA";
    /**
     * Running sum, in pixels, of the measured heights of the rows added so far. onResume sets it
     * back to 0.
     */
    private int altezza=0;
    /**
     * Adapter index of the next row to measure. It has to match the adapter's row count, because
     * getView(countRiga) renders the row just added.
     */
    private int countRiga=0;
    public Button vota;
    public TextView voti;
    public boolean voto=false;
    public ImageLoader imageLoader;

    /**
     * ricetta is kept in the arguments too and STORE is the app's, so onCreateView finds both in
     * a fragment that the system recreates.
     */
    public static final IngredientiRicettaFragment newIstance(JSONObject ricetta, Archivio STORE) {
        IngredientiRicettaFragment ingFragment = new IngredientiRicettaFragment();
        ingFragment.ricetta=ricetta;
        ingFragment.STORE=STORE;
        Bundle argomenti = new Bundle();
        argomenti.putString("ricetta", ricetta.toString());
        ingFragment.setArguments(argomenti);
        return ingFragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ingredientiricetta, container, false);
        contesto=container.getContext();
        // Replaces whatever STORE newIstance assigned, so a recreated fragment and a new one use
        // the same application instance.
        STORE=((AppDelegate) getActivity().getApplication()).STORE;
        imageLoader=ImageLoader.getIstance();
        tabella = (ListView) rootView.findViewById(R.id.listaingredienti);
        ImageView fotoricetta=(ImageView) rootView.findViewById(R.id.fotoricetta);
        ImageView fotoCuoco=(ImageView)rootView.findViewById(R.id.fotoCuoco);
        TextView nomec=(TextView) rootView.findViewById(R.id.nomecuoco);
        try {
            // The arguments are the source of truth here, so the field set in newIstance is
            // replaced by a fresh parse of the same JSON.
            ricetta = new JSONObject(getArguments().getString("ricetta"));
            // getString throws when cuocoId is missing. In that case cuocoId, seguo and idutente
            // keep their defaults, and the check below hides both buttons as there is no cook.
            if (ricetta.getString("cuocoId")!=null) {
                cuocoId = ricetta.getString("cuocoId");
                String urlfotocuoco = CookController.URL + "user_fotoprofilo.php?id=" + cuocoId;
                imageLoader.DisplayImage(urlfotocuoco, fotoCuoco);
                nomec.setText(ricetta.getString("nomeCuoco"));
                seguo = ricetta.getInt("seguo");
                idutente =CookController.getIstance().getUserId();
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        adapter=new IngredientiAdapter(getActivity(), tabella);
        ListButton segui = (ListButton) rootView.findViewById(R.id.add);
        vota=(Button) rootView.findViewById(R.id.vota);
        // On the user's own recipe, or one with no cook, following and voting make no sense, so
        // both buttons are hidden.
        if (cuocoId == null || cuocoId.equalsIgnoreCase(idutente)){
            segui.setVisibility(View.GONE);
            vota.setVisibility(View.GONE);
        }else {
            if (seguo == 1) {
                segui.setBackgroundResource(R.drawable.epsseguitocuoco);
            } else {
                segui.setBackgroundResource(R.drawable.epssegui);
            }
            segui.setTag(cuocoId);
            segui.setOnClickListener(new View.OnClickListener() {
                public void onClick(View vistabottone) {
                    AppEventsLogger logger = AppEventsLogger.newLogger(contesto);
                    logger.logEvent("cuocoSeguito_AND");
                    LibreriaRicetta lib = new LibreriaRicetta(contesto, idutente);
                    // Reads the id back from the clicked view's tag. This local shadows the field
                    // of the same name.
                    String cuocoId = vistabottone.getTag().toString();
                    lib.SeguiCuoco(cuocoId, vistabottone);
                }

            });
            // voti is found only in this branch, and VotoRicevuto can run only after the vote
            // button in this branch is clicked.
            voti=(TextView) rootView.findViewById(R.id.voti);
            try {
                // miovoto 0 means the user has not voted: the vote button is shown and tagged with
                // the recipe id. Any other value shows the voti text, cleared.
                if (ricetta.getInt("miovoto")==0){
                    //non ho votato nulla
                    vota.setVisibility(View.VISIBLE);
                    vota.setTag(ricetta.get("idricetta"));
                    vota.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppEventsLogger logger = AppEventsLogger.newLogger(contesto);
                            logger.logEvent("ricettaVotata_AND");
                            CreaVoto();
                        }
                    });

                }else {  //ho votato
                    voti.setVisibility(View.VISIBLE);
                    voti.setText("");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        try {
            // Only the first photo is used. An empty or missing foto array throws, so no recipe
            // image is loaded.
            JSONArray photos=ricetta.getJSONArray("foto");
            String photo=photos.getString(0);
            System.out.println("foto"+photo);
            String urlfoto=CookController.URL+"recipe_foto.php?name="+photo;
            fotoricetta.setTag(urlfoto);
            imageLoader.DisplayImage(urlfoto, fotoricetta);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        String url=Costanti.URL + "json_IngredientiRicettaSocial.php";
        RequestParams params=new RequestParams();
        try {
            // U is the user id from STORE, R the recipe id, and L is always "it". A missing key
            // stops the remaining puts, but the request is still sent without them.
            params.put("U",STORE.getUtente().getString("userid"));
            params.put("R",ricetta.getString("idricetta"));
            params.put("L", "it");
            Log.d(LOGTAG,"id"+STORE.getUtente().getString("userid"));
            Log.d(LOGTAG,"idric"+ricetta.getString("idricetta"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        client.post(url, params, new TextHttpResponseHandler() {
           @Override
           public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
               // A failed request only logs the status code, so the list stays empty.
               Log.d(LOGTAG,"Fallito"+i);
           }

           @Override
           public void onSuccess(int i, Header[] headers, String s) {
                Log.d(LOGTAG,"risp"+s);
                try {
                    JSONObject response=new JSONObject(s);
                    RispostaListaIngredienti(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
           }

        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        tabella.setAdapter(adapter);
        countRiga=0;
        altezza=0;
    }

    /**
     * Uses the user id from STORE, not idutente. If either id is missing, the vote bar is not
     * shown.
     */
    public void CreaVoto(){
        try {
            String idricetta=ricetta.getString("idricetta");
            String idutente=STORE.getUtente().getString("userid");
            LibreriaVoto voto= new LibreriaVoto(contesto,idricetta,idutente);
            voto.SetInterfaccia(this);
            voto.MostraBarraVoto();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds sections in a fixed order: unavailable ingredients, available ones, then the recipe's
     * custom ones. Each section is a header followed by its items, and each row is measured as
     * soon as it is added. For example, 2 nonpresenti and 1 presente give a header at 0, items at
     * 1 and 2, a header at 3 and an item at 4, so countRiga ends at 5. A section with no items
     * gets no header. A JSON error stops adding rows, but the rows already added are kept and the
     * list is still resized.
     */
    protected void RispostaListaIngredienti(JSONObject risposta) {
        try {
            JSONArray nondisponibili=risposta.getJSONArray("nonpresenti");
            JSONArray disponibili=risposta.getJSONArray("presenti");
            System.out.println("ricetta"+ricetta);
            System.out.println("presenti"+disponibili);
            if (nondisponibili.length()>0) {
                adapter.addSectionHeaderItem("Ingredienti non disponibili");
                aggiornaAltezza(adapter.getView(countRiga, null, null));
                countRiga++;
                for (int i = 0; i < nondisponibili.length(); i++) {
                    adapter.addItem(nondisponibili.getJSONObject(i));
                    aggiornaAltezza(adapter.getView(countRiga, null, null));
                    countRiga++;
                }
            }
            if (disponibili.length()>0) {
                adapter.addSectionHeaderItem("Ingredienti a disposizione");
                aggiornaAltezza(adapter.getView(countRiga, null, null));
                countRiga++;
                System.out.println("presenti");
                for (int i = 0; i < disponibili.length(); i++) {
                    adapter.addItem(disponibili.getJSONObject(i));
                    aggiornaAltezza(adapter.getView(countRiga, null, null));
                    countRiga++;
                }
            }
            // Custom ingredients come from ricetta, not from the server reply, and are plain
            // strings rather than objects.
            if (ricetta.getInt("totpersonalizzati")>0) {
                JSONArray personalizzati = ricetta.getJSONArray("personalizzati");
                adapter.addSectionHeaderItem("Ingredienti personalizzati");
                aggiornaAltezza(adapter.getView(countRiga, null, null));
                countRiga++;
                for (int i = 0; i < personalizzati.length(); i++) {
                    adapter.addStringItem(personalizzati.getString(i));
                    aggiornaAltezza(adapter.getView(countRiga, null, null));
                    countRiga++;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        aggiornaTabella();
        // Called directly to reattach the adapter so the new rows appear. This also resets
        // countRiga and altezza to 0.
        onResume();
    }
    /**
     * Applies altezza as an exact pixel height, so the ListView shows every row at once instead of
     * scrolling within a shorter box.
     */
    public void aggiornaTabella(){
        ViewGroup.LayoutParams params = tabella.getLayoutParams();
        params.height = altezza;
        tabella.setLayoutParams(params);
        tabella.requestLayout();
    }
    // somma l'altezza misurata della riga all'altezza totale della lista
    public void aggiornaAltezza(View convertView){
        // Measures with no limit on either axis, so the height is whatever the row asks for with
        // no width constraint.
        convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int riga=convertView.getMeasuredHeight();
        altezza += riga;
    }

    /**
     * Starts ComposizioneActivity. The View argument is not read.
     */
    public void Composizione(View v){
        Intent i=new Intent(contesto, ComposizioneActivity.class);
        startActivity(i);
    }
    @Override
    public void VotoRicevuto(String voto) {
        voti.setVisibility(View.VISIBLE);
        voti.setText(voto);
        vota.setVisibility(View.GONE);
    }

    @Override
    public void ErroreInvioVoto(String errore) {

    }


}
