/*
 * Stand-in for the WebSphere web services engine's base serializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;

import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/** A serializer factory for one Java type / XML type pair; subclasses make the serializer. */
public abstract class BaseSerializerFactory implements SerializerFactory {

	private static final long serialVersionUID = 1L;

	protected final Class javaType;
	protected final QName xmlType;

	protected BaseSerializerFactory(Class javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	/** A factory of class factory for the pair (its constructor (Class, QName)). */
	public static SerializerFactory createFactory(Class factory, Class javaType, QName xmlType) {
		return (SerializerFactory) create(factory, new Class<?>[] { Class.class, QName.class },
				new Object[] { javaType, xmlType });
	}

	/** A factory for an array type whose items are elements compQName of type compTypeQName. */
	public static SerializerFactory createFactory(Class factory, Class javaType, QName xmlType, QName compQName,
			QName compTypeQName) {
		return (SerializerFactory) create(factory, new Class<?>[] { Class.class, QName.class, QName.class, QName.class },
				new Object[] { javaType, xmlType, compQName, compTypeQName });
	}

	static Object create(Class<?> factory, Class<?>[] types, Object[] args) {
		try {
			return factory.getConstructor(types).newInstance(args);
		} catch (ReflectiveOperationException e) {
			throw new JAXRPCException("Cannot create factory " + factory.getName(), e);
		}
	}

	@Override
	public javax.xml.rpc.encoding.Serializer getSerializerAs(String mechanismType) {
		if (mechanismType != null && !Constants.MECHANISM.equals(mechanismType)) {
			throw new JAXRPCException("Unsupported mechanism " + mechanismType);
		}
		return createSerializer();
	}

	protected abstract Serializer createSerializer();

	@Override
	public Iterator getSupportedMechanismTypes() {
		return Collections.singletonList(Constants.MECHANISM).iterator();
	}
}
