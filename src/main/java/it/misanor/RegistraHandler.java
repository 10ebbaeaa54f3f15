/*
 * Callback contract for registration outcomes: Registrazione calls ErroriRegistrazione with the
 * server's errori text and RegistrazioneCorretta with the full reply.
 */
package it.misanor;

import org.json.JSONObject;

public abstract class RegistraHandler
{
    public abstract void EmailEsistente();
    public abstract void UsernameEsistente();
    public abstract void IdFacebookEsistente();
    public abstract void ErroriRegistrazione(String risposta);
    public abstract void RegistrazioneCorretta(JSONObject risposta);
}
