/*
 * Stand-in for the WebSphere web services engine's bean type description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** The fields of a bean type, in the order they were added (which is the order they are written). */
public class TypeDesc {

	private final Class<?> javaClass;
	private final List<FieldDesc> fields = new ArrayList<>();
	private final Map<String, Object> options = new HashMap<>();

	public TypeDesc(Class<?> javaClass) {
		this.javaClass = javaClass;
	}

	public Class<?> getJavaClass() {
		return javaClass;
	}

	public synchronized void addFieldDesc(FieldDesc field) {
		fields.add(field);
	}

	public synchronized FieldDesc[] getFields() {
		return fields.toArray(new FieldDesc[0]);
	}

	/** The field whose XML name equals the given one, or null. */
	public synchronized FieldDesc getFieldByXmlName(QName xmlName) {
		for (FieldDesc f : fields) {
			if (f.getXmlName() != null && f.getXmlName().equals(xmlName)) {
				return f;
			}
		}
		return null;
	}

	public void setOption(String name, Object value) {
		options.put(name, value);
	}

	public Object getOption(String name) {
		return options.get(name);
	}
}
