/*
 * A single shared controller for recipe actions and app folders. It creates the COOK folders on
 * external storage, each with a .nomedia marker, and reads the current user id from the Archivio
 * store. It builds the recipe action menu, whose buttons lead to a Facebook post, a confirmed
 * delete sent by HTTP POST, or the edit screen. Some calls must come first: initialize before
 * getUserId can return an id, activity before shareFacebook, and setInterfacciaProfilo before a
 * delete request finishes. The sharedialog field is shared by every menu built here.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import cz.msebera.android.httpclient.Header;

import it.misanor.Archivio;
import it.misanor.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CookController {

    /**
     * Copied from Costanti.URL when the class loads; eliminaRicetta reads Costanti.URL directly,
     * so reassigning this field does not change the delete endpoint.
     */
    static public String URL = Costanti.URL;

    /**
     * Created on the first getIstance call and returned on every later call.
     */
    private static CookController istance=null;
    private static String TAG="COOKCONTROLLER";

    private Context ctx;
    /**
     * Holds the last menu built by showShareMenu; the button listeners dismiss whatever this field
     * holds at click time, so building a new menu replaces the target.
     */
    private Dialog sharedialog;

    /**
     * These three paths are relative to the external storage root and all sit under COOK, which
     * checkCartelle creates first.
     */
    public static String CACHEFOLDER="COOK/CACHE";
    public static String COOKERFOLDER="COOK/COOKER";
    public static String RICETTEFOLDER="COOK/RICETTE";

    /**
     * Refreshed in the onFinish of every delete request, so it must be set before a delete is
     * confirmed.
     */
    public RefreshProfilo interfacciaProfilo=null;

    private Archivio STORE;

	/**
	 * Passed to SimpleFacebook.getInstance by shareFacebook, so it must be assigned before that
	 * call.
	 */
	public Activity activity;

    public Utility.PopupAttendere attesa;
    
    public static CookController getIstance()
    {
        if (istance==null)
        {
            istance=new CookController();
        }
        return istance;
    }
    
    /**
     * Until this runs STORE is null and getUserId returns an empty string.
     */
    public void initialize(AppDelegate app)
    {      	 
    	STORE=app.STORE;
    }

    public void setContext(Context ctx)
    {
        this.ctx=ctx;
    }

    /**
     * Builds the image file name from a user id, e.g. "42" gives "U42.jpg".
     */
    static public String getUserFileName(String userid)
    {
        return "U"+userid+".jpg";
    }

    /**
     * Gives the same result as getUserFileName, e.g. "42" gives "U42.jpg".
     */
    static public String getCookUrl(String userid)
    {
        return "U"+userid+".jpg";
	}

    public void checkCartelle()
    {
        Log.d(TAG,"CONTROLLO LE CARTELLE NECESSARIE ");
        // The parent must exist first because checkFolder uses mkdir, which creates only the last
        // level of the path.
        checkFolder("COOK");
        checkFolder(this.RICETTEFOLDER);
        checkFolder(this.COOKERFOLDER);
        checkFolder(this.CACHEFOLDER);
    }

    /**
     * Creates one folder under the external storage root if it is missing, then makes sure it
     * holds a .nomedia file.
     */
    private void checkFolder(String cartella)
    {
        File path = new File(Environment.getExternalStorageDirectory(), cartella);

        if(!path.exists())
        {
            path.mkdir();
            Log.d(TAG,"Creata cartella "+cartella);
        }

        checkNoMediaFile(path);
    }

    private void checkNoMediaFile(File path)
    {
        //controlla la presenza del file .nomedia
        File output = new File(path, ".nomedia");
        try {
            // createNewFile returns false when the file already exists, so repeated calls do
            // nothing and log false.
            boolean filecreato=output.createNewFile();
            Log.d(TAG,"FILE .nomedia creato: "+filecreato);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns "" when initialize has not run or the user record has no "userid" key, because the
     * JSONException is caught.
     */
    public String getUserId()
    {
        String userid="";
        if (STORE!=null)
        {
            JSONObject datiutente=STORE.getUtente();
            Log.d(TAG,"Utente : "+datiutente);
            try {
                userid=datiutente.getString("userid");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return userid;
    }

    /**
     * Inflates the menu, connects each button to its action, limits edit and delete to the
     * recipe's author, and shows the dialog on the main thread.
     */
    public void showShareMenu(final Context ctx, final JSONObject recipe)
    {
        LayoutInflater li = LayoutInflater.from(ctx);
        final View dialogView = li.inflate(R.layout.recipe_share_menu, null);

        Button btn_facebook= (Button) dialogView.findViewById(R.id.btnfacebook);
        btn_facebook.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareFacebook(ctx,recipe);
                sharedialog.dismiss();
            }
        });

        Button btn_elimina= (Button) dialogView.findViewById(R.id.btnelimina);
        btn_elimina.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                eliminaRicetta(ctx, recipe);
                sharedialog.dismiss();
            }
        });

        Button btn_modifica= (Button) dialogView.findViewById(R.id.btnmodifica);
        btn_modifica.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                modificaRicetta(ctx, recipe);
                sharedialog.dismiss();
            }
        });

        Button btn_annulla= (Button) dialogView.findViewById(R.id.btnannulla);
        btn_annulla.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedialog.dismiss();
            }
        });

        //controlla se la ricetta è tua o no
        try {
            // If the recipe has no "cuocoId", the exception is caught and edit and delete stay
            // visible.
            String cuocoID=recipe.getString("cuocoId");
            // With no user id the empty string only matches an empty cuocoId, so other recipes
            // hide both buttons.
            if (!getUserId().equals(cuocoID))
            {
                btn_elimina.setVisibility(View.GONE);
                btn_modifica.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Button btn_segnala= (Button) dialogView.findViewById(R.id.btnsegnala);
        btn_segnala.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedialog.dismiss();
                Intent i = new Intent(ctx, SegnalaActivity.class);
                ctx.startActivity(i);
            }
        });
        // Always hidden, so its listener cannot be reached from this menu.
        btn_segnala.setVisibility(View.GONE);


        Button btn_annulla2= (Button) dialogView.findViewById(R.id.btnannulla);
        btn_annulla2.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                sharedialog.dismiss();
            }
        });

        final AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
        alert.setView(dialogView);

        // Stored in the field so the listeners created above, before the dialog existed, can
        // dismiss it.
        sharedialog=alert.create();

        // Posting to the main looper lets callers on any thread open the dialog.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                sharedialog.show();
            }
        });


    }

    /**
     * Logs in through SimpleFacebook, then publishes a feed post built from the recipe. Login
     * failures are only printed; publish results are shown to the user in an alert.
     */
    public void shareFacebook(final Context ctx, final JSONObject recipe)
    {

        final SimpleFacebook mSimpleFacebook=SimpleFacebook.getInstance(activity);

        mSimpleFacebook.login(new OnLoginListener() {

            @Override
            public void onFail(String reason) {
                System.out.println(reason);
            }

            @Override
            public void onException(Throwable throwable) {
                System.out.println(throwable);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onLogin(String accessToken, List<Permission> acceptedPermissions, List<Permission> declinedPermissions) {
                System.out.println("logged");

                try {
                    // Builds the guest page link from "idricetta". If that key or a later one is
                    // missing, control jumps to the catch and nothing is published.
                    String linkurl="http://www.recipesite.example/index.php?page=ricetta&ospite=1&id="+recipe.getString("idricetta");

                    Log.d(TAG,"link = "+linkurl);

                    Feed feed = new Feed.Builder()
                            .setMessage(recipe.getString("procedimento"))
                            .setName(recipe.getString("titolo"))
                            .setCaption("")
                            .setLink(linkurl)
                            .build();

                    mSimpleFacebook.publish(feed, true, new OnPublishListener() {
                        @Override
                        public void onComplete(String postId) {
                            Log.d(TAG,"PUBBLICATO");
                            AvvisoGenerico(ctx,"","Ricetta pubblicata");
                            // The analytics event is logged only after a successful publish.
                            AppEventsLogger.newLogger(ctx).logEvent("ricettaCondivisa_AND");
                        }

                        @Override
                        public void onFail(String reason) {
                            Log.d(TAG,"NON PUBBLICATO "+reason);
                            AvvisoGenerico(ctx,"","Ricetta non pubblicata");
                        }
                    });

                } catch (JSONException e) {
                    Log.d(TAG,"ERRORE JSON");
                    e.printStackTrace();
                }

            }


        });

    }


    /**
     * Opens the composer in edit mode by passing the whole recipe as a JSON string under
     * "ricettaMod".
     */
    public void modificaRicetta(final Context ctx, final JSONObject recipe )
    {
        Intent i = new Intent(ctx, ComposizioneActivity.class);
        i.putExtra("ricettaMod",recipe.toString());
        ctx.startActivity(i);
    }


    /**
     * Asks for confirmation first. Only OK sends the delete request, with the user id as U and the
     * recipe id as R.
     */
    public void eliminaRicetta(final Context ctx, final JSONObject recipe)
    {
        System.out.println("clickeliminaRicetta");
        Log.d(TAG,"RECIPE RICETTA:"+recipe);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Attenzione");
        builder.setMessage("Sei sicuro di voler eliminare questa ricetta?");

        builder.setNegativeButton("Annulla",new DialogInterface.OnClickListener()
        {

            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        });

        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                AsyncHttpClient client = new AsyncHttpClient();

                String url=Costanti.URL + "json_delete_recipe.php";

                RequestParams params = new RequestParams();

                try {
                    params.put("U",getUserId());
                    // U is already set, so a missing "idricetta" still sends the request, without
                    // R.
                    params.put("R",recipe.getString("idricetta"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Any success status counts as a delete; the response body is not read.
                client.post(url, params, new TextHttpResponseHandler(){

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {

                        Log.d(TAG,"RICETTA ELIMINATA");
                        AppEventsLogger.newLogger(ctx).logEvent("ricettaEliminata_AND");
                        AvvisoGenerico(ctx,"","Ricetta eliminata");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        System.out.println("Fallito"+responseString);
                    }

                    @Override
                    public void onFinish() {
                        // onFinish runs after both success and failure, so the profile screen is
                        // refreshed either way.
                        interfacciaProfilo.aggiorna();
                    }
                });

            }

        });

        Dialog dialog = builder.create();
        dialog.show();
    }



    /**
     * Shows a simple alert whose only button closes it; used for results that arrive
     * asynchronously.
     */
    public static void AvvisoGenerico(final Context contesto, String title, String msg )
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }

        });

        Dialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Implemented by the profile screen so a delete can ask it to reload.
     */
    public interface RefreshProfilo
    {
        void aggiorna();
    }

    public void setInterfacciaProfilo(RefreshProfilo interfacciaprof)
    {
        Log.d(TAG,"Interfaccia: "+interfacciaprof);
        this.interfacciaProfilo=interfacciaprof;
    }

    /**
     * Rebuilds the array without one entry. Because it goes through asList, non-object entries are
     * dropped and idx counts only objects, e.g. [A, 5, B] with idx 1 gives [A]. An idx out of
     * range throws IndexOutOfBoundsException.
     */
    public static JSONArray remove(final int idx, final JSONArray from) {
        final List<JSONObject> objs = asList(from);
        objs.remove(idx);

        final JSONArray ja = new JSONArray();
        for (final JSONObject obj : objs) {
            ja.put(obj);
        }

        return ja;
    }
    public static List<JSONObject> asList(final JSONArray ja) {
        final int len = ja.length();
        final ArrayList<JSONObject> result = new ArrayList<JSONObject>(len);
        for (int i = 0; i < len; i++) {
            // optJSONObject returns null for entries that are not objects, so those entries are
            // skipped.
            final JSONObject obj = ja.optJSONObject(i);
            if (obj != null) {
                result.add(obj);
            }
        }
        return result;
    }

}
