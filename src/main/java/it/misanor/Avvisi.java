/*
 * Shows modal alert dialogs built from string resources. Each preset method loads the shared title
 * R.string.titoloAvviso plus its own message resource and hands both to AvvisoGenerico, which
 * builds and shows the dialog. ErroreContesto takes the message text from the caller instead of a
 * resource.
 */
package it.misanor;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import it.misanor.cooktogether.R;

public class Avvisi {

	/**
	 * Used both to look up strings and as the host the AlertDialog is built on, so it must be a
	 * context that can show dialogs.
	 */
	Context contesto ;

	public Avvisi (Context contest)
	{
		contesto=contest;
	}
	
	public void CampiVuoti()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.campivuoti)  ;
		  AvvisoGenerico (titolo,msg);
	}

	public void CampoCercaVuoto()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.cercaCuocoVuoto)  ;
		  AvvisoGenerico (titolo,msg);
	}
	
	public void CampiVuoti2()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.campivuoti2)  ;
		  AvvisoGenerico (titolo,msg);
	}
	
	public void NoRete ()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.mexnorete)  ;
		  AvvisoGenerico (titolo,msg);
	}

	public void ErroreServer()
	{
		String titolo = contesto.getString(R.string.titoloAvviso) ;
		String msg = contesto.getString(R.string.erroreserver);
		AvvisoGenerico(titolo,msg);
	}
	
	public void MailNoValida ()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.mailnonvalida)  ;
		  AvvisoGenerico (titolo,msg);
	}
	
	public void PasswordRepeatNoValida ()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.rpasswordno)  ;
		  AvvisoGenerico (titolo,msg);
	}
	
	public void UtenteNonEsistente ()
	{
		  String titolo = contesto.getString(R.string.titoloAvviso)  ;
		  String msg = contesto.getString(R.string.nonesistente)  ;
		  AvvisoGenerico (titolo,msg);
	}

	public void ErroreContesto (String testo)
	{
		  String titolo = contesto.getString(R.string.titoloAvviso) ;
		  AvvisoGenerico (titolo,testo);
	}
	
	/**
	 * Builds a dialog with a single OK button. Its empty listener is enough because AlertDialog
	 * buttons dismiss the dialog on their own, so OK just closes it. show() returns at once
	 * without waiting for the user.
	 */
	public void AvvisoGenerico (String title, String msg)
	{		
		AlertDialog.Builder builder = new AlertDialog.Builder(contesto);
	 	builder.setTitle(title);
	 	builder.setMessage(msg)
	 		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
         	   }
           }); 
	 	Dialog dialog = builder.create();	
	 	dialog.show();		
	}
	
	
}
