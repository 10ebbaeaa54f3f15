/*
 * Declares a single callback that receives the text of a comment.
 */
package it.misanor.adapter;

public interface BottoneCommentoClick {
	 public void CommentoClick(String commento);

}
