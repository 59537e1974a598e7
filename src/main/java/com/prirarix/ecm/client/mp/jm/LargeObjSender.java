/*
 * Abstract ObjectSender that turns a reply XML into a map from each listed object's name to a
 * location formed by prefixing the reply's batch path.
 */
package com.prirarix.ecm.client.mp.jm;

import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.exception.XMLException;
import com.nk.tool.xml.inf.DataElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class LargeObjSender extends ObjectSender{
	
	
	/**
	 * Parsing, reading the batch path and locating the object list share one try, so any failure
	 * there logs the raw xml and becomes a ClientProxyException.
	 */
	protected Map reConstructReply(String xml,boolean isPath) throws ClientProxyException{
		Map resultMap = new HashMap();
		DataElement resultMeta = null;
		String returnPath = null;
		DataElement objListNode = null;
		try{
			resultMeta = XmlManager.parse(xml);
			returnPath = resultMeta.getElement(XMLPath.BATCH_PATH).getStringValue();
			objListNode = resultMeta.getElement(XMLPath.RSP_OBJ_LIST);
			
		} catch (Exception e){
			ClientProxyLogger.getLogger().fatal("Erred xml: " + xml);
			throw new ClientProxyException(e.getMessage());
		}
		// With no object list in the reply the map comes back empty, never null.
		if(objListNode!=null){
			List objList = objListNode.getElements();
			for (int i=0;i<objList.size();i++){
				DataElement obj = (DataElement)objList.get(i);
				String objName = null;
				try{
					objName = obj.getElement(XMLPath.RESOURCE_OBJECT_NAME).getStringValue();
				} catch (XMLException e) {
					throw new ClientProxyException(e.getMessage()); 
				}
				// The value is plain concatenation, e.g. batch path "/out/" and name "a.pdf" give
				// "/out/a.pdf"; a repeated name keeps the last entry.
				resultMap.put(objName,returnPath+objName);
			}
			return resultMap;
		} else {
			return resultMap;
		}
	}
}
