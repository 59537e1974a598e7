/*
 * Stand-in for the WebSphere web services engine's bean serializer: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/**
 * Writes a bean as an element whose children are its element fields, in type description order.
 * Generated &lt;Bean&gt;_Ser classes override addAttributes / addElements.
 */
public class BeanSerializer extends TypeCodec implements Serializer {

	private static final long serialVersionUID = 1L;

	protected final transient TypeDesc typeDesc;

	public BeanSerializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType);
		this.typeDesc = typeDesc;
	}

	@Override
	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		context.startElement(name, addAttributes(attributes, value, context));
		addElements(value, context);
		context.endElement();
	}

	protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
			throws IOException {
		return attributes;
	}

	protected void addElements(Object value, SerializationContext context) throws IOException {
		for (FieldDesc f : typeDesc.getFields()) {
			if (f.isElement()) {
				Object v = BeanProperties.get(value, f.getFieldName());
				serializeChild(f.getXmlName(), null, v, f.getXmlType(), true, null, context);
			}
		}
	}

	/**
	 * Writes one child value; see {@link SerializationContext#serialize}. sendNull writes a null
	 * value as xsi:nil, sendType (null: the context's setting) adds xsi:type.
	 */
	protected void serializeChild(QName name, Attributes attributes, Object value, QName xmlType, boolean sendNull,
			Boolean sendType, SerializationContext context) throws IOException {
		context.serialize(name, attributes, value, xmlType, sendNull, sendType);
	}
}
