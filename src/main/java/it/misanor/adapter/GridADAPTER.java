/*
 * Feeds a grid of thumbnails from a list of image files. Each cell's bitmap is decoded from its
 * file by CONFIG.DecodeFile every time the cell is bound, and no cache is kept here.
 */
package it.misanor.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import it.misanor.cooktogether.CONFIG;
import it.misanor.cooktogether.R;

import java.io.File;
import java.util.ArrayList;

public class GridADAPTER extends BaseAdapter {
	
	public ArrayList<File> listafoto = new ArrayList<File>();

	private Context mContext;
	private LayoutInflater inflater=null;
	
	public GridADAPTER(Context contesto, ArrayList<File> lista){
		super();
		mContext = contesto;
		// The caller's list object itself is kept, not a copy, so changes to it show after
		// notifyDataSetChanged.
		listafoto =lista;
		
	}
	
	@Override
	public int getCount() {
		return listafoto.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the file.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View v = convertView;
		if (v == null)
		{
			//l'inflater si ottiene direttamente dall'Activity
			inflater = ((Activity)mContext).getLayoutInflater();
			v = inflater.inflate(R.layout.miniatura, parent, false);
		}
		
		final ImageView foto = (ImageView) v.findViewById(R.id.mini);
		
		foto.setImageBitmap(CONFIG.DecodeFile(listafoto.get(position)));
		
		return v;
	}

}
