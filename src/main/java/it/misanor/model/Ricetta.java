/*
 * Recipe record grouping its text, author, photo name, ingredient list and comments as public
 * fields.
 */
package it.misanor.model;

import java.util.ArrayList;

public class Ricetta {
	public String idricetta;
	public String titolo; 
	public String procedimento;
	public String autoreId;
	public String like;
	public String votata;
	public String nomefoto;
	public String autoreNome;
	public ArrayList<Ingrediente> ingredienti;
	public ArrayList<Commento> commenti;

	
	/**
	 * Sets only idricetta; ingredienti and commenti stay null until assigned, so callers must
	 * create them before adding.
	 */
	public Ricetta(String idricetta) {
		this.idricetta = idricetta;
    }
}
