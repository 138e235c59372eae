/*
 * Reads device contacts through ContactsContract, building a ContactList with each contact's id,
 * display name and all email addresses. setCr must be called before newContactList, since both
 * queries use the stored ContentResolver; the contacts cursor stays in cur afterwards.
 */
package com.alvinex.android.util.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;

public class ContactAPISdk5 extends ContactAPI {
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
		// Lets the user pick one contact from the ContactsContract contact list.
		return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
	}
	
	public ContactList newContactList() {
		String id;
		
		ContactList contacts = new ContactList();
		
		try {
			// An exception here is only printed; when cur is then null, the check below skips
			// reading and an empty list is returned.
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
						ContactsContract.Contacts._ID, 
						ContactsContract.Contacts.DISPLAY_NAME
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

		    	id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
		    	
		    	c.setId(id);
		    	c.setDisplayName(cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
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

		// Matches email data rows by contact id as a bound argument; in the Email data kind DATA1
		// is the address and DATA2 its type code, and the cursor is closed before returning.
		Cursor emailCur = cr.query( 
				ContactsContract.CommonDataKinds.Email.CONTENT_URI, 
				null, 
				ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", 
				new String[]{id}, null); 
		
		while (emailCur.moveToNext()) { 
			Email e = new Email(emailCur.getString(emailCur.getColumnIndex(
							ContactsContract.CommonDataKinds.Email.DATA1)),
							emailCur.getString(emailCur.getColumnIndex(
							ContactsContract.CommonDataKinds.Email.DATA2)));
			emails.add(e);
		}
		emailCur.close();
		
		return emails;
	}
}
