/*
 * Shows the comments of one recipe and lets the user post a new one from an emoji-capable text
 * field. newIstance keeps the recipe as JSON text in the fragment arguments. onCreateView parses
 * it back, posts the recipe id to the comment-list endpoint, and passes the reply to
 * RispostaListaCommenti. RispostaListaCommenti builds a fresh CommentiAdapter over the "commenti"
 * array and scrolls to the last comment. InserisciCommento posts to the same endpoint with the
 * user id and the text, and feeds the reply through RispostaListaCommenti as well, so the list is
 * rebuilt from the server's answer. The send button stays disabled while a post is in flight.
 */
package it.misanor.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import github.ankushsachdeva.emojicon.EmojiconEditText;
import github.ankushsachdeva.emojicon.EmojiconGridView;
import github.ankushsachdeva.emojicon.EmojiconsPopup;
import github.ankushsachdeva.emojicon.emoji.Emojicon;

import it.misanor.cooktogether.AppDelegate;
import it.misanor.cooktogether.Costanti;
import it.misanor.Archivio;
import it.misanor.Utility;
import it.misanor.cooktogether.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentiRicettaFragment extends Fragment {
	
	/**
	 * Set by newIstance, then parsed again from the arguments in onCreateView, which is the copy
	 * that survives recreation of the fragment.
	 */
	public JSONObject ricetta;
	public JSONObject datiUtente;
	public JSONArray elencocommenti;
	
	/**
	 * Null until the first successful response; setting a null adapter in onResume leaves the list
	 * empty.
	 */
	public CommentiAdapter adapter;
	public ListView tabella;
	public Button inseriscicommento;
	public ImageButton emojiButton;
	public Utility.PopupAttendere attesa;
	public Context contesto;
    /**
     * Whatever newIstance stores here is overwritten in onCreateView with the instance held by the
     * application's AppDelegate.
     */
    public Archivio STORE;
	private final String LOGTAG = "COMMENTI";
	
	private EmojiconsPopup popup;

    private EmojiconEditText emojiconEditText;

	/**
	 * Android recreates fragments through this public no-argument constructor, which is why the
	 * recipe also travels in the arguments Bundle.
	 */
	public CommentiRicettaFragment() {
		
		
	}
	
	
	public static final CommentiRicettaFragment newIstance(JSONObject ricetta, Archivio STORE) {
		CommentiRicettaFragment comFragment = new CommentiRicettaFragment();
		comFragment.ricetta = ricetta;
		comFragment.STORE= STORE;
		Bundle argomenti = new Bundle();
		// Only the arguments Bundle is restored when the system recreates the fragment; the field
		// assignments above are not.
		argomenti.putString("ricetta", ricetta.toString());
		comFragment.setArguments(argomenti);
		return comFragment;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_commentiricetta, container, false);
		this.STORE = ((AppDelegate) getActivity().getApplication()).STORE;
		this.tabella =(ListView) rootView.findViewById(R.id.listacommenti);
		
		this.inseriscicommento=(Button)rootView.findViewById(R.id.inscommento);
		this.emojiButton=(ImageButton)rootView.findViewById(R.id.emojbutton);
		this.emojiconEditText = (EmojiconEditText) rootView.findViewById(R.id.nuovocommento);
        popup = new EmojiconsPopup(rootView, container.getContext());
        // Must run after popup and emojiconEditText are assigned, because the listeners it
        // installs use both.
        popupSetup();
		
		
		
	
		
		this.inseriscicommento.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			   InserisciCommento();
			  }
			 }); 
		  
		this.emojiButton.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
				 
				  toggleEmojKeyboard();
			  
				  
			  }
			 }); 
		
		AsyncHttpClient client = new AsyncHttpClient();
		String url = Costanti.URL + "json_ListaCommentiRicetta_Cook.php"; 
		 Log.d(LOGTAG, "URL : " +url); 
		 RequestParams params = new RequestParams(); 
		 try {
			// If this parse or the id lookup throws, the request below is still sent, but without
			// the parameters that had not yet been added.
			this.ricetta = new JSONObject(getArguments().getString("ricetta"));
			params.put("R", this.ricetta.getString("idricetta"));
			// The language sent is always Italian.
			params.put("L", "it");
		} catch (JSONException e) {
			
			e.printStackTrace();		}
		
		
		
		 client.post(url, params, new TextHttpResponseHandler() {
			 

			@Override	
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {	
				Log.d("COMMENTI", "Fallito" + statusCode);
				} 

				@Override 
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					
						Log.d("COMMENTI", "risp" + responseString);
						JSONObject response;						
												
						try {
							response = new JSONObject(responseString);	
							RispostaListaCommenti(response);
						} catch (JSONException e) {
							
							e.printStackTrace();
						}					
			
					
				} 
		 }); 
	    return rootView;
        
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Rebinds whatever adapter exists to the current ListView, so a recreated view gets the
		// comments already loaded.
		this.tabella.setAdapter(this.adapter);
		
	}
	
	
	 private void popupSetup() {
	        popup.setSizeForSoftKeyboard();

	        //When the soft keyboard closes, dismiss the emoji popup
	        popup.setOnSoftKeyboardOpenCloseListener(new EmojiconsPopup.OnSoftKeyboardOpenCloseListener() {

	            @Override
	            public void onKeyboardOpen(int keyBoardHeight) {

	            }

	            @Override
	            public void onKeyboardClose() {
	                // Dismissing the popup here keeps the emoji panel from staying on screen once
	                // the keyboard it sits over has closed.
	                if (popup.isShowing())
	                    popup.dismiss();
	            }
	        });

	        //On emoji clicked, add it to editText
	        popup.setOnEmojiconClickedListener(new EmojiconGridView.OnEmojiconClickedListener() {

	            @Override
	            public void onEmojiconClicked(Emojicon emojicon) {
	                if (emojiconEditText == null || emojicon == null) {
	                    return;
	                }

	                // The selection is -1 when the field has no cursor. In that case the emoji is
	                // appended; otherwise it replaces the selected range.
	                int start = emojiconEditText.getSelectionStart();
	                int end = emojiconEditText.getSelectionEnd();
	                if (start < 0) {
	                    emojiconEditText.append(emojicon.getEmoji());
	                } else {
	                    // min and max make a backwards selection work: start 5, end 2 replaces
	                    // characters 2 to 4.
	                    emojiconEditText.getText().replace(Math.min(start, end),
	                            Math.max(start, end), emojicon.getEmoji(), 0,
	                            emojicon.getEmoji().length());
	                }
	            }
	        });

	        //On backspace clicked, emulate the KEYCODE_DEL key event
	        popup.setOnEmojiconBackspaceClickedListener(new EmojiconsPopup.OnEmojiconBackspaceClickedListener() {

	            @Override
	            public void onEmojiconBackspaceClicked(View v) {
	                // A synthetic DEL key press makes the field delete one character exactly as
	                // the soft keyboard's backspace would.
	                KeyEvent event = new KeyEvent(
	                        0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
	                        KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
	                emojiconEditText.dispatchKeyEvent(event);
	            }
	        });
	    } 
	 
	 //ALTERNA TRA TASTIERA EMOJI E TASTIERA DI SISTEMA
	 public void toggleEmojKeyboard()
	 {
		 
		  // The popup opens over the keyboard when the keyboard is already up. Otherwise the field
		  // is focused, the popup is queued with showAtBottomPending, and the soft keyboard is
		  // requested. The button shows the keyboard icon while the emoji panel is open and the
		  // emoticon icon once it closes.
		  if(!popup.isShowing()){

	            if(popup.isKeyBoardOpen()){
	            	
	                popup.showAtBottom();  	                
	                this.changeEmojiKeyboardIcon(this.emojiButton, R.drawable.keyboard);
	               

	            }else{
	                emojiconEditText.setFocusableInTouchMode(true);
	                emojiconEditText.requestFocus();
	                popup.showAtBottomPending();
	                
	                final InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
	                inputMethodManager.showSoftInput(emojiconEditText, InputMethodManager.SHOW_IMPLICIT);
	             
	                this.changeEmojiKeyboardIcon(this.emojiButton, R.drawable.keyboard);
	             

	            }
	        }
	        else{
	        	
	        	this.changeEmojiKeyboardIcon(this.emojiButton, R.drawable.emoticon);
	            
	            popup.dismiss();
	        }
	 }
	 
	 public void changeEmojiKeyboardIcon(ImageButton btn, int id){

	        // getDrawable(int) on Resources resolves the drawable from the activity's resources;
	        // the fragment must be attached, or getActivity() is null.
	        btn.setImageDrawable(getActivity().getResources().getDrawable(id));

	    }
		
	/**
	 * Shared by the initial load and by a successful post, because both replies carry a "commenti"
	 * array.
	 */
	protected void  RispostaListaCommenti(JSONObject risposta){
		
		try {
			this.elencocommenti= risposta.getJSONArray("commenti");
			System.out.println("elenco" + this.elencocommenti);
			// A new adapter is built on every reply instead of updating the old one, so the list
			// always shows exactly the array that was returned.
			this.adapter = new CommentiAdapter(tabella.getContext(), this.elencocommenti);
			
			
			
			tabella.setAdapter(this.adapter);
			//autoscroll
			tabella.post(new Runnable() {
		        @Override
		        public void run() {
		            tabella.setSelection(adapter.getCount() - 1);
		        }
		    });
		} catch (JSONException e) {
			
			e.printStackTrace();
		}		this.onResume();
	}
	public void InserisciCommento(){
		
		
		  AsyncHttpClient client = new AsyncHttpClient();
		  // Same endpoint as the list load. This request differs only by the added U and commento
		  // parameters, and its reply is parsed as a comment list.
		  String url= Costanti.URL + "json_ListaCommentiRicetta_Cook.php";
		 
		  RequestParams params = new RequestParams();
		  // Disabled so repeated taps cannot send the same text twice; both callbacks turn the
		  // button back on.
		  this.inseriscicommento.setEnabled(false);
		
		  try {
			params.put("R", this.ricetta.getString("idricetta"));
			// STORE.getUtente() must return a user object here, or this throws before the post is
			// made.
			params.put("U", this.STORE.getUtente().getString("userid"));
			params.put("L", "it");
			params.put("commento", emojiconEditText.getText().toString());
		  } catch (JSONException e) {
			
			e.printStackTrace();
		  }
		  
		  client.post(url, params, new TextHttpResponseHandler() {
				 

					@Override	
						public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {	
						Log.d("COMMENTI", "ERRORE " + responseString );
						
					    // The text field is not cleared on failure, so the user can tap send again
					    // with the same text.
					    inseriscicommento.setEnabled(true);
						} 

						@Override 
						public void onSuccess(int statusCode, Header[] headers, String responseString) {
							//NASCONDO LA TASTIERINA DOPO L INVIO
							emojiconEditText.setText("");
							InputMethodManager imm = (InputMethodManager)emojiconEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(emojiconEditText.getWindowToken(), 0);
								
							System.out.println("risposta"+ responseString);
							
							
								
							JSONObject risposta;											
										
								try {
									risposta = new JSONObject(responseString);	
									Log.d("COMMENTI", "NUOVO " + risposta );
									RispostaListaCommenti(risposta);
								} catch (JSONException e) {
									
									e.printStackTrace();
								}
								// Re-enabled even when the reply could not be parsed, so the user
								// is never locked out of posting.
								inseriscicommento.setEnabled(true);
							
					
			
					
				} 
			}); 
		 	  
	  }
	
	
	
	
	
	
	
	

}
