/*
 * Collects every email address of every contact into one String array, using the API object from
 * ContactAPI.getAPI with the activity's ContentResolver. Returns null, not an empty array, when
 * there are no contacts or none has an email.
 */
package com.alvinex.android.util.contact;

import com.alvinex.app.plazaid.Alvinex;

import java.util.ArrayList;

public class EmailAddressesProvider {
	public static String[] generateEmailAddressList(Alvinex alvinex) {
		String[] results = null;
		ArrayList<Contact> contactList;
		
		final ContactAPI contactApi = ContactAPI.getAPI();
		contactApi.setCr(alvinex.getContentResolver());
		contactList = contactApi.newContactList().getContacts();
		
		final int nbContact = contactList.size();
		
		if(nbContact > 0) {
			ArrayList<Email> tmpResults = new ArrayList<Email>();
			int i;
			
			for(i = 0; i < nbContact; i ++) {
				tmpResults.addAll(contactList.get(i).getEmail());
			}
			
			int nbEmailAddresses = tmpResults.size();
			
			if(nbEmailAddresses > 0) {
				results = new String[nbEmailAddresses];
				
				for(i = 0; i < nbEmailAddresses; i ++) {
					results[i] = tmpResults.get(i).getAddress();
				}
			}
		}
		
		return results;
	}
}
