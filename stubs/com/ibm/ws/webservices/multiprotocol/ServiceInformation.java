/*
 * Stand-in for the WebSphere web services engine's static service description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.multiprotocol;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** What a generated service tells about its ports: operations by port and XML type to Java type. */
public interface ServiceInformation {

	/** Operation name to a list of OperationDesc, for one port; null for an unknown port. */
	Map getOperationDescriptions(String portName);

	List getOperationDescriptions(String portName, String operationName);

	/** XML type QName to Java class. */
	Map getTypeMappings();

	Class getJavaType(QName xmlName);
}
