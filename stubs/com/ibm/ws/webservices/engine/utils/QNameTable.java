/*
 * Stand-in for the WebSphere web services engine's QName table: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.utils;

import java.util.concurrent.ConcurrentHashMap;

import javax.xml.namespace.QName;

/**
 * Interns QNames: equal namespace and local part give the same instance, so generated code may
 * compare them with ==.
 */
public final class QNameTable {

	private static final ConcurrentHashMap<QName, QName> TABLE = new ConcurrentHashMap<>();

	private QNameTable() {
	}

	public static QName createQName(String namespaceURI, String localPart) {
		QName q = new QName(namespaceURI == null ? "" : namespaceURI, localPart);
		QName known = TABLE.putIfAbsent(q, q);
		return known == null ? q : known;
	}
}
