/*
 * Covers the cook list, cook detail, profile, settings and notification screens. Each test seeds
 * cooks, recipes, votes or follows in ServerCook, logs a cook in and opens the screen. It then
 * waits for the screen's JSON list to load before asserting order, paging, row state and the
 * intent each tap starts. The list mode travels as the "M" extra: "7" is the ranking used by the
 * home tab, while "5" and "6" come from the follower and followed counts on a cook's detail.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.ServerCook;

public class CuochiTest extends Banco {

    private ListaCuochiActivity cuochi(Intent intent) {
        ListaCuochiActivity a = apri(ListaCuochiActivity.class, intent);
        attendi(() -> a.adapter != null);
        return a;
    }

    /**
     * A position past the loaded list throws JSONException, which fails the test rather than
     * yielding null.
     */
    private static String nome(ListaCuochiActivity a, int i) throws Exception {
        return a.listaCuochi.getJSONObject(i).getString("username");
    }

    @Test
    public void classificaIscrittiRicetteERicerca() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a"), luigi = cuoco("luigi", "b"), anna = cuoco("anna", "c");
        ricetta(mario, "Uno", "1", 1);
        ricetta(mario, "Due", "1", 1);
        // Only luigi's recipe gets a vote, from anna, so ranking mode "7" puts luigi first even
        // though mario has more recipes.
        ricetta(luigi, "Tre", "1", 1).voti.add(anna.id);
        accedi(anna);
        ListaCuochiActivity a = cuochi(new Intent(app, ListaCuochiActivity.class).putExtra("M", "7"));
        assertEquals("luigi", nome(a, 0));
        ListView lista = a.findViewById(R.id.tabellacuochi);
        attendi(() -> lista.getChildCount() > 0);
        assertEquals("1", testo(lista.getChildAt(0), R.id.contatoreclassifica));
        // Row 0 shows rank "1" and row 2 hides its counter; reusing that hidden row for position 0
        // must show the counter again, so recycled views cannot carry the hidden state over.
        View riga = a.adapter.getView(2, null, lista);
        assertEquals(View.GONE, riga.findViewById(R.id.contatoreclassifica).getVisibility());
        assertEquals(View.VISIBLE, a.adapter.getView(0, riga, lista).findViewById(R.id.contatoreclassifica).getVisibility());

        // Each ordering button reloads all three cooks, and the expected first entry changes from
        // luigi to anna and then to mario, who has the most recipes.
        premi(a, "Iscritti");
        attendi(() -> a.listaCuochi.length() == 3 && "anna".equals(a.listaCuochi.optJSONObject(0).optString("username")));
        premi(a, "Ricette");
        attendi(() -> a.listaCuochi.length() == 3 && "mario".equals(a.listaCuochi.optJSONObject(0).optString("username")));

        apri(DettaglioCuocoActivity.class, new Intent(app, DettaglioCuocoActivity.class)
                .putExtra("cuoco", a.listaCuochi.getJSONObject(0).toString())).finish();
        // An empty search is rejected with a warning whose dialog is built on the list activity
        // itself, not on the application context.
        premi(a, "Cerca");
        assertEquals(a.getString(R.string.cercaCuocoVuoto), messaggioAvviso());
        assertSame(a, ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
        ((EditText) a.findViewById(R.id.cercacuoco)).setText("LUI");
        // The uppercase query "LUI" must match luigi and nobody else.
        premi(a, "Cerca");
        attendi(() -> a.listaCuochi.length() == 1);
        assertEquals("luigi", nome(a, 0));

        // Tapping a row starts the detail with that row's cook JSON in the "cuoco" extra.
        lista.performItemClick(lista.getChildAt(0), 0, 0);
        assertEquals("luigi", new JSONObject(prossima(a).getStringExtra("cuoco")).getString("username"));
    }

    @Test
    public void paginaSuccessivaDeiCuochi() throws Exception {
        // Twelve cooks exceed one page: the first load holds ServerCook.PAGINA entries, and
        // scrolling to the end fetches the rest until all 12 are present.
        for (int i = 0; i < 12; i++) cuoco("cuoco" + i, "x");
        accedi(server.dati.cuochi.get(0));
        ListaCuochiActivity a = cuochi(new Intent(app, ListaCuochiActivity.class));
        assertEquals(ServerCook.PAGINA, a.listaCuochi.length());
        scorri(a.tabella, true);
        attendi(() -> a.listaCuochi.length() == 12);
    }

    @Test
    public void seguiDallaListaDeiCuochi() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a"), luigi = cuoco("luigi", "b");
        accedi(luigi);
        ListaCuochiActivity a = cuochi(new Intent(app, ListaCuochiActivity.class));
        ListView lista = a.findViewById(R.id.tabellacuochi);
        attendi(() -> lista.getChildCount() > 2);
        assertEquals("mario", testo(lista.getChildAt(0), R.id.nomecuoco));
        // Following from a row must update the server and mark seguo as 1 in the reloaded list. It
        // must also switch the button background to the followed drawable and notify mario.
        lista.getChildAt(0).findViewById(R.id.segui).performClick();
        attendi(() -> luigi.seguiti.contains(mario.id));
        attendi(() -> a.listaCuochi.length() == 2 && a.listaCuochi.optJSONObject(0).optInt("seguo") == 1);
        attendi(() -> RicetteTest.sfondo(lista.getChildAt(0).findViewById(R.id.segui)) == R.drawable.epsseguitocuoco);
        assertEquals(mario.id, server.dati.notifiche.get(0).destinatario);
    }

    @Test
    public void dettaglioDelCuocoConSeguaciESeguiti() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a"), luigi = cuoco("luigi", "b");
        luigi.seguiti.add(mario.id);
        // Luigi follows mario and votes all twelve of mario's recipes, so the detail shows 12
        // votes and 1 follower, and its recipe list grows from 10 to 12 on scroll.
        for (int i = 1; i <= 12; i++) ricetta(mario, "Ricetta " + i, "1", 1).voti.add(luigi.id);
        accedi(luigi);
        // The detail takes the cook as JSON in its extra, so the cook is first fetched from
        // socialCuochijson.php in mode 4 with mario's and luigi's ids.
        JSONObject cuoco = new JSONObject(post("socialCuochijson.php", "M=4&U=" + mario.id + "&C=" + luigi.id)).getJSONArray("cuochi").getJSONObject(0);
        DettaglioCuocoActivity a = apri(DettaglioCuocoActivity.class, new Intent(app, DettaglioCuocoActivity.class).putExtra("cuoco", cuoco.toString()));
        assertEquals("mario", testo(a.getWindow().getDecorView(), R.id.cookName));
        assertEquals("12", testo(a.getWindow().getDecorView(), R.id.countvoti));
        assertEquals("1", testo(a.getWindow().getDecorView(), R.id.countseguaci));
        attendi(() -> a.listaricette.length() == 10);
        scorri(a.tabella, true);
        attendi(() -> a.listaricette.length() == 12);

        // The follower count opens the list in mode "5" and the followed count in mode "6";
        // mario's mode-5 list holds only luigi.
        a.findViewById(R.id.countseguaci).performClick();
        Intent seguaci = prossima(a);
        assertEquals("5", seguaci.getStringExtra("M"));
        a.findViewById(R.id.countseguiti).performClick();
        assertEquals("6", prossima(a).getStringExtra("M"));
        ListaCuochiActivity lista = cuochi(seguaci);
        assertEquals(1, lista.listaCuochi.length());
        assertEquals("luigi", nome(lista, 0));
    }

    @Test
    public void profiloEImpostazioni() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        for (int i = 1; i <= 12; i++) ricetta(mario, "Lasagne " + i, "1", 3);
        accedi(mario);
        ProfiloUtente p = apri(ProfiloUtente.class);
        attendi(() -> p.listaricette != null && p.listaricette.length() == 10);
        assertEquals("mario", testo(p.header, R.id.cookName));
        // Twelve recipes leave two for the second page, which must load through paginaDopoUnGuasto
        // on the socialCosaCucinojson.php endpoint.
        paginaDopoUnGuasto(p.tabella, "socialCosaCucinojson.php", () -> p.listaricette.length() == 12);
        premi(p, "Impostazioni");
        ImpostazioniActivity a = apri(ImpostazioniActivity.class, prossima(p));
        premi(a, "Nuova ricetta");
        assertEquals(ComposizioneActivity.class.getName(), prossima(a).getComponent().getClassName());
        premi(a, "Il mio profilo");
        // Opening one's own profile is not immediate, so the test waits until a started activity
        // is recorded before reading its cook extra.
        attendi(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals("mario", new JSONObject(prossima(a).getStringExtra("cuoco")).getString("username"));
        // Logout clears the logged flag in app.STORE and returns to AvvioActivity.
        premi(a, "Logout");
        assertFalse(app.STORE.getLogged());
        assertEquals(AvvioActivity.class.getName(), prossima(a).getComponent().getClassName());
    }

    @Test
    public void notificheRecentiPaginateEApribili() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a"), luigi = cuoco("luigi", "b");
        ServerCook.Ricetta r = ricetta(mario, "Lasagne", "1", 3);
        post("json_seguiCuoco.php", "C=" + mario.id + "&U=" + luigi.id);
        // One follow and eleven comments give mario twelve notifications; the first page holds 10
        // with a comment notice first, and after scrolling the follow notice sits at index 11.
        for (int i = 0; i < 11; i++) post("json_ListaCommentiRicetta_Cook.php", "R=" + r.id + "&U=" + luigi.id + "&commento=c" + i);
        accedi(mario);
        NotificheActivity a = apri(NotificheActivity.class);
        attendi(() -> a.listanotifiche.length() == 10);
        assertTrue(a.listanotifiche.getJSONObject(0).getString("testo").contains("commentato"));
        assertEquals("luigi", a.listanotifiche.getJSONObject(0).getJSONObject("cuoco").getString("username"));
        scorri(a.tabella, true);
        attendi(() -> a.listanotifiche.length() == 12);
        assertTrue(a.listanotifiche.getJSONObject(11).getString("testo").contains("seguirti"));

        // Item 0, a comment, opens the recipe detail and item 11, the follow, opens the cook
        // detail; at least one dialog must have been shown along the way.
        a.onItemClick(a.tabella, null, 0, 0);
        assertEquals(DettaglioRicettaActivity.class.getName(), prossima(a).getComponent().getClassName());
        a.onItemClick(a.tabella, null, 11, 11);
        assertEquals(DettaglioCuocoActivity.class.getName(), prossima(a).getComponent().getClassName());
        assertTrue(ShadowDialog.getShownDialogs().size() > 0);
    }
}
