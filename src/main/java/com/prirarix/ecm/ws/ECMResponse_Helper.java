/*
 * Builds, once when the class loads, a single TypeDesc mapping ECMResponse's bytes, filenames and
 * responseXml properties to unqualified XML elements with their schema types. Every serializer and
 * deserializer it makes shares that one description.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.description.ElementDesc;
import com.ibm.ws.webservices.engine.description.FieldDesc;
import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import javax.xml.namespace.QName;

public class ECMResponse_Helper
{
  private static final TypeDesc typeDesc = new TypeDesc(ECMResponse.class);
  
  /**
   * Each field name has to match the bean property. Each XML name has to match the QNames used in
   * ECMResponse_Ser and ECMResponse_Deser.
   */
  static
  {
    typeDesc.setOption("buildNum", "cf10631.06");
    
    FieldDesc field = new ElementDesc();
    field.setFieldName("bytes");
    field.setXmlName(QNameTable.createQName("", "bytes"));
    field.setXmlType(QNameTable.createQName("http://ws.ecm.prirarix.com", 
      "ArrayOf_xsd_base64Binary"));
    typeDesc.addFieldDesc(field);
    
    field = new ElementDesc();
    field.setFieldName("filenames");
    field.setXmlName(QNameTable.createQName("", "filenames"));
    field.setXmlType(QNameTable.createQName("http://ws.ecm.prirarix.com", 
      "ArrayOf_xsd_nillable_string"));
    typeDesc.addFieldDesc(field);
    
    field = new ElementDesc();
    field.setFieldName("responseXml");
    field.setXmlName(QNameTable.createQName("", "responseXml"));
    field.setXmlType(QNameTable.createQName(
      "http://www.w3.org/2001/XMLSchema", 
      "string"));
    typeDesc.addFieldDesc(field);
  }
  
  public static TypeDesc getTypeDesc()
  {
    return typeDesc;
  }
  
  /**
   * A fresh serializer per call, all sharing the static typeDesc.
   */
  public static Serializer getSerializer(String mechType, Class javaType, QName xmlType)
  {
    return new ECMResponse_Ser(javaType, xmlType, typeDesc);
  }
  
  public static Deserializer getDeserializer(String mechType, Class javaType, QName xmlType)
  {
    // Shares typeDesc with the serializer, so reading and writing use one mapping.
    return new ECMResponse_Deser(javaType, xmlType, typeDesc);
  }
}
