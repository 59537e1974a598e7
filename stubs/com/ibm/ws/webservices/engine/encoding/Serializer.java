/*
 * Stand-in for the WebSphere web services engine's serializer: a small working replacement, not
 * the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Writes one value as an element named name through the context. */
public interface Serializer extends javax.xml.rpc.encoding.Serializer {

	void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException;
}
