// Stand-in for the NK toolkit's missing-element exception: a small working replacement, not the vendor's code.
package com.nk.tool.exception;

/**
 * An element that a caller requires is absent. Callers catch it; this stand-in's getElement
 * returns null for an absent path instead of throwing it.
 */
public class NullElementException extends XMLException {

	private static final long serialVersionUID = 1L;

	public NullElementException(String message) {
		super(message);
	}
}
