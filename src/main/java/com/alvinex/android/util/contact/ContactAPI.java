package com.alvinex.android.util.contact;

import android.content.ContentResolver;
import android.os.Build;

/** Reads the device's contacts through the provider that the running Android version has. */
public abstract class ContactAPI {

	public static ContactAPI getAPI() {
		if (Build.VERSION.SDK_INT >= 5) return new ContactAPISdk5();
		return new ContactAPISdk3();
	}

	public abstract void setCr(ContentResolver cr);

	public abstract ContactList newContactList();
}
