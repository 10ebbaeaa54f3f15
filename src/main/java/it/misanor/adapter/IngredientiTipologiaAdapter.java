/*
 * Lists the ingredients of a JSON array, one row per element, showing each element's nome. A row
 * gets a white background when dispensa is 1 and a transparent one otherwise. Rows reuse the view
 * the list passes in.
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientiTipologiaAdapter extends BaseAdapter {
    public JSONArray elencoingredienti;
    public LayoutInflater inflater;
    public Context context;

    public IngredientiTipologiaAdapter(Context context, JSONArray lista){
        elencoingredienti=lista;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }

    @Override
    public int getCount() {
        return elencoingredienti.length();
    }

    @Override
    public Object getItem(int position) {
        // Returns null when the element at position is not a JSON object.
        JSONObject oggetto=null;
        try {
            oggetto=elencoingredienti.getJSONObject(position);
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
            v=inflater.inflate(R.layout.cella_ingredienti_tipologia,parent,false);
        }

        TextView ingrediente=(TextView)v.findViewById(R.id.ingrediente);
        LinearLayout sfondo=(LinearLayout)v.findViewById(R.id.selezionato);
        try {
            JSONObject ing=elencoingredienti.getJSONObject(position);
            ingrediente.setText(ing.getString("nome"));
            System.out.println("ing"+ing);
            // The background is set on both branches, so a recycled row never keeps the previous
            // ingredient's colour. If nome or dispensa is missing, the row keeps whatever the
            // recycled view showed.
            if (ing.getInt("dispensa")==1){
                sfondo.setBackgroundResource(R.color.bianco);
            }else{
                sfondo.setBackgroundResource(R.color.transparent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
