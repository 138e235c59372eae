/*
 * Checks that JSONObjectSafe answers a missing or null key with "" for strings and null for arrays
 * and objects, that nested objects read through either getter keep that leniency, and that text
 * which is not JSON still throws JSONException.
 */
package com.alvinex.customjson;

import static org.junit.Assert.*;

import org.json.JSONException;
import org.junit.Test;

public class JSONObjectSafeTest {

	@Test
	public void missingValuesAreLenient() throws Exception {
		JSONObjectSafe obj = new JSONObjectSafe("{\"status\":\"20\",\"user\":{\"name\":\"Ann\"},\"gone\":null}");
		assertEquals("20", obj.getString("status"));
		assertEquals("", obj.getString("message"));
		assertEquals("", obj.getString("gone"));
		assertNull(obj.getJSONArray("list"));
		assertNull(obj.getJSONObjectSafe("missing"));
		assertEquals("", obj.getJSONObjectSafe("user").getString("id"));
		// The cast succeeds only because getJSONObject hands back a JSONObjectSafe for a nested
		// object.
		assertEquals("", ((JSONObjectSafe) obj.getJSONObject("user")).getString("id"));
	}

	@Test(expected = JSONException.class)
	public void textThatIsNotJsonStillThrows() throws Exception {
		new JSONObjectSafe("");
	}
}
