/*
 * Stand-in for the WebSphere web services engine's element field description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

/** A bean property written as a child element. */
public class ElementDesc extends FieldDesc {

	@Override
	public boolean isElement() {
		return true;
	}
}
