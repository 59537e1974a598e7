// Stand-in for the NK toolkit's FTP exception: a small working replacement, not the vendor's code.
package com.nk.tool.ftp;

import com.nk.tool.exception.NKToolException;

/**
 * An FTP connection, login, folder or transfer failure.
 */
public class FtpException extends NKToolException {

	private static final long serialVersionUID = 1L;

	public FtpException(String message) {
		super(message);
	}

	public FtpException(String message, Throwable cause) {
		super(message, cause);
	}
}
