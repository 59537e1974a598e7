// Stand-in for the NK toolkit's messaging exception: a small working replacement, not the vendor's code.
package com.nk.tool.jm;

import com.nk.tool.exception.NKToolException;

/**
 * A send or receive failure, including no message within the wait time. Unchecked, because
 * callers use MQProcessor without declaring it.
 */
public class MessageException extends NKToolException {

	private static final long serialVersionUID = 1L;

	public MessageException(String message) {
		super(message);
	}

	public MessageException(String message, Throwable cause) {
		super(message, cause);
	}
}
