/*
 * Stand-in for the WebSphere web services engine's parameter description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

/** A part of an operation: its element name, mode, XML type and Java type. */
public class ParameterDesc {

	public static final byte IN = 1;
	public static final byte OUT = 2;
	public static final byte INOUT = 3;

	private final QName qname;
	private final byte mode;
	private final QName typeQName;
	private final Class<?> javaType;
	private final boolean[] flags;
	private final Map<String, Object> options = new HashMap<>();

	/**
	 * The six flags are the header and option flags the generated code passes; this stand-in
	 * keeps them but sends every part in the body.
	 */
	public ParameterDesc(QName qname, byte mode, QName typeQName, Class<?> javaType, boolean flag0, boolean flag1,
			boolean flag2, boolean flag3, boolean flag4, boolean flag5) {
		this.qname = qname;
		this.mode = mode;
		this.typeQName = typeQName;
		this.javaType = javaType;
		this.flags = new boolean[] { flag0, flag1, flag2, flag3, flag4, flag5 };
	}

	public QName getQName() {
		return qname;
	}

	public byte getMode() {
		return mode;
	}

	public QName getTypeQName() {
		return typeQName;
	}

	public Class<?> getJavaType() {
		return javaType;
	}

	public boolean getFlag(int i) {
		return flags[i];
	}

	public void setOption(String name, Object value) {
		options.put(name, value);
	}

	public Object getOption(String name) {
		return options.get(name);
	}
}
