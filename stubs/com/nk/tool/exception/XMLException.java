// Stand-in for the NK toolkit's XML exception: a small working replacement, not the vendor's code.
package com.nk.tool.exception;

/**
 * Parse, construct or value conversion failure of the XML helpers.
 */
public class XMLException extends NKToolException {

	private static final long serialVersionUID = 1L;

	public XMLException(String message) {
		super(message);
	}

	public XMLException(String message, Throwable cause) {
		super(message, cause);
	}
}
