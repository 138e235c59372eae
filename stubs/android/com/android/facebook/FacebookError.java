// Stand-in for the Facebook SDK's error (a sign-in service, not rebuilt here).
package com.android.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
