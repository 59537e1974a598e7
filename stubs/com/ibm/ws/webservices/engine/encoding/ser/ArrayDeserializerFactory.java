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

	private final QName compQName;
	private final QName compTypeQName;

	public ArrayDeserializerFactory(Class javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType);
		this.compQName = compQName;
		this.compTypeQName = compTypeQName;
	}

	@Override
	protected Deserializer createDeserializer() {
		return new ArrayDeserializer(javaType, xmlType, compQName, compTypeQName);
	}
}
