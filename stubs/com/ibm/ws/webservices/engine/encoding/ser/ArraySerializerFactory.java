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

	private final QName compQName;
	private final QName compTypeQName;

	public ArraySerializerFactory(Class javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType);
		this.compQName = compQName;
		this.compTypeQName = compTypeQName;
	}

	@Override
	protected Serializer createSerializer() {
		return new ArraySerializer(javaType, xmlType, compQName, compTypeQName);
	}
}
