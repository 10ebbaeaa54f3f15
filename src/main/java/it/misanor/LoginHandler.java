/*
 * Callback contract with four outcome methods, three of which Login invokes.
 */
package it.misanor;

public abstract class LoginHandler
{
    public abstract void UtenteNonEsistente();
    public abstract void EmailEsistente();
    public abstract void UtenteAttivo();
    public abstract void UtenteNonAttivo();

}
