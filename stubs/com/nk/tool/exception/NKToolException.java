// Stand-in for the NK toolkit's base exception: a small working replacement, not the vendor's code.
package com.nk.tool.exception;

/**
 * Base of the toolkit exceptions. Unchecked, because callers use toolkit calls without declaring
 * or catching them.
 */
public class NKToolException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public NKToolException(String message) {
		super(message);
	}

	public NKToolException(String message, Throwable cause) {
		super(message, cause);
	}
}
