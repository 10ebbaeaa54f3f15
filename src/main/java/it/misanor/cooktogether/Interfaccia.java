/*
 * Process-wide relay, created on first use, through which one screen registers a
 * ComposizioneInterface and then receives the ingredient array another screen sends; sending
 * before any registration does nothing.
 */
package it.misanor.cooktogether;

import org.json.JSONArray;

public class Interfaccia {
    private static Interfaccia istanza;
    private ComposizioneInterface interfacciaIngredienti;

    public static Interfaccia getInstance() {
        if (istanza==null) istanza=new Interfaccia();
        return istanza;
    }

    public void SettaInterfaccia(ComposizioneInterface interfaccia){
        this.interfacciaIngredienti=interfaccia;
    }

    public void InviaIngredienti(JSONArray list){
        if (this.interfacciaIngredienti!=null) this.interfacciaIngredienti.ListaIngredienti(list);
    }

    public interface ComposizioneInterface{
        public void ListaIngredienti(JSONArray list);
    }
}
