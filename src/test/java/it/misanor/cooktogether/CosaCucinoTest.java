package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import it.misanor.adapter.IngredientiTipologiaAdapter;
import server.ServerCook;

public class CosaCucinoTest extends Banco {

    /**
     * Reads ingredient i of type tipo from the activity's loaded JSON, so assertions see its
     * in-memory state rather than the view; an index out of range throws JSONException and fails
     * the test.
     */
    private static JSONObject ingrediente(CosaCucinoActivity a, int tipo, int i) throws Exception {
        return a.listatipologie.getJSONObject(tipo).getJSONArray("ingredienti").getJSONObject(i);
    }

    @Test
    public void dispensaECosaPossoCucinare() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        mario.dispensa.add(12);
        // The later search expects this recipe alone: it uses ingredients 2 and 12, the salmon
        // recipe needs 9, which is never added, and the cold one belongs to course "2".
        ServerCook.Ricetta penne = ricetta(mario, "Penne al pomodoro", "1", 2, 12, "Peperoncino");
        ricetta(mario, "Penne al salmone", "1", 2, 9);
        ricetta(mario, "Penne fredde", "2", 2);
        accedi(mario);
        ActivityController<CosaCucinoActivity> c = Robolectric.buildActivity(CosaCucinoActivity.class).setup();
        CosaCucinoActivity a = c.get();
        // Types arrive asynchronously, so the test polls until the adapter is set before reading
        // listatipologie.
        attendi(() -> a.adapter != null);
        assertEquals(11, a.listatipologie.length());
        assertEquals("Pasta", a.listatipologie.getJSONObject(0).getString("titolo"));
        assertEquals("Altro", a.listatipologie.getJSONObject(10).getString("titolo"));
        // Availability reflects the pantry set before opening: type 4 already counts one
        // ingredient before any click.
        assertEquals(1, a.listatipologie.getJSONObject(4).getInt("disponibilita"));

        ListView tipi = a.findViewById(R.id.tabellatipologie);
        tipi.performItemClick(null, 0, 0);
        assertEquals("Pasta", testo(a.getWindow().getDecorView(), R.id.tipologia));
        ListView ingredienti = a.findViewById(R.id.tabellaingredienti);
        // Item 1 is clicked once and item 0 twice; the second click undoes the first, so item 0
        // ends at 0, item 1 at 1, and type 0 counts one available ingredient.
        ingredienti.performItemClick(null, 1, 1);
        ingredienti.performItemClick(null, 0, 0);
        ingredienti.performItemClick(null, 0, 0);
        assertEquals(0, ingrediente(a, 0, 0).getInt("dispensa"));
        assertEquals(1, ingrediente(a, 0, 1).getInt("dispensa"));
        assertEquals(1, a.listatipologie.getJSONObject(0).getInt("disponibilita"));
        c.pause().resume(); // the app left and back: the type's list and its changes stay
        attendiRete();
        assertTrue(ingredienti.getAdapter() instanceof IngredientiTipologiaAdapter);
        assertEquals(1, ingrediente(a, 0, 1).getInt("dispensa"));

        // Back saves the pantry: the server set grows from {12} to {2, 12}, so the toggled item of
        // type 0 reaches the server as ingredient 2.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        attendi(() -> mario.dispensa.size() == 2);
        assertEquals(new HashSet<>(Arrays.asList(2, 12)), mario.dispensa);

        ((Spinner) a.findViewById(R.id.spinnerportata)).setSelection(1);
        // Course index 1 in the spinner must return only penne, matched by its server id written
        // as a string.
        premi(a, "Cosa cucino?");
        ListaCosaCucinoActivity lista = apri(ListaCosaCucinoActivity.class, prossima(a));
        attendi(() -> lista.adapter != null);
        assertEquals(1, lista.listaricette.length());
        assertEquals(String.valueOf(penne.id), lista.listaricette.getJSONObject(0).getString("idricetta"));

        // With the server failing, the list screen must still dismiss its wait dialog instead of
        // leaving it on screen.
        server.guasto = true;
        ListaCosaCucinoActivity fallita = apri(ListaCosaCucinoActivity.class, new Intent(app, ListaCosaCucinoActivity.class).putExtra("portata", "1"));
        attendi(() -> !fallita.attesa.isShowing());
    }

    @Test
    public void senzaReteAvvisa() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "a");
        accedi(mario);
        ConnectivityManager rete = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the app see itself offline before the activity
        // opens.
        shadowOf(rete).setActiveNetworkInfo(null);
        CosaCucinoActivity a = apri(CosaCucinoActivity.class);
        assertEquals(a.getString(R.string.mexnorete), messaggioAvviso());
        JSONObject cuoco = new JSONObject(post("socialCuochijson.php", "M=4&U=" + mario.id + "&C=" + mario.id)).getJSONArray("cuochi").getJSONObject(0);
        apri(DettaglioCuocoActivity.class, new Intent(app, DettaglioCuocoActivity.class).putExtra("cuoco", cuoco.toString()));
        assertEquals(a.getString(R.string.mexnorete), messaggioAvviso());
        // Neither endpoint may appear in the request log, so the offline check stops these calls
        // before they are sent.
        assertFalse(server.dati.richieste.contains("socialCosaCucinojson.php") || server.dati.richieste.contains("json_Ingredienti.php"));
    }
}
