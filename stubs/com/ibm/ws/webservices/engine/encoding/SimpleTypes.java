/*
 * Stand-in for the WebSphere web services engine's simple type conversions: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

import com.ibm.ws.webservices.engine.Constants;

import java.util.Base64;

import javax.xml.namespace.QName;

/**
 * Text forms of the XML Schema simple types the engine writes and reads itself: base64Binary as
 * byte[], every other XSD type as its text (a String).
 */
public final class SimpleTypes {

	private SimpleTypes() {
	}

	public static boolean isSimple(QName xmlType) {
		return xmlType != null && Constants.NS_XSD.equals(xmlType.getNamespaceURI());
	}

	public static boolean isString(QName xmlType) {
		return Constants.XSD_STRING.equals(xmlType);
	}

	/** True for values the engine writes as text without a registered serializer. */
	public static boolean isSimpleValue(Object value) {
		return value instanceof String || value instanceof byte[] || value instanceof Number
				|| value instanceof Boolean || value instanceof Character;
	}

	public static String toText(Object value) {
		if (value instanceof byte[]) {
			return Base64.getEncoder().encodeToString((byte[]) value);
		}
		return String.valueOf(value);
	}

	public static Object fromText(String text, QName xmlType) {
		if (Constants.XSD_BASE64.equals(xmlType)) {
			StringBuilder sb = new StringBuilder(text.length());
			for (int i = 0; i < text.length(); i++) {
				char c = text.charAt(i);
				if (!Character.isWhitespace(c)) {
					sb.append(c);
				}
			}
			return Base64.getDecoder().decode(sb.toString());
		}
		return text;
	}
}
