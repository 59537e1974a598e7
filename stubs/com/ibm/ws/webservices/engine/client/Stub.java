/*
 * Stand-in for the WebSphere web services engine's stub base class: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.encoding.TypeMappingImpl;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.lang.reflect.Array;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Base of generated stubs: endpoint, connection, per-stub type mappings (one per encoding
 * style), JAX-RPC stub properties and the {@link Invoke} that runs one call. Setting the endpoint
 * address property rebinds the connection.
 */
public abstract class Stub implements javax.xml.rpc.Stub {

	protected javax.xml.rpc.Service service;
	protected WebServicesEngine engine;
	protected URL cachedEndpoint;
	protected Connection connection;
	protected MessageContext[] messageContexts;

	private final Map<String, TypeMappingImpl> typeMappings = new HashMap<>();
	private final Map<String, Object> properties = new HashMap<>();
	private String portName;

	protected synchronized TypeMapping getTypeMapping(String encodingStyle) {
		String key = encodingStyle == null ? "" : encodingStyle;
		TypeMappingImpl tm = typeMappings.get(key);
		if (tm == null) {
			tm = new TypeMappingImpl();
			tm.setSupportedEncodings(new String[] { key });
			typeMappings.put(key, tm);
		}
		return tm;
	}

	/** Gives a new message context the type mapping of its encoding style. */
	protected void primeMessageContext(MessageContext mc) {
		mc.setTypeMapping(getTypeMapping(mc.getEncodingStyle()));
	}

	/** Coerces a result: a List or array to an array of destClass, anything to a String. */
	protected Object convert(Object arg, Class destClass) {
		if (arg == null || destClass.isInstance(arg)) {
			return arg;
		}
		if (destClass.isArray()) {
			Object[] items = arg instanceof List ? ((List<?>) arg).toArray()
					: arg.getClass().isArray() ? toObjects(arg) : null;
			if (items != null) {
				Object out = Array.newInstance(destClass.getComponentType(), items.length);
				for (int i = 0; i < items.length; i++) {
					Array.set(out, i, items[i]);
				}
				return out;
			}
		}
		if (destClass == String.class) {
			return arg.toString();
		}
		throw new JAXRPCException("Cannot convert " + arg.getClass().getName() + " to " + destClass.getName());
	}

	private static Object[] toObjects(Object array) {
		Object[] o = new Object[Array.getLength(array)];
		for (int i = 0; i < o.length; i++) {
			o[i] = Array.get(array, i);
		}
		return o;
	}

	public String getPortName() {
		return portName;
	}

	public void setPortName(String portName) {
		this.portName = portName;
	}

	@Override
	public synchronized void _setProperty(String name, Object value) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			try {
				cachedEndpoint = value == null ? null : value instanceof URL ? (URL) value : new URL(value.toString());
				connection = service instanceof Service ? ((Service) service).getConnection(cachedEndpoint)
						: new Connection(cachedEndpoint);
			} catch (MalformedURLException | WebServicesFault e) {
				throw new JAXRPCException("Bad endpoint address " + value, e);
			}
		} else if (value == null) {
			properties.remove(name);
		} else {
			properties.put(name, value);
		}
	}

	@Override
	public synchronized Object _getProperty(String name) {
		if (ENDPOINT_ADDRESS_PROPERTY.equals(name)) {
			return cachedEndpoint == null ? null : cachedEndpoint.toString();
		}
		return properties.get(name);
	}

	@Override
	public synchronized Iterator _getPropertyNames() {
		List<String> names = new ArrayList<>(properties.keySet());
		if (cachedEndpoint != null) {
			names.add(ENDPOINT_ADDRESS_PROPERTY);
		}
		return names.iterator();
	}

	private synchronized Map<String, Object> propertySnapshot() {
		return new HashMap<>(properties);
	}

	/**
	 * One call of an operation: the stub's current properties (user name, password, timeout)
	 * are laid over the (per call) message context, then the engine sends the parameters over
	 * the connection. The result holds the return value first, then any out values.
	 */
	public static class Invoke {

		private final Stub stub;
		private final Connection connection;
		private final MessageContext mc;
		private final Object[] parameters;

		public Invoke(Stub stub, Connection connection, MessageContext mc, Object[] parameters) {
			this.stub = stub;
			this.connection = connection;
			this.mc = mc;
			this.parameters = parameters;
		}

		public Vector<ParamValue> invoke() throws WebServicesFault {
			for (Map.Entry<String, Object> p : stub.propertySnapshot().entrySet()) {
				mc.setProperty(p.getKey(), p.getValue());
			}
			WebServicesEngine e = mc.getEngine() != null ? mc.getEngine() : stub.engine;
			return e.invoke(mc, connection, parameters);
		}
	}
}
