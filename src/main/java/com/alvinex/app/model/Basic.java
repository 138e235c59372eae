/*
 * Minimal contract for any model that exposes an integer id and a name.
 */
package com.alvinex.app.model;

public interface Basic {
	
	public void setId(int _id);
	public void setName(String _name);
	
	public int getId();
	public String getName();
}
