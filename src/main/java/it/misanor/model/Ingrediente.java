/*
 * Holds one ingredient by id and name; misura and quantita stay null until assigned directly.
 */
package it.misanor.model;

public class Ingrediente {
	public String misura;
	public String quantita;
	public String ingredienteId;
	public String nome;
	public Ingrediente(String idingrediente, String nome) {
		this.ingredienteId = idingrediente;
		this.nome = nome;
	}
}
