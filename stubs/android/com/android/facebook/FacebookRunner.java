// Stand-in for the Facebook SDK's request runner (a sign-in service, not rebuilt here): runs Graph
// requests against the Facebook stand-in, on the caller's thread or, when async, on its own.
package com.android.facebook;

import android.os.Bundle;

public class FacebookRunner {
	private final Facebook facebook;
	private boolean async = true;

	public FacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void request(String graphPath, BaseRequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener);
	}

	public void request(final String graphPath, final Bundle params, final String httpMethod, final BaseRequestListener listener) {
		Runnable call = new Runnable() {
			public void run() {
				listener.onComplete(facebook.request(graphPath, params, httpMethod));
			}
		};
		if (async) new Thread(call).start();
		else call.run();
	}

	public void logout(BaseRequestListener listener) {
		facebook.logout();
		listener.onComplete("true");
	}
}
