/*
 * Stand-in for the WebSphere web services engine's base deserializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/** A deserializer factory for one Java type / XML type pair; subclasses make the deserializer. */
public abstract class BaseDeserializerFactory implements DeserializerFactory {

	private static final long serialVersionUID = 1L;

	protected final Class javaType;
	protected final QName xmlType;

	protected BaseDeserializerFactory(Class javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	/** A factory of class factory for the pair (its constructor (Class, QName)). */
	public static DeserializerFactory createFactory(Class factory, Class javaType, QName xmlType) {
		return (DeserializerFactory) BaseSerializerFactory.create(factory, new Class<?>[] { Class.class, QName.class },
				new Object[] { javaType, xmlType });
	}

	/** A factory for an array type whose items are elements compQName of type compTypeQName. */
	public static DeserializerFactory createFactory(Class factory, Class javaType, QName xmlType, QName compQName,
			QName compTypeQName) {
		return (DeserializerFactory) BaseSerializerFactory.create(factory,
				new Class<?>[] { Class.class, QName.class, QName.class, QName.class },
				new Object[] { javaType, xmlType, compQName, compTypeQName });
	}

	@Override
	public javax.xml.rpc.encoding.Deserializer getDeserializerAs(String mechanismType) {
		if (mechanismType != null && !Constants.MECHANISM.equals(mechanismType)) {
			throw new JAXRPCException("Unsupported mechanism " + mechanismType);
		}
		return createDeserializer();
	}

	protected abstract Deserializer createDeserializer();

	@Override
	public Iterator getSupportedMechanismTypes() {
		return Collections.singletonList(Constants.MECHANISM).iterator();
	}
}
