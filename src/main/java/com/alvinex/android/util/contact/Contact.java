/*
 * A device contact: id, display name and email list. The list starts empty, and setEmail replaces
 * it outright rather than adding to it.
 */
package com.alvinex.android.util.contact;

import java.util.ArrayList;

public class Contact {

	private String id;
	private String displayName;
	private ArrayList<Email> email = new ArrayList<Email>();

	public void setId(String id) {
		this.id = id;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setEmail(ArrayList<Email> email) {
		this.email = email;
	}

	public ArrayList<Email> getEmail() {
		return email;
	}
}
