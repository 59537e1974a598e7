/*
 * Stand-in for the WebSphere web services engine's array serializer: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Collection;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Writes an array (or a collection) as an element holding one element compQName per item, in
 * order; a null item is written as xsi:nil.
 */
public class ArraySerializer extends ArrayCodec implements Serializer {

	private static final long serialVersionUID = 1L;

	public ArraySerializer(Class<?> javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType, compQName, compTypeQName);
	}

	@Override
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		Object array = value instanceof Collection ? ((Collection<?>) value).toArray() : value;
		if (!array.getClass().isArray()) {
			throw new IOException("Not an array for " + xmlType + ": " + value.getClass().getName());
		}
		context.startElement(name, attributes);
		int n = Array.getLength(array);
		for (int i = 0; i < n; i++) {
			context.serialize(compQName, null, Array.get(array, i), compTypeQName, true, null);
		}
		context.endElement();
	}
}
