/*
 * Client-side SOAP proxy for three remote operations, metaSendObj, metaReceiveObj and meta, built
 * on the IBM web services engine. A static block describes each operation's parameters, return
 * part, SOAP action and wrapped/literal style before any instance exists. The constructor binds a
 * service, engine and connection to one endpoint and registers the XML-to-Java mappings for the
 * request and response beans and two array types. Each public call then gets a cloned
 * per-operation message context from a lazily filled three-slot cache, invokes it, and unwraps the
 * first returned value, converting it if a plain cast fails.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.MessageContext;
import com.ibm.ws.webservices.engine.NoEndPointException;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.description.FaultDesc;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.ArrayDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.ArraySerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BaseSerializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializerFactory;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializerFactory;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.net.URL;
import java.rmi.RemoteException;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.rpc.Service;
import javax.xml.rpc.encoding.TypeMapping;

/**
 * Each instance is tied to the endpoint URL given at construction; the three operation indexes 0,
 * 1 and 2 select both the operation descriptor and the cached message context slot.
 */
public class ECMServiceSoapBindingStub extends Stub implements ECMService {

	/**
	 * Order matters here: the engine must be taken from the service before type mappings and
	 * message contexts use it, and the connection is resolved once for the given endpoint.
	 */
	public ECMServiceSoapBindingStub(URL endpointURL, Service service)
			throws WebServicesFault {
		// A null service is replaced by a fresh engine Service, so the casts below to the engine's
		// Service class hold in that case.
		if (service == null) {
			super.service = new com.ibm.ws.webservices.engine.client.Service();
		} else {
			super.service = service;
		}
		super.engine = ((com.ibm.ws.webservices.engine.client.Service) super.service)
				.getEngine();
		initTypeMapping();
		super.cachedEndpoint = endpointURL;
		super.connection = ((com.ibm.ws.webservices.engine.client.Service) super.service)
				.getConnection(endpointURL);
		// Three slots, one per operation index; the index fields below must stay below this
		// length.
		super.messageContexts = new MessageContext[3];
	}

	/**
	 * Registers four serializer/deserializer pairs under the empty encoding style key, which
	 * matches the empty encoding style each message context is given, so the literal messages can
	 * carry the bean and array types.
	 */
	@SuppressWarnings("unchecked")
	private void initTypeMapping() {
		// The same local variables are reused for each registration, so each block must set every
		// value it needs before creating its factories.
		TypeMapping tm = super.getTypeMapping("");
		Class javaType = null;
		QName xmlType = null;
		QName compQName = null;
		QName compTypeQName = null;
		SerializerFactory sf = null;
		DeserializerFactory df = null;

		javaType = com.prirarix.ecm.ws.ECMRequest.class;
		xmlType = QNameTable.createQName("http://ws.ecm.prirarix.com",
				"ECMRequest");
		sf = (SerializerFactory) BaseSerializerFactory.createFactory(
				BeanSerializerFactory.class, javaType, xmlType);
		df = (DeserializerFactory) BaseDeserializerFactory.createFactory(
				BeanDeserializerFactory.class, javaType, xmlType);
		// A pair is registered when at least one of the two factories could be created; if both
		// are null the Java type gets no mapping.
		if ((sf != null) || (df != null)) {
			tm.register(javaType, xmlType, sf, df);
		}

		// Maps a Java array of byte arrays to a schema array whose items are elements named
		// base64Binary of XML Schema type base64Binary, so each inner byte array travels as one
		// base64 item.
		javaType = byte[][].class;
		xmlType = QNameTable.createQName("http://ws.ecm.prirarix.com",
				"ArrayOf_xsd_base64Binary");
		compQName = QNameTable.createQName("", "base64Binary");
		compTypeQName = QNameTable.createQName(
				"http://www.w3.org/2001/XMLSchema", "base64Binary");
		sf = (SerializerFactory) BaseSerializerFactory.createFactory(
				ArraySerializerFactory.class, javaType, xmlType, compQName,
				compTypeQName);
		df = (DeserializerFactory) BaseDeserializerFactory.createFactory(
				ArrayDeserializerFactory.class, javaType, xmlType, compQName,
				compTypeQName);
		if ((sf != null) || (df != null)) {
			tm.register(javaType, xmlType, sf, df);
		}

		// String arrays map to a schema array of string items; the item element name has no
		// namespace, matching the unqualified names used for parameters.
		javaType = java.lang.String[].class;
		xmlType = QNameTable.createQName("http://ws.ecm.prirarix.com",
				"ArrayOf_xsd_nillable_string");
		compQName = QNameTable.createQName("", "string");
		compTypeQName = QNameTable.createQName(
				"http://www.w3.org/2001/XMLSchema", "string");
		sf = (SerializerFactory) BaseSerializerFactory.createFactory(
				ArraySerializerFactory.class, javaType, xmlType, compQName,
				compTypeQName);
		df = (DeserializerFactory) BaseDeserializerFactory.createFactory(
				ArrayDeserializerFactory.class, javaType, xmlType, compQName,
				compTypeQName);
		if ((sf != null) || (df != null)) {
			tm.register(javaType, xmlType, sf, df);
		}

		// The response bean mapping lets metaReceiveObj deserialize its return part straight into
		// ECMResponse.
		javaType = com.prirarix.ecm.ws.ECMResponse.class;
		xmlType = QNameTable.createQName("http://ws.ecm.prirarix.com",
				"ECMResponse");
		sf = (SerializerFactory) BaseSerializerFactory.createFactory(
				BeanSerializerFactory.class, javaType, xmlType);
		df = (DeserializerFactory) BaseDeserializerFactory.createFactory(
				BeanDeserializerFactory.class, javaType, xmlType);
		if ((sf != null) || (df != null)) {
			tm.register(javaType, xmlType, sf, df);
		}
	}

