/*
 * Main screen hosting four tabs, each running its own activity: the recipe list, the cook list
 * with M set to 7, the user profile and the notifications. onCreate sets up the notification
 * library and the image loader before creating the tabs. While the screen is resumed, the
 * notification library is registered as a broadcast receiver, and onPause unregisters it. A resume
 * with an "id_cuoco_notifica" extra opens DettaglioCuocoActivity for that cook.
 */
package it.misanor.cooktogether;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;

import com.sromku.simple.fb.SimpleFacebook;

import it.misanor.Archivio;

@SuppressWarnings("deprecation")
public class HomeTabActivity extends TabActivity implements
		TabHost.OnTabChangeListener {

	private final String LOGTAG = "HOME_TAB";
	public TabHost tabHost;
	public Context contesto;
	private  LibreriaNotificheCook lib;
	private SimpleFacebook mSimpleFacebook;
	public Archivio STORE;
	

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		setContentView(R.layout.hometabbar);

		contesto = this.getContext();
		
	
		
		lib = LibreriaNotificheCook.getInstance();
		lib.SettaContesto(this.getContext());
		
		ImageLoader.getIstance().initialize(getApplicationContext(), 20);
		tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		Intent intent = new Intent().setClass(
		this, ListaRicetteActivity.class);
		CreaTab(intent, "Home");
		intent = new Intent().setClass(this, ListaCuochiActivity.class);
		intent.putExtra("M", "7");
		CreaTab(intent, "Cuochi");
		intent = new Intent().setClass(this, ProfiloUtente.class);
		CreaTab(intent, "Profilo");
		intent = new Intent().setClass(this,
		NotificheActivity.class);
		CreaTab(intent, "Notifiche");

		

	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		CookController.getIstance().activity = this;
		mSimpleFacebook = SimpleFacebook.getInstance(this);
		// Must stay paired with unregisterReceiver in onPause, which throws if the receiver is not
		// registered.
		registerReceiver(lib, lib.filtroricevitore);
		// opened from a cook notification: show that cook's detail
		if(this.getIntent().getStringExtra("id_cuoco_notifica") != null){
			AppDelegate app = (AppDelegate) getApplication();
			STORE = app.STORE;
			// DettaglioCuocoActivity sends getUserId() from CookController in its request, so the
			// controller is initialized before that activity starts.
			CookController.getIstance().initialize(app);
			String id_cuoco = this.getIntent().getStringExtra("id_cuoco_notifica");
			Log.d(LOGTAG, "ID_CUOCO:" + id_cuoco);
			// Removing the extra keeps later resumes from opening the same cook again.
			this.getIntent().removeExtra("id_cuoco_notifica");
			Intent i = new Intent(this, DettaglioCuocoActivity.class);
			i.putExtra("id_dettaglio_cuoco", id_cuoco);
			this.startActivity(i);
		}
		
	}
	@Override
	public void onPause(){
		super.onPause();
		
		unregisterReceiver(lib);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	/**
	 * The tab id picks the indicator layout by exact, case-sensitive match; any other id leaves
	 * the indicator null.
	 */
	private void CreaTab(Intent vista, String tabid) {

		View v = null;

		if (tabid.equals("Home")) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.tab_news,
					null);

		}
		if (tabid.equals("Cuochi")) {

			v = LayoutInflater.from(getContext()).inflate(R.layout.tab_ricerca,
					null);

		}

		if (tabid.equals("Notifiche")) {
			v = LayoutInflater.from(getContext()).inflate(
					R.layout.tab_notifiche, null);

		}

		if (tabid.equals("Profilo")) {
			v = LayoutInflater.from(getContext()).inflate(R.layout.tab_profilo,
					null);

		}

		TabHost.TabSpec spec = tabHost.newTabSpec(tabid);
		spec.setIndicator(v);
		spec.setContent(vista);
		tabHost.addTab(spec);

	}

	private Context getContext() {
		Context context;
		if (this.getParent() != null)
			context = this.getParent();
		else
			context = this;

		return context;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go to SimpleFacebook first, so its pending requests receive them before the
		// activity's own handling.
		mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	
}
