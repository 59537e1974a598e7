/*
 * Stand-in for the ECM server's SOAP web service (ECMService): a small working replacement, not
 * the vendor's code. SOAP 1.1, document/literal wrapped, over the JDK's HTTP server; the work is
 * done by a Backend.
 */
package ecm.standin;

import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers the three operations of ECMService at http://host:port + path:
 * <ul>
 * <li>meta(requestXml) returns metaReturn = the backend's answer XML;</li>
 * <li>metaSendObj(request: bytes, filenames, requestXml) hands the objects (name to bytes) to the
 * backend and returns metaSendObjReturn = the answer XML;</li>
 * <li>metaReceiveObj(requestXml) returns metaReceiveObjReturn: the answer's objects as
 * filenames + bytes (always present, possibly empty) and responseXml.</li>
 * </ul>
 * The operation is taken from the body's wrapper element {http://ws.ecm.prirarix.com}name; a
 * SOAPAction header naming another operation is refused. Parts are unqualified elements, array
 * items are elements base64Binary / string, null is xsi:nil. Any failure is answered with a
 * SOAP 1.1 fault and HTTP 500 (faultcode Client for a bad request, Server otherwise).
 */
public class SoapEndpoint {

	static final String NS = "http://ws.ecm.prirarix.com";
	static final String NS_SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	/** A fault for a request the endpoint cannot take (faultcode Client). */
	private static final class ClientFault extends Exception {
		private static final long serialVersionUID = 1L;

		ClientFault(String message) {
			super(message);
		}
	}

	private final String host;
	private final int port;
	private final String path;
	private final Backend backend;
	private HttpServer server;
	private ExecutorService executor;

