/*
 * Abstract base for the client's checked exceptions, carrying an integer code and severity that
 * subclasses set through the protected setters in their constructors; both stay zero when no
 * subclass sets them.
 */
package com.prirarix.ecm.client.exp;

public abstract class ECMException extends Exception{

	private int severity; //Exception severity like WARNING, ERROR, FATAL 
	
	public int getSeverity() {
		return severity;
	}

	protected void setSeverity(int severity) {
		this.severity = severity;
	}

	public int getCode() {
		return code;
	}

	protected void setCode(int code) {
		this.code = code;
	}

	private int code;		//An exception code
	
	public ECMException(){
		super();
	}
	public ECMException(String msg){
		super(msg);
	}
	public ECMException(Throwable t){
		super(t);
	}	
}
