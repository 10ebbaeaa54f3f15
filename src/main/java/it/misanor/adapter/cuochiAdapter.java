/*
 * Lists cooks from a JSON array. Each row shows the cook's username, cucchiai count, recipe count,
 * a rank, a profile photo and a follow button. A click on the follow button is passed to the
 * BottoneCuocoClick set through setBottoneCuocoClick, with that cook's userid.
 * NonMostrarePosizione hides the rank on every row. Each inflated row keeps a ViewHolder in its
 * tag, so recycled rows skip the findViewById lookups.
 */
package it.misanor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import it.misanor.cooktogether.Costanti;
import it.misanor.CircleImageView;
import it.misanor.ListButton;
import it.misanor.cooktogether.ImageLoader;
import it.misanor.cooktogether.LibreriaRicetta;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cuochiAdapter extends BaseAdapter {
    public JSONArray elencocuochi;
    public LayoutInflater inflater;
    public Context context;
    /**
     * Must be set through setBottoneCuocoClick before any follow button is clicked, because the
     * click handler calls it directly.
     */
    public LibreriaRicetta.BottoneCuocoClick InterfacciaCuoco=null;
    /**
     * Shared by all rows and overwritten on each getView call, so it holds only the value of the
     * row bound most recently.
     */
    public int seguo;
    /**
     * When true, the rank is hidden on every row. Once set by NonMostrarePosizione, it cannot be
     * switched back.
     */
    public boolean non_mostrare=false;
    public ImageLoader imageLoader;

    public cuochiAdapter(Context context, JSONArray lista){
        imageLoader = ImageLoader.getIstance();
        elencocuochi=lista;
        inflater=LayoutInflater.from(context);
        this.context=context;
    }

    public void setBottoneCuocoClick(LibreriaRicetta.BottoneCuocoClick interfaccia){
        InterfacciaCuoco=interfaccia;
    }
    @Override
    public int getCount() {
        return elencocuochi.length();
    }

    @Override
    public Object getItem(int position) {
        JSONObject oggetto=null;
        try {
            oggetto=elencocuochi.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return oggetto;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        final ViewHolder viewHolder;

        if (v==null){
            viewHolder=new ViewHolder();
            v=inflater.inflate(R.layout.cellacuochi,parent,false);
            viewHolder.titolo = (TextView) v.findViewById(R.id.nomecuoco);
            viewHolder.foto = (CircleImageView) v.findViewById(R.id.fotoCuoco);
            viewHolder.voti = (TextView) v.findViewById(R.id.voti);
            viewHolder.contoricette = (TextView) v.findViewById(R.id.contoricette);
            viewHolder.chat = (ListButton) v.findViewById(R.id.chat);
            viewHolder.numclassifica =(TextView)v.findViewById(R.id.contatoreclassifica);
            viewHolder.segui = (ListButton) v.findViewById(R.id.segui);
            v.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder)v.getTag();
        }
        // The chat button is hidden on every row, including recycled ones.
        viewHolder.chat.setVisibility(View.GONE);
        try {
            JSONObject cuoco=elencocuochi.getJSONObject(position);
            System.out.println("cuoco"+cuoco);
            viewHolder.titolo.setText(cuoco.getString("username"));
            viewHolder.voti.setText(cuoco.getString("cucchiai"));
            viewHolder.contoricette.setText(cuoco.getString("ricette"));
            if (!non_mostrare){
                // A cook whose ricette text is "0" shows no rank. Otherwise the rank is the list
                // position plus one, so position 0 shows "1" and position 4 shows "5".
                if (viewHolder.contoricette.getText().equals("0")){
                    viewHolder.numclassifica.setVisibility(View.GONE);
                }else {
                    viewHolder.numclassifica.setVisibility(View.VISIBLE);
                    viewHolder.numclassifica.setText((position + 1) + "");
                }
            }else {
                viewHolder.numclassifica.setVisibility(View.GONE);
            }
            String userid=cuoco.getString("userid");
            String nomefoto=cuoco.getString("fotoprofilo");
            // The placeholder is set first, so a recycled row does not show the previous cook's
            // photo when this cook has none or while the new photo loads.
            viewHolder.foto.setImageDrawable(context.getResources().getDrawable(R.drawable.no_foto_profilo));
            if (!nomefoto.equalsIgnoreCase("nofoto.jpg")) {
                System.out.println(nomefoto);
                String urlfoto = Costanti.URL + "user_fotoprofilo.php?id=" + userid;
                viewHolder.foto.setTag(urlfoto);
                imageLoader.DisplayImage(urlfoto, viewHolder.foto);
            }
            seguo=cuoco.getInt("seguo");
            if (seguo==1){
                viewHolder.segui.setBackgroundResource(R.drawable.epsseguitocuoco);
            }else{
                viewHolder.segui.setBackgroundResource(R.drawable.epsseguicuochi);
            }
            // The id is kept on the button rather than captured in the listener, so the click
            // reports whichever cook the row shows when clicked.
            viewHolder.segui.setTag(cuoco.getString("userid"));
            viewHolder.segui.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InterfacciaCuoco.CuocoClick((String) v.getTag());
                }

            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    public static class ViewHolder{
        TextView titolo;
        CircleImageView foto;
        TextView voti;
        TextView contoricette;
        ListButton chat;
        TextView numclassifica;
        ListButton segui;
    }
    public void NonMostrarePosizione(){
        non_mostrare=true;
    }

}
