// The start: runs the server stand-in on a loopback port, points cook.url at it, then launches the
// app as Android does, through the manifest's MAIN/LAUNCHER intent, under Robolectric (its host
// here), and prints which screen came up and what it shows.
package it.misanor.avvio;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import server.ServerCook;

public class Avvio {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore starts the Robolectric runner.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // Started in this JVM before the test, so the app's requests during lancia reach it.
        ServerCook server = ServerCook.avvia();
        System.out.println("server stand-in: " + server.url());
        // Runs Schermo through JUnit so that RobolectricTestRunner builds the Android environment,
        // which a plain main cannot.
        Result esito = JUnitCore.runClasses(Schermo.class);
        esito.getFailures().forEach(f -> System.out.println(f.getTrace()));
        // The exit code is 0 only if the test passed, otherwise 1.
        System.exit(esito.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Schermo {
        @Test
        public void lancia() throws Exception {
            String pacchetto = RuntimeEnvironment.getApplication().getPackageName();
            // The same intent a home screen sends; setPackage limits the lookup to this app.
            Intent lancio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pacchetto);
            // a device always has the app's signature; Robolectric's package has none
            Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(pacchetto).signatures = new Signature[] {new Signature("c00c")};
            // Resolves the launcher activity from the manifest. If none is declared, info is null
            // and the next line fails.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(lancio, 0);
            Class<? extends Activity> classe = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // setup takes the activity through create, start, resume and visible, as a real launch
            // does.
            Activity schermo = Robolectric.buildActivity(classe, lancio).setup().get();
            System.out.println("schermata: " + schermo.getClass().getSimpleName());
            stampa(schermo.getWindow().getDecorView(), "  ");
            // a login the server does not know: it answers, and the app stays on this screen
            ((EditText) schermo.findViewById(it.misanor.cooktogether.R.id.cookname)).setText("ospite");
            ((EditText) schermo.findViewById(it.misanor.cooktogether.R.id.password)).setText("ospite");
            premi(schermo.getWindow().getDecorView(), "Login");
            // About three seconds, in 30 steps of 100 ms sleep each followed by a main-looper run,
            // for the login reply to arrive and its callback to be handled.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            System.out.println("dopo il login di un cuoco sconosciuto: " + schermo.getClass().getSimpleName()
                    + (schermo.isFinishing() ? " (chiusa)" : " (ancora aperta)"));
        }

        private static void premi(View vista, String testo) {
            // Unlike Banco.cerca, this clicks every Button whose text matches exactly, not only
            // the first, and it also looks into hidden views.
            if (vista instanceof android.widget.Button && testo.contentEquals(((TextView) vista).getText())) vista.performClick();
            if (vista instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) premi(((ViewGroup) vista).getChildAt(i), testo);
            }
        }

        private static void stampa(View vista, String rientro) {
            // A hidden view is skipped together with all of its children.
            if (vista.getVisibility() != View.VISIBLE) return;
            if (vista instanceof TextView) {
                TextView testo = (TextView) vista;
                String tipo = vista instanceof EditText ? "campo" : vista instanceof android.widget.Button ? "bottone" : "testo";
                // An empty field prints its hint. All lines share one indent, because the
                // recursion passes rientro unchanged.
                System.out.println(rientro + tipo + ": " + (testo.getText().length() > 0 ? testo.getText() : testo.getHint()));
            }
            if (vista instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) vista).getChildCount(); i++) {
                    stampa(((ViewGroup) vista).getChildAt(i), rientro);
                }
            }
        }
    }
}
