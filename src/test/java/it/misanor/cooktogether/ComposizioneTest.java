/*
 * Robolectric tests of writing, editing, deleting and sharing a recipe against ServerCook data.
 * They drive ComposizioneActivity, the ingredient picker, the photo screen and the recipe menu in
 * ProfiloUtente. Dialogs are answered through the latest AlertDialog or Dialog, activity results
 * are fed back with receiveResult, and server-side effects are awaited with attendi before the
 * stored recipe is checked.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.sromku.simple.fb.SimpleFacebook;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ServerCook;

public class ComposizioneTest extends Banco {

    /**
     * Only whether campo is null matters: when it is not, valore always goes into the quantita
     * field. The looper then runs so the click's handlers finish.
     */
    private static void conferma(String campo, String valore) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (campo != null) ((EditText) d.findViewById(R.id.quantita)).setText(valore);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void scriveUnaRicettaConIngredientiEFoto() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        accedi(mario);
        ComposizioneActivity a = apri(ComposizioneActivity.class);
        premi(a, "Salva");
        String mancanti = messaggioAvviso();
        // Saving an empty recipe shows one alert that names the missing title, procedure and
        // ingredient.
        assertTrue(mancanti.contains("titolo") && mancanti.contains("procedimento") && mancanti.contains("ingrediente"));
        a.titolo.setText("Spaghetti allo zafferano");
        a.procedimento.setText("Cuocere la pasta");
        ((Spinner) a.findViewById(R.id.spinnerportata)).setSelection(2);

        premi(a, "Ingredienti");
        IngredientiComposizioneActivity s = apri(IngredientiComposizioneActivity.class, prossima(a));
        // The ingredient catalogue loads asynchronously, so the list field stays null until the
        // reply has been handled.
        attendi(() -> s.listaingredienti != null);
        EditText cerca = s.findViewById(R.id.cerca);
        cerca.setText("SPAGH");
        // The upper-case query still leaves exactly one row.
        assertEquals(1, s.listafiltrata.length());
        ((ListView) s.findViewById(R.id.listaingredienti)).performItemClick(null, 0, 0);
        conferma("quantita", "200 g");
        // Here no row is clicked: the dialog confirmed next is the one this query leads to, and it
        // gets quantity 1 bustina.
        cerca.setText("zafferano");
        conferma("quantita", "1 bustina");
        cerca.setText("basil");
        ((ListView) s.findViewById(R.id.listaingredienti)).performItemClick(null, 0, 0);
        // An empty quantity is still accepted, bringing the chosen list to three.
        conferma("quantita", "");
        assertEquals(3, s.ingredientiscelti.length());
        ((ListView) s.findViewById(R.id.listaingredienti)).performItemClick(null, 2, 2);
        conferma(null, null);
        // Confirming the dialog opened by row 2 drops one chosen ingredient, and the custom one
        // stays at index 1.
        assertEquals(2, s.ingredientiscelti.length());
        assertEquals("1", s.ingredientiscelti.getJSONObject(1).getString("personalizzato"));
        cerca.setText("pomod");
        cerca.setText("pomodx"); // nothing matches: the custom ingredient form, over the rows still shown
        // The custom form is dismissed, and row 0 of the rows still shown is picked, which yields
        // Pomodoro.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ((ListView) s.findViewById(R.id.listaingredienti)).performItemClick(null, 0, 0);
        conferma("quantita", "3");
        assertEquals("Pomodoro", s.ingredientiscelti.getJSONObject(2).getString("nome"));
        premi(s, "Inserisci");
        // Inserisci hands the three chosen ingredients back to the composer, whose list shows all
        // of them.
        assertEquals(3, a.ingredientiscelti.length());
        assertEquals(3, ((ListView) a.findViewById(R.id.ingredientiscelti)).getAdapter().getCount());

        premi(a, "Foto");
        ShadowActivity.IntentForResult perFoto = shadowOf(a).getNextStartedActivityForResult();
        // Foto starts FotoActivity for a result rather than a camera directly.
        assertEquals(FotoActivity.class.getName(), perFoto.intent.getComponent().getClassName());
        // the camera (outside this host) writes the shot into IMGtemp.jpg, FotoActivity answers OK
        try (FileOutputStream uscita = new FileOutputStream(UtilityFoto.leggiFile(a, "IMGtemp.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, uscita);
        }
        shadowOf(a).receiveResult(perFoto.intent, Activity.RESULT_OK, new Intent().putExtra("result", "11"));
        // After an OK result the composer adds one photo, taken from IMGtemp.jpg.
        assertEquals(1, a.tabellafoto.getAdapter().getCount());

        premi(a, "Salva");
        // Waits for both the recipe and its one photo to reach the server.
        attendi(() -> server.dati.ricette.size() == 1 && server.dati.ricette.get(0).foto.size() == 1);
        ServerCook.Ricetta r = server.dati.ricette.get(0);
        assertEquals("Spaghetti allo zafferano", r.titolo);
        // Spinner position 2 is sent as portata "2".
        assertEquals("2", r.portata);
        assertEquals(3, r.ingredienti.length());
        assertTrue(server.dati.foto.get(r.foto.get(0)).length > 0);
        // After a successful save the composer finishes.
        assertTrue(a.isFinishing());
    }

    @Test
    public void fotoDallaGalleriaDiUnFornitoreSenzaPercorso() throws Exception {
        FotoActivity a = apri(FotoActivity.class);
        premi(a, "Galleria");
        ShadowActivity.IntentForResult galleria = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galleria.intent.getAction());
        android.net.Uri scelta = android.net.Uri.parse("content://it.example.documenti/immagine/7");
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(a.getContentResolver()).registerInputStream(scelta, new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        a.fototemporanea.delete();
        shadowOf(a).receiveResult(galleria.intent, Activity.RESULT_OK, new Intent().setData(scelta));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.fototemporanea.length() > 0);
    }

    /**
     * Logs in, opens the profile, waits until row 1 of tabella has a card button, clicks it, and
     * waits for the recipe menu dialog.
     */
    private ProfiloUtente menuDellaRicetta(ServerCook.Cuoco mario) throws Exception {
        accedi(mario);
        ProfiloUtente p = apri(ProfiloUtente.class);
        attendi(() -> p.tabella.getChildCount() > 1 && p.tabella.getChildAt(1).findViewById(R.id.cardbutton) != null);
        p.tabella.getChildAt(1).findViewById(R.id.cardbutton).performClick();
        attendi(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnmodifica) != null);
        return p;
    }

    private static void tocca(int bottone) {
        Dialog menu = ShadowDialog.getLatestDialog();
        // Fails if the option is not visible in the menu.
        assertEquals(View.VISIBLE, menu.findViewById(bottone).getVisibility());
        menu.findViewById(bottone).performClick();
    }

    @Test
    public void modificaLaPropriaRicetta() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        // One catalogue and one custom ingredient give two chosen ingredients, and portata "3"
        // selects spinner position 3.
        ServerCook.Ricetta r = ricetta(mario, "Lasagne", "3", 3, "Besciamella");
        ProfiloUtente p = menuDellaRicetta(mario);
        tocca(R.id.btnmodifica);
        ComposizioneActivity a = apri(ComposizioneActivity.class, prossima(p));
        assertEquals("Lasagne", a.titolo.getText().toString());
        assertEquals(3, ((Spinner) a.findViewById(R.id.spinnerportata)).getSelectedItemPosition());
        assertEquals(2, a.ingredientiscelti.length());
        a.titolo.setText("Lasagne al forno");
        premi(a, "Salva");
        // The server updates the same recipe object, so the title changes in place and the count
        // stays 1.
        attendi(() -> "Lasagne al forno".equals(r.titolo));
        assertEquals(1, server.dati.ricette.size());
    }

    @Test
    public void eliminaLaPropriaRicetta() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        for (String titolo : new String[] {"Lasagne", "Pizza", "Torta"}) ricetta(mario, titolo, "3", 3);
        // The screen is made 2000 dp tall before the profile opens.
        org.robolectric.RuntimeEnvironment.setQualifiers("h2000dp");
        ProfiloUtente p = menuDellaRicetta(mario);
        tocca(R.id.btnelimina);
        conferma(null, null);
        attendi(() -> server.dati.ricette.size() == 2);
        // After the deletion the profile holds two recipes with pagina at 2. attendiRete then
        // checks that a late reply does not change the count.
        attendi(() -> p.listaricette.length() == 2 && p.pagina == 2);
        attendiRete();
        assertEquals(2, p.listaricette.length());
    }

    @Test
    public void condivideSuFacebook() throws Exception {
        // Set here and cleared in finally, since this class has no @After to clear it.
        System.setProperty("facebook.account", "fb1,Mario,Rossi,mario@example.org,01/02/1980,male");
        try {
            ServerCook.Cuoco mario = cuoco("mario", "a");
            ServerCook.Ricetta r = ricetta(mario, "Lasagne", "3", 3);
            menuDellaRicetta(mario);
            tocca(R.id.btnfacebook);
            assertEquals("Ricetta pubblicata", messaggioAvviso());
            // The published feed is read from SimpleFacebook.pubblicati and checked by its name
            // and a link ending in the recipe id.
            com.sromku.simple.fb.entities.Feed feed = SimpleFacebook.pubblicati.get(SimpleFacebook.pubblicati.size() - 1);
            assertEquals("Lasagne", feed.name);
            assertTrue(feed.link.endsWith("id=" + r.id));
        } finally {
            System.clearProperty("facebook.account");
        }
    }
}
