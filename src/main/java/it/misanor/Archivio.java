/*
 * Keeps the app's local state as one JSON object serialized under the SharedPreferences key
 * DATIAPPLICAZIONE. ControlloArchivio and CreaArchivio check for and write its initial shape. The
 * instance methods go through LeggiDati and SalvaDati, reading and rewriting the whole object on
 * each change.
 */
package it.misanor;

import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Archivio {

	protected static final String TAG = null;
	public SharedPreferences prefs;
	private JSONObject dati = null;

	public Archivio(SharedPreferences datipref)
	{

		prefs = datipref ;
		dati = new JSONObject();

		
	}

	/**
	 * True only when the stored text parses and has a non-null creato. A missing preference falls
	 * back to an empty string, which does not parse, so it gives false just like an object without
	 * creato.
	 */
	public static boolean ControlloArchivio (SharedPreferences prefs)
	{
		String dati = prefs.getString("DATIAPPLICAZIONE", "");
		System.out.println("dati :" + dati);
		JSONObject jsonDati;

		boolean controllo = true;
		try {
			jsonDati = new JSONObject(dati);
			if (jsonDati.isNull("creato"))
			{
				controllo = false;
				System.out.println("ARCHIVIO NON ESISTENTE");
			}
			else {
				System.out.println("ARCHIVIO ESISTENTE");
			}
		} catch (JSONException e) {

			e.printStackTrace();
			System.out.println("ERRORE ARCHIVIO NON ESISTENTE");
			controllo = false;
		}

		return controllo;
	}

	/**
	 * Replaces anything stored under the key with a fresh archive: creato "1", logged "0", empty
	 * favourite-recipe and favourite-cook arrays, and empty datiutente and datifb objects.
	 */
	public static void CreaArchivio(SharedPreferences prefs)
	{
	
		// crea dati
		JSONObject archivio = new JSONObject();

		try {

            System.out.println("Creo l'archivio");
			archivio.put("creato", "1");
			archivio.put("logged", "0");


			// lista ricette preferite 
			JSONArray ricette = new JSONArray();
			archivio.put("ricettepreferite", ricette); 


			// lista cuochi preferiti
			JSONArray cuochi = new JSONArray();
			archivio.put("cuochipreferiti", cuochi);

            archivio.put("datiutente",new JSONObject());
            archivio.put("datifb",new JSONObject());

			// memorizza dati su SP
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("DATIAPPLICAZIONE", archivio.toString());
			// commit writes on the calling thread, and its success flag is ignored.
			editor.commit();
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

	}

	// TROVA LA LISTA DEI DATI
	private JSONObject LeggiDati()
	{
		JSONObject obj = null;
		String datipref = prefs.getString("DATIAPPLICAZIONE","us");

		try {
			obj = new JSONObject(datipref);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}

	// SALVA DATI
	private void SalvaDati(JSONObject datiComuni)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("DATIAPPLICAZIONE", datiComuni.toString());
		editor.commit();
		System.gc();
	}

	
	// FUNZIONE DI MEMORIZZAZIONE DATI DI ACCESSO
	public void MemorizzaDatiAccesso (JSONObject datiCuoco)
	{

		// Replaces only datiutente with the given cook object and saves the whole archive, keeping
		// the other keys as read.
		JSONObject datiComuni = LeggiDati ();

		try {
			datiComuni.put("datiutente", datiCuoco);

		} catch (JSONException e) {

			e.printStackTrace();
		}

		SalvaDati(datiComuni);
	}

	// FUNZIONE SETTAGGIO DATO UTENTE LOGGATO
	public void SettaLogged (String logged)
	{
		JSONObject datiComuni = LeggiDati();

		try {
			// Stored as a string, and getLogged counts only "1" as logged in.
			datiComuni.put("logged", logged);
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
		
		SalvaDati(datiComuni);
	}


	// GETTERS //

	public JSONObject getUtente()
	{
		JSONObject obj = LeggiDati();
		JSONObject datiutente = null;

		try {
			 // Null is returned when datiutente is absent or not an object.
			 datiutente = obj.getJSONObject("datiutente");

		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return datiutente;
	}

	public boolean getLogged ()
	{
		JSONObject obj = LeggiDati();
		String log ;
		try {
			log = obj.getString("logged");

			// Exact match, so "0", other values or a missing key all yield false.
			if (log.equals("1"))
			{
				return true;
			}

		} catch (JSONException e) {
			
			e.printStackTrace();
		}

		return false;
	}



}
