/*
 * Stand-in for the WebSphere web services engine's serialization context: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.MessageContext;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.SerializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes XML to a character stream. Namespaced names get a prefix (declared on the first element
 * that needs it); no default namespace is ever declared, so a name with an empty namespace is
 * written unprefixed and stays unqualified. Values go through the serializers of the message's
 * type mapping, simple values are written as text.
 */
public class SerializationContext {

	private static final class Frame {
		final String tag;
		final Map<String, String> declared;

		Frame(String tag, Map<String, String> declared) {
			this.tag = tag;
			this.declared = declared;
		}
	}

	private final Writer writer;
	private final TypeMapping typeMapping;
	private final boolean sendXSIType;
	private final Deque<Frame> open = new ArrayDeque<>();
	/** Namespace URI to prefix, declared on the next start tag. */
	private final Map<String, String> pending = new LinkedHashMap<>();
	private int prefixCount;

	public SerializationContext(Writer writer, MessageContext mc) {
		this.writer = writer;
		this.typeMapping = mc.getTypeMapping();
		this.sendXSIType = Boolean.TRUE.equals(mc.getProperty(Constants.SEND_TYPE_ATTR));
	}

	public boolean shouldSendXSIType() {
		return sendXSIType;
	}

	public TypeMapping getTypeMapping() {
		return typeMapping;
	}

	/** Declares prefix for uri on the next start tag. */
	public void declareNamespace(String prefix, String uri) {
		pending.put(uri, prefix);
	}

	/** The prefixed form of q; a prefix not yet in scope is declared on the next start tag. */
	public String qName2String(QName q) {
		String uri = q.getNamespaceURI();
		if (uri == null || uri.isEmpty()) {
			return q.getLocalPart();
		}
		return prefixFor(uri) + ":" + q.getLocalPart();
	}

	private String prefixFor(String uri) {
		String p = pending.get(uri);
		if (p != null) {
			return p;
		}
		for (Frame f : open) {
			p = f.declared.get(uri);
			if (p != null) {
				return p;
			}
		}
		p = "ns" + (++prefixCount);
		pending.put(uri, p);
		return p;
	}

	public void startElement(QName name, Attributes attributes) throws IOException {
		String tag = qName2String(name);
		StringBuilder attrs = new StringBuilder();
		if (attributes != null) {
			for (int i = 0; i < attributes.getLength(); i++) {
				String uri = attributes.getURI(i);
				String local = attributes.getLocalName(i);
				if (local == null || local.isEmpty()) {
					local = attributes.getQName(i);
				}
				if (local.equals("xmlns") || local.startsWith("xmlns:")) {
					continue;
				}
				String attrName = (uri == null || uri.isEmpty()) ? local : prefixFor(uri) + ":" + local;
				attrs.append(' ').append(attrName).append("=\"").append(escape(attributes.getValue(i), true))
						.append('"');
			}
		}
		StringBuilder sb = new StringBuilder();
		sb.append('<').append(tag);
		Map<String, String> declared = new LinkedHashMap<>(pending);
		for (Map.Entry<String, String> d : declared.entrySet()) {
			sb.append(" xmlns:").append(d.getValue()).append("=\"").append(escape(d.getKey(), true)).append('"');
		}
		pending.clear();
		sb.append(attrs).append('>');
		writer.write(sb.toString());
		open.push(new Frame(tag, declared));
	}

	public void endElement() throws IOException {
		Frame f = open.pop();
		writer.write("</" + f.tag + ">");
	}

	/** An element with text content; null text gives an xsi:nil element. */
	public void simpleElement(QName name, Attributes attributes, String text) throws IOException {
		if (text == null) {
			startElement(name, withAttribute(attributes, Constants.NS_XSI, "nil", "true"));
		} else {
			startElement(name, attributes);
			writeText(text);
		}
		endElement();
	}

	public void writeText(String text) throws IOException {
		writer.write(escape(text, false));
	}

	/**
	 * Writes value as element name of type xmlType: through the registered serializer, or as text
	 * for a simple value. A null value gives an xsi:nil element when sendNull, otherwise nothing.
	 * sendType (null: the context's setting) adds xsi:type.
	 */
	public void serialize(QName name, Attributes attributes, Object value, QName xmlType, boolean sendNull,
			Boolean sendType) throws IOException {
		if (value == null) {
			if (sendNull) {
				startElement(name, withAttribute(attributes, Constants.NS_XSI, "nil", "true"));
				endElement();
			}
			return;
		}
		Attributes attrs = attributes;
		boolean typed = sendType != null ? sendType.booleanValue() : sendXSIType;
		if (typed && xmlType != null) {
			attrs = withAttribute(attrs, Constants.NS_XSI, "type", qName2String(xmlType));
		}
		SerializerFactory sf = typeMapping == null ? null : typeMapping.getSerializer(value.getClass(), xmlType);
		if (sf != null) {
			Serializer ser = (Serializer) sf.getSerializerAs(Constants.MECHANISM);
			ser.serialize(name, attrs, value, this);
			return;
		}
		if (SimpleTypes.isSimpleValue(value) && (xmlType == null || SimpleTypes.isSimple(xmlType))) {
			simpleElement(name, attrs, SimpleTypes.toText(value));
			return;
		}
		throw new IOException("No serializer for " + value.getClass().getName() + " as " + xmlType);
	}

	private static Attributes withAttribute(Attributes attributes, String uri, String local, String value) {
		AttributesImpl a = attributes == null ? new AttributesImpl() : new AttributesImpl(attributes);
		a.addAttribute(uri, local, local, "CDATA", value);
		return a;
	}

	/**
	 * s escaped for XML: &amp;, &lt;, &gt; and CR always; in an attribute value (attribute true) also
	 * the double quote, LF and tab.
	 */
	public static String escape(String s, boolean attribute) {
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '\r':
				sb.append("&#13;");
				break;
			case '"':
				sb.append(attribute ? "&quot;" : "\"");
				break;
			case '\n':
				sb.append(attribute ? "&#10;" : "\n");
				break;
			case '\t':
				sb.append(attribute ? "&#9;" : "\t");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
