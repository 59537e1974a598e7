/*
 * Stand-in for the WebSphere web services engine's array deserializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Deserializer;

import javax.xml.namespace.QName;

/** Deserializers for a literal array type (items are repeated elements compQName). */
public class ArrayDeserializerFactory extends BaseDeserializerFactory {

	private static final long serialVersionUID = 1L;

	/** The deserializer holds no state, so this one serves every call. */
	private final ArrayDeserializer deserializer;

	public ArrayDeserializerFactory(Class javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType);
		deserializer = new ArrayDeserializer(javaType, xmlType, compQName, compTypeQName);
	}

	@Override
	protected Deserializer createDeserializer() {
		return deserializer;
	}
}
