// Stand-in for the GCM client library (a push service, not rebuilt here). register() hands out a
// registration id at once and keeps it, with the registered-on-server flag, in the app's
// preferences, where getRegistrationId reads it back.
package com.google.android.gcm;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

public final class GCMRegistrar {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString("regId", "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString("regId", "APA91b-" + UUID.randomUUID()).putBoolean("onServer", false).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return prefs(context).getBoolean("onServer", false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		prefs(context).edit().putBoolean("onServer", flag).commit();
	}
}
