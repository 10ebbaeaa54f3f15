/*
 * Binds a JSONArray of ingredient objects to rows that show the ingredient's "nome". The
 * "quantita" value is also shown unless the adapter was built as an initial list. The two
 * constructors differ only in that flag, which defaults to false.
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposizioneIngredienteAdapter extends BaseAdapter
{
    /**
     * Boxed, so a null passed to the three-argument constructor throws when getView unboxes it.
     */
    public Boolean listaIniz = false;

    public LayoutInflater inflater;

      
	public JSONArray elencoingredienti ;
	public Context context;
    public  ComposizioneIngredienteAdapter( Context context, JSONArray lista)
             
    {
    	// The caller's array is held by reference, so entries it adds later appear after
    	// notifyDataSetChanged.
    	this.elencoingredienti=lista;
    	
       	   	
        this.inflater =LayoutInflater.from(context); 
        this.context=context;
     
    }
    public  ComposizioneIngredienteAdapter( Context context, JSONArray lista, Boolean ListaIniziale)
            
    {
    	this.listaIniz = ListaIniziale;
    	this.elencoingredienti=lista;
    	
       	   	
        this.inflater =LayoutInflater.from(context); 
        this.context=context;
     
    }
    @Override
    public int getCount()
    {
    	return this.elencoingredienti.length();
    }

    @Override
    public Object getItem(int position)
    {
    	JSONObject oggetto = null;
		try {
			oggetto = this.elencoingredienti.getJSONObject(position);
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

    @Override
    public View getView(final int position,  View v, ViewGroup parent)
    {
          
            if(v == null)
                v = inflater.inflate(R.layout.cella_ingredienti_composizione, parent, false);
            TextView ingrediente= (TextView) v.findViewById(R.id.ingrediente);
            TextView quantita= (TextView) v.findViewById(R.id.quantita);
           
            try {
			JSONObject ing = elencoingredienti.getJSONObject(position);
			  ingrediente.setText(ing.getString("nome"));
			  // The flag is fixed for the adapter's lifetime. When it is true, no row ever sets
			  // the quantity view, and that view keeps what the layout defines.
			  if(!this.listaIniz){
				  
			  quantita.setText(ing.getString("quantita"));
			  
			  
			  }
              // Prints every bound ingredient to standard output, once per row each time the list
              // draws it.
              System.out.println("ing"+ing);
                
			}catch (JSONException e) {
				e.printStackTrace();
			}
        
        return v;
    }
 
	
}
