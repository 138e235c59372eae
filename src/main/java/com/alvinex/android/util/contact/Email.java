/*
 * One email address with its type label; only the address is readable.
 */
package com.alvinex.android.util.contact;

public class Email {

	private String address;
	private String type;

	public Email(String address, String type) {
		this.address = address;
		this.type = type;
	}

	public String getAddress() {
		return address;
	}
}
