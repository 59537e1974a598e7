/*
 * Stand-in for the WebSphere web services engine's type mapping: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Java type / XML type pairs with their factories. A null Java type or XML type in a lookup
 * matches any; an exact pair wins over a partial match.
 */
public class TypeMappingImpl implements TypeMapping {

	private static final class Entry {
		final Class<?> javaType;
		final QName xmlType;
		SerializerFactory sf;
		DeserializerFactory df;

		Entry(Class<?> javaType, QName xmlType) {
			this.javaType = javaType;
			this.xmlType = xmlType;
		}
	}

	private final List<Entry> entries = new ArrayList<>();
	private String[] encodings = new String[] { "" };

	@Override
	public String[] getSupportedEncodings() {
		return encodings.clone();
	}

	@Override
	public void setSupportedEncodings(String[] encodingStyleURIs) {
		encodings = encodingStyleURIs == null ? new String[0] : encodingStyleURIs.clone();
	}

	@Override
	public synchronized boolean isRegistered(Class javaType, QName xmlType) {
		return exact(javaType, xmlType) != null;
	}

	@Override
	public synchronized void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory df) {
		if (javaType == null || xmlType == null) {
			throw new javax.xml.rpc.JAXRPCException("Java type and XML type must both be given");
		}
		Entry e = exact(javaType, xmlType);
		if (e == null) {
			e = new Entry(javaType, xmlType);
			entries.add(e);
		}
		e.sf = sf;
		e.df = df;
	}

	@Override
	public synchronized SerializerFactory getSerializer(Class javaType, QName xmlType) {
		Entry e = find(javaType, xmlType, true);
		return e == null ? null : e.sf;
	}

	@Override
	public synchronized DeserializerFactory getDeserializer(Class javaType, QName xmlType) {
		Entry e = find(javaType, xmlType, false);
		return e == null ? null : e.df;
	}

	@Override
	public synchronized void removeSerializer(Class javaType, QName xmlType) {
		Entry e = exact(javaType, xmlType);
		if (e != null) {
			e.sf = null;
		}
	}

	@Override
	public synchronized void removeDeserializer(Class javaType, QName xmlType) {
		Entry e = exact(javaType, xmlType);
		if (e != null) {
			e.df = null;
		}
	}

	private Entry exact(Class<?> javaType, QName xmlType) {
		for (Entry e : entries) {
			if (e.javaType == javaType && e.xmlType.equals(xmlType)) {
				return e;
			}
		}
		return null;
	}

	private Entry find(Class<?> javaType, QName xmlType, boolean forSerializer) {
		Entry e = exact(javaType, xmlType);
		if (usable(e, forSerializer)) {
			return e;
		}
		for (Entry c : entries) {
			boolean typeOk = xmlType == null || c.xmlType.equals(xmlType);
			boolean classOk = javaType == null || c.javaType.isAssignableFrom(javaType);
			if (typeOk && classOk && usable(c, forSerializer)) {
				return c;
			}
		}
		return null;
	}

	private static boolean usable(Entry e, boolean forSerializer) {
		return e != null && (forSerializer ? e.sf != null : e.df != null);
	}
}
