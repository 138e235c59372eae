/*
 * Posts the user token and GCM registration id, both percent-encoded, as a form to the registergcm
 * service, and counts a reply containing "20" in quotes as success; only then is the device marked
 * registered with GCMRegistrar and the id stored in Alvinex.GCM_REG_ID.
 */
package com.alvinex.android.pushnotification;

import android.content.Context;

import com.alvinex.android.util.ServerConnection;
import com.alvinex.android.util.URLUTF8Encoder;
import com.alvinex.app.plazaid.Alvinex;
import com.google.android.gcm.GCMRegistrar;

/** Tells the app's server which GCM registration id reaches the signed-in user. */
public final class ServerUtilities {

	public static boolean register(Context context, String userToken, String regId) {
		ServerConnection conn = new ServerConnection();
		conn.makeControlableConnection(CommonUtilities.SERVER_URL + "/services/users/registergcm",
				("token=" + URLUTF8Encoder.encode(userToken) + "&regid=" + URLUTF8Encoder.encode(regId) + "&from_devices=android").getBytes());
		byte[] response = conn.getControlableConnectionResponse();
		conn.stopControlableConnection();
		boolean registered = response != null && new String(response).contains("\"20\"");
		if (registered) {
			GCMRegistrar.setRegisteredOnServer(context, true);
			Alvinex.GCM_REG_ID = regId;
		}
		return registered;
	}
}
