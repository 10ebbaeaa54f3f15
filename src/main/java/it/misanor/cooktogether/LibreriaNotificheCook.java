/*
 * Broadcast receiver, reachable through a shared instance created on first request, whose public
 * filter matches the it.misanor.notifica action for whoever registers it. On a matching broadcast
 * it reads the messaggio and parametri extras and passes them to GestioneNotifica, which prints
 * the parameters. AvvisoGenerico shows a one-button dialog on the context given to SettaContesto,
 * so that call has to come first.
 */
package it.misanor.cooktogether;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class LibreriaNotificheCook extends BroadcastReceiver{

    public IntentFilter filtroricevitore;
    private static LibreriaNotificheCook instance = null;
    private Context contesto;

    public static LibreriaNotificheCook getInstance(){
        if (instance==null) instance=new LibreriaNotificheCook();
        return instance;
    }

    public LibreriaNotificheCook(){
        filtroricevitore=new IntentFilter("it.misanor.notifica");
    }

    public void SettaContesto(Context contesto){
        this.contesto=contesto;
    }

    @Override
    public void onReceive(Context c, Intent i) {
        // The action is checked again here regardless of the filter, and a broadcast that carries
        // no extras is ignored.
        if ("it.misanor.notifica".equals(i.getAction().toString())){
            Bundle data=i.getExtras();
            if (data!=null) {
                String testo=data.getString("messaggio");
                String param= data.getString("parametri");
                GestioneNotifica(testo,param);
            }
        }

    }

    public void GestioneNotifica(String messaggio,String str_param){
        System.out.println("Parametri Notifica "+str_param);
    }

    public void AvvisoGenerico(String m){
        AlertDialog.Builder builder = new AlertDialog.Builder(this.contesto);
        // Impostiamo il messaggio
        builder.setMessage(m);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }
}
