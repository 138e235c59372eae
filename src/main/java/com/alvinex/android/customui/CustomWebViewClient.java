/*
 * Intercepts WebView navigation. URLs starting with redirectUri go to the RedirectAction callback;
 * other URLs open in an external app or load in the WebView, depending on the flag given at
 * construction.
 */
package com.alvinex.android.customui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class CustomWebViewClient extends WebViewClient {
	private String redirectUri = "";
	private RedirectAction redirectAction = null;
	private Context mainCtx = null;
	private boolean isOtherUrlLoadInExternalBrowser = false;
	
	
	public CustomWebViewClient(Context mainCtx, String redirectUri, RedirectAction action, boolean isOtherUrlLoadInExternalBrowser) {
		super();
		this.redirectUri = redirectUri;
		this.redirectAction = action;
		this.mainCtx = mainCtx;
		
		this.isOtherUrlLoadInExternalBrowser = isOtherUrlLoadInExternalBrowser;
		
	}
	
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true tells the WebView not to load the URL; only the in-WebView case sets it
		// false. A null or blank redirectUri disables prefix matching, and a matching URL is
		// consumed even when no action is set.
		boolean isUrlOverriden = true;
		Log.d("JMW-WebView", "Redirect URL: " + url);
		
		if (redirectUri != null && !redirectUri.trim().equals("") && url.startsWith(redirectUri)) {
			if (redirectAction != null) {
				redirectAction.redirect(url);
			}
		} else {
			if (isOtherUrlLoadInExternalBrowser) {
				mainCtx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} else {
				isUrlOverriden = false;
			}			
		}
		return isUrlOverriden;
	}
	
	public interface RedirectAction {
		public void redirect(String url);
	}
}
