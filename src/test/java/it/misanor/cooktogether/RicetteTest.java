/*
 * Drives the recipe feed, the recipe detail and the row adapters. Tests seed recipes and photos in
 * ServerCook and open the screen for a logged-in cook. They assert on the loaded JSON, the views
 * and the comments, votes, follows and notifications the server records. dettaglio logs the given
 * cook in and opens the detail for a recipe, optionally starting on the comments page. sfondo
 * tells follow-button states apart by the resource behind the first layer of the background. Some
 * tests set server.guasto to check that a failing request still closes the dialog shown on screen.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import it.misanor.adapter.CommentiAdapter;
import it.misanor.adapter.IngredientiAdapter;
import it.misanor.adapter.NotificheAdapter;
import it.misanor.adapter.ricetteAdapter;
import server.ServerCook;

public class RicetteTest extends Banco {

    /**
     * Expects a LayerDrawable background; any other background throws ClassCastException.
     */
    static int sfondo(View v) {
        return shadowOf(((LayerDrawable) v.getBackground()).getDrawable(0)).getCreatedFromResId();
    }

    private DettaglioRicettaActivity dettaglio(ServerCook.Ricetta r, ServerCook.Cuoco io, boolean commenti) throws Exception {
        accedi(io);
        Intent i = new Intent(app, DettaglioRicettaActivity.class).putExtra("ricetta", ricettaJson(r, io).toString());
        // The commenti extra is added only on request, and it makes the detail open on pager page
        // 2.
        if (commenti) i.putExtra("commenti", true);
        return apri(DettaglioRicettaActivity.class, i);
    }

    @Test
    public void homeHaQuattroSchede() throws Exception {
        accedi(cuoco("mario", "segreto"));
        HomeTabActivity a = apri(HomeTabActivity.class);
        TabHost schede = a.findViewById(android.R.id.tabhost);
        String[][] attese = {{"Home", "ListaRicetteActivity"}, {"Cuochi", "ListaCuochiActivity"},
                {"Profilo", "ProfiloUtente"}, {"Notifiche", "NotificheActivity"}};
        for (String[] scheda : attese) {
            // getShortClassName starts with a dot, which substring(1) removes before comparing
            // with the expected activity name.
            Intent intent = shadowOf(shadowOf(schede).getSpecByTag(scheda[0])).getContentAsIntent();
            assertEquals(scheda[1], intent.getComponent().getShortClassName().substring(1));
        }
        // The Cuochi tab opens the list in ranking mode "7".
        assertEquals("7", shadowOf(shadowOf(schede).getSpecByTag("Cuochi")).getContentAsIntent().getStringExtra("M"));
    }

    @Test
    public void feedConFotoPagineEAggiornamento() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        for (int i = 1; i <= 12; i++) ricetta(mario, "Ricetta " + i, "1", 1);
        ServerCook.Ricetta ultima = server.dati.ricette.get(11);
        // The twelfth recipe gets a photo with stored bytes, so the feed's request for F1.jpg
        // shows up in the request log.
        ultima.foto.add("F1.jpg");
        server.dati.foto.put("F1.jpg", new byte[] {1});
        accedi(cuoco("luigi", "pasta"));
        ListaRicetteActivity a = apri(ListaRicetteActivity.class);
        attendi(() -> a.listaricette.length() == 10);
        // The feed is newest first: its first page of 10 starts with Ricetta 12.
        assertEquals("Ricetta 12", a.listaricette.getJSONObject(0).getString("titolo"));
        attendi(() -> server.dati.richieste.contains("recipe_foto.php?name=F1.jpg"));

        paginaDopoUnGuasto(a.tabella, "socialCosaCucinojson.php", () -> a.listaricette.length() == 12);

        ricetta(mario, "Nuova", "2", 2);
        long t = SystemClock.uptimeMillis();
        scorri(a.tabella, false);
        // After a new recipe is added, a downward drag from y 10 to 400, 390 pixels in 100 ms,
        // refreshes the feed back to one page of 10 with Nuova first.
        a.tabella.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        a.tabella.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
        attendi(() -> a.listaricette.length() == 10 && a.listaricette.optJSONObject(0).optString("titolo").equals("Nuova"));
    }

    @Test
    public void dettaglioDalFeedEDaUnCommento() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        ServerCook.Cuoco luigi = cuoco("luigi", "pasta");
        ServerCook.Ricetta r = ricetta(mario, "Spaghetti al pomodoro", "1", 1, 12, "Zafferano");
        r.commenti.add(new String[] {String.valueOf(luigi.id), "Buonissimi"});
        // Luigi holds ingredient 12 but not 1, so the detail groups six rows: a missing header
        // then Spaghetti, an available header then Pomodoro, and a custom header then Zafferano.
        luigi.dispensa.add(12);
        accedi(luigi);
        ListaRicetteActivity feed = apri(ListaRicetteActivity.class);
        attendi(() -> feed.tabella.getChildCount() > 1);
        // With one recipe, the test waits for two children and clicks position 1, where the recipe
        // row sits.
        feed.tabella.performItemClick(feed.tabella.getChildAt(1), 1, 1);
        Intent i = prossima(feed);
        assertEquals("Spaghetti al pomodoro", new JSONObject(i.getStringExtra("ricetta")).getString("titolo"));

        DettaglioRicettaActivity a = apri(DettaglioRicettaActivity.class, i);
        TabLayout schede = (TabLayout) a.findViewById(R.id.tabLayout);
        assertEquals("Commenti", testo(schede.getTabAt(2).getCustomView(), R.id.titolo));
        // Commenti is the third tab, and without the commenti extra the pager starts on page 0.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        IngredientiAdapter ingredienti = (IngredientiAdapter) ((ListView) a.findViewById(R.id.listaingredienti)).getAdapter();
        attendi(() -> ingredienti.getCount() == 6);
        String[] attesi = {"Ingredienti non disponibili", "Spaghetti", "Ingredienti a disposizione", "Pomodoro", "Ingredienti personalizzati", "Zafferano"};
        for (int k = 0; k < 6; k++) assertEquals(attesi[k], ((JSONObject) ingredienti.getItem(k)).getString("nome"));

        // The feed row's comment button opens the detail directly on the comments page.
        feed.tabella.getChildAt(1).findViewById(R.id.commentobutton).performClick();
        DettaglioRicettaActivity commenti = apri(DettaglioRicettaActivity.class, prossima(feed));
        assertEquals(2, ((ViewPager) commenti.findViewById(R.id.pager)).getCurrentItem());

        JSONObject senzaCuoco = ricettaJson(r, luigi);
        senzaCuoco.remove("cuocoId");
        DettaglioRicettaActivity anonima = apri(DettaglioRicettaActivity.class, new Intent(app, DettaglioRicettaActivity.class).putExtra("ricetta", senzaCuoco.toString()));
        // Without cuocoId the detail hides the follow button.
        assertEquals(View.GONE, anonima.findViewById(R.id.add).getVisibility());
    }

    @Test
    public void dettaglioRicreatoEChiusoPrimaDelleRisposte() throws Exception {
        ServerCook.Ricetta r = ricetta(cuoco("mario", "segreto"), "Risotto", "1", 17);
        ServerCook.Cuoco luigi = cuoco("luigi", "pasta");
        accedi(luigi);
        Intent i = new Intent(app, DettaglioRicettaActivity.class).putExtra("ricetta", ricettaJson(r, luigi).toString()).putExtra("commenti", true);
        ActivityController<DettaglioRicettaActivity> c = Robolectric.buildActivity(DettaglioRicettaActivity.class, i).setup();
        // Recreating right after setup must rebuild the pages from the intent: the procedure text
        // on page 1 and the vote button on page 0.
        c.recreate();
        DettaglioRicettaActivity a = c.get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals("Cuocere Risotto", testo(a.getWindow().getDecorView(), R.id.procedimento));
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        assertEquals(View.VISIBLE, a.findViewById(R.id.vota).getVisibility());

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(2);
        ((EditText) a.findViewById(R.id.nuovocommento)).setText("Ottimo");
        a.findViewById(R.id.inscommento).performClick();
        // The activity is destroyed right after sending; the comment must still reach the server,
        // and pending requests must complete.
        c.pause().stop().destroy();
        attendi(() -> r.commenti.size() == 1);
        attendiRete();
    }

    @Test
    public void righeRiusateSenzaFotoTornanoAlSegnaposto() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        JSONArray senzaFoto = new JSONArray().put(new JSONObject().put("AutoreUsername", "mario").put("commento", "c")
                .put("AutoreFoto", "nofoto.jpg").put("testo", "t").put("orario", "o")
                .put("cuoco", new JSONObject().put("username", "mario").put("fotoprofilo", "nofoto.jpg").put("userid", "1")));
        ricetteAdapter ricette = new ricetteAdapter(app);
        ricette.SetLista(new JSONArray().put(ricettaJson(ricetta(mario, "Risotto", "1", 17), mario)));
        // The three arrays are parallel by index: adapter, image view id and expected placeholder.
        BaseAdapter[] adattatori = {new CommentiAdapter(app, senzaFoto), new NotificheAdapter(app, senzaFoto), ricette};
        int[] foto = {R.id.autorefoto, R.id.autorefoto, R.id.fotoRicetta};
        int[] segnaposto = {R.drawable.no_foto_profilo, R.drawable.no_foto_profilo, R.drawable.no__foto__ricetta};
        for (int k = 0; k < adattatori.length; k++) {
            View riga = adattatori[k].getView(0, null, null);
            ImageView immagine = riga.findViewById(foto[k]);
            // Reusing a row whose image holds a bitmap must reset it to the placeholder, since the
            // entries carry nofoto.jpg or no recipe photo.
            immagine.setImageBitmap(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888)); // the previous row's photo
            adattatori[k].getView(0, riga, null);
            assertEquals(segnaposto[k], shadowOf(immagine.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void commentoSalvatoERicaricato() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        ServerCook.Ricetta r = ricetta(mario, "Risotto", "1", 17);
        DettaglioRicettaActivity a = dettaglio(r, cuoco("luigi", "pasta"), true);
        ListView lista = (ListView) a.findViewById(R.id.listacommenti);
        a.findViewById(R.id.emojbutton).performClick();
        // The emoji button moves focus to the comment field.
        assertTrue(a.findViewById(R.id.nuovocommento).hasFocus());
        ((EditText) a.findViewById(R.id.nuovocommento)).setText("Ottimo 😋");
        a.findViewById(R.id.inscommento).performClick();
        // Sending shows one comment, stores the text with its emoji intact, clears the field and
        // notifies mario as the recipe's author.
        attendi(() -> lista.getAdapter() != null && lista.getAdapter().getCount() == 1);
        assertEquals("Ottimo 😋", r.commenti.get(0)[1]);
        assertEquals("", ((TextView) a.findViewById(R.id.nuovocommento)).getText().toString());
        assertEquals(mario.id, server.dati.notifiche.get(0).destinatario);
    }

    @Test
    public void votoSalvato() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        ServerCook.Ricetta r = ricetta(mario, "Risotto", "1", 17);
        ServerCook.Cuoco luigi = cuoco("luigi", "pasta");
        DettaglioRicettaActivity a = dettaglio(r, luigi, false);
        View vota = a.findViewById(R.id.vota);
        vota.performClick();
        // Voting hides the vote button and shows the votes bar with a laid-out width; the server
        // records luigi's vote and notifies mario.
        attendi(() -> vota.getVisibility() == View.GONE);
        View voti = a.findViewById(R.id.voti);
        assertEquals(View.VISIBLE, voti.getVisibility());
        attendi(() -> voti.getWidth() > 0);
        assertTrue(r.voti.contains(luigi.id));
        assertEquals(mario.id, server.dati.notifiche.get(0).destinatario);
    }

    @Test
    public void seguiDalDettaglio() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        ServerCook.Cuoco luigi = cuoco("luigi", "pasta");
        DettaglioRicettaActivity a = dettaglio(ricetta(mario, "Risotto", "1", 17), luigi, false);
        View segui = a.findViewById(R.id.add);
        assertEquals(R.drawable.epssegui, sfondo(segui));
        // Each click toggles the follow and swaps the background between epssegui and
        // epsseguitocuoco, and the first follow sends exactly one notification.
        segui.performClick();
        attendi(() -> luigi.seguiti.contains(mario.id));
        attendiRete();
        assertEquals(R.drawable.epsseguitocuoco, sfondo(segui));
        assertEquals(1, server.dati.notifiche.size());
        segui.performClick();
        attendi(() -> !luigi.seguiti.contains(mario.id));
        attendiRete();
        assertEquals(R.drawable.epssegui, sfondo(segui));

        // With the server failing, the dialog shown for the follow request must still close.
        server.guasto = true;
        segui.performClick();
        attendi(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
