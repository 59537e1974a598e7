/*
 * Stand-in for the WebSphere web services engine's array serializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Serializer;

import javax.xml.namespace.QName;

/** Serializers for a literal array type (items are repeated elements compQName). */
public class ArraySerializerFactory extends BaseSerializerFactory {

	private static final long serialVersionUID = 1L;

	/** The serializer holds no state, so this one serves every call. */
	private final ArraySerializer serializer;

	public ArraySerializerFactory(Class javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType);
		serializer = new ArraySerializer(javaType, xmlType, compQName, compTypeQName);
	}

	@Override
	protected Serializer createSerializer() {
		return serializer;
	}
}
