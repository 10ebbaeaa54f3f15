package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;



import org.json.JSONObject;
import org.junit.Test;

import it.misanor.adapter.IngredientiAdapter;
import server.ServerCook;

public class RicetteTest extends Banco {

    static int sfondo(View v) {
        return shadowOf(((LayerDrawable) v.getBackground()).getDrawable(0)).getCreatedFromResId();
    }

    private DettaglioRicettaActivity dettaglio(ServerCook.Ricetta r, ServerCook.Cuoco io, boolean commenti) throws Exception {
        accedi(io);
        Intent i = new Intent(app, DettaglioRicettaActivity.class).putExtra("ricetta", ricettaJson(r, io).toString());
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
            Intent intent = shadowOf(shadowOf(schede).getSpecByTag(scheda[0])).getContentAsIntent();
            assertEquals(scheda[1], intent.getComponent().getShortClassName().substring(1));
        }
        assertEquals("7", shadowOf(shadowOf(schede).getSpecByTag("Cuochi")).getContentAsIntent().getStringExtra("M"));
    }

    @Test
    public void feedConFotoPagineEAggiornamento() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        for (int i = 1; i <= 12; i++) ricetta(mario, "Ricetta " + i, "1", 1);
        ServerCook.Ricetta ultima = server.dati.ricette.get(11);
        ultima.foto.add("F1.jpg");
        server.dati.foto.put("F1.jpg", new byte[] {1});
        accedi(cuoco("luigi", "pasta"));
        ListaRicetteActivity a = apri(ListaRicetteActivity.class);
        attendi(() -> a.listaricette.length() == 10);
        assertEquals("Ricetta 12", a.listaricette.getJSONObject(0).getString("titolo"));
        attendi(() -> server.dati.richieste.contains("recipe_foto.php?name=F1.jpg"));

        scorri(a.tabella, true);
        attendi(() -> a.listaricette.length() == 12);

        ricetta(mario, "Nuova", "2", 2);
        long t = SystemClock.uptimeMillis();
        scorri(a.tabella, false);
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
        luigi.dispensa.add(12);
        accedi(luigi);
        ListaRicetteActivity feed = apri(ListaRicetteActivity.class);
        attendi(() -> feed.tabella.getChildCount() > 1);
        feed.tabella.performItemClick(feed.tabella.getChildAt(1), 1, 1);
        Intent i = prossima(feed);
        assertEquals("Spaghetti al pomodoro", new JSONObject(i.getStringExtra("ricetta")).getString("titolo"));

        DettaglioRicettaActivity a = apri(DettaglioRicettaActivity.class, i);
        TabLayout schede = (TabLayout) a.findViewById(R.id.tabLayout);
        assertEquals("Commenti", testo(schede.getTabAt(2).getCustomView(), R.id.titolo));
        assertEquals(0, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
        IngredientiAdapter ingredienti = (IngredientiAdapter) ((ListView) a.findViewById(R.id.listaingredienti)).getAdapter();
        attendi(() -> ingredienti.getCount() == 6);
        String[] attesi = {"Ingredienti non disponibili", "Spaghetti", "Ingredienti a disposizione", "Pomodoro", "Ingredienti personalizzati", "Zafferano"};
        for (int k = 0; k < 6; k++) assertEquals(attesi[k], ((JSONObject) ingredienti.getItem(k)).getString("nome"));

        feed.tabella.getChildAt(1).findViewById(R.id.commentobutton).performClick();
        DettaglioRicettaActivity commenti = apri(DettaglioRicettaActivity.class, prossima(feed));
        assertEquals(2, ((ViewPager) commenti.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void commentoSalvatoERicaricato() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        ServerCook.Ricetta r = ricetta(mario, "Risotto", "1", 17);
        DettaglioRicettaActivity a = dettaglio(r, cuoco("luigi", "pasta"), true);
        ListView lista = (ListView) a.findViewById(R.id.listacommenti);
        a.findViewById(R.id.emojbutton).performClick();
        assertTrue(a.findViewById(R.id.nuovocommento).hasFocus());
        ((EditText) a.findViewById(R.id.nuovocommento)).setText("Ottimo 😋");
        a.findViewById(R.id.inscommento).performClick();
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
        segui.performClick();
        attendi(() -> luigi.seguiti.contains(mario.id));
        attendiRete();
        assertEquals(R.drawable.epsseguitocuoco, sfondo(segui));
        assertEquals(1, server.dati.notifiche.size());
        segui.performClick();
        attendi(() -> !luigi.seguiti.contains(mario.id));
        attendiRete();
        assertEquals(R.drawable.epssegui, sfondo(segui));
    }
}
