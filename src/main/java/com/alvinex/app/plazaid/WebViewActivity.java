/*
 * Shows one image at full width. The URL from the EXTRA_WEBVIEW_URL extra is placed in an img tag
 * sized to the display width and loaded as inline HTML in a zoomable WebView. The action-bar home
 * button acts as back.
 */
package com.alvinex.app.plazaid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.webkit.WebView;

public class WebViewActivity extends Activity{

	/**
	 * Fields
	 */
	/** The entry input intent */
	private Intent inputIntent;
	/** The desired URL to be loaded */
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		inputIntent = getIntent();
		this.url = inputIntent.getStringExtra("EXTRA_WEBVIEW_URL");
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		WebView mainWebView = new WebView(this);
		
		mainWebView.getSettings().setSupportZoom(true); 
		mainWebView.getSettings().setBuiltInZoomControls(true);
		mainWebView.getSettings().setLoadWithOverviewMode(true);
		mainWebView.getSettings().setUseWideViewPort(true);
		int width = getWindowManager().getDefaultDisplay().getWidth();
		final String mimeType = "text/html";
		final String encoding = "utf-8";
		// htmlEncode escapes quotes, so the URL stays inside the src attribute. A missing extra
		// becomes the text null through String.valueOf. On a 720-pixel-wide display the tag gets
		// width:720px.
		final String data = "<img src='" + TextUtils.htmlEncode(String.valueOf(this.url)) + "' style='width:" + width + "px' />";
		mainWebView.loadData(data, mimeType, encoding);
		setContentView(mainWebView);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnVal = true;
		
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up navigation behaves exactly like the back key. Any other item goes to the default
			// handling, whose result is returned.
			onBackPressed();
			break;

		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		
		return returnVal;
	}

}
