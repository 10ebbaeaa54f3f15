/*
 * Launch and login screen. onCreate sets up the Facebook SDK, crash reporting, the shared Archivio
 * from AppDelegate and CookController, logs the signing-key hashes and configures SimpleFacebook.
 * onResume gets the SimpleFacebook instance and, when the store reports a logged-in user, starts
 * DeleteTokenService and moves on to the home screen. There are two login paths. Username and
 * password go through Login.Check. Facebook runs login, then a profile fetch, then Login.CheckFB,
 * with an HTTP registration when no user exists. Both paths end in Entra. The fields regid and
 * profilocompleto carry values between these asynchronous callbacks.
 */
package it.misanor.cooktogether;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.sromku.simple.fb.utils.Attributes;
import com.sromku.simple.fb.utils.PictureAttributes;

import cz.msebera.android.httpclient.Header;

import io.fabric.sdk.android.Fabric;

import it.misanor.Archivio;
import it.misanor.Avvisi;
import it.misanor.Login;
import it.misanor.LoginHandler;
import it.misanor.Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AvvioActivity extends Activity {

	/**
	 * Key read from the default preferences. It gives null when no registration id was ever
	 * stored, and null is then passed on as is.
	 */
	public static final String PROPERTY_REG_ID = "registration_id";
    public Utility.PopupAttesa attesa;
	public Context contesto;
	public SharedPreferences prefs;
	public Archivio STORE;
	public Avvisi avviso;
	public SimpleFacebook mSimpleFacebook;
	private static String TAG = "AVVIOACTIVITY";
	public String regid="";
	public Profile profilocompleto;

	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
		setContentView(R.layout.activity_avvio);
		// getContext prefers the parent activity, so alerts and the wait popup attach to the
		// hosting activity when this one is embedded.
		contesto=getContext();
		avviso=new Avvisi(contesto);
		 Fabric.with(this, new Crashlytics());
		 // The cast requires AppDelegate to be the manifest's application class. Its onCreate has
		 // already built STORE before this activity is created.
		 AppDelegate app=(AppDelegate)getApplication();
		 attesa= new Utility.PopupAttesa(contesto,"Attendere prego");
		 STORE=app.STORE;
		// The context is set before initialize and checkCartelle, in the order the controller is
		// used here.
		CookController.getIstance().setContext(getApplicationContext());
		CookController.getIstance().initialize(app);
		CookController.getIstance().checkCartelle();

				try {
					// Computes a SHA-1 digest of each signing certificate and logs it in Base64,
					// the key-hash form Facebook login works with. Both exceptions are ignored, so
					// a failure just logs nothing.
					PackageInfo info = getPackageManager().getPackageInfo(
					        "it.misanor.cooktogether", 
					        PackageManager.GET_SIGNATURES);
					for (Signature signature : info.signatures) {
					    MessageDigest md = MessageDigest.getInstance("SHA");
					    md.update(signature.toByteArray());
					    Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
					    }
					} catch (PackageManager.NameNotFoundException e) {

					} catch (NoSuchAlgorithmException e) {

					}


				// Permissions requested when the Facebook login dialog opens.
				Permission[] permissions = new Permission[] {
						Permission.USER_PHOTOS,
						Permission.EMAIL,
						Permission.PUBLISH_ACTION
						
				};
				
				
				SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
		        .setAppId("YOUR_FACEBOOK_APP_ID")
		        .setNamespace("sitoacook")
		        .setPermissions(permissions)
		        .build();
				
				// The configuration is set statically before onResume calls
				// SimpleFacebook.getInstance, which uses it.
				SimpleFacebook.setConfiguration(configuration);
				
			

	
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
	    AppEventsLogger.activateApp(this);
		// Fetched on every resume, bound to this activity. AccessoVeloce and onActivityResult use
		// this field.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	    // Because Entra does not finish this activity, pressing back from the home screen resumes
	    // it, and a logged-in user is sent straight back.
	    if(STORE.getLogged())
	    {
		
	    Intent intent=new Intent(getApplicationContext(),DeleteTokenService.class);
		startService(intent);
	    
	   
	    	Entra();
	    
	    	
	    }
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    AppEventsLogger.deactivateApp(this);
	}
	
  /**
   * Click handler that takes a View, as used for layout-declared onClick.
   */
  public void Login(View v)
  {
	  EditText username =(EditText)findViewById(R.id.cookname);
	  EditText password =(EditText)findViewById(R.id.password);
	

 
	Login log= new Login(contesto,STORE);
  	 regid = PreferenceManager.getDefaultSharedPreferences(this).getString(PROPERTY_REG_ID, null);
     Log.d(TAG, "REGID: " + regid);
     
     // Only UtenteAttivo acts on the result. The other outcomes print or do nothing, so the user
     // stays on this screen.
     log.Check(username.getText().toString(), password.getText().toString(), regid, new LoginHandler() {
		
		
		@Override
		public void UtenteNonEsistente() {
			System.out.println("OK ");
		}
		
		@Override
		public void UtenteAttivo() {
			Entra();
		}
		
		@Override
		public void UtenteNonAttivo() {
			
		}
		
		@Override
		public void EmailEsistente() {
			
		}
	});
  	  	
  }
  
  /**
   * Starts the Facebook chain. A successful login leads to RecuperaIdFB; cancel, failure and
   * exceptions are only printed.
   */
  public void AccessoVeloce(View v){
		mSimpleFacebook.login(new OnLoginListener() {

			@Override
			public void onLogin(String accessToken, List<Permission> acceptedPermissions,
					List<Permission> declinedPermissions) {

				System.out.println("logged");
	RecuperaIdFB();
			}

			@Override
			public void onCancel() {

			
			

			}

			@Override
			public void onFail(String reason) {
				System.out.println(reason);
		

				
			}

			@Override
			public void onException(Throwable throwable) {
				System.out.println(throwable);
			
			}
		});
	}
	protected void RecuperaIdFB() {
		AppEventsLogger logger = AppEventsLogger.newLogger(this);
		logger.logEvent("loginEffettuatoFB_AND");
		
		PictureAttributes pictureAttributes = Attributes.createPictureAttributes();
		// Asks for a 500x500 square profile picture together with the listed fields.
		pictureAttributes.setHeight(500);
		pictureAttributes.setWidth(500);
		pictureAttributes.setType(PictureAttributes.PictureType.SQUARE);
		
		Profile.Properties properties = new Profile.Properties.Builder()
		.add("id")
		.add("last_name")
		.add("first_name")
		.add("gender")
		.add("birthday")
		.add("email")
		.add("picture",pictureAttributes)
		.build();
		
       
		mSimpleFacebook.getProfile(properties, new OnProfileListener() {

			@Override
			public void onFail(String reason) {
				System.out.println(reason);
			
				
			}

			@Override
			public void onException(Throwable throwable) {
				System.out.println(throwable);
		
			}

			@Override
			public void onThinking() {
				System.out.println("thinking");
			
			}

			@Override
			public void onComplete(Profile profile) {
				// The profile must be stored before recuperaCuocoFb runs, because that method
				// reads it from this field.
				profilocompleto=profile;
				recuperaCuocoFb();
				System.out.println("DatiFb "+profile.getId());
				  
			}
			
	
		});
	
	 }
		private void recuperaCuocoFb() {
			Login log= new Login(contesto,STORE);
		  	 regid = PreferenceManager.getDefaultSharedPreferences(this).getString(PROPERTY_REG_ID, null);
		     Log.d(TAG, "REGID: " + regid);
		     
		     // Looks up the account by Facebook id. When none exists, one is registered from the
		     // same profile.
		     log.CheckFB(profilocompleto.getId(), regid, new LoginHandler() {
				
				
				@Override
				public void UtenteNonEsistente() {
					RegistraFB(profilocompleto);
					
				}
				
				@Override
				public void UtenteAttivo() {
					Entra();
				}
				
				@Override
				public void UtenteNonAttivo() {
					
				}
				
				@Override
				public void EmailEsistente() {
					
				}
			});
		  	  	
			
		
			
		}

	
  
  

  public void Help(View v)
  {
	  
  }
  
  public void Registrati(View v)
  {
	  Intent i = new Intent(this,RegistraActivity.class);
		startActivity(i);
  }
  
  /**
   * Returns the parent when this activity is hosted inside another one, and itself otherwise.
   */
  private Context getContext() {
		if(getParent()!=null)
		{
			return getParent();
		}
		return this;
	}
  
  /**
   * Opens the home screen without finishing this activity.
   */
  public void Entra()
  {
	  Intent i = new Intent(this,HomeTabActivity.class);
		startActivity(i);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  // Forwards the result of the Facebook login screen so SimpleFacebook can complete the login
	  // and call its listener.
	  mSimpleFacebook.onActivityResult(requestCode, resultCode, data);
  super.onActivityResult(requestCode, resultCode, data);

	    	  
   
 
  }
  
  public void RegistraFB(Profile profilo)
	{

		// Without a network connection, only the NoRete alert is shown and no request is sent.
		if(!Utility.ControlloRete(contesto))
		{
			avviso.NoRete();

		}
		
		else
		{

	    AsyncHttpClient client = new AsyncHttpClient();

      
        String url=Costanti.URL + "registrazionejson.php" ;
       
        regid = PreferenceManager.getDefaultSharedPreferences(this).getString(PROPERTY_REG_ID, null);
        
         RequestParams params = new RequestParams();
		
				 
				 params.put("IDFB", profilo.getId()); 
			     params.put("BDAY", profilo.getBirthday());
				 params.put("E", profilo.getEmail());
				 params.put("sex", profilo.getGender());
				 params.put("nome", profilo.getFirstName());
				 params.put("cognome",  profilo.getLastName());
				 // The username is first name plus last name with no separator, e.g. "Ann" + "Lee"
				 // gives "AnnLee".
				 params.put("U",profilo.getFirstName()+profilo.getLastName());
				 params.put("P", "");
				 params.put("regid", regid);
			

				 System.out.println("parametri" +params);
		     // The popup is shown before posting. onFinish cancels it after both success and
		     // failure.
		     attesa.show();		
			client.post(url, params, new JsonHttpResponseHandler() {
    			
   			
    			@Override
    	        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
    				System.out.print("risposta fb:"+response);
                  try {
					// The server must answer with a "cuoco" object. If it is missing, an error is
					// shown and the method returns before marking the user logged in.
					STORE.MemorizzaDatiAccesso(response.getJSONObject("cuoco"));
				} catch (JSONException e) {
					e.printStackTrace();
					avviso.ErroreServer();
					return;
				}
                 // Setting the flag means later resumes of this activity enter the home screen
                 // directly.
                 STORE.SettaLogged("1");
                 Entra();
    			
    			}
    		

  		        @Override
  		        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
  		        	// A failure is only printed; the popup closes in onFinish and the user stays
  		        	// on this screen.
  		        	System.out.print("risposta fb:"+errorResponse);
    				System.out.println("Fallito"+statusCode);
    			
    			}
    			
          
  				 
                                                              
  		            @Override
  		            public void onFinish() {
  		            	                                           
  		            	               attesa.cancel();
  		                          
  		            }
  		        }); 
	
	}
	}

 
}
