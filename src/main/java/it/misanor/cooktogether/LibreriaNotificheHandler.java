/*
 * Declares three abstract callbacks, taking a string, nothing and an int.
 */
package it.misanor.cooktogether;

public abstract class LibreriaNotificheHandler {

    public abstract void RegidTrovato(String regid);

    public abstract void NotificheNonSupportate();

    public abstract void AltriErrori(int intero);
}
