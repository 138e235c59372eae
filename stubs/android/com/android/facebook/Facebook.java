// Stand-in for the Facebook SDK's session (a sign-in service, not rebuilt here). It signs in the
// profile that a test or a run sets with setSignedInProfile, and otherwise reports the sign-in
// cancelled. Its Graph answers come from that profile; posts to a feed are kept in feed.
package com.android.facebook;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import android.os.Bundle;

public class Facebook {
	private static String signedInProfile = null;

	public final List<Bundle> feed = new ArrayList<Bundle>();
	private String accessToken = null;

	/** The Graph "me" object (id, name, email, picture) of the account that signs in; null cancels. */
	public static void setSignedInProfile(String profileJson) {
		signedInProfile = profileJson;
	}

	/** true when signed in, false when the sign-in was cancelled. */
	public boolean authorize() {
		if (signedInProfile == null) return false;
		try {
			accessToken = "token-" + new JSONObject(signedInProfile).getString("id");
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	public boolean isSessionValid() {
		return accessToken != null;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void logout() {
		accessToken = null;
	}

	String request(String graphPath, Bundle params, String httpMethod) {
		if (!isSessionValid()) return "{\"error\":{\"message\":\"No session\"}}";
		if (graphPath.endsWith("/feed") && "POST".equals(httpMethod)) {
			feed.add(params);
			return "{\"id\":\"" + feed.size() + "\"}";
		}
		if (graphPath.endsWith("/friends")) return "{\"data\":[]}";
		return signedInProfile;
	}
}
