/*
 * Stand-in for the WebSphere web services engine's array deserializer: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.encoding.DeserializationContext;
import com.ibm.ws.webservices.engine.encoding.Deserializer;

import java.lang.reflect.Array;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Reads the item elements of a literal array into an array of the Java type's component type
 * (e.g. byte[][] for base64Binary items, String[] for string items); xsi:nil items give null.
 */
public class ArrayDeserializer extends ArrayCodec implements Deserializer {

	private static final long serialVersionUID = 1L;

	public ArrayDeserializer(Class<?> javaType, QName xmlType, QName compQName, QName compTypeQName) {
		super(javaType, xmlType, compQName, compTypeQName);
	}

	@Override
	public Object deserialize(Element element, DeserializationContext context) throws WebServicesFault {
		Class<?> component = javaType.isArray() ? javaType.getComponentType() : Object.class;
		List<Element> items = DeserializationContext.childElements(element);
		Object array = Array.newInstance(component, items.size());
		for (int i = 0; i < items.size(); i++) {
			Element item = items.get(i);
			if (!compQName.getLocalPart().equals(item.getLocalName())) {
				throw new WebServicesFault("Unexpected item " + DeserializationContext.getQName(item) + " in "
						+ xmlType);
			}
			Object v = context.deserialize(item, compTypeQName, component);
			try {
				Array.set(array, i, v);
			} catch (IllegalArgumentException e) {
				throw new WebServicesFault("Item " + i + " of " + xmlType + " is not a " + component.getName(), e);
			}
		}
		return array;
	}
}
