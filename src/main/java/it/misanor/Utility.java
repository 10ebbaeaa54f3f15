/*
 * Static helpers for network and e-mail format checks, plus two dialogs that show the attesa
 * layout with a message.
 */
package it.misanor;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Window;
import android.widget.TextView;

import it.misanor.cooktogether.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utility
{

 // controllo connettivita'

    public static boolean ControlloRete (Context mContext){

    ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(
            Context.CONNECTIVITY_SERVICE);

    // True only when an active network exists and reports connected; no network gives a null
    // NetworkInfo and false.
    NetworkInfo netinfo = connectivity.getActiveNetworkInfo();

    if (netinfo != null && netinfo.isConnected())
        return true;
    else
        return false;
   }



 public static boolean validaMail (String mail) {

     Pattern emailPattern = Pattern.compile(".+@.+\\.[a-zA-Z]+");
     Matcher emailMatcher = emailPattern.matcher(mail);
     return emailMatcher.matches();
 }

    public static class PopupAttesa extends Dialog {

        private TextView title;

        public PopupAttesa(Context context, String strtitle) {

            super(context);
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.attesa);
            setCancelable(true);
            title = (TextView) findViewById(R.id.txtdialogtext);
            title.setText(strtitle);
        }
    }

    /**
     * Same layout as PopupAttesa, but the message is always R.string.attendere, and
     * setCancelable(true) lets the back key close it.
     */
    public static class PopupAttendere extends Dialog {

        public PopupAttendere(Context context) {

            super(context);

            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.attesa);
            setCancelable(true);
            TextView title = (TextView) findViewById(R.id.txtdialogtext);
            title.setText(context.getString(R.string.attendere));
        }
    }

}
