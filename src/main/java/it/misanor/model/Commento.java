/*
 * Plain data holder for one comment: author id, author name and text, all filled by the
 * constructor.
 */
package it.misanor.model;

public class Commento {
	public String autoreId;
	public String autoreNome;
	public String testo;
	public Commento(String autoreId, String nome, String testo) {
		this.autoreId = autoreId;
		this.autoreNome = nome;
		this.testo = testo;
	}
}
