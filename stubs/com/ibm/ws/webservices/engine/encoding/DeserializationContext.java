/*
 * Stand-in for the WebSphere web services engine's deserialization context: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.TypeMapping;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns parsed (namespace aware DOM) elements into values: through the deserializer registered
 * for the XML type (an xsi:type on the element wins), or as a simple XSD value.
 */
public class DeserializationContext {

	private final TypeMapping typeMapping;

	public DeserializationContext(TypeMapping typeMapping) {
		this.typeMapping = typeMapping;
	}

	public TypeMapping getTypeMapping() {
		return typeMapping;
	}

	public Object deserialize(Element element, QName xmlType, Class<?> javaType) throws WebServicesFault {
		if (isNil(element)) {
			return null;
		}
		QName type = getXSIType(element);
		if (type == null) {
			type = xmlType;
		}
		DeserializerFactory df = null;
		if (typeMapping != null && type != null) {
			df = typeMapping.getDeserializer(javaType, type);
			if (df == null && javaType != null) {
				df = typeMapping.getDeserializer(null, type);
			}
		}
		if (df != null) {
			Deserializer d = (Deserializer) df.getDeserializerAs(Constants.MECHANISM);
			return d.deserialize(element, this);
		}
		if (type == null || SimpleTypes.isSimple(type)) {
			return SimpleTypes.fromText(getText(element), type);
		}
		throw new WebServicesFault("No deserializer for " + type + " (element " + getQName(element) + ")");
	}

	public static boolean isNil(Element element) {
		String nil = element.getAttributeNS(Constants.NS_XSI, "nil");
		return "true".equals(nil) || "1".equals(nil);
	}

	/** The xsi:type of the element as an interned QName, or null. */
	public static QName getXSIType(Element element) {
		String t = element.getAttributeNS(Constants.NS_XSI, "type");
		if (t == null || t.isEmpty()) {
			return null;
		}
		int colon = t.indexOf(':');
		String prefix = colon < 0 ? null : t.substring(0, colon);
		String uri = element.lookupNamespaceURI(prefix);
		return QNameTable.createQName(uri == null ? "" : uri, t.substring(colon + 1));
	}

	/** The interned name of a node (empty namespace for unqualified). */
	public static QName getQName(Node node) {
		String uri = node.getNamespaceURI();
		String local = node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
		return QNameTable.createQName(uri == null ? "" : uri, local);
	}

	/** The text and CDATA directly inside the element. */
	public static String getText(Element element) {
		StringBuilder sb = new StringBuilder();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				sb.append(n.getNodeValue());
			}
		}
		return sb.toString();
	}

	public static List<Element> childElements(Element element) {
		List<Element> list = new ArrayList<>();
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
