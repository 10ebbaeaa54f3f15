/*
 * Runs a step-by-step sign-up inside one activity by swapping layouts with setContentView and
 * recording the current step in schermata. Steps go activity_registra (1), activity_registra1 (2)
 * via Prosegui, activity_registra3 (3) after Avanti accepts the email, activity_registra2 (4)
 * after Avanti2 checks username and matching passwords, then Avanti3 checks the names and sends
 * everything through Registrazione. Only a successful registration is acted on: the returned cook
 * data is stored in STORE and activity_registra4 (5) is shown. The Indietro methods and the back
 * key move one step backwards, using schermata to pick the previous layout.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.RegistraHandler;
import it.misanor.Registrazione;
import it.misanor.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistraActivity extends Activity {
    public EditText mail;
    public EditText nome;
    public EditText cookname;
    public EditText cognome;
    public EditText password;
    public EditText passwordRepeat;

    public Avvisi avviso;
    public Context contesto;
    public Utility.PopupAttesa attesa;
    public Archivio STORE;
    public String newEmail;
    public String name;
    public String surname;
    public String newpassword;
    public String passwordR;
    /**
     * Values 1 to 5 identify the layout on screen; every layout switch sets it so onKeyDown can
     * step back correctly.
     */
    public int schermata = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registra);
        contesto = getContext();
        avviso = new Avvisi(contesto);
        attesa = new Utility.PopupAttesa(contesto , "Attendere Prego!");

        // These lookups only find views present in activity_registra; each later step looks its
        // fields up again after its layout has been set.
        mail = (EditText)findViewById(R.id.mail);
        nome = (EditText)findViewById(R.id.nome);
        cognome = (EditText)findViewById(R.id.cognome);
        cookname = (EditText)findViewById(R.id.cookname2);
        password = (EditText)findViewById(R.id.password2);
        passwordRepeat = (EditText)findViewById(R.id.passwordrepeat);

        AppDelegate app = (AppDelegate)getApplication();
        STORE = app.STORE;

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void Prosegui(View v)
    {
        setContentView(R.layout.activity_registra1);
        schermata = 2;

    }

    public void Avanti (View v)
    {
        // Re-found because setContentView replaced the views; this reference is the one Avanti3
        // later reads the email from.
        mail = (EditText)findViewById(R.id.mail);
        newEmail = mail.getText().toString();
        if( Utility.validaMail(newEmail) == true)
        {
        setContentView(R.layout.activity_registra3);
        schermata = 3;
        }
        else
        {
            avviso.MailNoValida();
        }
    }

    public void Avanti2 (View v)
    {
        cookname = (EditText)findViewById(R.id.cookname2);
        password = (EditText)findViewById(R.id.password2);
        passwordRepeat = (EditText)findViewById(R.id.passwordrepeat);

        // Any of the three fields left empty stops the step before the passwords are compared.
        if (cookname.getText().length()<1 || password.getText().length()<1 || passwordRepeat.getText().length()<1 )
        {
            avviso.CampiVuoti();
        } else {
            newpassword = password.getText().toString();
            passwordR = passwordRepeat.getText().toString();
            if (newpassword.equals(passwordR))
            {
                setContentView(R.layout.activity_registra2);
                schermata = 4;
            }
        else
            {
                avviso.PasswordRepeatNoValida();
            }
        }


    }
    public void Avanti3 (View v)
    {
        nome = (EditText)findViewById(R.id.nome);
        cognome = (EditText)findViewById(R.id.cognome);

        if(nome.getText().length()<1 || cognome.getText().length()<1){
            avviso.CampiVuoti2();
        } else

        {
            name = nome.getText().toString();
            surname = cognome.getText().toString();

            Registrazione reg = new Registrazione(contesto);
            // cookname, password and mail still point at the views found on earlier screens, so
            // their text is read from those references, while the names come from this screen.
            reg.Registra(cookname.getText().toString(),password.getText().toString(),mail.getText().toString(),nome.getText().toString(),cognome.getText().toString(),new RegistraHandler() {
                @Override
                public void EmailEsistente() {

                }

                @Override
                public void UsernameEsistente() {

                }

                @Override
                public void IdFacebookEsistente() {

                }

                @Override
                public void RegistrazioneCorretta(JSONObject risposta) {
                    try {
                        // The "cuoco" object in the reply is stored as the login data before the
                        // final screen is shown.
                        STORE.MemorizzaDatiAccesso(risposta.getJSONObject("cuoco"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("richiamato");
                    setContentView(R.layout.activity_registra4);
                    schermata = 5;
                }

                @Override
                public void ErroriRegistrazione(String testo) {

                }
            });

        }
    }

    public void Annulla(View v)
    {
        finish();
    }

    public void Indietro(View v)
    {
        setContentView(R.layout.activity_registra);
        schermata = 1;
    }

    public void Indietro2(View v)
    {
        setContentView(R.layout.activity_registra1);
        schermata = 2;
    }

    public void Indietro3(View v)
    {
        setContentView(R.layout.activity_registra3);
        schermata = 3;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // For screens 2 to 4 the layout steps back one screen and the method returns early without
        // calling super, so the activity stays open; screens 1 and 5 finish it instead.
        boolean handled = false;
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (schermata == 1 )
            {
                finish();
            }
            else if (schermata == 2)
            {
                setContentView(R.layout.activity_registra);
                schermata = 1;
                return handled;
            }
            else if (schermata == 3)
            {
                setContentView(R.layout.activity_registra1);
                schermata = 2;
                return handled;
            }
            else if (schermata == 4 )
            {
                setContentView(R.layout.activity_registra3);
                schermata = 3;
                return handled;
            }
            else if(schermata == 5)
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private Context getContext() {
        if (getParent() != null) {
            return getParent();
        }
        return this;
    }

    public  void Accedi (View v)
    {
        Intent i = new Intent(this, HomeTabActivity.class);
        // Finishing first removes the registration screens from the back stack, so back from the
        // home tab does not return here.
        finish();
        startActivity(i);
    }
}
