/*
 * Reads device contacts through the old Contacts provider, building a ContactList with each
 * person's id, display name and all email addresses. setCr must be called before newContactList,
 * since both queries use the stored ContentResolver; the people cursor stays in cur afterwards.
 */
package com.alvinex.android.util.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Contacts;

import java.util.ArrayList;

public class ContactAPISdk3 extends ContactAPI {
	private ContentResolver cr;
	private Cursor cur;
	
	public Cursor getCur() {
		return cur;
	}



	public void setCur(Cursor cur) {
		this.cur = cur;
	}



	public ContentResolver getCr() {
		return cr;
	}



	public void setCr(ContentResolver cr) {
		this.cr = cr;
	}



	public Intent getContactIntent() {
		// Lets the user pick one entry from the old people list.
		return new Intent(Intent.ACTION_PICK, Contacts.People.CONTENT_URI);
	}
	
	public ContactList newContactList() {
		String id;
		
		ContactList contacts = new ContactList();
		
		try {
			// An exception here is only printed; when cur is then null, the check below skips
			// reading and an empty list is returned.
			cur = cr.query(Contacts.People.CONTENT_URI, new String[] {
						Contacts.People._ID, 
						Contacts.People.DISPLAY_NAME
					},
					null,
					null,
					null);
		}
		catch(Exception ex) {
			System.out.println(">>>>> " + ex.getMessage());
		}
		
		if (cur != null && cur.getCount() > 0) {
		    while (cur.moveToNext()) {
		    	Contact c = new Contact();

		    	id = cur.getString(cur.getColumnIndex(Contacts.People._ID));
		    	
		    	c.setId(id);
		    	c.setDisplayName(cur.getString(cur.getColumnIndex(
								Contacts.People.DISPLAY_NAME)));
		    	// Runs one more query per contact for its emails, so N contacts cost N + 1
		    	// queries.
		    	c.setEmail(getEmailAddresses(id));
		    	
		    	contacts.addContact(c);
		    }
		}
		
		return contacts;
	}
	
	public ArrayList<Email> getEmailAddresses(String id) {
		ArrayList<Email> emails = new ArrayList<Email>();

		// Matches email rows by person id as a bound argument; each row gives the address from
		// DATA and its type from TYPE, and the cursor is closed before returning.
		Cursor emailCur = cr.query( 
				Contacts.ContactMethods.CONTENT_EMAIL_URI, 
				null, 
				Contacts.ContactMethods.PERSON_ID + " = ?", 
				new String[]{id}, null); 
		
		while (emailCur.moveToNext()) { 
			Email e = new Email(emailCur.getString(emailCur.getColumnIndex(
							Contacts.ContactMethodsColumns.DATA)),
							emailCur.getString(emailCur.getColumnIndex(
							Contacts.ContactMethodsColumns.TYPE))
					);
			emails.add(e);
		}
		emailCur.close();
		
		return emails;
	}
}
