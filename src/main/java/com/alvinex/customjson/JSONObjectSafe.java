package com.alvinex.customjson;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONObject whose getters forgive a missing key: "" for a string, null for an array or object.
 * Its String constructor still throws on text that is not JSON.
 */
public class JSONObjectSafe extends JSONObject {

	public JSONObjectSafe(String json) throws JSONException {
		super(json);
	}

	public JSONObjectSafe(JSONObject source) throws JSONException {
		super();
		for (Iterator<String> keys = source.keys(); keys.hasNext();) {
			String key = keys.next();
			put(key, source.get(key));
		}
	}

	@Override
	public String getString(String key) {
		Object value = opt(key);
		return value == null || value == JSONObject.NULL ? "" : value.toString();
	}

	@Override
	public JSONObject getJSONObject(String key) {
		return getJSONObjectSafe(key);
	}

	public JSONObjectSafe getJSONObjectSafe(String key) {
		JSONObject value = optJSONObject(key);
		try {
			return value == null ? null : new JSONObjectSafe(value);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
	public JSONArray getJSONArray(String key) {
		return optJSONArray(key);
	}
}
