/*
 * Checks storage and helper rules apart from screen flows. Archivio over the DATIAPPLICAZIONE
 * preferences must survive a reload in the application's onCreate and reject corrupted content.
 * Mail validation must catch each missing part of an address, and the CookController JSON helpers
 * must list and remove entries. ArchivioEsempio must handle login, downloaded data and per-key
 * photo lists. The last test only checks that three secondary screens open with a window.
 */
package it.misanor.cooktogether;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import it.misanor.Archivio;
import it.misanor.Utility;

public class RegoleTest extends Banco {

    @Test
    public void archivioCreatoUnaVoltaConUtenteELogin() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("DATIAPPLICAZIONE", Context.MODE_PRIVATE);
        // The check passes on fresh preferences here and fails once the stored value is replaced
        // by text that cannot be read back.
        assertTrue(Archivio.ControlloArchivio(prefs));
        Archivio archivio = new Archivio(prefs);
        assertFalse(archivio.getLogged());
        archivio.MemorizzaDatiAccesso(new JSONObject().put("userid", "5"));
        archivio.SettaLogged("1");
        // Calling onCreate again rebuilds app.STORE from the same preferences, so the saved user
        // id and logged flag must survive it.
        app.onCreate();
        assertTrue(app.STORE.getLogged());
        assertEquals("5", app.STORE.getUtente().getString("userid"));
        prefs.edit().putString("DATIAPPLICAZIONE", "rotto").commit();
        assertFalse(Archivio.ControlloArchivio(prefs));
    }

    @Test
    public void validaMail() {
        // An address needs a local part, an @ and a domain with a dot, and each failing case drops
        // exactly one of these.
        assertTrue(Utility.validaMail("anna@example.org"));
        assertFalse(Utility.validaMail("anna@example"));
        assertFalse(Utility.validaMail("@example.org"));
        assertFalse(Utility.validaMail("anna.example.org"));
    }

    @Test
    public void rimuoveUnaVoceEdElencaSoloOggetti() throws Exception {
        JSONArray lista = new JSONArray("[{\"n\":0},{\"n\":1},\"testo\",{\"n\":2}]");
        // asList skips the plain string, so four entries give three objects; remove(1, ...) drops
        // index 1 and the string, leaving n values 0 and 2.
        assertEquals(3, CookController.asList(lista).size());
        JSONArray resto = CookController.remove(1, lista);
        assertEquals(2, resto.length());
        assertEquals(0, resto.getJSONObject(0).getInt("n"));
        assertEquals(2, resto.getJSONObject(1).getInt("n"));
    }

    @Test
    public void archivioEsempio() throws Exception {
        SharedPreferences prefs = app.getSharedPreferences("ESEMPIO", Context.MODE_PRIVATE);
        // ControlloArchivio stays false until CreaArchivio runs, and Login and Logout toggle
        // SonoLoggato.
        assertFalse(ArchivioEsempio.ControlloArchivio(prefs));
        ArchivioEsempio.CreaArchivio(prefs);
        assertTrue(ArchivioEsempio.ControlloArchivio(prefs));
        ArchivioEsempio archivio = new ArchivioEsempio(prefs);
        assertFalse(archivio.SonoLoggato());
        archivio.Login();
        assertTrue(archivio.SonoLoggato());
        archivio.Logout();
        assertFalse(archivio.SonoLoggato());
        assertFalse(archivio.DatiScaricati());
        // CaricaDati marks the data as downloaded and exposes its tipologie array.
        archivio.CaricaDati(new JSONObject().put("tipologie", new JSONArray().put("buca")));
        assertTrue(archivio.DatiScaricati());
        assertEquals("buca", archivio.ListaTipologieSegnalazione().getString(0));
        archivio.SalvaFoto("s1", new JSONArray().put("a.jpg"));
        assertEquals("a.jpg", archivio.ListaFoto("s1").getString(0));
        // Photos are kept per key, and an unknown key yields an empty array rather than null.
        assertEquals(0, archivio.ListaFoto("s2").length());
    }

    @Test
    public void altreSchermateSiAprono() {
        assertNotNull(apri(SegnalaActivity.class).getWindow().getDecorView());
        assertNotNull(apri(MessaggiActivity.class).getWindow().getDecorView());
        assertNotNull(apri(FormSopralluogoActivity.class).getWindow().getDecorView());
    }
}
