/*
 * Checked exception for XML failures; both constructors end in the message constructor, which
 * stamps code XMLEXCEPTION and severity FATAL.
 */
package com.prirarix.ecm.client.exp;

public class XmlException extends ECMException {
	private static final long serialVersionUID = 100L;

	/**
	 * Constructor
	 */
	public XmlException() 
	{
		this("XmlException");
	}

	/**
	 * Description: Constructor
	 *
	 * @param msg   Exception Message
	 */
	public XmlException(String msg)
	{
		super(msg);
		setCode( ECMExceptionCode.XMLEXCEPTION );
		setSeverity( ECMExceptionSeverity.FATAL );
	}

	

}
