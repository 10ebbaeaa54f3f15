/*
 * Lists notifications from a JSON array, one row per element. Each row shows the notification
 * text, its time, the author's username and the author's profile photo, which is loaded by URL
 * through the shared ImageLoader. Rows reuse the view the list passes in.
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.misanor.cooktogether.CookController;
import it.misanor.cooktogether.ImageLoader;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificheAdapter extends BaseAdapter {
    public JSONArray elenconotifiche;
    public LayoutInflater inflater;
    public Context context;
    public ImageLoader imageLoader=ImageLoader.getIstance();

    public NotificheAdapter(Context context, JSONArray lista){
        elenconotifiche=lista;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return elenconotifiche.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject oggetto=null;
        try {
            oggetto=elenconotifiche.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oggetto;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        if (v==null){
            v=inflater.inflate(R.layout.cellanotifica,parent,false);
        }
        ImageView autorefoto=(ImageView)v.findViewById(R.id.autorefoto);
        TextView user=(TextView)v.findViewById(R.id.user);
        TextView notifica=(TextView)v.findViewById(R.id.notifica);
        TextView orario=(TextView)v.findViewById(R.id.orario);

        try {
            // If a key is missing, the fields after it are not set, so a recycled row keeps the
            // previous notification's values for them.
            JSONObject notifiche=elenconotifiche.getJSONObject(position);
            notifica.setText(notifiche.getString("testo"));
            orario.setText(notifiche.getString("orario"));
            System.out.println(notifiche);
            JSONObject cuoco=notifiche.getJSONObject("cuoco");
            user.setText(cuoco.getString("username"));
            // A fotoprofilo of nofoto.jpg means the author has no photo: nothing is loaded and a
            // recycled row is put back to the placeholder.
            if (!cuoco.getString("fotoprofilo").equalsIgnoreCase("nofoto.jpg")) {
                String urlfoto = CookController.URL + "user_fotoprofilo.php?id=" + cuoco.getString("userid");
                autorefoto.setTag(urlfoto);
                // The placeholder goes in before the load starts, so a recycled row does not keep
                // showing another author's photo while this one loads.
                autorefoto.setImageDrawable(context.getResources().getDrawable(R.drawable.no_foto_profilo));
                boolean funziona=autorefoto!=null & urlfoto!=null;
                if (funziona)
                    imageLoader.DisplayImage(urlfoto, autorefoto);
            } else {
                // Clearing the tag keeps a recycled row from carrying the previous author's photo
                // URL.
                autorefoto.setTag(null);
                autorefoto.setImageResource(R.drawable.no_foto_profilo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
