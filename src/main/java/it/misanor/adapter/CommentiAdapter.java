/*
 * Binds a JSONArray of comment objects to list rows. Each row shows the author's username, the
 * comment text in an emoji-capable text view, and the author's photo. The photo is fetched by URL
 * through the ImageLoader, or replaced by a local placeholder when the stored name is
 * "nofoto.jpg". getCount, getItem and getItemId all index straight into the array, so a row's
 * position, array index and id are the same number.
 */
package it.misanor.adapter;

import android.content.Context;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import it.misanor.cooktogether.Costanti;
import it.misanor.cooktogether.ImageLoader;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentiAdapter  extends BaseAdapter

{

    public LayoutInflater inflater;

    /**
     * Obtained once per adapter through ImageLoader.getIstance(); getView hands it every
     * non-placeholder photo URL.
     */
    public ImageLoader imageLoader = ImageLoader.getIstance();

	public JSONArray elencocommenti ;
	public Context context;
	public ListView tabella; 
    public  CommentiAdapter( Context context, JSONArray lista)
             
    {
       
        this.inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        this.elencocommenti=lista;  
        this.context=context;
     
    }

    @Override
    public int getCount()
    {
    	// The array passed to the constructor must not be null, or this throws on the first layout
    	// pass.
    	return elencocommenti.length();
    }

    @Override
    public Object getItem(int position)
    {
    	// Stays null when the index holds no JSONObject, because getJSONObject throws and the
    	// exception is only printed.
    	JSONObject oggetto = null;
		try {
			oggetto = this.elencocommenti.getJSONObject(position);
		} catch (JSONException e) {
		
			e.printStackTrace();
		}
        return oggetto;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }
 public Spanned Commento(String testo){
	 Spanned txt =null;
	 Log.w("COMMENTO",testo);
	 
	 return txt;
 }
    @Override
    public View getView(final int position,  View v, ViewGroup parent)
    {
          
            // A recycled row is reused as is, so every view in it must be set again below.
            if(v == null)
                v = inflater.inflate(R.layout.cellacommento, parent, false);
            final ImageView autorefoto= (ImageView) v.findViewById(R.id.autorefoto);
            TextView user= (TextView) v.findViewById(R.id.user);
            EmojiconTextView comm= (EmojiconTextView) v.findViewById(R.id.commento);
           
            try {
			JSONObject commento = this.elencocommenti.getJSONObject(position);
			  user.setText(commento.getString("AutoreUsername"));
			comm.setText(commento.getString("commento"));
			 String nomefoto= commento.getString("AutoreFoto");
			// The check ignores case, so "NOFOTO.JPG" also gets the placeholder.
			if(!nomefoto.equalsIgnoreCase("nofoto.jpg")){
			 String urlfoto= Costanti.URL + "public/fotoprofili/"+ nomefoto;
			 // The tag is kept in step with the picture shown: the photo URL here, null for
			 // placeholder rows, so a recycled row never carries the previous row's URL.
			 autorefoto.setTag(urlfoto);
			 imageLoader.DisplayImage(urlfoto, autorefoto);
				 }
			else{
			 autorefoto.setTag(null);
			 autorefoto.setImageResource(R.drawable.no_foto_profilo);
				 }
		}catch (JSONException e) {
			e.printStackTrace();
		}
          
                
            
          
          
        
        return v;
    }
}
