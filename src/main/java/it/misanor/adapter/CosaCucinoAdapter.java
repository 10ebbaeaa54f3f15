/*
 * Binds a JSONArray of category objects to rows, each with an image, a title and an availability
 * counter. The image comes from a fixed table of 11 drawables indexed by row position. The array
 * order must therefore match the table order, and a twelfth entry would go past the end of the
 * table. The counter appears only for a positive "disponibilita".
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CosaCucinoAdapter extends BaseAdapter 

{

    public LayoutInflater inflater;

    public JSONArray elencotipologie;
    public Context context;
    public  CosaCucinoAdapter( Context context, JSONArray lista)
             
    {
        this.elencotipologie=lista;
        this.inflater =LayoutInflater.from(context); 
        this.context=context;
     
    }
    @Override
    public int getCount()
    {
    	return this.elencotipologie.length();
    }

    @Override
    public Object getItem(int position)
    {
    	JSONObject oggetto = null;
		try {
			oggetto = this.elencotipologie.getJSONObject(position);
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
                v = inflater.inflate(R.layout.cellatipologia, parent, false);
            final ImageView fototipologia= (ImageView) v.findViewById(R.id.fototipologia);
            // Rebuilt on every call; position 0 maps to epspasta and position 10 to epsaltro.
            int drawables[] ={ R.drawable.epspasta, R.drawable.epspollo, R.drawable.epsmanzo, R.drawable.epspesce, R.drawable.epsverdura
            			, R.drawable.epsriso, R.drawable.epsformaggio, R.drawable.epsspezie, R.drawable.epsfunghi, R.drawable.epsfrutta, R.drawable.epsaltro};
            fototipologia.setImageResource(drawables[position]);
            TextView contatore= (TextView) v.findViewById(R.id.contatoretipo);
           
            TextView tipologia= (TextView) v.findViewById(R.id.tipologia);
            try {
			JSONObject tipo = elencotipologie.getJSONObject(position);
			  tipologia.setText(tipo.getString("titolo"));
			 int count = tipo.getInt("disponibilita");
			 // Both branches set visibility explicitly because rows are recycled. A value of 0
			 // hides the counter, and 3 shows "3".
			 if (count <= 0) {
				 contatore.setVisibility(View.GONE);
				 
				 						}
			 	 else {
			 		contatore.setVisibility(View.VISIBLE);
			 		// Concatenating with "" passes a String; setText with a bare int would be read
			 		// as a resource id.
			 		contatore.setText(""+count);
			 	 }
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
          
                
            
          
          
        
        return v;
    }
	
}
