/*
 * Severity levels for setSeverity; only FATAL, value 5, is defined.
 */
package com.prirarix.ecm.client.exp;

public class ECMExceptionSeverity {
	
	public static final int FATAL = 5;
	
}
