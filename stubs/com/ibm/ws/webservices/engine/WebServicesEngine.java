/*
 * Stand-in for the WebSphere web services engine's client engine: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine;

import com.ibm.ws.webservices.engine.client.Connection;
import com.ibm.ws.webservices.engine.description.OperationDesc;
import com.ibm.ws.webservices.engine.description.ParameterDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializationContext;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.enumtype.Style;
import com.ibm.ws.webservices.engine.enumtype.Use;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.engine.xmlsoap.ext.ParamValue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes one SOAP 1.1 document/literal call: writes the envelope (in WRAPPED style the in parts
 * are children of the operation's element), posts it with the SOAPAction, parses the answer and
 * reads the return part (first in the result) and any out parts through the type mapping. A SOAP
 * fault, an HTTP error or an unreadable answer becomes a {@link WebServicesFault}.
 */
public class WebServicesEngine {

	/** Connect and read timeout when the call sets no {@link Constants#TIMEOUT}. */
	public static final int DEFAULT_TIMEOUT_MS = 300000;

	public Vector<ParamValue> invoke(MessageContext mc, Connection connection, Object[] parameters)
			throws WebServicesFault {
		if (connection == null || connection.getURL() == null) {
			throw new NoEndPointException();
		}
		OperationDesc op = mc.getOperation();
		// This stub answers encoded use with a fault before anything is sent. JAX-RPC 1.1 engines
		// such as WebSphere's also support SOAP-encoded operations.
		if (op.getUse() == Use.ENCODED) {
			throw new WebServicesFault("Only literal use is supported: " + op.getName());
		}
		Connection.Reply reply;
		try {
			byte[] request = writeRequest(mc, op, parameters);
			String action = mc.getUseSOAPAction() ? mc.getSOAPActionURI() : null;
			Object t = mc.getProperty(Constants.TIMEOUT);
			int timeout = t instanceof Number ? ((Number) t).intValue()
					: t != null ? Integer.parseInt(t.toString()) : DEFAULT_TIMEOUT_MS;
			reply = connection.post(request, action, timeout,
					(String) mc.getProperty(javax.xml.rpc.Stub.USERNAME_PROPERTY),
					(String) mc.getProperty(javax.xml.rpc.Stub.PASSWORD_PROPERTY));
		} catch (IOException | RuntimeException e) {
			throw WebServicesFault.makeFault(e);
		}
		return readResponse(mc, op, reply);
	}

	private static byte[] writeRequest(MessageContext mc, OperationDesc op, Object[] parameters) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		Writer w = new OutputStreamWriter(bos, StandardCharsets.UTF_8);
		w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		SerializationContext ctx = new SerializationContext(w, mc);
		ctx.declareNamespace("soapenv", Constants.NS_SOAP_ENV);
		ctx.declareNamespace("xsd", Constants.NS_XSD);
		ctx.declareNamespace("xsi", Constants.NS_XSI);
		ctx.startElement(Constants.SOAP_ENVELOPE, null);
		ctx.startElement(Constants.SOAP_BODY, null);
		boolean wrapped = op.getStyle() != Style.DOCUMENT;
		if (wrapped) {
			ctx.startElement(op.getElementQName(), null);
		}
		int k = 0;
		for (ParameterDesc p : op.getParameters()) {
			if (p.getMode() == ParameterDesc.OUT) {
				continue;
			}
			if (parameters == null || k >= parameters.length) {
				throw new IOException("Too few arguments for " + op.getName());
			}
			ctx.serialize(p.getQName(), null, parameters[k++], p.getTypeQName(), true, null);
		}
		if (parameters != null && k != parameters.length) {
			throw new IOException("Too many arguments for " + op.getName());
		}
		if (wrapped) {
			ctx.endElement();
		}
		ctx.endElement();
		ctx.endElement();
		w.flush();
		return bos.toByteArray();
	}

	private static Vector<ParamValue> readResponse(MessageContext mc, OperationDesc op, Connection.Reply reply)
			throws WebServicesFault {
		String http = "HTTP " + reply.status() + (reply.message() == null ? "" : " " + reply.message());
		if (reply.body().length == 0) {
			throw new WebServicesFault(http + " without a SOAP message");
		}
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			doc = b.parse(new ByteArrayInputStream(reply.body()));
		} catch (Exception e) {
			throw new WebServicesFault(http + ", not a SOAP message: " + e.getMessage(), e);
		}
		Element env = doc.getDocumentElement();
		if (!Constants.SOAP_ENVELOPE.equals(DeserializationContext.getQName(env))) {
			throw new WebServicesFault(http + ", not a SOAP 1.1 envelope: " + DeserializationContext.getQName(env));
		}
		Element body = null;
		for (Element e : DeserializationContext.childElements(env)) {
			if (Constants.SOAP_BODY.equals(DeserializationContext.getQName(e))) {
				body = e;
			}
		}
		if (body == null) {
			throw new WebServicesFault(http + ", SOAP envelope without a body");
		}
		List<Element> content = DeserializationContext.childElements(body);
		if (!content.isEmpty() && Constants.SOAP_FAULT.equals(DeserializationContext.getQName(content.get(0)))) {
			throw toFault(content.get(0));
		}
		if (reply.status() / 100 != 2) {
			throw new WebServicesFault(http);
		}
		Element container = body;
		if (op.getStyle() != Style.DOCUMENT) {
			if (content.isEmpty()) {
				throw new WebServicesFault("Empty SOAP body in the answer to " + op.getName());
			}
			container = content.get(0);
		}
		DeserializationContext dctx = new DeserializationContext(mc.getTypeMapping());
		ParameterDesc ret = op.getReturnParamDesc();
		Object retValue = null;
		List<ParamValue> outs = new ArrayList<>();
		for (Element e : DeserializationContext.childElements(container)) {
			QName q = DeserializationContext.getQName(e);
			if (ret != null && q.equals(ret.getQName())) {
				retValue = dctx.deserialize(e, ret.getTypeQName(), ret.getJavaType());
				continue;
			}
			ParameterDesc out = null;
			for (ParameterDesc p : op.getParameters()) {
				if (p.getMode() != ParameterDesc.IN && q.equals(p.getQName())) {
					out = p;
				}
			}
			if (out == null) {
				throw new WebServicesFault("Unexpected element " + q + " in the answer to " + op.getName());
			}
			outs.add(new ParamValue(q, dctx.deserialize(e, out.getTypeQName(), out.getJavaType())));
		}
		Vector<ParamValue> result = new Vector<>();
		if (ret != null) {
			result.add(new ParamValue(ret.getQName(), retValue));
		}
		result.addAll(outs);
		return result;
	}

	private static WebServicesFault toFault(Element fault) {
		String code = null;
		String string = null;
		String actor = null;
		String detail = null;
		QName codeQName = Constants.FAULT_SERVER;
		for (Element e : DeserializationContext.childElements(fault)) {
			String name = e.getLocalName();
			if ("faultcode".equals(name)) {
				code = DeserializationContext.getText(e).trim();
				int colon = code.indexOf(':');
				String uri = e.lookupNamespaceURI(colon < 0 ? null : code.substring(0, colon));
				codeQName = QNameTable.createQName(uri == null ? "" : uri, code.substring(colon + 1));
			} else if ("faultstring".equals(name)) {
				string = DeserializationContext.getText(e);
			} else if ("faultactor".equals(name)) {
				actor = DeserializationContext.getText(e);
			} else if ("detail".equals(name)) {
				detail = e.getTextContent();
			}
		}
		return new WebServicesFault(codeQName, string != null ? string : "SOAP fault " + code, actor, detail);
	}
}
