/*
 * Declares an Activity subclass with no members of its own.
 */
package it.misanor.cooktogether;

import android.app.Activity;

public class FormSopralluogoActivity extends Activity {
}
