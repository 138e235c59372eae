/*
 * Collects contacts in insertion order; getContacts returns the live list itself, not a copy.
 */
package com.alvinex.android.util.contact;

import java.util.ArrayList;

public class ContactList {

	private ArrayList<Contact> contacts = new ArrayList<Contact>();

	public void addContact(Contact contact) {
		contacts.add(contact);
	}

	public ArrayList<Contact> getContacts() {
		return contacts;
	}
}
