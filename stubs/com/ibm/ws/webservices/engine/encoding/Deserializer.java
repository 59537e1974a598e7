/*
 * Stand-in for the WebSphere web services engine's deserializer: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import com.ibm.ws.webservices.engine.WebServicesFault;

import org.w3c.dom.Element;

/** Builds one value from a parsed (DOM, namespace aware) element. */
public interface Deserializer extends javax.xml.rpc.encoding.Deserializer {

	Object deserialize(Element element, DeserializationContext context) throws WebServicesFault;
}
