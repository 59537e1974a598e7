/*
 * Stand-in for the WebSphere web services engine's message context: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.description.OperationDesc;

import java.util.HashMap;
import java.util.Map;

import javax.xml.rpc.encoding.TypeMapping;

/** The settings of one call: operation, SOAPAction, encoding style, type mapping and properties. */
public class MessageContext implements Cloneable {

	private final WebServicesEngine engine;
	private OperationDesc operation;
	private boolean useSOAPAction;
	private String soapActionURI;
	private String encodingStyle = "";
	private TypeMapping typeMapping;
	private HashMap<String, Object> properties = new HashMap<>();

	public MessageContext(WebServicesEngine engine) {
		this.engine = engine;
	}

	public WebServicesEngine getEngine() {
		return engine;
	}

	public OperationDesc getOperation() {
		return operation;
	}

	public void setOperation(OperationDesc operation) {
		this.operation = operation;
	}

	public boolean getUseSOAPAction() {
		return useSOAPAction;
	}

	public void setUseSOAPAction(boolean useSOAPAction) {
		this.useSOAPAction = useSOAPAction;
	}

	public String getSOAPActionURI() {
		return soapActionURI;
	}

	public void setSOAPActionURI(String soapActionURI) {
		this.soapActionURI = soapActionURI;
	}

	public String getEncodingStyle() {
		return encodingStyle;
	}

	public void setEncodingStyle(String encodingStyle) {
		this.encodingStyle = encodingStyle;
	}

	public TypeMapping getTypeMapping() {
		return typeMapping;
	}

	public void setTypeMapping(TypeMapping typeMapping) {
		this.typeMapping = typeMapping;
	}

	public void setProperty(String name, Object value) {
		if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Map<String, Object> getProperties() {
		return properties;
	}

	/** A copy with its own property map; operation and type mapping are shared (read only). */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() throws CloneNotSupportedException {
		MessageContext copy = (MessageContext) super.clone();
		copy.properties = (HashMap<String, Object>) properties.clone();
		return copy;
	}
}
