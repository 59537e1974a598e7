package com.prirarix.ecm.client.exp;

/**
 * Client Proxy Exception
 *  
 */
public class ClientProxyException extends ECMException {
	private static final long serialVersionUID = 1L;

	private int reasonCode = 0;

	/**
	 * Constructor
	 */
	public ClientProxyException() {
		this("ClientProxyException");
	}

	/**
	 * Description: Constructor
	 * 
	 * @param t
	 *            Throwable exception
	 */
	public ClientProxyException(Throwable t) {
		super(t);
	}

	/**
	 * Description: Constructor
	 * 
	 * @param reasonCode 
	 * @param msg
	 */
	public ClientProxyException(int reasonCode, String msg) {
		this(msg);
		this.reasonCode = reasonCode;
	}

	/**
	 * Description: Get Reason code 
	 * 
	 * @return int Reason code
	 */
	public int getReasonCode() {
		return reasonCode;
	}

	/**
	 * Description: Constructor
	 * 
	 * @param msg
	 *            Exception Message
	 */
	public ClientProxyException(String msg) {
		super(msg);		
		setCode( ECMExceptionCode.CLIENTEXCEPTION );
		setSeverity( ECMExceptionSeverity.FATAL );
	}
}
