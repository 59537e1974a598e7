/*
 * Checked exception that MainThread.startThread throws while the listener is still marked alive.
 */
package com.prirarix.ecm.client.daemon;

public class ThreadStateException extends Exception {
	private static final long serialVersionUID = 3538204596042721162L;

	public ThreadStateException() {
		super();
	}

	public ThreadStateException(String message) {
		super(message);
	}

	public ThreadStateException(Throwable cause) {
		super(cause);
	}
}
