/*
 * Stand-in for the WebSphere web services engine's operation description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/** One operation of a port: name, wrapper element, parts, return part, style and use. */
public class OperationDesc {

	private final String name;
	private final QName elementQName;
	private final ParameterDesc[] parameters;
	private final ParameterDesc returnDesc;
	private final FaultDesc[] faults;
	private final String soapAction;
	private final Map<String, Object> options = new HashMap<>();
	private Style style = Style.DOCUMENT;
	private Use use = Use.LITERAL;

	public OperationDesc(String name, QName elementQName, ParameterDesc[] parameters, ParameterDesc returnDesc,
			FaultDesc[] faults, String soapAction) {
		this.name = name;
		this.elementQName = elementQName;
		this.parameters = parameters == null ? new ParameterDesc[0] : parameters;
		this.returnDesc = returnDesc;
		this.faults = faults == null ? new FaultDesc[0] : faults;
		this.soapAction = soapAction;
	}

	public String getName() {
		return name;
	}

	/** The request wrapper element in WRAPPED style. */
	public QName getElementQName() {
		return elementQName;
	}

	public ParameterDesc[] getParameters() {
		return parameters;
	}

	public ParameterDesc getReturnParamDesc() {
		return returnDesc;
	}

	public FaultDesc[] getFaults() {
		return faults;
	}

	public String getSoapAction() {
		return soapAction;
	}

	public void setOption(String name, Object value) {
		options.put(name, value);
	}

	public Object getOption(String name) {
		return options.get(name);
	}

	public Style getStyle() {
		return style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	public Use getUse() {
		return use;
	}

	public void setUse(Use use) {
		this.use = use;
	}
}
