/*
 * Stand-in for the WebSphere web services engine's bean serializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.lang.reflect.Method;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;

/**
 * Serializers for a bean: the generated one from the static getSerializer(String, Class, QName)
 * of the bean or its &lt;Bean&gt;_Helper, else a plain {@link BeanSerializer} on the static
 * getTypeDesc() found the same way.
 */
public class BeanSerializerFactory extends BaseSerializerFactory {

	private static final long serialVersionUID = 1L;

	public BeanSerializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Serializer createSerializer() {
		try {
			Method m = BeanProperties.findStatic(javaType, "getSerializer", String.class, Class.class, QName.class);
			if (m != null) {
				return (Serializer) m.invoke(null, Constants.MECHANISM, javaType, xmlType);
			}
			m = BeanProperties.findStatic(javaType, "getTypeDesc");
			if (m != null) {
				return new BeanSerializer(javaType, xmlType, (TypeDesc) m.invoke(null));
			}
		} catch (ReflectiveOperationException e) {
			throw new JAXRPCException("Cannot get the serializer of " + javaType.getName(), e);
		}
		throw new JAXRPCException("No serializer and no type description for " + javaType.getName());
	}
}
