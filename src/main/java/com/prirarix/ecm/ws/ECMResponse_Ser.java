/*
 * Writes an ECMResponse as a single XML element whose children are bytes, filenames and
 * responseXml, always in that order. serialize opens the element with the attributes returned by
 * addAttributes, which adds none. It then lets addElements write the children and closes the
 * element.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.ser.BeanSerializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

public class ECMResponse_Ser
  extends BeanSerializer
{
  private static final QName QName_0_0 = QNameTable.createQName("", "bytes");
  private static final QName QName_1_4 = QNameTable.createQName("http://ws.ecm.prirarix.com", "ArrayOf_xsd_nillable_string");
  private static final QName QName_1_3 = QNameTable.createQName("http://ws.ecm.prirarix.com", "ArrayOf_xsd_base64Binary");
  private static final QName QName_0_1 = QNameTable.createQName("", "filenames");
  private static final QName QName_2_5 = QNameTable.createQName("http://www.w3.org/2001/XMLSchema", "string");
  private static final QName QName_0_6 = QNameTable.createQName("", "responseXml");
  
  public ECMResponse_Ser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }
  
  public void serialize(QName name, Attributes attributes, Object value, SerializationContext context)
    throws IOException
  {
    // The element is opened before the children and closed after them, so the children nest inside
    // it.
    context.startElement(name, addAttributes(attributes, value, context));
    addElements(value, context);
    context.endElement();
  }
  
  protected Attributes addAttributes(Attributes attributes, Object value, SerializationContext context)
    throws IOException
  {
    return attributes;
  }
  
  protected void addElements(Object value, SerializationContext context)
    throws IOException
  {
    ECMResponse bean = (ECMResponse)value;
    QName propQName = QName_0_0;
    Object propValue = bean.getBytes();
    // Both arrays go through serializeChild with the array type from ECMResponse_Helper, null or
    // not.
    serializeChild(propQName, null, propValue, QName_1_3, true, null, context);
    
    propQName = QName_0_1;
    propValue = bean.getFilenames();
    serializeChild(propQName, null, propValue, QName_1_4, true, null, context);
    
    propQName = QName_0_6;
    propValue = bean.getResponseXml();
    // A non-null responseXml is emitted as a plain text element when xsi:type is not wanted.
    // Otherwise, and for null, serializeChild writes it typed as xsd:string. For example, "ok"
    // with no xsi:type becomes a responseXml element with text "ok".
    if ((propValue != null) && (!context.shouldSendXSIType())) {
      context.simpleElement(propQName, null, propValue.toString());
    } else {
      serializeChild(propQName, null, propValue, QName_2_5, true, null, context);
    }
  }
}
