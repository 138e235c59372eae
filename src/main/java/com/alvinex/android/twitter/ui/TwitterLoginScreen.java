/*
 * Shows the Twitter authorization page in a dialog and finishes the OAuth exchange when the
 * browser reaches the app server's success callback. Each page start hands its URL to a background
 * thread, and only the callback URL is acted on. For that URL it stores the verifier, trades it
 * for an access token, and then either logs the user in or links the Twitter account to the
 * current app user, depending on the parent's internal_state. Screen changes are posted to the UI
 * thread, and the outcome appears through the parent's dialog 0 or the target label and button.
 */
package com.alvinex.android.twitter.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.net.http.SslError;
import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Places;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterLoginScreen extends Dialog {
	private TextView mTitle = null;
    private WebView mWebView = null;
    private Alvinex alvinexParent = null;
    private LinearLayout target = null;
    private ProgressDialog mSpinner = null;
    private LinearLayout mContent = null;
    public TextView targetLabel = null;
    public CustomButton targetButton = null;
    private String mUrl = "";

    /**
     * Width and height pairs in density-independent pixels, chosen by orientation in onCreate.
     */
    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};  
	
    private class TwitterLoginHandler extends WebViewClient{
    	public void processFinalUrl(String url){
    		// Matches the callback on http or https; any other URL does nothing here.
    		if (url.startsWith("http://app-server.example/site/twitterconnectsuccess") || url.startsWith("http://app-server.example/site/twitterconnectsuccess".replace("http://", "https://"))){
    			 	// The verifier is all text after the first oauth_verifier= up to the end of
    			 	// the URL.
    			 	alvinexParent.twitterConnect.setVerifierToken(url.substring(url.indexOf("oauth_verifier=")+"oauth_verifier=".length(), url.length()));
	            	
    			 	// Cleared before the blocking token exchange; dismiss clears it again.
    			 	alvinexParent.twitterLoginProcess = false;
					// This network call runs on the background thread. Its result counts as
					// success only if it equals OK after trimming, ignoring case.
					String result = alvinexParent.twitterConnect.accessToken();
	            	int intermediateState = 0;
					
					// state 2: logging in with Twitter
					if (alvinexParent.internal_state==2){
						if (result.trim().toUpperCase().equals("OK")){							
							alvinexParent.runOnUiThread(new Runnable() {
								public void run(){
									dismiss();
									// Closes the dialog, then starts the user login with type 3
									// and empty credential strings.
									alvinexParent.usersController.loginUser(3, "", "", "", null);
								}
							});
						}
						else{
							// Drops the Twitter session, then sets the title and text the parent
							// uses for dialog 0.
							alvinexParent.twitterConnect.logoutTwitter();			    			
			    			alvinexParent.dialog_title = "Twitter Account Association";
				    		alvinexParent.dialog_content = "Can't connect using your Twitter Account !";
				    		
				    		alvinexParent.runOnUiThread(new Runnable() {
			    				public void run(){		    			
			    					dismiss();
			    					// removeDialog discards the cached dialog so showDialog builds
			    					// it again with the new text.
			    					alvinexParent.removeDialog(0);
				    				alvinexParent.showDialog(0);
			    				}
				    		});
		    			}
					}
					else{

						if (result.trim().toUpperCase().equals("OK")){		
							
							
							// Sent only when the token exchange returned OK. Otherwise
							// intermediateState stays 0, and the generic failure message below is
							// shown.
							String resultUpdate = new AlvinexAPI(new ServerConnection(), "https://app-server.example").associateTwitterAccount(Alvinex.currentUser.getToken(), alvinexParent.twitterConnect.getCurrentLogInUserId(), alvinexParent.twitterConnect.getCurrentOauthToken(), alvinexParent.twitterConnect.getCurrentOauthTokenSecret(), alvinexParent.twitterConnect.getCurrentLogInUserScreenName());
							try {
								JSONObject data = new JSONObject(resultUpdate);
								
								// Status 20 maps to 1 (success), 30 to 2 and 54 to 3, matching the
								// messages below, and anything else to 4. A response that is not
								// JSON leaves 0.
								if ((data.has("status") && data.getString("status").equals("20"))){
									intermediateState=1;
								}
								else if ((data.has("status") && data.getString("status").equals("30"))){
									intermediateState=2;
								}
								else if ((data.has("status") && data.getString("status").equals("54"))){
									intermediateState=3;
								}
								else{
									intermediateState=4;
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							
							System.out.println("[UPDATE TWITTER RESULT] of " + alvinexParent.twitterConnect.getCurrentLogInUserId() + " == " + resultUpdate);							
						}
						
						
						// Posted before the success runnable. dismiss runs on the UI thread and
						// sets the failure text at once, so the success update that runs next can
						// overwrite it with the logged-in name.
						alvinexParent.runOnUiThread(new Runnable() {
							public void run(){
								dismiss();
							}
						});
    					
    					if (intermediateState==1){
    				    	alvinexParent.runOnUiThread(new Runnable() {
    				    		public void run(){		    			
    				    			// States 7, 13 and 10 resume sharing the selected item, event
    				    			// or place, passing 1 and an empty string. Any other state
    				    			// updates the label and button instead, but only if a token is
    				    			// set.
    				    			if(alvinexParent.internal_state== 7){
    				    				alvinexParent.itemsController.shareItemsToSocialMedia((Items) alvinexParent.itemsController.getListItems().get(alvinexParent.itemsController.currentSelectedItems), 1, "");
    				    			}
    				    			else if(alvinexParent.internal_state== 13){
    				    				alvinexParent.eventsController.shareEventsToSocialMedia((Events) alvinexParent.eventsController.getListEvents().get(alvinexParent.eventsController.currentSelectedEvents), 1, "");
    				    			}
    				    			else if(alvinexParent.internal_state== 10){
    				    				alvinexParent.placesController.sharePlacesToSocialMedia((Places) alvinexParent.placesController.getListPlaces().get(alvinexParent.placesController.currentSelectedPlaces), 1, "");
    				    			}
    				    			else{
    				    				if(targetLabel != null && alvinexParent.twitterConnect.isTokenAlreadySet()){
    				    					targetLabel.setText("Logged in as "+alvinexParent.twitterConnect.getCurrentLogInUserScreenName());
    				    				}
    				    			
    				    				if(targetButton != null && alvinexParent.twitterConnect.isTokenAlreadySet()){
    				    					targetButton.setCustomSetting(Color.BLACK, R.drawable.disconnect_button_twitter_hover, R.drawable.disconnect_button_twitter, true);
    				    				}
    				    			}
    				    		}
    				    		
    				    	});
    					}
    					else{
    						// Any state other than 1, including 0 from a failed token exchange or
    						// unreadable response, unlinks Twitter and reports through dialog 0.
    						alvinexParent.twitterConnect.logoutTwitter();
    						alvinexParent.dialog_title = "Twitter Account Association";
    				    	if (intermediateState==2){
    				    		alvinexParent.dialog_content = "Your account had associated with another account !";
    				    	}
    				    	else if(intermediateState==3){
    				    		alvinexParent.dialog_content = "Associating failed because of security reason !";
    				    	}
    				    	else{
    				    		alvinexParent.dialog_content = "Failed Twitter Account Association !";
    				    	}
    				    	
    				    	alvinexParent.runOnUiThread(new Runnable() {
    				    		public void run(){		    			
    				    			alvinexParent.removeDialog(0);
    				    			alvinexParent.showDialog(0);
    				    			
    				    			if(targetLabel != null){
    			    					targetLabel.setText("Can't associate, try again later!");
    			    				}
    				    		}
    				    		
    				   		});
    					}
    	    		}
    			 }	    		 
    	}
    	
    	@Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {   
            // Returning true keeps the WebView from loading the URL itself, so every navigation
            // except the success callback is not loaded. The callback loads and triggers
            // onPageStarted.
            return !(url.startsWith("http://app-server.example/site/twitterconnectsuccess") || url.startsWith("http://app-server.example/site/twitterconnectsuccess".replace("http://", "https://")));
        }

    	@Override
    	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	    super.onReceivedError(view, errorCode, description, failingUrl);
    	}
    	
    	@Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	    
    	    // The token exchange and the association go to the network, so they run off the UI
    	    // thread; what they change on screen is posted back to it.
    	    new Thread(new Runnable() {
    	    	public void run() {
    	    		// A thread starts for every page, but processFinalUrl ignores all URLs except
    	    		// the callback.
    	    		processFinalUrl(url);
    	    	}
    	    }).start();
        }
    	
    	@Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels any page with a certificate error instead of proceeding.
            handler.cancel() ;
        }
    	
    }

       
    public TwitterLoginScreen(Alvinex G, LinearLayout resultTarget, TextView resultTargetLabel, CustomButton resultTargetButton) {
        super(G);
        alvinexParent = G;
        target = resultTarget;
        targetLabel = resultTargetLabel;
        targetButton = resultTargetButton;
        // Built from the request token that twitterConnect already holds.
        mUrl = "https://api.twitter.com/oauth/authorize?oauth_token=" + G.twitterConnect.getCurrentOauthToken() +"&force_login=true";
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSpinner = new ProgressDialog(getContext());
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage("Loading...");
        mContent = new LinearLayout(getContext());
        mContent.setOrientation(LinearLayout.VERTICAL);
        
        // Requested before addContentView below, since window features must be set before content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = getContext().getResources().getDrawable(R.drawable.small_twitter_logo);          
        mTitle = new TextView(getContext());
       
        mTitle.setText("Twitter - "+"examplemall".toUpperCase()+" Account Association");
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTypeface(Typeface.DEFAULT_BOLD);
        mTitle.setBackgroundColor(0xFF8EC1DA);
        mTitle.setPadding(4, 4, 4, 4);
        mTitle.setCompoundDrawablePadding(4);   
        mTitle.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
        mContent.addView(mTitle);
       
        mWebView = new WebView(alvinexParent);
        
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new TwitterLoginHandler());
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        mContent.addView(mWebView);
        
        
        this.setTitle("Twitter - "+"examplemall".toUpperCase()+" Account Association");
        
        Display display  = this.getWindow().getWindowManager().getDefaultDisplay(); 
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Only the height is applied, in pixels: portrait 420 at density 1.5 gives 420*1.5+0.5 =
        // 630.5, truncated to 630. The width fills the parent.
        float[] dimensions = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
        addContentView(mContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)(dimensions[1] * scale + 0.5f)));

        // Loads the authorization page; later navigations pass through TwitterLoginHandler.
        mWebView.loadUrl(mUrl);  
      
    }
    
    
    @Override
    public void dismiss() {
    	// Runs on every close, including after success and when the user cancels the dialog.
    	super.dismiss();
    	if(mWebView != null){
    		mWebView.stopLoading();
    		// Passing true also removes cached files on disk.
    		mWebView.clearCache(true);
        }	    	
    	
        alvinexParent.twitterLoginProcess = false;
    	// When called on the UI thread this runs at once, so the failure text is in place before
    	// any update posted after the dismiss.
    	alvinexParent.runOnUiThread(new Runnable() {
    		public void run(){
    			if(targetLabel != null){
        			targetLabel.setText("Can't associate, try again later!");
        		}		    			
    		}		
    	});
    }
}
