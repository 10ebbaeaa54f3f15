/*
 * Supplies the three pages of a recipe's detail view. Position 0 is the ingredients, 1 the
 * preparation, and any other position the comments. Each page is created through its fragment's
 * newIstance with the same recipe object.
 */
package it.misanor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import it.misanor.Archivio;

import org.json.JSONObject;

public class DettaglioRicettaAdapter extends FragmentPagerAdapter {
	
	public JSONObject ricetta;
	public Context contesto;
    public Archivio STORE;
	public DettaglioRicettaAdapter(FragmentManager fm,JSONObject ricetta, Context contesto, Archivio STORE) {
		super(fm);
		this.ricetta = ricetta;
		this.contesto = contesto;
		this.STORE =STORE;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment;
		if (position== 0)
		{
			
			fragment = IngredientiRicettaFragment.newIstance(this.ricetta, this.STORE);
		} else if (position == 1)
		{
			fragment = ProcedimentoRicettaFragment.newIstance(this.ricetta);
		} else 
		{
			fragment = CommentiRicettaFragment.newIstance(this.ricetta, this.STORE);
		}
		return fragment;
	}
	@Override
	public int getCount() {
		// Must stay in step with the branches in getItem; the count of 3 means the final else only
		// ever sees position 2.
		return 3;
	}
}
