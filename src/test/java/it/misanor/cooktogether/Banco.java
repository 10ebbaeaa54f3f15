/*
 * Base class for the Robolectric tests. A single ServerCook starts once per JVM in the static
 * initializer and is emptied before every test, and each test gets the application as AppDelegate
 * with CookController bound to it. Helpers seed cooks and recipes, store a login, send raw form
 * posts, open activities, find and click visible buttons by label, and read the latest alert.
 * Because replies arrive asynchronously, tests pump the main looper with attendi and related
 * helpers instead of blocking.
 */
package it.misanor.cooktogether;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import server.ServerCook;

/** The bench every test stands on: the server stand-in in this JVM, emptied before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class Banco {
    /**
     * Shared by every test in every subclass. Its data is wiped by azzera rather than by starting
     * a new server.
     */
    static final ServerCook server;

    static {
        try {
            server = ServerCook.avvia();
        } catch (Exception e) {
            // A failed start surfaces as an ExceptionInInitializerError when the class is first
            // loaded.
            throw new IllegalStateException(e);
        }
    }

    AppDelegate app;

    @Before
    public void prepara() {
        // Emptied before each test, so data from an earlier test cannot leak into this one.
        server.azzera();
        app = (AppDelegate) RuntimeEnvironment.getApplication();
        // a device always has the app's signature; Robolectric's package has none
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("c00c")};
        // The controller is bound to this test's application object, which changes from test to
        // test.
        CookController.getIstance().initialize(app);
        CookController.getIstance().setContext(app);
    }

    /** Lets the main looper run until the condition holds (the server's answer has arrived). */
    static void attendi(BooleanSupplier condizione) {
        // Up to 400 rounds. Each round runs the main looper for 20 ms, checks the condition, then
        // sleeps 15 ms, so the sleeps alone add up to about six seconds before the AssertionError.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condizione.getAsBoolean()) return;
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new AssertionError("condizione mai raggiunta");
    }

    static void attendiRete() {
        // A real-time deadline of 400 ms, for waiting on a reply that changes nothing the test can
        // poll.
        final long fine = System.currentTimeMillis() + 400;
        attendi(() -> System.currentTimeMillis() > fine);
    }

    static ServerCook.Cuoco cuoco(String username, String password) {
        ServerCook.Cuoco c = new ServerCook.Cuoco();
        // Cooks and recipes draw from the same counter, so these helpers never give a cook and a
        // recipe the same id.
        c.id = server.dati.prossimoId++;
        c.username = username;
        c.password = password;
        c.nome = username;
        c.cognome = "Rossi";
        c.email = username + "@example.org";
        server.dati.cuochi.add(c);
        return c;
    }

    /** A recipe of c; each ingredient is a catalogue id, or a custom name. */
    static ServerCook.Ricetta ricetta(ServerCook.Cuoco c, String titolo, String portata, Object... ingredienti) throws Exception {
        ServerCook.Ricetta r = new ServerCook.Ricetta();
        r.id = server.dati.prossimoId++;
        r.cuocoId = c.id;
        r.titolo = titolo;
        r.procedimento = "Cuocere " + titolo;
        r.portata = portata;
        for (Object ing : ingredienti) {
            // An Integer becomes a catalogue entry with id, name "ing"+id, quantity 1 and
            // personalizzato 0. Anything else becomes a custom ingredient with quantity q.b. and
            // personalizzato 1. For example, 3 and "Besciamella" give two ingredients.
            r.ingredienti.put(ing instanceof Integer
                    ? new JSONObject().put("id", String.valueOf(ing)).put("nome", "ing" + ing).put("quantita", "1").put("personalizzato", "0")
                    : new JSONObject().put("nome", ing).put("quantita", "q.b.").put("personalizzato", "1"));
        }
        server.dati.ricette.add(r);
        return r;
    }

    /** What the app keeps after a login of c, as Login does. */
    void accedi(ServerCook.Cuoco c) throws Exception {
        // Stores only userid and username and sets the logged flag; no request reaches the server.
        app.STORE.MemorizzaDatiAccesso(new JSONObject().put("userid", String.valueOf(c.id)).put("username", c.username));
        app.STORE.SettaLogged("1");
    }

    /** The recipe as the server sends it to the asking cook. */
    static JSONObject ricettaJson(ServerCook.Ricetta r, ServerCook.Cuoco chiede) throws Exception {
        // Asks for page 1 only, in mode 2, of the author's recipes as seen by the asking cook. A
        // recipe beyond the first page ends in the AssertionError.
        JSONArray ricette = new JSONObject(post("socialCosaCucinojson.php", "M=2&page=1&U=" + r.cuocoId + "&UT=" + chiede.id)).getJSONArray("ricette");
        for (int i = 0; i < ricette.length(); i++) {
            if (ricette.getJSONObject(i).getString("idricetta").equals(String.valueOf(r.id))) return ricette.getJSONObject(i);
        }
        throw new AssertionError("ricetta assente");
    }

    static String post(String pagina, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + pagina).openConnection();
        // Turning on output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Scrolls the list to its last row (or back to its first), as a finger would. */
    static void scorri(android.widget.ListView lista, boolean giu) {
        // At most 60 steps of 200 px. Each step runs the looper for 20 ms so the scroll and any
        // paging it triggers are processed.
        for (int i = 0; i < 60 && (giu ? lista.getLastVisiblePosition() < lista.getCount() - 1 : lista.getFirstVisiblePosition() > 0); i++) {
            lista.smoothScrollBy(giu ? 200 : -200, 10);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** Asks the next page while the server is down, then scrolls again once it is back: the page must come. */
    static void paginaDopoUnGuasto(android.widget.ListView lista, String pagina, BooleanSupplier caricata) {
        server.guasto = true;
        // Counts earlier requests for the page, so that only a new one, sent while the server is
        // failing, ends the wait.
        int prima = java.util.Collections.frequency(server.dati.richieste, pagina);
        scorri(lista, true);
        attendi(() -> java.util.Collections.frequency(server.dati.richieste, pagina) > prima);
        // Gives the failed reply time to be handled before the server is restored.
        attendiRete();
        server.guasto = false;
        // Scrolling away and back is what asks for the page again.
        scorri(lista, false);
        scorri(lista, true);
        attendi(caricata);
    }

    static <T extends Activity> T apri(Class<T> classe, Intent intent) {
        // setup takes the activity through create, start and resume.
        return Robolectric.buildActivity(classe, intent).setup().get();
    }

    static <T extends Activity> T apri(Class<T> classe) {
        return apri(classe, new Intent(RuntimeEnvironment.getApplication(), classe));
    }

    static String messaggioAvviso() {
        AlertDialog avviso = ShadowAlertDialog.getLatestAlertDialog();
        // Returns the message of the most recent alert, which may be from an earlier step of the
        // same test, or null if none was shown.
        return avviso == null ? null : String.valueOf(shadowOf(avviso).getMessage());
    }

    static String testo(View radice, int id) {
        return ((TextView) radice.findViewById(id)).getText().toString();
    }

    static Intent prossima(Activity a) {
        // Each call takes the next started intent off the queue, so a second call returns a later
        // one or null.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the visible button with that label, as a finger would. */
    static void premi(Activity a, String etichetta) {
        View bottone = cerca(a.getWindow().getDecorView(), etichetta);
        // A missing or hidden button fails the test with its label.
        if (bottone == null) throw new AssertionError("nessun bottone " + etichetta);
        bottone.performClick();
    }

    static View cerca(View vista, String etichetta) {
        // Hidden subtrees are skipped, so a hidden button with the same label is never clicked.
        // The first match in depth-first order wins.
        if (vista.getVisibility() != View.VISIBLE) return null;
        if (vista instanceof android.widget.Button && etichetta.contentEquals(((TextView) vista).getText())) return vista;
        if (vista instanceof android.view.ViewGroup) {
            android.view.ViewGroup gruppo = (android.view.ViewGroup) vista;
            for (int i = 0; i < gruppo.getChildCount(); i++) {
                View trovata = cerca(gruppo.getChildAt(i), etichetta);
                if (trovata != null) return trovata;
            }
        }
        return null;
    }
}
