/*
 * Wraps one shared NK-toolkit XML resolver, created when the class loads, to turn message text
 * into a DataElement tree and back. Both directions log the toolkit's XMLException message and
 * rethrow it as the client's XmlException.
 */
package com.prirarix.ecm.client.utl;

import com.prirarix.ecm.client.exp.XmlException;
import com.nk.tool.NKToolFactoryHelp;
import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.inf.DataElement;
import com.nk.tool.xml.inf.XMLResolver;

/**
 * 报文解析
 */
public class XmlManager
{

	private static XMLResolver parser = NKToolFactoryHelp.getFactoryInstance().getXMLResolver();

	/**
	 * 调用NK工具包解析XML报文
	 * 
	 * @param xml
	 * @return {@link DataElement}
	 * @throws XmlException
	 */
	public static DataElement parse(String xml) throws XmlException
	{
		DataElement root = null;
		try
		{
			// Only XMLException is translated here; any other runtime exception from the resolver
			// passes through unchanged.
			root = parser.resolveXML(xml);
		} catch (XMLException e)
		{
			ClientProxyLogger.getLogger().error(e.getMessage());
			throw new XmlException(e.getMessage());
		}
		return root;
	}

	/**
	 * 调用NK工具包构造XML报文
	 * 
	 * @param dataElement
	 * @return {@link String}
	 * @throws XmlException
	 */
	public static String construct(DataElement dataElement) throws XmlException
	{
		String root = null;
		try
		{
			root = parser.construct(dataElement);
		} catch (XMLException e)
		{
			ClientProxyLogger.getLogger().error(e.getMessage());
			throw new XmlException(e.getMessage());
		}
		return root;
	}
}
