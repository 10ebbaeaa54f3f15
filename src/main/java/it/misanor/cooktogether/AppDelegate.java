/*
 * Application subclass that installs MultiDex before anything else runs, then opens the private
 * "DATIAPPLICAZIONE" preferences, has Archivio create its store there when its check fails, and
 * exposes the preferences and one shared Archivio instance to activities through public fields.
 */
package it.misanor.cooktogether;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;

import it.misanor.Archivio;

import java.io.File;

public class AppDelegate extends Application{

	   public SharedPreferences prefs;
	   public Archivio STORE;
	   public File fotocorrente;
	   @Override
	    protected void attachBaseContext(Context base){
	        super.attachBaseContext(base);
	        MultiDex.install(this);
	    }

	   @Override
	    public void onCreate(){
	        super.onCreate();

	        prefs=this.getSharedPreferences("DATIAPPLICAZIONE", Context.MODE_PRIVATE);
		      if(!Archivio.ControlloArchivio(prefs))
		      {
		    	 Archivio.CreaArchivio(prefs);
		        
		      }
		     
		      STORE=new Archivio(prefs);

	    }
}
