// Stand-in for the app's PHP server (ACOOK), which can't be had here. It answers every page the app
// calls (see ../shared/SERVER.md) on com.sun.net.httpserver, bound to loopback, with its data in
// memory: cooks, recipes and their photos, the ingredient catalogue (ingredienti.tsv beside it),
// pantries, follows, votes, comments, notifications and push tokens. Every answer is computed
// from what it holds.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerCook {
    public static final int PAGINA = 10;
    static final String[] TIPI = {"Altro", "Pasta", "Pollo", "Manzo", "Pesce", "Verdura", "Riso", "Formaggio", "Spezie", "Funghi", "Frutta"};

    public static class Cuoco {
        public int id;
        public String username, password, nome, cognome, email, idfb, token;
        public final Set<Integer> dispensa = new LinkedHashSet<>(), seguiti = new LinkedHashSet<>();
    }

    public static class Ricetta {
        public int id, cuocoId;
        public String titolo, procedimento, portata;
        public JSONArray ingredienti = new JSONArray();
        public final List<String> foto = new ArrayList<>();
        public final Set<Integer> voti = new LinkedHashSet<>();
        public final List<String[]> commenti = new ArrayList<>(); // {autoreId, testo}
    }

    public static class Notifica {
        public int destinatario, autore, idricetta;
        public String testo;
        public Date orario = new Date();
    }

    public static class Dati {
        public final List<Cuoco> cuochi = new ArrayList<>();
        public final List<Ricetta> ricette = new ArrayList<>();
        public final List<Notifica> notifiche = new ArrayList<>();
        public final Map<String, byte[]> foto = new HashMap<>();
        public final List<String> richieste = new ArrayList<>(); // each page asked, with its query
        public int prossimoId = 1;
    }

    private static ServerCook istanza;
    private final HttpServer http;
    private final List<JSONObject> catalogo = new ArrayList<>();
    public Dati dati = new Dati();
    /** While set, every page answers 503 with an error, as a server that is down. */
    public volatile boolean guasto;

    /** Starts the one server of this JVM on a free loopback port and points cook.url at it. */
    public static synchronized ServerCook avvia() throws IOException {
        if (istanza == null) {
            istanza = new ServerCook(0);
            System.setProperty("cook.url", istanza.url());
        }
        return istanza;
    }

    public ServerCook(int porta) throws IOException {
        try (BufferedReader righe = new BufferedReader(new InputStreamReader(
                ServerCook.class.getResourceAsStream("ingredienti.tsv"), StandardCharsets.UTF_8))) {
            for (String riga; (riga = righe.readLine()) != null; ) {
                String[] campi = riga.split("\t");
                catalogo.add(new JSONObject().put("id", campi[0]).put("tipo", Integer.parseInt(campi[1])).put("nome", campi[2]));
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
        http.createContext("/ACOOK/", this::gestisci);
        http.start();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/ACOOK/";
    }

    public synchronized void azzera() {
        dati = new Dati();
        guasto = false;
    }

    private void gestisci(HttpExchange scambio) throws IOException {
        String pagina = scambio.getRequestURI().getPath().substring("/ACOOK/".length());
        int stato = 200;
        byte[] corpo;
        try {
            Map<String, Object> p = leggiParametri(scambio);
            synchronized (this) {
                String query = scambio.getRequestURI().getRawQuery();
                dati.richieste.add(query == null ? pagina : pagina + "?" + query);
                if (guasto) {
                    stato = 503;
                    corpo = errore("server non disponibile").toString().getBytes(StandardCharsets.UTF_8);
                } else if (pagina.equals("recipe_foto.php")) {
                    corpo = dati.foto.get(String.valueOf(p.get("name")));
                } else if (pagina.equals("user_fotoprofilo.php") || pagina.startsWith("public/fotoprofili/")) {
                    corpo = null; // no page uploads a profile photo: every cook has nofoto.jpg
                } else {
                    JSONObject risposta = rispondi(pagina, p);
                    corpo = risposta == null ? null : risposta.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
            if (corpo == null) {
                stato = 404;
                corpo = "non trovato".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            stato = 500;
            corpo = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        scambio.sendResponseHeaders(stato, corpo.length);
        try (OutputStream uscita = scambio.getResponseBody()) {
            uscita.write(corpo);
        }
    }

    private JSONObject rispondi(String pagina, Map<String, Object> p) throws JSONException {
        switch (pagina) {
            case "loginjson.php": {
                Cuoco c = perNome(s(p, "U"));
                boolean valido = c != null && !s(p, "P").isEmpty() && s(p, "P").equals(c.password);
                return accesso(valido ? c : null, s(p, "regid"));
            }
            case "json_loginFB.php":
                return accesso(s(p, "FBID").isEmpty() ? null : trova(dati.cuochi, c -> s(p, "FBID").equals(c.idfb)), s(p, "regid"));
            case "registrazionejson.php":
                return registra(p);
            case "update_token_android.php": {
                Cuoco c = cuoco(s(p, "U"));
                if (c != null) c.token = s(p, "T");
                return new JSONObject().put("stato", c != null ? "ok" : "nonesistente");
            }
            case "socialCuochijson.php":
                return listaCuochi(p);
            case "json_seguiCuoco.php": {
                Cuoco io = cuoco(s(p, "U")), lui = cuoco(s(p, "C"));
                if (io == null || lui == null) return errore("cuoco non trovato");
                boolean seguivo = io.seguiti.remove(lui.id);
                if (!seguivo) {
                    io.seguiti.add(lui.id);
                    notifica(lui.id, io, 0, io.username + " ha iniziato a seguirti");
                }
                return new JSONObject().put("cancella", seguivo ? 1 : 0);
            }
            case "socialCosaCucinojson.php":
                return listaRicette(p);
            case "json_inviaricetta_Cook.php":
                return salvaRicetta(p);
            case "json_inviafotoricetta_Cook.php": {
                Ricetta r = ricetta(s(p, "ID_RICETTA"));
                if (r == null || !(p.get("file") instanceof byte[])) return errore("ricetta o foto mancante");
                String nome = "R" + r.id + "_" + (r.foto.size() + 1) + ".jpg";
                dati.foto.put(nome, (byte[]) p.get("file"));
                r.foto.add(nome);
                return new JSONObject().put("stato", "ok").put("foto", nome);
            }
            case "json_delete_recipe.php": {
                Ricetta r = ricetta(s(p, "R"));
                if (r == null || !String.valueOf(r.cuocoId).equals(s(p, "U"))) return errore("non puoi eliminare questa ricetta");
                dati.ricette.remove(r);
                return new JSONObject().put("stato", "ok");
            }
            case "json_IngredientiRicettaSocial.php": {
                Ricetta r = ricetta(s(p, "R"));
                Cuoco io = cuoco(s(p, "U"));
                if (r == null) return errore("ricetta non trovata");
                JSONArray presenti = new JSONArray(), nonpresenti = new JSONArray();
                for (JSONObject ing : catalogoDi(r)) {
                    boolean inDispensa = io != null && io.dispensa.contains(ing.getInt("id"));
                    (inDispensa ? presenti : nonpresenti).put(ing);
                }
                return new JSONObject().put("presenti", presenti).put("nonpresenti", nonpresenti);
            }
            case "json_voto.php": {
                Ricetta r = ricetta(s(p, "R"));
                Cuoco io = cuoco(s(p, "U"));
                if (r == null || io == null) return errore("ricetta o cuoco non trovati");
                boolean nuovo = r.voti.add(io.id);
                if (nuovo) notifica(r.cuocoId, io, r.id, io.username + " ha votato la tua ricetta " + r.titolo);
                return new JSONObject().put("stato", nuovo ? "ok" : "giavotato").put("voto", r.voti.size());
            }
            case "json_ListaCommentiRicetta_Cook.php":
                return commenti(p);
            case "json_notifiche.php":
                return listaNotifiche(p);
            case "json_Ingredienti.php": {
                Cuoco io = cuoco(s(p, "U"));
                JSONArray tipologie = new JSONArray();
                for (int i = 1; i <= TIPI.length; i++) {
                    int tipo = i % TIPI.length; // pasta ... frutta, then altro
                    JSONArray ingredienti = new JSONArray();
                    int disponibili = 0;
                    for (JSONObject ing : catalogo) {
                        if (ing.getInt("tipo") != tipo) continue;
                        int inDispensa = io != null && io.dispensa.contains(ing.getInt("id")) ? 1 : 0;
                        disponibili += inDispensa;
                        ingredienti.put(new JSONObject(ing.toString()).put("dispensa", inDispensa));
                    }
                    tipologie.put(new JSONObject().put("id", tipo).put("titolo", TIPI[tipo])
                            .put("disponibilita", disponibili).put("ingredienti", ingredienti));
                }
                return new JSONObject().put("tipologie", tipologie);
            }
            case "json_AggiornaDispensa.php": {
                Cuoco io = cuoco(s(p, "U"));
                if (io == null) return errore("cuoco non trovato");
                JSONArray tipologie = new JSONArray(s(p, "tipologie"));
                io.dispensa.clear();
                for (int i = 0; i < tipologie.length(); i++) {
                    JSONArray ingredienti = tipologie.getJSONObject(i).getJSONArray("ingredienti");
                    for (int j = 0; j < ingredienti.length(); j++) {
                        JSONObject ing = ingredienti.getJSONObject(j);
                        if (ing.optInt("dispensa") == 1) io.dispensa.add(ing.getInt("id"));
                    }
                }
                return new JSONObject().put("stato", "ok").put("dispensa", io.dispensa.size());
            }
            case "json_ingredienti_composizione.php":
                return new JSONObject().put("ingredienti", new JSONArray(catalogo));
            default:
                return null;
        }
    }

    private JSONObject accesso(Cuoco c, String regid) throws JSONException {
        if (c == null) return new JSONObject().put("stato", "nonesistente");
        if (!regid.isEmpty()) c.token = regid;
        return new JSONObject().put("stato", "attivo").put("cuoco", json(c, c));
    }

    private JSONObject registra(Map<String, Object> p) throws JSONException {
        String username = s(p, "U"), email = s(p, "E"), idfb = s(p, "IDFB");
        List<String> errori = new ArrayList<>();
        if (username.isEmpty() || email.isEmpty() || s(p, "nome").isEmpty() || s(p, "cognome").isEmpty()
                || (s(p, "P").isEmpty() && idfb.isEmpty())) {
            errori.add("Compila tutti i campi");
        }
        if (perNome(username) != null) errori.add("Nome cuoco già in uso");
        if (!email.isEmpty() && trova(dati.cuochi, c -> email.equalsIgnoreCase(c.email)) != null) errori.add("Email già registrata");
        if (!idfb.isEmpty() && trova(dati.cuochi, c -> idfb.equals(c.idfb)) != null) errori.add("Account Facebook già registrato");
        if (!errori.isEmpty()) return new JSONObject().put("errore", 1).put("errori", String.join("\n", errori));
        Cuoco c = new Cuoco();
        c.id = dati.prossimoId++;
        c.username = username;
        c.password = s(p, "P");
        c.email = email;
        c.nome = s(p, "nome");
        c.cognome = s(p, "cognome");
        c.idfb = idfb.isEmpty() ? null : idfb;
        c.token = s(p, "regid").isEmpty() ? null : s(p, "regid");
        dati.cuochi.add(c);
        return new JSONObject().put("errore", 0).put("cuoco", json(c, c));
    }

    private JSONObject listaCuochi(Map<String, Object> p) throws JSONException {
        String modo = s(p, "M");
        if (modo.equals("4")) {
            Cuoco c = cuoco(s(p, "U"));
            JSONArray cuochi = new JSONArray();
            if (c != null) cuochi.put(json(c, cuoco(s(p, "C"))));
            return new JSONObject().put("cuochi", cuochi);
        }
        Cuoco io = cuoco(s(p, "U")), q = cuoco(s(p, "Q"));
        List<Cuoco> lista = new ArrayList<>();
        for (Cuoco c : dati.cuochi) {
            boolean dentro;
            switch (modo) {
                case "5": dentro = q != null && c.seguiti.contains(q.id); break;
                case "6": dentro = q != null && q.seguiti.contains(c.id); break;
                case "8": {
                    String cerca = s(p, "cerca").toLowerCase();
                    dentro = (c.username + " " + c.nome + " " + c.cognome).toLowerCase().contains(cerca);
                    break;
                }
                default: dentro = true;
            }
            if (dentro) lista.add(c);
        }
        if (modo.equals("1")) lista.sort(Comparator.comparingInt(c -> -cucchiai(c)));
        if (modo.equals("7")) lista.sort(Comparator.comparingInt(c -> -ricetteDi(c).size()));
        if (modo.equals("9")) Collections.reverse(lista);
        JSONArray cuochi = new JSONArray();
        for (Cuoco c : pagina(lista, s(p, "I"))) cuochi.put(json(c, io));
        return new JSONObject().put("cuochi", cuochi).put("numeropagine", pagine(lista)).put("tipoquery", modo);
    }

    private JSONObject listaRicette(Map<String, Object> p) throws JSONException {
        String modo = s(p, "M");
        Cuoco io = cuoco(s(p, "UT"));
        List<Ricetta> lista = new ArrayList<>();
        if (modo.equals("2")) {
            Cuoco c = cuoco(s(p, "U"));
            if (c != null) lista.addAll(ricetteDi(c));
        } else if (modo.equals("0")) {
            Cuoco c = cuoco(s(p, "U"));
            for (Ricetta r : dati.ricette) {
                boolean cucinabile = c != null && r.portata.equals(s(p, "portata"));
                for (JSONObject ing : catalogoDi(r)) cucinabile &= c != null && c.dispensa.contains(ing.getInt("id"));
                if (cucinabile) lista.add(r);
            }
        } else {
            lista.addAll(dati.ricette);
        }
        Collections.reverse(lista); // newest first
        JSONArray ricette = new JSONArray();
        for (Ricetta r : pagina(lista, s(p, "page"))) ricette.put(json(r, io));
        return new JSONObject().put("ricette", ricette).put("numeropagine", pagine(lista));
    }

    private JSONObject salvaRicetta(Map<String, Object> p) throws JSONException {
        Cuoco io = cuoco(s(p, "U"));
        if (io == null) return errore("cuoco non trovato");
        Ricetta r;
        if (s(p, "id_ricetta").equals("0")) {
            r = new Ricetta();
            r.id = dati.prossimoId++;
            r.cuocoId = io.id;
            dati.ricette.add(r);
        } else {
            r = ricetta(s(p, "id_ricetta"));
            if (r == null || r.cuocoId != io.id) return errore("non puoi modificare questa ricetta");
        }
        r.titolo = s(p, "nomeRicetta");
        r.procedimento = s(p, "procedimento");
        r.portata = s(p, "portata");
        r.ingredienti = new JSONArray(s(p, "ingredienti"));
        return new JSONObject().put("ricetta", String.valueOf(r.id));
    }

    private JSONObject commenti(Map<String, Object> p) throws JSONException {
        Ricetta r = ricetta(s(p, "R"));
        if (r == null) return errore("ricetta non trovata");
        Cuoco autore = cuoco(s(p, "U"));
        if (autore != null && !s(p, "commento").trim().isEmpty()) {
            r.commenti.add(new String[]{String.valueOf(autore.id), s(p, "commento")});
            notifica(r.cuocoId, autore, r.id, autore.username + " ha commentato la tua ricetta " + r.titolo);
        }
        JSONArray commenti = new JSONArray();
        for (String[] c : r.commenti) {
            Cuoco a = cuoco(c[0]);
            commenti.put(new JSONObject().put("AutoreID", c[0]).put("AutoreUsername", a == null ? "" : a.username)
                    .put("AutoreFoto", "nofoto.jpg").put("commento", c[1]));
        }
        return new JSONObject().put("commenti", commenti);
    }

    private JSONObject listaNotifiche(Map<String, Object> p) throws JSONException {
        Cuoco io = cuoco(s(p, "U"));
        List<Notifica> lista = new ArrayList<>();
        for (Notifica n : dati.notifiche) {
            if (io != null && n.destinatario == io.id) lista.add(n);
        }
        Collections.reverse(lista); // newest first
        SimpleDateFormat formato = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        JSONArray notifiche = new JSONArray();
        for (Notifica n : pagina(lista, s(p, "I"))) {
            Ricetta r = ricetta(String.valueOf(n.idricetta));
            JSONObject notifica = new JSONObject().put("testo", n.testo).put("orario", formato.format(n.orario))
                    .put("cuoco", json(cuoco(String.valueOf(n.autore)), io)).put("idricetta", r == null ? "0" : String.valueOf(r.id));
            if (r != null) notifica.put("ricetta", json(r, io));
            notifiche.put(notifica);
        }
        return new JSONObject().put("notifiche", notifiche).put("paginetotali", pagine(lista));
    }

    private void notifica(int destinatario, Cuoco autore, int idricetta, String testo) {
        if (destinatario == autore.id) return;
        Notifica n = new Notifica();
        n.destinatario = destinatario;
        n.autore = autore.id;
        n.idricetta = idricetta;
        n.testo = testo;
        dati.notifiche.add(n);
    }

    private JSONObject json(Cuoco c, Cuoco chiede) throws JSONException {
        int seguaci = 0;
        for (Cuoco altro : dati.cuochi) if (altro.seguiti.contains(c.id)) seguaci++;
        return new JSONObject().put("userid", String.valueOf(c.id)).put("username", c.username).put("nome", c.nome)
                .put("cognome", c.cognome).put("email", c.email).put("fotoprofilo", "nofoto.jpg")
                .put("cucchiai", cucchiai(c)).put("ricette", ricetteDi(c).size()).put("seguiti", c.seguiti.size())
                .put("seguaci", seguaci).put("seguo", chiede != null && chiede.seguiti.contains(c.id) ? 1 : 0);
    }

    private JSONObject json(Ricetta r, Cuoco chiede) throws JSONException {
        Cuoco autore = cuoco(String.valueOf(r.cuocoId));
        JSONArray ultimi = new JSONArray(), personalizzati = new JSONArray();
        for (String[] c : r.commenti.subList(Math.max(0, r.commenti.size() - 3), r.commenti.size())) {
            Cuoco a = cuoco(c[0]);
            ultimi.put(new JSONObject().put("AutoreID", c[0]).put("AutoreNome", a == null ? "" : a.username)
                    .put("AutoreFoto", "nofoto.jpg").put("commento", c[1]));
        }
        for (int i = 0; i < r.ingredienti.length(); i++) {
            JSONObject ing = r.ingredienti.getJSONObject(i);
            if ("1".equals(ing.optString("personalizzato"))) personalizzati.put(ing.optString("nome"));
        }
        return new JSONObject().put("idricetta", String.valueOf(r.id)).put("titolo", r.titolo)
                .put("procedimento", r.procedimento).put("portata", r.portata).put("foto", new JSONArray(r.foto))
                .put("cuocoId", String.valueOf(r.cuocoId)).put("nomeCuoco", autore.username).put("voto", r.voti.size())
                .put("miovoto", chiede != null && r.voti.contains(chiede.id) ? 1 : 0)
                .put("seguo", chiede != null && chiede.seguiti.contains(r.cuocoId) ? 1 : 0)
                .put("numcommenti", r.commenti.size()).put("commenti", ultimi).put("ingredientiricetta", r.ingredienti)
                .put("totpersonalizzati", personalizzati.length()).put("personalizzati", personalizzati);
    }

    /** The recipe's ingredients that are in the catalogue, as the catalogue has them. */
    private List<JSONObject> catalogoDi(Ricetta r) throws JSONException {
        List<JSONObject> lista = new ArrayList<>();
        for (int i = 0; i < r.ingredienti.length(); i++) {
            JSONObject ing = r.ingredienti.getJSONObject(i);
            if ("1".equals(ing.optString("personalizzato"))) continue;
            JSONObject voce = trova(catalogo, c -> c.optString("id").equals(ing.optString("id")));
            if (voce != null) lista.add(voce);
        }
        return lista;
    }

    private List<Ricetta> ricetteDi(Cuoco c) {
        List<Ricetta> lista = new ArrayList<>();
        for (Ricetta r : dati.ricette) if (r.cuocoId == c.id) lista.add(r);
        return lista;
    }

    private int cucchiai(Cuoco c) {
        int totale = 0;
        for (Ricetta r : ricetteDi(c)) totale += r.voti.size();
        return totale;
    }

    private Cuoco cuoco(String id) {
        return trova(dati.cuochi, c -> String.valueOf(c.id).equals(id));
    }

    private Cuoco perNome(String username) {
        return trova(dati.cuochi, c -> c.username.equalsIgnoreCase(username));
    }

    private Ricetta ricetta(String id) {
        return trova(dati.ricette, r -> String.valueOf(r.id).equals(id));
    }

    private static <T> T trova(List<T> lista, java.util.function.Predicate<T> condizione) {
        for (T elemento : lista) if (condizione.test(elemento)) return elemento;
        return null;
    }

    private static <T> List<T> pagina(List<T> lista, String numero) {
        int n = numero.matches("\\d+") ? Math.max(1, Integer.parseInt(numero)) : 1;
        int da = Math.min(lista.size(), (n - 1) * PAGINA);
        return lista.subList(da, Math.min(lista.size(), da + PAGINA));
    }

    private static int pagine(List<?> lista) {
        return (lista.size() + PAGINA - 1) / PAGINA;
    }

    private static JSONObject errore(String messaggio) throws JSONException {
        return new JSONObject().put("stato", "errore").put("errore", messaggio);
    }

    private static String s(Map<String, Object> p, String chiave) {
        Object valore = p.get(chiave);
        return valore instanceof String ? (String) valore : "";
    }

    /** The query string and the form: url-encoded, or multipart (a file part's value is its bytes). */
    private static Map<String, Object> leggiParametri(HttpExchange scambio) throws IOException {
        Map<String, Object> p = new HashMap<>();
        leggiCodificati(scambio.getRequestURI().getRawQuery(), p);
        byte[] corpo = leggiTutto(scambio.getRequestBody());
        String tipo = String.valueOf(scambio.getRequestHeaders().getFirst("Content-Type"));
        if (tipo.startsWith("multipart/form-data")) {
            byte[] confine = ("--" + tipo.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(StandardCharsets.ISO_8859_1);
            int inizio = indice(corpo, confine, 0);
            while (inizio >= 0) {
                int testa = inizio + confine.length + 2;
                int fineTesta = indice(corpo, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), testa);
                int prossimo = indice(corpo, confine, testa);
                if (fineTesta < 0 || prossimo < 0) break;
                String intestazioni = new String(corpo, testa, fineTesta - testa, StandardCharsets.UTF_8);
                byte[] valore = Arrays.copyOfRange(corpo, fineTesta + 4, prossimo - 2);
                String nome = intestazioni.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                p.put(nome, intestazioni.contains("filename=") ? valore : new String(valore, StandardCharsets.UTF_8));
                inizio = prossimo;
            }
        } else {
            leggiCodificati(new String(corpo, StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void leggiCodificati(String testo, Map<String, Object> p) {
        if (testo == null || testo.isEmpty()) return;
        for (String coppia : testo.split("&")) {
            String[] kv = coppia.split("=", 2);
            p.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static int indice(byte[] dove, byte[] cosa, int da) {
        outer:
        for (int i = da; i <= dove.length - cosa.length; i++) {
            for (int j = 0; j < cosa.length; j++) if (dove[i + j] != cosa[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] leggiTutto(InputStream ingresso) throws IOException {
        ByteArrayOutputStream uscita = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int letti; (letti = ingresso.read(buffer)) > 0; ) uscita.write(buffer, 0, letti);
        return uscita.toByteArray();
    }
}
