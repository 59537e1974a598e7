/*
 * Stand-in for the WebSphere web services engine's protocol agnostic service: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.multiprotocol;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.client.Service;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

/**
 * Base of generated service locators. It builds the generated SOAP stub of a port (by class
 * name, constructor (URL, javax.xml.rpc.Service)) on this service, so all stubs of a locator
 * share its engine. Only the SOAP over HTTP binding is available.
 */
public abstract class AgnosticService extends Service {

	protected ServiceContext context;

	protected AgnosticService(QName serviceName) {
		this(new ServiceContext(serviceName));
	}

	protected AgnosticService(ServiceContext context) {
		this.context = context;
	}

	protected Remote getStub(String portName, String bindingNamespace, Class serviceEndpointInterface,
			String stubClassName, String address) throws ServiceException {
		if (bindingNamespace != null && !Constants.NS_WSDL_SOAP.equals(bindingNamespace)) {
			throw new ServiceException("Port " + portName + ": unsupported binding " + bindingNamespace);
		}
		try {
			ClassLoader cl = serviceEndpointInterface.getClassLoader();
			Class<?> c = Class.forName(stubClassName, true, cl);
			URL url = address == null ? null : new URL(address);
			Object stub = c.getConstructor(URL.class, javax.xml.rpc.Service.class).newInstance(url, this);
			if (!serviceEndpointInterface.isInstance(stub)) {
				throw new ServiceException(stubClassName + " does not implement " + serviceEndpointInterface.getName());
			}
			return (Remote) stub;
		} catch (InvocationTargetException e) {
			throw new ServiceException("Cannot create the stub of port " + portName + ": " + e.getCause(), e.getCause());
		} catch (ReflectiveOperationException | MalformedURLException e) {
			throw new ServiceException("Cannot create the stub of port " + portName + ": " + e, e);
		}
	}

	/** A dynamic call for an operation of a port; not part of this stand-in. */
	protected Call createCall(QName portName, String operationName, String inputMessageName)
			throws ServiceException {
		throw dynamicCalls();
	}
}
