/*
 * Shows a JSON array of recipes as list rows built from the cellaricetta layout, with each row's
 * title, photo, cook, vote count and up to three comment previews. getView inflates a row or
 * reuses one, keeps its child views in a ViewHolderItem stored as the row's tag, and then fills
 * them from the recipe object at that position. Clicks are passed outward: the cook button sends
 * the cook id in its tag to InterfacciaCuoco, and every comment button shares LISTENERCOMMENTI,
 * which sends the row position as a string to InterfacciaCommento. The share button passes the
 * whole recipe object to CookController, and all images load through the shared ImageLoader.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import it.misanor.CircleImageView;
import it.misanor.ListButton;
import it.misanor.ListImageButton;
import it.misanor.cooktogether.CookController;
import it.misanor.cooktogether.ImageLoader;
import it.misanor.cooktogether.LibreriaRicetta;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ricetteAdapter extends BaseAdapter{
	   /**
	    * Used only by setCommento, to log a row whose layout has no comment text view.
	    */
	   private final String LOGTAG="RICETTE";
		/**
		 * Gets the cook id from a tapped cook button; it stays null until setBottoneCuocoClick is
		 * called, and the click handler calls it without a check.
		 */
		public LibreriaRicetta.BottoneCuocoClick InterfacciaCuoco=null;
		/**
		 * Gets the row position, as a string, from any comment button; it must be set through
		 * setBottoneCommentoClick before those buttons can be tapped.
		 */
		public BottoneCommentoClick InterfacciaCommento=null;
		
	    /**
	     * Only the three-argument constructor sets this; the one-argument constructor keeps the
	     * user id in a local passed to LibreriaRicetta.
	     */
	    public String idUtente;
	    public ImageLoader imageLoader; 
	    public LayoutInflater inflater;
	    public Context context;
	    /**
	     * getView overwrites this on every row it binds, then uses it for the cook photo URL and
	     * the cook button tag, so it holds the cook of the last bound row, not per-row state.
	     */
	    public String cuocoId;
	    /**
	     * Each entry is a recipe object, and getView reads its titolo, foto, cuocoId, nomeCuoco,
	     * voto, numcommenti and commenti keys.
	     */
	    public JSONArray elencoricette;
		public LibreriaRicetta lib;
		/**
		 * When true, getView hides the cook photo and name and does not bind the cook button
		 * listener.
		 */
		public boolean nascondiCuoco = false;
		public boolean commenti = false;
	
		// CREAZIONE DELL'ADAPTER
		public ricetteAdapter(Context context){
	    	// This constructor leaves elencoricette unset, so SetLista must supply a list before
	    	// the list view calls getCount, which reads its length.
	    	String idutente = CookController.getIstance().getUserId();
	    	
	        imageLoader = ImageLoader.getIstance();
	    	this.inflater = LayoutInflater.from(context);
	        this.context= context;
	        lib = new LibreriaRicetta( context,idutente);
	   
	        // One listener serves every comment button of every row, because it reads the position
	        // from the clicked view's tag rather than capturing it.
	        LISTENERCOMMENTI= new  View.OnClickListener() {
	 		    @Override
	 		    public void onClick(View v) {
	 		       //viene restituita la posizione della ricetta
	 		    	InterfacciaCommento.CommentoClick((String)v.getTag());
	 		    	
	 		    } 
	        };
	    }
		

	/**
	 * Keeps the given array itself as the data source, so later changes to it appear on the next
	 * redraw.
	 */
	public ricetteAdapter(Context context, String idutente, JSONArray lista) {
    	this.imageLoader = ImageLoader.getIstance();
    	this.elencoricette = lista;
        this.inflater = LayoutInflater.from(context);
        this.context= context;
        this.idUtente=idutente;
        lib = new LibreriaRicetta( context,idutente);
     
        // Same shared comment listener as in the one-argument constructor.
        LISTENERCOMMENTI= new  View.OnClickListener() {
 		    @Override
 		    public void onClick(View v) {
 		       //viene restituita la posizione della ricetta
 		    	InterfacciaCommento.CommentoClick((String)v.getTag());
 		    	
 		    } 
        };
    }
 
	
	/**
	 * Always reports non-empty, whatever getCount returns, so a ListView never switches to its
	 * empty view for this adapter.
	 */
	@Override
	public boolean isEmpty(){
	  return(false);
		
	}
	
	public void setBottoneCuocoClick(LibreriaRicetta.BottoneCuocoClick interfaccia){
		InterfacciaCuoco = interfaccia;
	}
	
	public void setBottoneCommentoClick(BottoneCommentoClick interfacciacomm){
		InterfacciaCommento = interfacciacomm;
	}

    /**
     * Only swaps the array reference; the list view redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void SetLista(JSONArray  lista){
    	elencoricette =lista;
    }
    
	@Override
	public int getCount() {
    	// Throws NullPointerException if no list was given through the constructor or SetLista.
    	return this.elencoricette.length();
	}

	@Override
	public Object getItem(int position) {
    	JSONObject oggetto = null;
        // For a position out of range or an entry that is not an object, the stack trace is
        // printed and null is returned.
        try {
        	oggetto = this.elencoricette.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return oggetto;
    }
	
	public Spanned Commento(String testo){
		  
		
		 // Logs the text at warning level and returns null without building a Spanned.
		 Spanned txt=null;
		 Log.w("COMMENTO", testo);
	
	return txt;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so an id names a different recipe after the list is
		// reordered or replaced.
		return(position);
	}
 
	/**
	 * Assigned in both constructors before any row is bound.
	 */
	public View.OnClickListener  LISTENERCOMMENTI;
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		  ViewHolderItem viewHolder=null;
	    	JSONObject oggetto = null;
	        // A new row is inflated only when there is no view to reuse; its holder goes into the
	        // tag so later reuses skip the findViewById lookups.
	        if(v == null) {
	        	v=inflater.inflate(R.layout.cellaricetta, parent, false);
	            viewHolder = new ViewHolderItem();
	            
	            // find views
	            viewHolder.titolo=(TextView) v.findViewById(R.id.titoloricetta);
		        viewHolder.nomecuoco=(TextView)  v.findViewById(R.id.nomecuoco);
		        viewHolder.foto = (ImageView) v.findViewById(R.id.fotoRicetta);
		        viewHolder.fotocuoco = (CircleImageView) v.findViewById(R.id.fotoCuoco);
		        viewHolder.bottonecuoco = (ListButton) v.findViewById(R.id.bottoneCuoco); 
		        viewHolder.bottonecommento = (ListButton) v.findViewById(R.id.commentobutton); 	
			    viewHolder.bottonecommento2 = (ListButton) v.findViewById(R.id.commentobutton2); 
			    viewHolder.bottonecommento3 = (ListButton) v.findViewById(R.id.commentobutton3); 
			    viewHolder.leggialtricommenti = (ListButton) v.findViewById(R.id.altrobutton);
		        viewHolder.voti = (TextView)  v.findViewById(R.id.voti); 	
			    viewHolder.comm1 = (RelativeLayout)  v.findViewById(R.id.comm1); 	
			    viewHolder.comm2 = (RelativeLayout)  v.findViewById(R.id.comm2); 	
			    viewHolder.comm3 = (RelativeLayout)  v.findViewById(R.id.comm3); 	
			    viewHolder.altro= (RelativeLayout)  v.findViewById(R.id.altro); 
			    viewHolder.linea = (LinearLayout)  v.findViewById(R.id.linea);
			    viewHolder.commento1 = (EmojiconTextView)  v.findViewById(R.id.commento1); 	
			    viewHolder.commento2 = (EmojiconTextView)  v.findViewById(R.id.commento2); 	
			    viewHolder.commento3 = (EmojiconTextView)  v.findViewById(R.id.commento3); 	
			    viewHolder.autore1 = (TextView) v.findViewById(R.id.user1); 	
			    viewHolder.autore2 = (TextView) v.findViewById(R.id.user2); 	
			    viewHolder.autore3 = (TextView) v.findViewById(R.id.user3); 	
			    viewHolder.imagecuoco1 = (ImageView)  v.findViewById(R.id.imagecuoco1); 	
			    viewHolder.imagecuoco2 = (ImageView)  v.findViewById(R.id.imagecuoco2); 	
			    viewHolder.imagecuoco3 = (ImageView)  v.findViewById(R.id.imagecuoco3); 	
			    viewHolder.numcommento = (TextView) v.findViewById(R.id.numcommento); 
			    viewHolder.btnshare = (ListImageButton) v.findViewById(R.id.cardbutton);
 
	            v.setTag(viewHolder);
	        }
	        else {
	            viewHolder = (ViewHolderItem)v.getTag();
	        }
	         
	        // set views
	        viewHolder.autore1.setText("");
		    viewHolder.autore2.setText("");
		    viewHolder.autore3.setText("");    
		    viewHolder.voti.setText("");
		    viewHolder.numcommento.setText("");
	        try {
	         	// Any missing key throws JSONException, which is caught at the end; the row then
	         	// keeps whatever was bound up to that point.
	         	oggetto = this.elencoricette.getJSONObject(position);
	         	// The anonymous listener can capture only a final variable, so the recipe is
	         	// copied into one.
	         	final JSONObject finalRicetta = oggetto;
	         	// A new listener is set on each bind, so a reused row shares the recipe it shows
	         	// now.
	         	viewHolder.btnshare.setOnClickListener(new View.OnClickListener() {
    			    @Override
    			    public void onClick(View v) {
    			    	CookController.getIstance().showShareMenu(context, finalRicetta);
    			    }
    				});
	             viewHolder.titolo.setText(oggetto.getString("titolo"));
	        
	             String fotoname;
	             JSONArray nomefoto;
	             nomefoto = oggetto.getJSONArray("foto");
		       
		        // Stores this row's cook id in the shared field, which the cook photo URL and
		        // button tag below then read.
		        if(oggetto.getString("cuocoId")!=null)
		        	this.cuocoId=oggetto.getString("cuocoId");
		         
		        // The recipe photo is requested when the foto array has an entry. The first entry
		        // is the file name. With none, a recycled cell goes back to the placeholder.
		        if(nomefoto.length()>0)  {
		        	fotoname = nomefoto.getString(0);
			           
			        // For example, foto ["pasta.jpg"] gives CookController.URL +
			        // "recipe_foto.php?name=pasta.jpg".
			        String urlfoto = CookController.URL + "recipe_foto.php?name=" + fotoname;
			        
		            if(viewHolder.foto!=null){
		            	// The placeholder goes in first, so a reused cell does not show the
		            	// previous recipe's photo while the new one loads.
		            	viewHolder.foto.setImageDrawable(this.context.getResources().getDrawable(R.drawable.no__foto__ricetta));
					    	    
		            	this.imageLoader.DisplayImage(urlfoto, viewHolder.foto);

		            }
		        }
		        else if(viewHolder.foto!=null){
		        	viewHolder.foto.setImageResource(R.drawable.no__foto__ricetta);
		        }
		         
		        // setta foto cuoco se non deve nasconderla
		        TextView nomec= (TextView)  v.findViewById(R.id.nomecuoco);
		        // The else branch never sets visibility back, so the cook views show only as the
		        // layout defines them; this works because the flag applies to the whole adapter.
		        if(this.nascondiCuoco)
		        {
		        	viewHolder.fotocuoco.setVisibility(View.GONE);
		            nomec.setVisibility(View.GONE);   
		        }
		        else{
		        	// For example, cuocoId "42" gives CookController.URL +
		        	// "user_fotoprofilo.php?id=42".
		        	String urlfoto = CookController.URL + "user_fotoprofilo.php?id=" + cuocoId;
		    	    this.imageLoader.DisplayImage(urlfoto,viewHolder.fotocuoco);
		    	    viewHolder.nomecuoco.setText(oggetto.getString("nomeCuoco"));
			        
		            // IMPOSTO IL LISTENER DELLE IMMAGINI CUOCO
		            viewHolder.bottonecuoco.setTag(this.cuocoId);
			    	viewHolder.bottonecuoco.setOnClickListener(new View.OnClickListener() {
					    @Override
					    public void onClick(View v) {
					       //viene restituito l'ID del cuoco
					    	System.out.println("tag"+v.getTag());
					    	InterfacciaCuoco.CuocoClick((String)v.getTag());
					    } 
					});
		        } // fine nasconde cuoco
				
		        int voto=oggetto.getInt("voto");
		        viewHolder.voti.setText(""+voto);
		           
				// Stored as a string because LISTENERCOMMENTI casts the tag to String; an Integer
				// tag would throw ClassCastException on click.
				viewHolder.bottonecommento.setTag(Integer.toString(position));
	            viewHolder.bottonecommento.setOnClickListener(LISTENERCOMMENTI);
	           
	            
	            viewHolder.bottonecommento2.setTag(Integer.toString(position));
	            viewHolder.bottonecommento2.setOnClickListener(LISTENERCOMMENTI);
	            
	            viewHolder.bottonecommento3.setTag(Integer.toString(position));
	            viewHolder.bottonecommento3.setOnClickListener(LISTENERCOMMENTI);
	            
	            viewHolder.leggialtricommenti.setTag(Integer.toString(position));
	            viewHolder.leggialtricommenti.setOnClickListener(LISTENERCOMMENTI);
	            
		        // The count, not the array length, picks the branch; commenti must hold at least
		        // min(numcommenti, 3) entries, or getJSONObject throws and the rest of the row is
		        // skipped.
		        int numcommenti =oggetto.getInt("numcommenti");
	            
		        // CommentiCella
		        if(numcommenti<=0){
		        	 viewHolder.linea.setVisibility(View.GONE);
		        	 viewHolder.comm1.setVisibility(View.GONE);
		        	 viewHolder.comm2.setVisibility(View.GONE);
		             viewHolder.comm3.setVisibility(View.GONE);
		             viewHolder.altro.setVisibility(View.GONE);
		        }else
		        {
		        	JSONArray commenti= oggetto.getJSONArray("commenti");
		        	// Replaced before it is read in every branch.
		        	JSONObject commento = new JSONObject();
		        	String autoreId;
		    		String url;
		    		
		    		viewHolder.numcommento.setText(""+numcommenti);
		        	
		        	// Each branch sets comm1, comm2, comm3 and altro explicitly so reused rows
		        	// show the right blocks; for example, a count of 2 shows comm1 and comm2 and
		        	// hides comm3 and altro.
		        	if(numcommenti==1){
					 
						 viewHolder.linea.setVisibility(View.VISIBLE);
						 commento = commenti.getJSONObject(0);
						 viewHolder.comm1.setVisibility(View.VISIBLE);
						 viewHolder.autore1.setText(commento.getString("AutoreNome"));
						 // The value is not kept, since the avatar comes from the AutoreID URL,
						 // but a missing AutoreFoto key still throws here.
						 commento.getString("AutoreFoto");
						 autoreId=commento.getString("AutoreID");
						 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
						 imageLoader.DisplayImage(url, viewHolder.imagecuoco1);
						 setCommento(commento.getString("commento"),viewHolder.commento1);
						 viewHolder.comm2.setVisibility(View.GONE);
						 viewHolder.comm3.setVisibility(View.GONE);
						 viewHolder.altro.setVisibility(View.GONE);
			        }
					 else if(numcommenti==2){
							
							 viewHolder.linea.setVisibility(View.VISIBLE);
							 commento = commenti.getJSONObject(0);
							 viewHolder.comm1.setVisibility(View.VISIBLE);
							 viewHolder.autore1.setText(commento.getString("AutoreNome"));
							 commento.getString("AutoreFoto");
							 autoreId=commento.getString("AutoreID");
							 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
							 imageLoader.DisplayImage(url, viewHolder.imagecuoco1);
							 setCommento(commento.getString("commento"),viewHolder.commento1);
					
							 // COMMENTO 2
							 commento = commenti.getJSONObject(1);
							 viewHolder.comm2.setVisibility(View.VISIBLE);
							 viewHolder.autore2.setText(commento.getString("AutoreNome"));
							 commento.getString("AutoreFoto");
							 autoreId=commento.getString("AutoreID");
							 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
							 imageLoader.DisplayImage(url, viewHolder.imagecuoco2);
							 setCommento(commento.getString("commento"),viewHolder.commento2);
							
							 viewHolder.comm3.setVisibility(View.GONE);
							 viewHolder.altro.setVisibility(View.GONE);
							 
				        }else if(numcommenti==3){
							   	 	
								 viewHolder.linea.setVisibility(View.VISIBLE);
								 commento = commenti.getJSONObject(0);
								 viewHolder.comm1.setVisibility(View.VISIBLE);
								 viewHolder.autore1.setText(commento.getString("AutoreNome"));
								 commento.getString("AutoreFoto");
								 autoreId=commento.getString("AutoreID");
								 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
								 imageLoader.DisplayImage(url, viewHolder.imagecuoco1);
								 setCommento(commento.getString("commento"),viewHolder.commento1);
						
							 	
								 // COMMENTO 2
								 commento = commenti.getJSONObject(1);
								 viewHolder.comm2.setVisibility(View.VISIBLE);
								 viewHolder.autore2.setText(commento.getString("AutoreNome"));
								 autoreId=commento.getString("AutoreID");
								 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
								 imageLoader.DisplayImage(url, viewHolder.imagecuoco2);
								 setCommento(commento.getString("commento"),viewHolder.commento2);
						
								 // COMMENTO 3
								 commento = commenti.getJSONObject(2);
								 viewHolder.comm3.setVisibility(View.VISIBLE);
								 viewHolder.autore3.setText(commento.getString("AutoreNome"));
								 autoreId=commento.getString("AutoreID");
								 url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
								 imageLoader.DisplayImage(url, viewHolder.imagecuoco3);
								 setCommento(commento.getString("commento"),viewHolder.commento3);
						
								
				              viewHolder.altro.setVisibility(View.GONE);
				            }else if (numcommenti>=4){
				            	
							    viewHolder.linea.setVisibility(View.VISIBLE);
			
				                commento = commenti.getJSONObject(0);
								viewHolder.comm1.setVisibility(View.VISIBLE);
								viewHolder.autore1.setText(commento.getString("AutoreNome"));
								commento.getString("AutoreFoto");
								autoreId=commento.getString("AutoreID");
								url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
								imageLoader.DisplayImage(url, viewHolder.imagecuoco1);
								setCommento(commento.getString("commento"),viewHolder.commento1);
						
							 	
							 	// COMMENTO 2
								commento = commenti.getJSONObject(1);
								viewHolder.comm2.setVisibility(View.VISIBLE);
								viewHolder.autore2.setText(commento.getString("AutoreNome"));
								autoreId=commento.getString("AutoreID");
								url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
								imageLoader.DisplayImage(url, viewHolder.imagecuoco2);
								setCommento(commento.getString("commento"),viewHolder.commento2);
						
							 	
							 	// COMMENTO 3
							 	commento = commenti.getJSONObject(2);
							 	viewHolder.comm3.setVisibility(View.VISIBLE);
							 	viewHolder.autore3.setText(commento.getString("AutoreNome"));
							 	autoreId=commento.getString("AutoreID");
							 	url = CookController.URL+"user_fotoprofilo.php?id="+autoreId;
							 	imageLoader.DisplayImage(url, viewHolder.imagecuoco3);
							 	setCommento(commento.getString("commento"),viewHolder.commento3);
						
							 	// ALTRO
							 	viewHolder.altro.setVisibility(View.VISIBLE);
			        
			            } // fine numcommenti 4
			        
				} // fine numcommenti
		        
	        } catch (JSONException e) {
				e.printStackTrace();
			}
	       return(v);
	} // fine del metodo
  
	//commento con emoticon
	private void setCommento(String testo,EmojiconTextView textView){
	   // A layout without the comment view gives null from findViewById, and that case is logged
	   // instead of set.
	   if (textView != null) {
		   
		    textView.setText(testo);
		    
        } else {
            Log.d(LOGTAG, "commento textview nulla " );
        }
	}
	
    /**
     * Holds the child views found once per inflated row, so a reused row is bound without
     * searching its view tree again.
     */
    static class ViewHolderItem 
    {
    	TextView titolo;
	    TextView autore1;
	    TextView autore2;
	    TextView autore3;
    	ListButton bottonecuoco;
    	TextView voti;
    	ListButton bottonecommento;
    	ListButton bottonecommento2;
    	ListButton bottonecommento3;
    	ImageView foto;
    	ImageView imagecuoco1;
    	ImageView imagecuoco2;
    	ImageView imagecuoco3;
    	CircleImageView fotocuoco;
    	TextView nomecuoco;
    	TextView numcommento;
    	LinearLayout linea;
    	RelativeLayout comm1;
    	RelativeLayout comm2;
    	RelativeLayout comm3;
    	RelativeLayout altro;
    	ListButton leggialtricommenti;
    	ListImageButton btnshare;
    	EmojiconTextView commento1;
    	EmojiconTextView commento2;
    	EmojiconTextView commento3;
    }
}
