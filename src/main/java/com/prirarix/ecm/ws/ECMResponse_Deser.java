/*
 * Fills a new ECMResponse from parsed XML. The bean deserializer base calls createValue first,
 * then offers each child element by QName to tryElementSetFromString for responseXml or to
 * tryElementSetFromObject for the arrays. A false return hands the element back to the base class.
 * Attributes and lists are never claimed here.
 */
package com.prirarix.ecm.ws;

import com.ibm.ws.webservices.engine.description.TypeDesc;
import com.ibm.ws.webservices.engine.encoding.ser.BeanDeserializer;
import com.ibm.ws.webservices.engine.utils.QNameTable;

import java.util.List;

import javax.xml.namespace.QName;

public class ECMResponse_Deser
  extends BeanDeserializer
{
  /**
   * Matched by reference (==) in the try methods, so only these exact QName objects hit.
   */
  private static final QName QName_0_0 = QNameTable.createQName("", "bytes");
  private static final QName QName_0_1 = QNameTable.createQName("", "filenames");
  private static final QName QName_0_6 = QNameTable.createQName("", "responseXml");
  
  public ECMResponse_Deser(Class _javaType, QName _xmlType, TypeDesc _typeDesc)
  {
    super(_javaType, _xmlType, _typeDesc);
  }
  
  public void createValue()
  {
    // Must come before any try method, because each one casts this.value to ECMResponse.
    this.value = new ECMResponse();
  }
  
  protected boolean tryElementSetFromString(QName qName, String strValue)
  {
    if (qName == QName_0_6)
    {
      ((ECMResponse)this.value).setResponseXml(strValue);
      return true;
    }
    return false;
  }
  
  protected boolean tryAttributeSetFromString(QName qName, String strValue)
  {
    return false;
  }
  
  protected boolean tryElementSetFromObject(QName qName, Object objValue)
  {
    if (objValue == null) {
      // A null element is reported as handled, so the field keeps its unset value.
      return true;
    }
    if (qName == QName_0_1)
    {
      if ((objValue instanceof List))
      {
        // An exactly sized array lets toArray copy into it; a list of 2 names gives a String[2].
        String[] array = new String[((List)objValue).size()];
        ((List)objValue).toArray(array);
        ((ECMResponse)this.value).setFilenames(array);
      }
      else
      {
        ((ECMResponse)this.value).setFilenames((String[])objValue);
      }
      return true;
    }
    if (qName == QName_0_0)
    {
      // bytes, like filenames, may arrive as a List or already as a byte[][].
      if ((objValue instanceof List))
      {
        byte[][] array = new byte[((List)objValue).size()][];
        ((List)objValue).toArray(array);
        ((ECMResponse)this.value).setBytes(array);
      }
      else
      {
        ((ECMResponse)this.value).setBytes((byte[][])objValue);
      }
      return true;
    }
    return false;
  }
  
  protected boolean tryElementSetFromList(QName qName, List listValue)
  {
    return false;
  }
}
