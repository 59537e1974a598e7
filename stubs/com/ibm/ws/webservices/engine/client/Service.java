/*
 * Stand-in for the WebSphere web services engine's client service: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.WebServicesEngine;
import com.ibm.ws.webservices.engine.WebServicesFault;

import java.net.URL;
import java.rmi.Remote;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * The service generated stubs run on: it owns the engine and hands out connections. It knows
 * no ports of its own, and dynamic (Call) invocation is not part of this stand-in.
 */
public class Service implements javax.xml.rpc.Service {

	private final WebServicesEngine engine = new WebServicesEngine();

	public WebServicesEngine getEngine() {
		return engine;
	}

	/** A connection to endpoint (which may be null: calls then fail with NoEndPointException). */
	public Connection getConnection(URL endpoint) throws WebServicesFault {
		return new Connection(endpoint);
	}

	@Override
	public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
		throw new ServiceException("No port " + portName + " in this service");
	}

	@Override
	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		throw new ServiceException("No port for " + serviceEndpointInterface + " in this service");
	}

	@Override
	public Call[] getCalls(QName portName) throws ServiceException {
		throw dynamicCalls();
	}

	@Override
	public Call createCall(QName portName) throws ServiceException {
		throw dynamicCalls();
	}

	@Override
	public Call createCall(QName portName, QName operationName) throws ServiceException {
		throw dynamicCalls();
	}

	@Override
	public Call createCall(QName portName, String operationName) throws ServiceException {
		throw dynamicCalls();
	}

	@Override
	public Call createCall() throws ServiceException {
		throw dynamicCalls();
	}

	protected static ServiceException dynamicCalls() {
		return new ServiceException("Dynamic invocation (Call) is not supported; use the generated stub");
	}

	@Override
	public QName getServiceName() {
		return null;
	}

	@Override
	public Iterator getPorts() throws ServiceException {
		return Collections.emptyIterator();
	}

	@Override
	public URL getWSDLDocumentLocation() {
		return null;
	}

	/** Type mappings live in each stub (see {@link Stub}); there is no registry here. */
	@Override
	public TypeMappingRegistry getTypeMappingRegistry() {
		return null;
	}

	@Override
	public HandlerRegistry getHandlerRegistry() {
		return null;
	}
}
