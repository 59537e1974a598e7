/*
 * Part of the stand-in for the WebSphere web services engine's serializers and deserializers: a
 * small working replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;

import java.io.Serializable;

import javax.xml.namespace.QName;

/** What the serializers and deserializers here share: their Java type / XML type pair and the mechanism. */
abstract class TypeCodec implements Serializable {

	private static final long serialVersionUID = 1L;

	protected final Class<?> javaType;
	protected final QName xmlType;

	TypeCodec(Class<?> javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	public String getMechanismType() {
		return Constants.MECHANISM;
	}
}
