// Stand-in for the Facebook SDK's Util (a sign-in service, not rebuilt here).
package com.android.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	/** The Graph answer as JSON; an answer that carries an error throws FacebookError. */
	public static JSONObject parseJson(String response) throws JSONException, FacebookError {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) throw new FacebookError(json.getJSONObject("error").optString("message"));
		return json;
	}
}
