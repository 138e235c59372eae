// Stand-in for the Facebook SDK's session events (a sign-in service, not rebuilt here): counts the
// finished logouts.
package com.android.facebook;

public final class SessionEvents {
	public static int logoutsFinished = 0;

	public static void onLogoutFinish() {
		logoutsFinished++;
	}
}
