/*
 * Shows a share popup for the item, event or place selected on the current screen and sends it to
 * Facebook, Twitter or email through Android intents, plus generic send and SMS helpers.
 * showShareDialog builds the shared name and URL once; each button closes the static popup, then
 * calls the matching shareVia method. The Facebook, Twitter and email paths cast the context to
 * Alvinex to log an analytics event before starting the activity.
 */
package com.alvinex.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.alvinex.app.model.CoreModel;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Places;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;

import java.util.List;

public class ShareHelper {
	/**
	 * Only one popup is held at a time, so a new dialog can dismiss an open one and every button
	 * listener can close it.
	 */
	public static PopupWindow mPopup;


	public static void showShareDialog(final Alvinex alvinex) {
		LayoutInflater layoutInflater = alvinex.getLayoutInflater();
		View mainLinear = layoutInflater.inflate(R.layout.share_layout, null);

		if(mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
		
		// Width and height of -1 are MATCH_PARENT, so the popup fills the window; focusable is
		// true so it takes input while open.
		mPopup = new PopupWindow(mainLinear, -1, -1, true);
		mPopup.setAnimationStyle(android.R.style.Animation_Dialog);
		mPopup.showAtLocation(alvinex.getWindow().getDecorView(), Gravity.CENTER, 0, 0);

		// Name and URL start empty, so for any other internal_state the share text begins with an
		// empty name.
		final CoreModel currentObject = new CoreModel(0, "", "", "", false, false, "", "", "", "", "");
		
		// pick the shared object from the current screen state
		if(alvinex.internal_state == 7) {
			// Each branch reads the list element at its controller's current selection index and
			// casts it to that list's model type.
			Items tmpItem = (Items) alvinex.itemsController.listItems.elementAt(alvinex.itemsController.currentSelectedItems);
			currentObject.setName(tmpItem.getName());
			currentObject.setUrl(tmpItem.getUrl());
		}
		else if(alvinex.internal_state == 13
				|| alvinex.internal_state == 11) {
			Events tmpEvent = (Events)alvinex.eventsController.listEvents.elementAt(alvinex.eventsController.currentSelectedEvents);
			currentObject.setName(tmpEvent.getName());
			currentObject.setUrl(tmpEvent.getUrl());
		}
		else if(alvinex.internal_state == 10) {
			Places tmpPlaces = (Places) alvinex.placesController.listPlaces.elementAt(alvinex.placesController.currentSelectedPlaces);
			currentObject.setName(tmpPlaces.getName());
			currentObject.setUrl(tmpPlaces.getUrl());
		}

		// For a place named "Cafe" this gives "Cafe at ", the app name and two newlines; each
		// share method appends the URL on its own.
		final String shareDesc = (currentObject.getName() + " at " + alvinex.getString(R.string.app_name) + "\n\n");

		View fbImage = mainLinear.findViewById(R.id.sharefbbutton);
		fbImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPopup.dismiss();
				shareViaFacebook(alvinex, shareDesc, currentObject.getUrl());
			}
		});
		View twButton = mainLinear.findViewById(R.id.sharetwbutton);
		twButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPopup.dismiss();
				shareViaTwitter(alvinex, shareDesc, currentObject.getUrl());
			}
		});
		View emailButton = mainLinear.findViewById(R.id.sharemessagebutton);
		emailButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPopup.dismiss();
				// The recipient is empty, so the mail app opens with no address filled in.
				shareViaEmail(alvinex, "", currentObject.getName(), shareDesc, currentObject.getUrl());
			}
		});
		View backButton = mainLinear.findViewById(R.id.sharebackbutton);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				mPopup.dismiss();
			}
		});
	}
	
	/**
	 * Offers the system chooser of every app accepting plain text, with the title as subject and
	 * the description as body.
	 */
	public static void shareObject(Context context, String shareTitle, String shareDescription) {
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareTitle);
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareDescription);
		context.startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}

	/**
	 * context must be a Alvinex because the tracking call casts it.
	 */
	public static void shareViaEmail(Context context, String recipientEmail, 
			String shareTitle, String shareContent, String shareUrl) {
		// ACTION_SENDTO with a mailto URI limits the chooser to email apps; the body is the
		// content followed by the URL on a new line.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, 
				Uri.fromParts("mailto", recipientEmail, null));
		
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, 
				shareTitle);
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, 
				shareContent + "\n" + shareUrl);
		
		((Alvinex)context).gaTracker.sendEvent("button", "pressed", "shareEmail", 0L);
		
		context.startActivity(Intent.createChooser(emailIntent, "Send Email via"));
	}

	public static void shareViaTwitter(Context context, String shareContent, String shareUrl) {
		// Both values are URL-encoded so spaces, ampersands and newlines in the text cannot break
		// the query string; ACTION_VIEW opens the link in whatever handles it.
		String url = "http://www.twitter.com/intent/tweet?url=" + Uri.encode(shareUrl) + "&text=" + Uri.encode(shareContent);

		Intent twitterIntent = new Intent(Intent.ACTION_VIEW);
		twitterIntent.setData(Uri.parse(url));

		((Alvinex)context).gaTracker.sendEvent("button", "pressed", "shareTwitter", 0L);
		
		context.startActivity(twitterIntent);
	}
	
	public static void shareViaFacebook(Context context, String shareContent, String shareUrl) {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, shareContent);
		intent.putExtra(android.content.Intent.EXTRA_TEXT,	shareUrl);
		boolean facebookAppFound = false;
		
		// Scans the activities that accept this plain-text send for a package name starting with
		// the Facebook app's, and pins the intent to it so no chooser appears.
		List<ResolveInfo> matches = context.getPackageManager().queryIntentActivities(intent, 0);
		for (ResolveInfo info : matches) {
			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
				intent.setPackage(info.activityInfo.packageName);
				facebookAppFound = true;
				break;
			}
		}

		// As fallback, launch sharer.php in a browser
		if (!facebookAppFound) {
			// Only the URL goes to the web sharer; shareContent is not sent on this path.
			String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(shareUrl);
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
		}
		
		((Alvinex)context).gaTracker.sendEvent("button", "pressed", "shareFacebook", 0L);

		context.startActivity(intent);
	}

	public static void shareViaMessage(Context context, String shareContent, String shareUrl) {
		try {
			// Prefills the messaging app through the sms_body extra; any failure to start it is
			// caught and shown as a long toast (duration 1 is LENGTH_LONG).
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);         
			sendIntent.putExtra("sms_body", shareContent + "\n" + shareUrl); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			context.startActivity(sendIntent);
		} 
		catch (Exception e) {
			Toast.makeText(context, 
					"There is an error when opening your messaging application. Please try again later!", 1).show();
		     e.printStackTrace();
		}
	}
}