	/**
	 * Static operation descriptors, assigned once in the static block at class load, before any
	 * constructor or call can read them.
	 */
	private static final OperationDesc _metaSendObjOperation0;
	/**
	 * Slot of messageContexts used as the cached template for metaSendObj.
	 */
	private int _metaSendObjIndex0 = 0;
	private static final OperationDesc _metaReceiveObjOperation1;
	private int _metaReceiveObjIndex1 = 1;
	private static final OperationDesc _metaOperation2;

	/**
	 * Synchronized so that two threads cannot both see an empty slot and build separate templates;
	 * the template is created once per stub instance and reused afterwards.
	 */
	private synchronized Invoke _getmetaSendObjInvoke0(Object[] parameters)
			throws WebServicesFault {
		MessageContext mc = super.messageContexts[_metaSendObjIndex0];
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_metaSendObjOperation0);
			// Sends the SOAP action header with the operation name as its value, and turns off
			// type attributes and multi-reference encoding in the outgoing message.
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("metaSendObj");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			// Lets the base stub copy its own settings into the new template before it is cached.
			super.primeMessageContext(mc);
			super.messageContexts[_metaSendObjIndex0] = mc;
		}
		try {
			// Each call works on a clone, so per-call state set during invocation does not leak
			// into the cached template or into concurrent calls.
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}
		return new Invoke(this, connection, mc, parameters);
	}

	@SuppressWarnings("unchecked")
	public java.lang.String metaSendObj(ECMRequest request) throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Vector _resp = null;

		try {
			_resp = _getmetaSendObjInvoke0(new Object[] { request }).invoke();
		} catch (WebServicesFault wsf) {

			// The fault is rethrown unchanged after its user exception is queried, so callers see
			// the engine fault as a RemoteException.
			wsf.getUserException();
			throw wsf;

		}

		try {
			// The first entry of the response vector holds the return value; if the plain cast
			// throws, the value is passed through the stub's convert to reach String. An empty or
			// null response makes both branches fail and the exception escapes.
			return ((java.lang.String) ((ParamValue) _resp.get(0)).getValue());
		} catch (Exception _exception) {
			return ((java.lang.String) super.convert(
					((ParamValue) _resp.get(0)).getValue(),
					java.lang.String.class));
		}
	}

	/**
	 * Same lazy template and clone scheme as the metaSendObj getter, using slot 1 and the
	 * metaReceiveObj descriptor.
	 */
	private synchronized Invoke _getmetaReceiveObjInvoke1(Object[] parameters)
			throws WebServicesFault {
		MessageContext mc = super.messageContexts[_metaReceiveObjIndex1];
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_metaReceiveObjOperation1);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("metaReceiveObj");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_metaReceiveObjIndex1] = mc;
		}
		try {
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}
		return new Invoke(this, connection, mc, parameters);
	}

	/**
	 * Sends a string and returns an ECMResponse, deserialized through the bean mapping registered
	 * in initTypeMapping, with convert as the fallback when the cast fails.
	 */
	@SuppressWarnings("unchecked")
	public com.prirarix.ecm.ws.ECMResponse metaReceiveObj(String requestXml)
			throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Vector _resp = null;
		try {
			_resp = _getmetaReceiveObjInvoke1(new Object[] { requestXml }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			throw wsf;
		}
		try {
			return ((com.prirarix.ecm.ws.ECMResponse) ((ParamValue) _resp.get(0))
					.getValue());
		} catch (Exception _exception) {
			return ((com.prirarix.ecm.ws.ECMResponse) super.convert(
					((ParamValue) _resp.get(0)).getValue(),
					com.prirarix.ecm.ws.ECMResponse.class));
		}
	}

	/**
	 * Slot of messageContexts for the meta operation; declared here rather than with the other
	 * index fields, and initialized before any instance method can run.
	 */
	private int _metaIndex2 = 2;

	/**
	 * Same lazy template and clone scheme, slot 2, with SOAP action meta.
	 */
	private synchronized Invoke _getmetaInvoke2(Object[] parameters)
			throws WebServicesFault {
		MessageContext mc = super.messageContexts[_metaIndex2];
		if (mc == null) {
			mc = new MessageContext(super.engine);
			mc.setOperation(_metaOperation2);
			mc.setUseSOAPAction(true);
			mc.setSOAPActionURI("meta");
			mc.setEncodingStyle("");
			mc.setProperty("send_type_attr", Boolean.FALSE);
			mc.setProperty("sendMultiRefs", Boolean.FALSE);
			super.primeMessageContext(mc);
			super.messageContexts[_metaIndex2] = mc;
		}
		try {
			mc = (MessageContext) mc.clone();
		} catch (CloneNotSupportedException cnse) {
			throw WebServicesFault.makeFault(cnse);
		}
		return new Invoke(this, connection, mc, parameters);
	}

	/**
	 * String in, string out; the request travels as a literal XML Schema string part, so any
	 * markup in it is carried as text content of that part.
	 */
	@SuppressWarnings("unchecked")
	public java.lang.String meta(String requestXml) throws RemoteException {
		if (super.cachedEndpoint == null) {
			throw new NoEndPointException();
		}
		Vector _resp = null;
		try {
			_resp = _getmetaInvoke2(new Object[] { requestXml }).invoke();
		} catch (WebServicesFault wsf) {
			wsf.getUserException();
			throw wsf;
		}
		try {
			return ((java.lang.String) ((ParamValue) _resp.get(0)).getValue());
		} catch (Exception _exception) {
			return ((java.lang.String) super.convert(
					((ParamValue) _resp.get(0)).getValue(),
					java.lang.String.class));
		}
	}

	static {
		// Operation 0 takes one input part, an ECMRequest element in the service namespace with an
		// unqualified element name request, and returns an unqualified metaSendObjReturn string.
		ParameterDesc[] _params0 = new ParameterDesc[] { new ParameterDesc(
				QNameTable.createQName("", "request"),
				ParameterDesc.IN,
				QNameTable.createQName("http://ws.ecm.prirarix.com",
						"ECMRequest"),
				ECMRequest.class, false, false, false, false, true, false), };
		_params0[0].setOption("partName", "ECMRequest");
		_params0[0].setOption("partQNameString",
				"{http://ws.ecm.prirarix.com}ECMRequest");
		ParameterDesc _returnDesc0 = new ParameterDesc(
				QNameTable.createQName("", "metaSendObjReturn"), ParameterDesc.OUT,
				QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
						"string"), java.lang.String.class, true, false, false,
				false, true, false);
		_returnDesc0.setOption("partName", "string");
		_returnDesc0.setOption("partQNameString",
				"{http://www.w3.org/2001/XMLSchema}string");
		// An empty fault list means no operation maps a SOAP fault to a declared checked
		// exception; faults reach callers only as WebServicesFault.
		FaultDesc[] _faults0 = new FaultDesc[0];

		// The first name is the Java method, the QName is the wrapper element, and the last
		// argument matches the SOAP action string set in the message context.
		_metaSendObjOperation0 = new OperationDesc("metaSendObj", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "metaSendObj"), _params0, _returnDesc0, _faults0,
				"metaSendObj");
		_metaSendObjOperation0.setOption("inputMessageQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaSendObjRequest"));
		// The input and output message names and QNames given here identify the request and
		// response messages for this operation.
		_metaSendObjOperation0.setOption("outputName", "metaSendObjResponse");
		_metaSendObjOperation0.setOption("targetNamespace",
				"http://ws.ecm.prirarix.com");
		_metaSendObjOperation0.setOption("buildNum", "cf10631.06");
		_metaSendObjOperation0.setOption("ServiceQName", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
		_metaSendObjOperation0.setOption("outputMessageQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaSendObjResponse"));
		_metaSendObjOperation0.setOption("inputName", "metaSendObjRequest");
		_metaSendObjOperation0.setOption("usingAddressing", "false");
		_metaSendObjOperation0.setOption("portTypeQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
		// Wrapped literal style: parameters are children of an element named after the operation
		// and are sent without encoding rules, consistent with the empty encoding style.
		_metaSendObjOperation0.setUse(Use.LITERAL);
		_metaSendObjOperation0.setStyle(Style.WRAPPED);

		// Operation 1 takes one unqualified string part named requestXml and returns its result
		// typed as the ECMResponse element.
		ParameterDesc[] _params1 = new ParameterDesc[] { new ParameterDesc(
				QNameTable.createQName("", "requestXml"), ParameterDesc.IN,
				QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
						"string"), java.lang.String.class, false, false, false,
				false, true, false), };
		_params1[0].setOption("partName", "string");
		_params1[0].setOption("partQNameString",
				"{http://www.w3.org/2001/XMLSchema}string");
		ParameterDesc _returnDesc1 = new ParameterDesc(
				QNameTable.createQName("", "metaReceiveObjReturn"), ParameterDesc.OUT,
				QNameTable.createQName("http://ws.ecm.prirarix.com",
						"ECMResponse"),
				com.prirarix.ecm.ws.ECMResponse.class, true, false, false,
				false, true, false);
		_returnDesc1.setOption("partName", "ECMResponse");
		_returnDesc1.setOption("partQNameString",
				"{http://ws.ecm.prirarix.com}ECMResponse");
		FaultDesc[] _faults1 = new FaultDesc[0];

		_metaReceiveObjOperation1 = new OperationDesc("metaReceiveObj",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObj"), _params1, _returnDesc1, _faults1,
				"metaReceiveObj");
		_metaReceiveObjOperation1.setOption("inputMessageQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObjRequest"));
		_metaReceiveObjOperation1.setOption("outputName",
				"metaReceiveObjResponse");
		_metaReceiveObjOperation1.setOption("targetNamespace",
				"http://ws.ecm.prirarix.com");
		_metaReceiveObjOperation1.setOption("buildNum", "cf10631.06");
		_metaReceiveObjOperation1.setOption("ServiceQName", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
		_metaReceiveObjOperation1.setOption("outputMessageQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaReceiveObjResponse"));
		_metaReceiveObjOperation1.setOption("inputName", "metaReceiveObjRequest");
		_metaReceiveObjOperation1.setOption("usingAddressing", "false");
		_metaReceiveObjOperation1.setOption("portTypeQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
		_metaReceiveObjOperation1.setUse(Use.LITERAL);
		_metaReceiveObjOperation1.setStyle(Style.WRAPPED);

		// Operation 2 mirrors operation 1 on input but returns a plain string named metaReturn.
		ParameterDesc[] _params2 = new ParameterDesc[] { new ParameterDesc(
				QNameTable.createQName("", "requestXml"), ParameterDesc.IN,
				QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
						"string"), java.lang.String.class, false, false, false,
				false, true, false), };
		_params2[0].setOption("partName", "string");
		_params2[0].setOption("partQNameString",
				"{http://www.w3.org/2001/XMLSchema}string");
		ParameterDesc _returnDesc2 = new ParameterDesc(
				QNameTable.createQName("", "metaReturn"), ParameterDesc.OUT,
				QNameTable.createQName("http://www.w3.org/2001/XMLSchema",
						"string"), java.lang.String.class, true, false, false,
				false, true, false);
		_returnDesc2.setOption("partName", "string");
		_returnDesc2.setOption("partQNameString",
				"{http://www.w3.org/2001/XMLSchema}string");
		FaultDesc[] _faults2 = new FaultDesc[0];

		_metaOperation2 = new OperationDesc("meta", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "meta"), _params2, _returnDesc2, _faults2, "meta");
		_metaOperation2.setOption("inputMessageQName", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "metaRequest"));
		_metaOperation2.setOption("outputName", "metaResponse");
		_metaOperation2.setOption("targetNamespace",
				"http://ws.ecm.prirarix.com");
		_metaOperation2.setOption("buildNum", "cf10631.06");
		_metaOperation2.setOption("ServiceQName", QNameTable
				.createQName("http://ws.ecm.prirarix.com", "ECMServiceService"));
		_metaOperation2.setOption("outputMessageQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "metaResponse"));
		_metaOperation2.setOption("inputName", "metaRequest");
		_metaOperation2.setOption("usingAddressing", "false");
		_metaOperation2.setOption("portTypeQName",
				QNameTable.createQName("http://ws.ecm.prirarix.com", "ECMService"));
		_metaOperation2.setUse(Use.LITERAL);
		_metaOperation2.setStyle(Style.WRAPPED);

	}
}
