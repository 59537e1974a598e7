/*
 * Stand-in for the WebSphere web services engine's bean deserializer: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.Constants;
import com.ibm.ws.webservices.engine.WebServicesFault;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.DeserializationContext;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.SimpleTypes;

import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Fills a bean from an element. createValue makes the bean; then for each child element (named
 * by an interned QName, so generated code may compare with ==) the field of that XML name is
 * looked up: an xsd:string field is offered to tryElementSetFromString, any other value is built
 * by the deserializer of the field's XML type and offered to tryElementSetFromObject (and, for a
 * List, tryElementSetFromList). A value no try method takes is set through the bean's setter.
 */
public class BeanDeserializer extends TypeCodec implements Deserializer {

	private static final long serialVersionUID = 1L;

	protected final transient TypeDesc typeDesc;
	protected Object value;

	public BeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType);
		this.typeDesc = typeDesc;
	}

	public Object getValue() {
		return value;
	}

	public void createValue() {
		try {
			value = javaType.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new javax.xml.rpc.JAXRPCException("Cannot create " + javaType.getName(), e);
		}
	}

	@Override
	public Object deserialize(Element element, DeserializationContext context) throws WebServicesFault {
		createValue();
		NamedNodeMap attrs = element.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			Attr a = (Attr) attrs.item(i);
			String uri = a.getNamespaceURI();
			if ("http://www.w3.org/2000/xmlns/".equals(uri) || Constants.NS_XSI.equals(uri)) {
				continue;
			}
			tryAttributeSetFromString(DeserializationContext.getQName(a), a.getValue());
		}
		for (Element child : DeserializationContext.childElements(element)) {
			QName q = DeserializationContext.getQName(child);
			FieldDesc f = typeDesc == null ? null : typeDesc.getFieldByXmlName(q);
			if (f == null) {
				throw new WebServicesFault("Unexpected element " + q + " in " + xmlType);
			}
			if (SimpleTypes.isString(f.getXmlType())) {
				String s = DeserializationContext.isNil(child) ? null : DeserializationContext.getText(child);
				if (!tryElementSetFromString(q, s)) {
					BeanProperties.set(value, f.getFieldName(), s);
				}
				continue;
			}
			Object o = context.deserialize(child, f.getXmlType(), BeanProperties.type(javaType, f.getFieldName()));
			if (tryElementSetFromObject(q, o)) {
				continue;
			}
			if (o instanceof List && tryElementSetFromList(q, (List) o)) {
				continue;
			}
			BeanProperties.set(value, f.getFieldName(), o);
		}
		return value;
	}

	protected boolean tryElementSetFromString(QName qName, String strValue) {
		return false;
	}

	protected boolean tryAttributeSetFromString(QName qName, String strValue) {
		return false;
	}

	protected boolean tryElementSetFromObject(QName qName, Object objValue) {
		return false;
	}

	protected boolean tryElementSetFromList(QName qName, List listValue) {
		return false;
	}
}
