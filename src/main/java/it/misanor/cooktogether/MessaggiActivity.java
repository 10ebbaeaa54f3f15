/*
 * Activity that only shows the messaggi layout; it loads no data and handles no events of its own.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.os.Bundle;

public class MessaggiActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messaggi);
    }


}
