/*
 * Keeps all app state as one JSON object, serialized as a string under the key "DATIAPPLICAZIONE"
 * in the given preferences. The static pair checks for and seeds that string with a "creato"
 * marker and default keys. Each instance method does a read-modify-write: LeggiDati reparses the
 * stored string into dati, the method reads or changes one key, and SalvaDati writes the whole
 * object back. JSON errors are printed and swallowed, so getters fall back to their defaults
 * (false or an empty array) instead of throwing.
 */
package it.misanor.cooktogether;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivioEsempio {
	   protected static final String TAG = null;
	   private JSONObject dati=null;
	   public SharedPreferences prefs;
	   
	    public ArchivioEsempio (SharedPreferences   datipref) {
	   
	    	prefs=datipref;
	    	// Placeholder until LeggiDati runs; if a later parse fails, dati keeps this object or
	    	// whatever was parsed last.
	    	dati=new JSONObject();
	      }
	    
	    
	   public static boolean ControlloArchivio(SharedPreferences prefs)
	    {
	        boolean controllo=true;
	        
	    	// A missing key yields "", which JSONObject cannot parse, so the catch below reports
	    	// the store as absent.
	    	String txtiniziale=prefs.getString("DATIAPPLICAZIONE", "");
	      
	    	System.out.println("dati :"+ txtiniziale);
		       
	    	try {
				JSONObject dati=new JSONObject(txtiniziale);
				// isNull is true both when "creato" is missing and when it holds JSON null.
				if(dati.isNull("creato"))
				{
					controllo=false;
					System.out.println("ARCHIVIO NON ESISTENTE");
				}
				else
				{
					System.out.println("ARCHIVIO ESISTENTE");
				}
					
			} catch (JSONException e) {
				e.printStackTrace();
				System.out.println("ERRORE ARCHIVIO NON ESISTENTE");
				controllo=false;
			}
	       
	       return controllo;
	    }
	   
	    
	    
	    
	    public static void  CreaArchivio(SharedPreferences prefs)
	    {
	    	
	    	
	       JSONObject file=new JSONObject();
	       try
	       {
	    	  System.out.println("Creo l'archivio"); 
	    	  // "creato" is the marker ControlloArchivio looks for. The flags start as the strings
	    	  // "0". "tipologiesegnalazione" starts as a string, so reading it as an array throws
	    	  // until CaricaDati stores an array.
	    	  file.put("creato", "1");
	    	  file.put("logged", "0");
	    	  file.put("datiscaricati", "0");
	    	  file.put("tipologiesegnalazione","");
	    	  file.put("tipologiemanodopera",new JSONArray());
	    	  file.put("tipologieintervento",new JSONArray());
	    	  file.put("tipologiemateriali",new JSONArray());
	    	  file.put("impostazioni", new JSONObject());
	    	  file.put("archiviofoto", new JSONObject());

	    	  SharedPreferences.Editor editor = prefs.edit();
	          editor.putString("DATIAPPLICAZIONE", file.toString());
	          // commit writes synchronously, so a ControlloArchivio call made right afterwards
	          // already sees the seeded string.
	          editor.commit();
	       }
	       catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    }
	    
	    private void LeggiDati()
	    {
			// The fallback is not valid JSON, so a missing key ends in the catch and leaves dati
			// unchanged.
			String datipref=prefs.getString("DATIAPPLICAZIONE", "us");
		
			try {
				dati=new JSONObject(datipref);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	    
	    private void SalvaDati()
	    {
	        SharedPreferences.Editor editor = prefs.edit();
	        editor.putString("DATIAPPLICAZIONE", dati.toString());
	        editor.commit();
	        System.gc();
	    }
	    
	    public void SalvaLogin(int idutente, int ruolo)
	    {
	    	LeggiDati();
	    		try {
					// These are stored as ints, while CreaArchivio stored its flags as strings;
					// getInt reads either form.
					dati.put("idutente", idutente);
					dati.put("ruolo", ruolo);

					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        SalvaDati();	
	    }
	    
	    public void Login()
	    {

	       LeggiDati();
    		try {
				dati.put("logged", 1);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        SalvaDati();
	    	
	    }
	    
		public void Logout()
		{
	         LeggiDati();
	    	 try {
					dati.put("logged", 0);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        SalvaDati();
		}

	    
		public boolean SonoLoggato()
		{
			int logged;
			 boolean loggato=false;
			
			LeggiDati();
			
			try {
				// getInt accepts both the string "0" seeded by CreaArchivio and the int written by
				// Login or Logout. A missing key throws, and the result stays false.
				logged=dati.getInt("logged");
				if(logged==0)
				{
					loggato=false;
				}
				else
				{
					loggato=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		    
			return loggato;
		}
		
		public boolean DatiScaricati()
		{
			int datiscaricati;
			 boolean datis=false;
			
			LeggiDati();
			
			try {
				// CaricaDati writes the string "1", which getInt converts to 1, so this returns
				// true.
				datiscaricati=dati.getInt("datiscaricati");
				if(datiscaricati==0)
				{
					datis=false;
				}
				else
				{
					datis=true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		    
			return datis;
		}
		
		public void CaricaDati(JSONObject json)
		{
			 LeggiDati();
			 try {
				// If the response has no "tipologie" array, the exception skips both puts.
				// SalvaDati still runs and rewrites the data unchanged.
				JSONArray risposta=json.getJSONArray("tipologie");
				dati.put("tipologiesegnalazione",risposta);
				dati.put("datiscaricati", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 SalvaDati();
		}
		
		public JSONArray ListaTipologieSegnalazione()
		{
			JSONArray lista=new JSONArray();
		    LeggiDati();
		    try {
				lista=dati.getJSONArray("tipologiesegnalazione");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		    return lista;
		}
		
		public void SalvaFoto(String chiave, JSONArray datifoto)
		{
		 LeggiDati();
		 try {
			// fotos is the object nested inside dati, so the put already changes dati. An existing
			// chiave is overwritten.
			JSONObject fotos=dati.getJSONObject("archiviofoto");
			fotos.put(chiave, datifoto);
			
			dati.put("archiviofoto", fotos);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 SalvaDati();	
		}
		
		public JSONArray ListaFoto(String chiave)
		{
			JSONArray lista=new JSONArray();
		    LeggiDati();
		    try {
			JSONObject fotos=dati.getJSONObject("archiviofoto");
			// An unknown chiave throws, and the empty array created above is returned.
			lista=fotos.getJSONArray(chiave);
		    } catch (JSONException e) {
			e.printStackTrace();
		}
		    return lista;
		}

}
