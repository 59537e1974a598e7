/*
 * Integer codes that exception subclasses pass to setCode so callers can tell failure kinds apart
 * through getCode; the values are not contiguous.
 */
package com.prirarix.ecm.client.exp;

public class ECMExceptionCode {
	
	public static final int DBERRORECMEXCEPTION = 1;
	public static final int CMDATAECMECEPTION = 2;
	public static final int OBJECTNOTFOUNDECMEXCEPTION = 3;
	public static final int REQFRAMEEXCEPTION = 10;
	public static final int XMLEXCEPTION = 20;
	public static final int CLIENTEXCEPTION = 30;
	public static final int MQPRODUCTEXCEPTION = 40;
	
}
