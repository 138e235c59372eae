/*
 * Contract for a user's login state: user name, password in plain and hashed form, a token, and a
 * reset that clears them.
 */
package com.alvinex.app.model;

public interface Authentication {
	
	public void setUserName(String _userName);
	public void setPassword(String _pwd);
	public String getPassword();
	public String getMD5Password();
	public String getUserName();
	public void setToken(String _token);
	public String getToken();
	
	public void resetAuthentication();
}
