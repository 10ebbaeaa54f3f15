/*
 * Robolectric tests of the start, login and registration screens against the ServerCook data that
 * Banco resets before each test. Each test fills fields, clicks buttons by label, waits with
 * attendi until the server's reply has been handled on the main looper, then checks what STORE
 * holds and which activity the screen asked to start next. The push token service, the Facebook
 * quick login and the mapping of login replies to LoginHandler calls are covered as well.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import it.misanor.Login;
import it.misanor.LoginHandler;
import server.ServerCook;

public class AvvioTest extends Banco {

    /**
     * The Facebook account is read from a system property, so it is cleared after each test to
     * keep it out of the next one.
     */
    @After
    public void senzaFacebook() {
        System.clearProperty("facebook.account");
    }

    /**
     * Only fills the two fields; the caller decides which button to press.
     */
    private AvvioActivity avvio(String nome, String password) {
        AvvioActivity a = apri(AvvioActivity.class);
        ((EditText) a.findViewById(R.id.cookname)).setText(nome);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        return a;
    }

    @Test
    public void apreLaAppDalLauncher() throws Exception {
        Intent lancio = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(lancio, 0);
        // The cast holds only if the manifest's launcher entry is AvvioActivity.
        AvvioActivity a = (AvvioActivity) Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(android.app.Activity.class), lancio).setup().get();
        // The first start stores creato 1 in the DATIAPPLICAZIONE JSON and creates both storage
        // folders.
        assertTrue(app.prefs.getString("DATIAPPLICAZIONE", "").contains("\"creato\":\"1\""));
        assertTrue(new File(Environment.getExternalStorageDirectory(), CookController.RICETTEFOLDER).isDirectory());
        assertTrue(new File(Environment.getExternalStorageDirectory(), CookController.CACHEFOLDER).isDirectory());
        assertNotNull(a.findViewById(R.id.cookname));
        // With no login yet, the start screen launches nothing.
        assertNull(prossima(a));
    }

    @Test
    public void loginEntraNellaHome() throws Exception {
        ServerCook.Cuoco mario = cuoco("mario", "segreto");
        AvvioActivity a = avvio("mario", "segreto");
        premi(a, "Login");
        // attendi fails with an AssertionError if the logged flag never turns on.
        attendi(() -> app.STORE.getLogged());
        assertEquals(String.valueOf(mario.id), app.STORE.getUtente().getString("userid"));
        assertEquals(HomeTabActivity.class.getName(), prossima(a).getComponent().getClassName());
    }

    @Test
    public void loginSbagliatoOVuotoRestaSulLogin() {
        cuoco("mario", "segreto");
        // An empty password is caught before any request: the campivuoti alert appears and the
        // server records nothing.
        AvvioActivity a = avvio("mario", "");
        premi(a, "Login");
        assertEquals(a.getString(R.string.campivuoti), messaggioAvviso());
        assertTrue(server.dati.richieste.isEmpty());

        a = avvio("mario", "sbagliata");
        premi(a, "Login");
        // A wrong password sends exactly one request. The extra 400 ms let its reply be handled
        // before checking that nobody is logged in.
        attendi(() -> server.dati.richieste.size() == 1);
        attendiRete();
        assertFalse(app.STORE.getLogged());
        assertNull(prossima(a));
    }

    @Test
    public void restaCollegatoConUnTokenNuovo() throws Exception {
        // With a login already stored, opening the start screen starts DeleteTokenService for a
        // new push token and goes straight to the home tabs.
        accedi(cuoco("mario", "segreto"));
        AvvioActivity a = apri(AvvioActivity.class);
        assertEquals(DeleteTokenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(HomeTabActivity.class.getName(), prossima(a).getComponent().getClassName());
    }

    @Test
    public void accessoVeloceConFacebook() throws Exception {
        System.setProperty("facebook.account", "fb77,Anna,Verdi,anna@example.org,01/01/1990,female");
        AvvioActivity a = apri(AvvioActivity.class);
        premi(a, "Accesso veloce con Facebook");
        attendi(() -> app.STORE.getLogged());
        // The first Facebook login registers a cook, whose username joins first name and surname.
        assertEquals(1, server.dati.cuochi.size());
        assertEquals("AnnaVerdi", server.dati.cuochi.get(0).username);
        assertEquals(HomeTabActivity.class.getName(), prossima(a).getComponent().getClassName());

        // Setting the logged flag to 0 logs out. The second Facebook login reuses the cook, so the
        // count stays 1 and the last request is the Facebook login page.
        app.STORE.SettaLogged("0");
        a = apri(AvvioActivity.class);
        premi(a, "Accesso veloce con Facebook");
        attendi(() -> app.STORE.getLogged());
        assertEquals(1, server.dati.cuochi.size());
        assertEquals("json_loginFB.php", server.dati.richieste.get(server.dati.richieste.size() - 1));
        assertEquals(HomeTabActivity.class.getName(), prossima(a).getComponent().getClassName());

        // another Facebook account with the same name: the server refuses it, nobody is logged in
        app.STORE.SettaLogged("0");
        System.setProperty("facebook.account", "fb88,Anna,Verdi,anna.verdi@example.org,02/02/1992,female");
        AvvioActivity altra = apri(AvvioActivity.class);
        premi(altra, "Accesso veloce con Facebook");
        // Waits for the erroreserver alert, since the refusal changes nothing else on screen.
        attendi(() -> altra.getString(R.string.erroreserver).equals(messaggioAvviso()));
        assertFalse(app.STORE.getLogged());
        assertNull(prossima(altra));
    }

    @Test
    public void rispostaDelLoginAlGestoreGiusto() throws Exception {
        StringBuilder chiamate = new StringBuilder();
        // Records, in order, which handler method each reply reaches.
        LoginHandler gestore = new LoginHandler() {
            @Override public void UtenteNonEsistente() { chiamate.append("nonesistente "); }
            @Override public void EmailEsistente() { chiamate.append("email "); }
            @Override public void UtenteAttivo() { chiamate.append("attivo "); }
            @Override public void UtenteNonAttivo() { chiamate.append("nonattivo "); }
        };
        Login login = new Login(apri(AvvioActivity.class), app.STORE);
        login.loginhandler = gestore;
        // A plain login with nonattivo and a Facebook login with nonattivo both reach
        // UtenteNonAttivo, and nonesistente reaches UtenteNonEsistente. None of the three stores a
        // login.
        login.RispostaLogin(new JSONObject().put("stato", "nonattivo"));
        login.RispostaLoginFB(new JSONObject().put("stato", "nonattivo"));
        login.RispostaLoginFB(new JSONObject().put("stato", "nonesistente").put("cuoco", new JSONObject().put("userid", "9")));
        assertEquals("nonattivo nonattivo nonesistente ", chiamate.toString());
        assertFalse(app.STORE.getLogged());
    }

    @Test
    public void registrazioneCreaIlCuoco() throws Exception {
        AvvioActivity avvio = apri(AvvioActivity.class);
        // Registration is one activity that steps through screens, and each Avanti validates the
        // current step first.
        premi(avvio, "Registrati");
        RegistraActivity a = apri(RegistraActivity.class, prossima(avvio));
        premi(a, "Prosegui");
        ((EditText) a.findViewById(R.id.mail)).setText("non-una-mail");
        premi(a, "Avanti");
        // An address without the right form is refused with mailnonvalida.
        assertEquals(a.getString(R.string.mailnonvalida), messaggioAvviso());
        ((EditText) a.findViewById(R.id.mail)).setText("luigi@example.org");
        premi(a, "Avanti");
        // The first Avanti leaves the valid mail step; the second, on empty credentials, triggers
        // campivuoti.
        premi(a, "Avanti");
        assertEquals(a.getString(R.string.campivuoti), messaggioAvviso());
        ((EditText) a.findViewById(R.id.cookname2)).setText("luigi");
        ((EditText) a.findViewById(R.id.password2)).setText("pasta1");
        ((EditText) a.findViewById(R.id.passwordrepeat)).setText("pasta2");
        premi(a, "Avanti");
        // A repeated password that differs is refused with rpasswordno.
        assertEquals(a.getString(R.string.rpasswordno), messaggioAvviso());
        ((EditText) a.findViewById(R.id.passwordrepeat)).setText("pasta1");
        premi(a, "Avanti");
        premi(a, "Avanti");
        // Empty first name and surname give campivuoti2.
        assertEquals(a.getString(R.string.campivuoti2), messaggioAvviso());
        ((EditText) a.findViewById(R.id.nome)).setText("Luigi");
        ((EditText) a.findViewById(R.id.cognome)).setText("Bianchi");
        premi(a, "Avanti");
        // After the last step the app registers the cook and shows an Accedi button once the
        // server has answered.
        attendi(() -> cerca(a.getWindow().getDecorView(), "Accedi") != null);
        ServerCook.Cuoco luigi = server.dati.cuochi.get(0);
        assertEquals("luigi@example.org", luigi.email);
        assertEquals("pasta1", luigi.password);
        // Registration also stores the new cook's server id locally.
        assertEquals(String.valueOf(luigi.id), app.STORE.getUtente().getString("userid"));
        premi(a, "Accedi");
        assertEquals(HomeTabActivity.class.getName(), prossima(a).getComponent().getClassName());
    }

    @Test
    public void indietroTornaDiUnPasso() {
        RegistraActivity a = apri(RegistraActivity.class);
        premi(a, "Prosegui");
        ((EditText) a.findViewById(R.id.mail)).setText("luigi@example.org");
        premi(a, "Avanti");
        premi(a, "Indietro");
        ((EditText) a.findViewById(R.id.mail)).setText("luigi@example.org");
        premi(a, "Avanti");
        assertNotNull(a.findViewById(R.id.cookname2));
        // The back key is handled in onKeyDown, which steps back instead of finishing.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(a.findViewById(R.id.mail));
        premi(a, "Indietro");
        assertNotNull(cerca(a.getWindow().getDecorView(), "Prosegui"));
        assertFalse(a.isFinishing());
    }
}
