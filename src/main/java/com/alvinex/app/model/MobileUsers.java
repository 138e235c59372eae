/*
 * The signed-in app user: extends Users with a login name, password, token and profile-complete
 * flag, and implements Authentication. One shared instance lives in the public static currentUser
 * and is created on the first getInstance call. resetAuthentication wipes both the login fields
 * and the inherited profile fields back to empty, zero or null on that same object.
 */
package com.alvinex.app.model;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MobileUsers extends Users implements Authentication {
	
     /**
      * Login fields start as empty strings, so the getters return "" rather than null until a
      * setter passes something else.
      */
     private String username = "";
     private String password = "";
     private String token = "";
     private boolean profileComplete = false;
	 /**
	  * Public and static, so it can also be read or replaced directly, without going through
	  * getInstance.
	  */
	 public static MobileUsers currentUser = null;	
	 
     public MobileUsers() {
    	 super(0, "", "", "");
     }
     
     public MobileUsers(int _id, String userName, String userprofilPicUrl) {
    	 
    	super(_id, userName, userprofilPicUrl, "");
     }
		
	/**
	 * Creates an empty user on the first call and returns that same object afterwards, until
	 * currentUser is replaced or set back to null.
	 */
	public static MobileUsers getInstance() {
		if (currentUser == null) {
			currentUser = new MobileUsers();
		} 
		
		return currentUser;
	}

	@Override
	public void setUserName(String _userName) {
		username = _userName;
	}
	
	@Override
	public void setPassword(String _pwd) {
		password = _pwd;
	}

	@Override
	public String getUserName() {
		return username;
	}

	@Override
	public String getPassword() {
		return password;
	}
	
	@Override
	public String getMD5Password() {
		// Hashes the trimmed password's bytes in the platform default charset, then hex-encodes
		// each of the 16 digest bytes as two lowercase digits, giving 32 characters. The mask
		// turns byte -1 into 255, printed "ff", while byte 10 prints "a" and is padded to "0a". If
		// the MD5 algorithm is unavailable, result stays null and null is returned.
		String result = null;
		try {
			MessageDigest digester = MessageDigest.getInstance("md5");
			digester.reset();
			digester.update(password.trim().getBytes());
			byte[] hash = digester.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < hash.length; i++) {
				String tmpStr = Integer.toHexString(0xFF & hash[i]);
				hexString.append((tmpStr.length() == 1 ? "0" : "") + tmpStr);
			}
			result = hexString.toString();
		} catch (NoSuchAlgorithmException e) {

		}
		return result;
	}
	
	public void setToken(String _token) {
		token = _token;
	}
	public String getToken(){
		return token;
	}
	
	public void setProfileComplete(boolean _complete){
		profileComplete = _complete;
	}
	
	public boolean isProfileComplete(){
		return profileComplete;
	}
	
	@Override
	public void resetAuthentication(){
		// Credentials are cleared first, then the inherited profile fields, id, picture URL and
		// bitmap, and the all-data-filled flag; the object itself is kept, so anyone holding
		// currentUser sees an empty user.
		username = "";
		password = "";
		token = "";
		
		name = "";
		email = "";
		phoneNumber = "";
		address = "";
		area_id = "";
		gender = "";
		dob = "";
		profileComplete = false;
		
		setId(0);
		setProfilePicUrl("");
		setProfilePicImg(null);
		
		setAllDataFilled(false);
	}
	
	
}
