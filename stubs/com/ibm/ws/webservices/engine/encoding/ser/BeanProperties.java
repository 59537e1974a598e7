/*
 * Stand-in for the WebSphere web services engine's bean property access: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.WebServicesFault;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.List;

/** Reads and writes bean properties by name through their getters and setters. */
final class BeanProperties {

	private BeanProperties() {
	}

	private static String cap(String name) {
		return Character.toUpperCase(name.charAt(0)) + name.substring(1);
	}

	static Method getter(Class<?> type, String name) {
		for (String prefix : new String[] { "get", "is" }) {
			try {
				return type.getMethod(prefix + cap(name));
			} catch (NoSuchMethodException e) {
				// try the next form
			}
		}
		return null;
	}

	static Method setter(Class<?> type, String name) {
		String setName = "set" + cap(name);
		for (Method m : type.getMethods()) {
			if (m.getName().equals(setName) && m.getParameterCount() == 1) {
				return m;
			}
		}
		return null;
	}

	/** The declared type of the property, or null when the bean has no setter for it. */
	static Class<?> type(Class<?> beanType, String name) {
		Method m = setter(beanType, name);
		return m == null ? null : m.getParameterTypes()[0];
	}

	static Object get(Object bean, String name) throws java.io.IOException {
		Method m = getter(bean.getClass(), name);
		if (m == null) {
			throw new java.io.IOException("No getter for " + name + " in " + bean.getClass().getName());
		}
		try {
			return m.invoke(bean);
		} catch (ReflectiveOperationException e) {
			throw new java.io.IOException("Cannot read " + name + " of " + bean.getClass().getName(), e);
		}
	}

	static void set(Object bean, String name, Object value) throws WebServicesFault {
		Method m = setter(bean.getClass(), name);
		if (m == null) {
			throw new WebServicesFault("No setter for " + name + " in " + bean.getClass().getName());
		}
		Class<?> t = m.getParameterTypes()[0];
		Object v = value;
		if (v instanceof List && t.isArray()) {
			List<?> list = (List<?>) v;
			v = Array.newInstance(t.getComponentType(), list.size());
			for (int i = 0; i < list.size(); i++) {
				Array.set(v, i, list.get(i));
			}
		}
		try {
			m.invoke(bean, v);
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new WebServicesFault("Cannot set " + name + " of " + bean.getClass().getName(), e);
		}
	}

	/**
	 * A public static method of the bean class or, failing that, of its generated
	 * &lt;Bean&gt;_Helper class; null when neither has it.
	 */
	static Method findStatic(Class<?> beanType, String name, Class<?>... params) {
		try {
			return beanType.getMethod(name, params);
		} catch (NoSuchMethodException e) {
			// look at the helper
		}
		try {
			Class<?> helper = Class.forName(beanType.getName() + "_Helper", true, beanType.getClassLoader());
			return helper.getMethod(name, params);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			return null;
		}
	}
}
