// Stand-in for the Facebook SDK's request listener (a sign-in service, not rebuilt here).
package com.android.facebook;

public abstract class BaseRequestListener {
	public abstract void onComplete(String response);
}
