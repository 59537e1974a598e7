/*
 * Part of the stand-in for the WebSphere web services engine's array serializer and deserializer:
 * a small working replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import javax.xml.namespace.QName;

/** A literal array type: its items are repeated elements compQName of XML type compTypeQName. */
abstract class ArrayCodec extends TypeCodec {

	private static final long serialVersionUID = 1L;

	protected final QName compQName;
	protected final QName compTypeQName;

	ArrayCodec(Class<?> javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType);
		this.compQName = compQName;
		this.compTypeQName = compTypeQName;
	}
}
