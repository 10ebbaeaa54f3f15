/*
 * Builds a list with two row types, ingredient rows and section headers, by appending JSONObjects
 * to mData. addSectionHeaderItem also records the new item's index in sectionHeader, and
 * getItemViewType checks that set to pick the row type. Every add calls notifyDataSetChanged so
 * the list redraws.
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IngredientiAdapter extends BaseAdapter {

	private JSONArray mData = new JSONArray();
	private LayoutInflater mInflater;
	private ListView tabella;
	/**
	 * Holds mData indices of header rows. Items are only ever appended, so recorded indices never
	 * shift.
	 */
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private int altezza = 0;
	private final static int TYPE_ITEM = 0;
	private final static int TYPE_SEPARATOR = 1;

	public IngredientiAdapter(Context context, ListView tabella) {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.tabella = tabella;
	}

	public void addItem(final JSONObject ingrediente) {
		mData.put(ingrediente);
		notifyDataSetChanged();
	}

	public void addSectionHeaderItem(final String item) {
		JSONObject ingrediente = new JSONObject();
		try {
			ingrediente.put("nome", item);
			mData.put(ingrediente);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		
		// The header just appended is the last element; with two items already present it is
		// recorded as index 2.
		sectionHeader.add(mData.length() - 1);
		notifyDataSetChanged();
	}

	public void addStringItem(final String item) {
		JSONObject ingrediente = new JSONObject();
		try {
			ingrediente.put("nome", item);
			mData.put(ingrediente);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		// Returns 0 or 1, which must stay below the count returned by getViewTypeCount.
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getCount() {
		System.out.println("count" + this.mData.length());

		return this.mData.length();
	}

	@Override
	public Object getItem(int position) {

		JSONObject oggetto = null;
		try {
			oggetto = this.mData.getJSONObject(position);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		System.out.println("oggetto" + oggetto);
		return oggetto;

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int rowType = getItemViewType(position);
		System.out.println("tiporiga" + rowType);

		// The holder is stored as the view's tag so a recycled row skips the findViewById lookups.
		// The list only hands back a row of the same type.
		if (convertView == null) {

			holder = new ViewHolder();
			switch (rowType) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.headeringredienti,
						null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.testo);
				holder.tipoingrediente = (ImageView) convertView
						.findViewById(R.id.tipoingrediente);
				break;
			case TYPE_SEPARATOR:
				convertView = mInflater
						.inflate(R.layout.cellaingredienti, null);
				holder.textView = (TextView) convertView
						.findViewById(R.id.testo);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TextView testo = (TextView) convertView.findViewById(R.id.testo);
		int[] myImageList = new int[] { R.drawable.epsaltro, R.drawable.epspasta,
				R.drawable.epspollo, R.drawable.epsmanzo,
				R.drawable.epspesce, R.drawable.epsverdura,
				R.drawable.epsriso, R.drawable.epsformaggio,
				R.drawable.epsspezie, R.drawable.epsfunghi,
				R.drawable.epsfrutta };
		// This placeholder stays only if reading "nome" below throws. Otherwise the same
		// R.id.testo view is overwritten through the holder.
		testo.setText("ingredienti");
		try {
			JSONObject ingrediente = mData.getJSONObject(position);
			System.out.println("ingrediente" + ingrediente);
			holder.textView.setText(ingrediente.getString("nome"));
			// Objects built by addSectionHeaderItem and addStringItem have no "tipo", so getInt
			// throws here after the name is set. This is why a header row, whose holder has no
			// image view, never reaches the image line.
			int tipo = ingrediente.getInt("tipo");
			// The bounds check skips out-of-range types, so a recycled row keeps its old icon for
			// them. For example, tipo 0 shows epsaltro and tipo 1 shows epspasta.
			if (tipo >-1 && tipo < myImageList.length) 
			  holder.tipoingrediente.setImageResource(myImageList[tipo]);
			 

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return convertView;

	}

	public void aggiornaTabella() {

	}

	/**
	 * Caches a row's views; tipoingrediente stays null for header rows.
	 */
	public static class ViewHolder {

		public TextView textView;
		public ImageView tipoingrediente;
	}

}
