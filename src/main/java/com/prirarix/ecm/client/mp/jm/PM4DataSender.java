/*
 * Builds the request XML for a large-object send. The body holds the event id and request level
 * copied from the metadata's common request, the correlation id seq, and a list with one resource
 * object per map value.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;

public class PM4DataSender extends LargeObjSender
{

	private PM4DataSender()
	{
	}

	private static PM4DataSender instance = new PM4DataSender();

	public static PM4DataSender getInstance()
	{
		return instance;
	}

	/**
	 * @param de	MetaData
	 * @param objectList	Object Map 
	 * @param seq			CorrId
	 * @param isPath		whether is path or not 
	 * @return				XMLContent
	 */
	protected String reConstructRequest(DataElement de,Map objectList,String seq,boolean isPath) throws ClientProxyException {
		DataElement body=new  Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT_BODY);

        DataElement correlationID=new Dom4jDataElementImpl(XMLPath.CORRELATION_ID);
        //Set CorId in the request body
        correlationID.setValue(seq);
        
        DataElement deTmp=null,batchId=null, requestLevel=null;
		try {
			// A lookup failure raised as XMLException is printed and rethrown as
			// ClientProxyException with the same message.
			deTmp=de.getElement(XMLPath.COMMON_REQ_FULL);
			batchId=deTmp.getElement(XMLPath.EVENT_ID);
			requestLevel=deTmp.getElement(XMLPath.REQUEST_LEVEL);	
		} catch (XMLException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getMessage());
		}
        
        // The copied elements are added in the order event id, request level, correlation id,
        // followed by the resource list.
        body.addElement(batchId);
        body.addElement(requestLevel);
        body.addElement(correlationID);
        
        DataElement resourceList=new Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT_LIST);
        Object[] keys=objectList.keySet().toArray();
        for(int i=0;i<keys.length;i++)
        {
        	String key=(String) keys[i];
        	
        	DataElement ResourceObject=new Dom4jDataElementImpl(XMLPath.RESOURCE_OBJECT);
        	// Each map value is cast to String, so the values must be strings. Keys are used only
        	// for the lookup, and the list order follows the map's key iteration.
        	ResourceObject.setValue((String) objectList.get(key));
        	resourceList.addElement(ResourceObject);
        }
        
        body.addElement(resourceList);
        
        String xmlContent=null;
		try {
			// Serialization failures are rethrown as ClientProxyException.
			xmlContent = XmlManager.construct(body);
		} catch (XmlException e) {
			e.printStackTrace();
			throw new ClientProxyException(e.getMessage());
		}
		
		return xmlContent;
	}
}
