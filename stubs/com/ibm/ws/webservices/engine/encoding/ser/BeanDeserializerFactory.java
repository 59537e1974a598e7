/*
 * Stand-in for the WebSphere web services engine's bean deserializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * Deserializers for a bean: the generated one from the static getDeserializer(String, Class,
 * QName) of the bean or its &lt;Bean&gt;_Helper, else a plain {@link BeanDeserializer} on the
 * static getTypeDesc() found the same way.
 */
public class BeanDeserializerFactory extends BaseDeserializerFactory {

	private static final long serialVersionUID = 1L;

	public BeanDeserializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Deserializer createDeserializer() {
		try {
			Method m = BeanProperties.findStatic(javaType, "getDeserializer", String.class, Class.class, QName.class);
			if (m != null) {
				return (Deserializer) m.invoke(null, Constants.MECHANISM, javaType, xmlType);
			}
			m = BeanProperties.findStatic(javaType, "getTypeDesc");
			if (m != null) {
				return new BeanDeserializer(javaType, xmlType, (TypeDesc) m.invoke(null));
			}
		} catch (ReflectiveOperationException e) {
			throw new JAXRPCException("Cannot get the deserializer of " + javaType.getName(), e);
		}
		throw new JAXRPCException("No deserializer and no type description for " + javaType.getName());
	}
}