	public SoapEndpoint(String host, int port, String path, Backend backend) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.backend = backend;
	}

	public synchronized void start() throws IOException {
		if (server != null) {
			return;
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(host, port), 0);
		s.createContext(path, this::handle);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "soap-endpoint");
			t.setDaemon(true);
			return t;
		});
		s.setExecutor(executor);
		s.start();
		server = s;
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
		}
	}

	/** The bound port (useful when started with port 0), or -1 when not running. */
	public synchronized int getPort() {
		return server == null ? -1 : server.getAddress().getPort();
	}

	private void handle(HttpExchange ex) throws IOException {
		try (InputStream in = ex.getRequestBody()) {
			byte[] body = in.readAllBytes();
			String answer;
			int status = 200;
			try {
				if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
					throw new ClientFault("Only POST is accepted, not " + ex.getRequestMethod());
				}
				answer = dispatch(body, ex.getRequestHeaders().getFirst("SOAPAction"));
			} catch (ClientFault e) {
				status = 500;
				answer = fault("Client", e.getMessage());
			} catch (Exception e) {
				status = 500;
				answer = fault("Server", e.getMessage() != null ? e.getMessage() : e.toString());
			}
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		} finally {
			ex.close();
		}
	}

	private String dispatch(byte[] body, String soapAction) throws Exception {
		Element op = operationElement(body);
		String name = op.getLocalName();
		if (soapAction == null) {
			throw new ClientFault("SOAPAction header missing");
		}
		String action = soapAction.trim();
		if (action.length() >= 2 && action.startsWith("\"") && action.endsWith("\"")) {
			action = action.substring(1, action.length() - 1);
		}
		if (!action.isEmpty() && !action.equals(name)) {
			throw new ClientFault("SOAPAction " + soapAction + " does not match operation " + name);
		}
		switch (name) {
		case "meta": {
			String xml = text(part(op, "requestXml"));
			Backend.Answer a = backend.handle(xml, new LinkedHashMap<>());
			return envelope("metaResponse", simple("metaReturn", a.xml));
		}
		case "metaSendObj": {
			Element request = part(op, "request");
			if (request == null || isNil(request)) {
				throw new ClientFault("metaSendObj without request");
			}
			String xml = text(part(request, "requestXml"));
			List<String> names = items(part(request, "filenames"), "string");
			List<String> data = items(part(request, "bytes"), "base64Binary");
			if (names.size() != data.size()) {
				throw new ClientFault(names.size() + " filenames but " + data.size() + " objects");
			}
			Map<String, byte[]> objects = new LinkedHashMap<>();
			for (int i = 0; i < names.size(); i++) {
				if (names.get(i) == null) {
					throw new ClientFault("Object " + i + " has no filename");
				}
				objects.put(names.get(i), data.get(i) == null ? null : decode(data.get(i)));
			}
			Backend.Answer a = backend.handle(xml, objects);
			return envelope("metaSendObjResponse", simple("metaSendObjReturn", a.xml));
		}
		case "metaReceiveObj": {
			String xml = text(part(op, "requestXml"));
			Backend.Answer a = backend.handle(xml, new LinkedHashMap<>());
			StringBuilder bytes = new StringBuilder("<bytes>");
			StringBuilder names = new StringBuilder("<filenames>");
			if (a.objects != null) {
				for (Map.Entry<String, byte[]> o : a.objects.entrySet()) {
					bytes.append(simple("base64Binary",
							o.getValue() == null ? null : Base64.getEncoder().encodeToString(o.getValue())));
					names.append(simple("string", o.getKey()));
				}
			}
			bytes.append("</bytes>");
			names.append("</filenames>");
			String ret = "<metaReceiveObjReturn>" + bytes + names + simple("responseXml", a.xml)
					+ "</metaReceiveObjReturn>";
			return envelope("metaReceiveObjResponse", ret);
		}
		default:
			throw new ClientFault("Unknown operation " + name);
		}
	}

	/** The wrapper element (first child of the SOAP body) of an ECMService operation. */
	private static Element operationElement(byte[] body) throws Exception {
		Document doc;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(body));
		} catch (Exception e) {
			throw new ClientFault("Not an XML message: " + e.getMessage());
		}
		Element env = doc.getDocumentElement();
		if (!NS_SOAP_ENV.equals(env.getNamespaceURI()) || !"Envelope".equals(env.getLocalName())) {
			throw new ClientFault("Not a SOAP 1.1 envelope");
		}
		for (Element e : children(env)) {
			if (NS_SOAP_ENV.equals(e.getNamespaceURI()) && "Body".equals(e.getLocalName())) {
				List<Element> content = children(e);
				if (content.isEmpty() || !NS.equals(content.get(0).getNamespaceURI())) {
					throw new ClientFault("The SOAP body holds no ECMService operation");
				}
				return content.get(0);
			}
		}
		throw new ClientFault("SOAP envelope without a body");
	}

	private static List<Element> children(Element e) {
		List<Element> list = new ArrayList<>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}

	/** The unqualified child element name of parent, or null. */
	private static Element part(Element parent, String name) {
		for (Element e : children(parent)) {
			String ns = e.getNamespaceURI();
			if ((ns == null || ns.isEmpty()) && name.equals(e.getLocalName())) {
				return e;
			}
		}
		return null;
	}

	private static boolean isNil(Element e) {
		String nil = e.getAttributeNS(NS_XSI, "nil");
		return "true".equals(nil) || "1".equals(nil);
	}

	/** The text of a simple element; null when absent or xsi:nil. */
	private static String text(Element e) {
		if (e == null || isNil(e)) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString();
	}

	/** The item texts of an array element (null items stay null); empty when the array is absent or nil. */
	private static List<String> items(Element array, String itemName) throws ClientFault {
		List<String> list = new ArrayList<>();
		if (array == null || isNil(array)) {
			return list;
		}
		for (Element e : children(array)) {
			if (!itemName.equals(e.getLocalName())) {
				throw new ClientFault("Unexpected item " + e.getLocalName() + " in " + array.getLocalName());
			}
			list.add(text(e));
		}
		return list;
	}

	private static byte[] decode(String base64) throws ClientFault {
		try {
			return Base64.getMimeDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new ClientFault("Bad base64 data: " + e.getMessage());
		}
	}

	private static String envelope(String wrapper, String content) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP_ENV + "\" xmlns:xsi=\"" + NS_XSI + "\">"
				+ "<soapenv:Body><p:" + wrapper + " xmlns:p=\"" + NS + "\">" + content + "</p:" + wrapper + ">"
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	private static String simple(String name, String value) {
		if (value == null) {
			return "<" + name + " xsi:nil=\"true\"/>";
		}
		return "<" + name + ">" + SerializationContext.escape(value, false) + "</" + name + ">";
	}

	private static String fault(String code, String message) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"" + NS_SOAP_ENV + "\"><soapenv:Body><soapenv:Fault>"
				+ "<faultcode>soapenv:" + code + "</faultcode>"
				+ "<faultstring>" + SerializationContext.escape(message, false) + "</faultstring>"
				+ "</soapenv:Fault></soapenv:Body></soapenv:Envelope>";
	}
}
