/*
 * Contract for schema parts that carry a settable string ID.
 */
package com.talnoro.schema;

public interface SchemaElement {

	public void setID(String id);
	
	public String getID();
}
