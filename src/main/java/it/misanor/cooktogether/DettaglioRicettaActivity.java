/*
 * Shows one recipe in three swipeable tabs, taking the recipe as a JSON string from the "ricetta"
 * extra and the logged-in user's data from the application's STORE. The parsed recipe, the context
 * and STORE go to DettaglioRicettaAdapter, whose pages the ViewPager shows and the TabLayout
 * labels; a true "commenti" extra opens the third tab.
 */
package it.misanor.cooktogether;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import it.misanor.Archivio;
import it.misanor.adapter.DettaglioRicettaAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DettaglioRicettaActivity extends AppCompatActivity{

	public Context contesto;
	public Archivio STORE;
	public String idutente;
	
	DettaglioRicettaAdapter dettaglio;
	TabLayout tabLayout;
	ViewPager mViewPager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contesto = this.getContext();
		
		setContentView(R.layout.dettaglioricetta);
		
		AppDelegate app = (AppDelegate)this.getApplication();
		STORE = app.STORE;
		
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.titoloricetta);
			
		TextView titolo = (TextView)findViewById(R.id.action_bar_title);
		
		Intent i = this.getIntent();
		// If the extra cannot be parsed, the adapter still receives this empty object and the
		// title keeps the text from its layout.
		JSONObject ricetta = new JSONObject();
		
		try {
			
			idutente = STORE.getUtente().getString("userid");
			ricetta = new JSONObject(i.getStringExtra("ricetta"));
			titolo.setText(ricetta.getString("titolo"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
			
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		dettaglio = new DettaglioRicettaAdapter(getSupportFragmentManager(), ricetta,contesto,STORE);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(dettaglio);
	
		// setupWithViewPager creates one tab per adapter page, so the indices 0 to 2 used below
		// require the adapter to supply at least three pages.
		tabLayout.setupWithViewPager(mViewPager);
		tabLayout.getTabAt(0).setCustomView(getTabView(0, "Ingredienti"));
    	tabLayout.getTabAt(1).setCustomView(getTabView(1, "Procedimento"));
    	tabLayout.getTabAt(2).setCustomView(getTabView(2, "Commenti"));
		
			
			// getBoolean yields false when the extra is absent, so callers other than the comment
			// button land on the first tab.
			Boolean commenti = this.getIntent().getExtras().getBoolean("commenti");
			System.out.println("commenti"+commenti);
			
			if (commenti) {
				mViewPager.setCurrentItem(2);
			}
			else{
				mViewPager.setCurrentItem(0);
			}
		
	}
	
	/**
	 * Inflates custom_tab and shows the given label in it, for use as a tab's view.
	 */
	public View getTabView(int position,String titolo) {
     	
     	View v = LayoutInflater.from(getContext()).inflate(R.layout.custom_tab, null);
     	TextView tv = (TextView) v.findViewById(R.id.titolo);
     	tv.setText(titolo);
     	
         return v;
 }
	
	/**
	 * Parent activity when this one runs embedded, otherwise this activity.
	 */
	private Context getContext() {
		Context context;
		if (this.getParent() != null)
			context = this.getParent();
		else
			context = this;

		return context;
	}

}
