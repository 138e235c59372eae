/*
 * Keeps one Facebook session for the Alvinex activity and mirrors its sign-in state in the static
 * fbLoggedIn and fbSavedAccessToken. login authorizes and copies the account id and name onto the
 * activity. In state 2 it then hands off to usersController.loginUser. In any other state it links
 * the account through AlvinexAPI on a background thread, then on the UI thread resumes the item,
 * event or place share chosen by state 7, 13 or 10. logout clears the session and both statics;
 * the other methods read the user, fetch its picture or post a link to its wall.
 */
package com.alvinex.android.fb;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.customui.CustomButton;
import com.alvinex.android.util.ServerConnection;
import com.alvinex.app.model.Events;
import com.alvinex.app.model.Items;
import com.alvinex.app.model.Places;
import com.alvinex.app.platform.AlvinexAPI;
import com.alvinex.app.plazaid.Alvinex;
import com.android.facebook.BaseRequestListener;
import com.android.facebook.Facebook;
import com.android.facebook.FacebookRunner;
import com.android.facebook.LogoutRequestListener;
import com.android.facebook.UserFB;

import org.json.JSONObject;

/**
 * The app's Facebook session: signs in, then logs in (on the login screen) or links the account
 * to the signed-in user and resumes the share that asked for it.
 */
public class FacebookInterface {
	/**
	 * Static, so every instance and other classes see one flag and token; login sets them and
	 * logout resets them.
	 */
	public static boolean fbLoggedIn = false;
	public static String fbSavedAccessToken = "";

	private Alvinex alvinexParent;
	private Facebook facebook = new Facebook();
	private UserFB user = null;

	public FacebookInterface(Alvinex alvinex) {
		alvinexParent = alvinex;
	}

	public void login(LinearLayout targetContainer, TextView targetLabel, CustomButton targetButton) {
		// Reset at the start of every attempt, whatever its outcome.
		alvinexParent.fbLoginProcess = false;
		if (!facebook.authorize()) {
			fbLoggedIn = false;
			alvinexParent.dialog_title = "Facebook Login";
			alvinexParent.dialog_content = "Facebook sign-in was cancelled.";
			// removeDialog before showDialog makes the activity rebuild dialog 0, so it shows the
			// title and content just set and not a cached copy.
			alvinexParent.removeDialog(0);
			alvinexParent.showDialog(0);
			return;
		}
		user = new UserFB(facebook);
		fbLoggedIn = true;
		fbSavedAccessToken = facebook.getAccessToken();
		alvinexParent.fbID = user.getId();
		alvinexParent.fbScreenName = user.getFullName();

		// state 2: logging in with Facebook
		if (alvinexParent.internal_state == 2) {
			// The login flow takes over here; no account linking or share follows.
			alvinexParent.usersController.loginUser(1, "", "", "", null);
			return;
		}
		// The link request runs off the UI thread; dialogs and shares are touched only inside the
		// runOnUiThread block below.
		new Thread(new Runnable() {
			public void run() {
				String resultUpdate = new AlvinexAPI(new ServerConnection(), "https://app-server.example").associateFBAccount(
						Alvinex.currentUser.getToken(), alvinexParent.fbID, alvinexParent.fbScreenName, fbSavedAccessToken);
				boolean associated = false;
				try {
					// Only status "20" counts as linked; a null or malformed reply falls into the
					// empty catch and leaves associated false.
					associated = new JSONObject(resultUpdate).getString("status").equals("20");
				} catch (Exception e) {
				}
				final boolean shareNow = associated;
				alvinexParent.runOnUiThread(new Runnable() {
					public void run() {
						if (!shareNow) {
							alvinexParent.dialog_title = "Facebook Account Association";
							alvinexParent.dialog_content = "Can't connect using your Facebook Account !";
							alvinexParent.removeDialog(0);
							alvinexParent.showDialog(0);
						} else if (alvinexParent.internal_state == 7) {
							alvinexParent.itemsController.shareItemsToSocialMedia((Items) alvinexParent.itemsController.getListItems().get(alvinexParent.itemsController.currentSelectedItems), 0, "");
						} else if (alvinexParent.internal_state == 13) {
							alvinexParent.eventsController.shareEventsToSocialMedia((Events) alvinexParent.eventsController.getListEvents().get(alvinexParent.eventsController.currentSelectedEvents), 0, "");
						} else if (alvinexParent.internal_state == 10) {
							alvinexParent.placesController.sharePlacesToSocialMedia((Places) alvinexParent.placesController.getListPlaces().get(alvinexParent.placesController.currentSelectedPlaces), 0, "");
						}
					}
				});
			}
		}).start();
	}

	public void logout() {
		try {
			// If the runner's logout throws, the direct logout clears the session instead; local
			// state is reset either way.
			new FacebookRunner(facebook).logout(new LogoutRequestListener());
		} catch (RuntimeException e) {
			facebook.logout();
		}
		user = null;
		fbLoggedIn = false;
		fbSavedAccessToken = "";
	}

	/** "fullname" or "email" of the signed-in account; "" when nobody is signed in. */
	public String getFBUserInfo(String key) {
		if (user == null) return "";
		if (key.equals("fullname")) return user.getFullName();
		if (key.equals("email")) return user.getEmail();
		return "";
	}

	/** The signed-in account's picture; empty when it has none. */
	public byte[] getCurrentLogInUserAvatar() {
		// A one-element array lets the anonymous listener hand the reply to the lines after
		// request; no reply, a reply without picture, or a failed download ends in the empty catch
		// and an empty array.
		final String[] me = { null };
		byte[] picture = null;
		try {
			FacebookRunner runner = new FacebookRunner(facebook);
			runner.setAsync(false);
			runner.request("me", new BaseRequestListener() {
				@Override
				public void onComplete(String response) {
					me[0] = response;
				}
			});
			picture = ServerConnection.getResponse(ServerConnection.makeConnection(
					new JSONObject(me[0]).getString("picture"), null));
		} catch (Exception e) {
		}
		return picture == null ? new byte[0] : picture;
	}

	/** kind: 0 events, 1 items, 2 places. */
	public void shareToWall(int id, String name, String imageUrl, String description, String message, int kind) {
		// Creates the user on demand when login has not set it on this instance.
		if (user == null) user = new UserFB(facebook);
		// The array index matches the kind codes 0, 1 and 2, so item 42 gets a link ending in
		// /items/42; a kind outside 0..2 throws ArrayIndexOutOfBoundsException.
		String[] kinds = { "events", "items", "places" };
		user.publishStream(message, imageUrl, "https://app-server.example/" + kinds[kind] + "/" + id, name,
				alvinexParent.getString(com.alvinex.app.plazaid.R.string.app_name), description, null);
	}
}
