/*
 * Runs store-then-query round trips against the ECM proxy using two fixed template files. Each
 * pass gives the store request a fresh unique ID and the current RequestLevel, prefixes every
 * resource object name with that ID and sends it. It then takes the DocumentID from the store
 * response and sends a query for it. A response whose MsgType is E ends the pass loop and, through
 * success, the level loop; any exception is printed and the next pass runs.
 */
package com.prirarix.ecm.client.test;

import com.prirarix.ecm.client.ECMClientProxy;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.ctl.ECMClientProxyFactory;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.inf.DataElement;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class oldTest extends AppTest {
	public static void main(String[] args) {
		int levels=Integer.parseInt("1");
		int num=Integer.parseInt("1");
		// Levels are capped at 3. With levels and num both 1, exactly one store and one query are
		// sent.
		if(levels>3) levels=3;

		String xmlCMStore="";
		String xmlQuery="";
		String Rescan="";
		String xmlCMStoreTemp = "";
		String xmlQueryTemp = "";
		String RescanTemp = "";

		try {
			// If either file cannot be read, nothing is sent.
			xmlCMStoreTemp=readFile("C:/15/newxml/create.xml");
			xmlQueryTemp=readFile("C:/15/newxml/query.xml");
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
		ECMClientProxyFactory.getFactory();
		ECMClientProxy ep = ECMClientProxyFactory.createProxy();
		boolean success=true;
		for(int level=1; level<=levels&&success; level++) {
			for(int j=0;j<num;j++){
				try{
					ClientProxyLogger.getLogger().info("------------------Now execute "+j+" times------------------");
					// Starting each pass from the unchanged template means setAttribute replaces
					// template values, not the IDs left by the previous pass.
					xmlCMStore = xmlCMStoreTemp;
					String id=getUniqueID();
					String rspString = "";

					xmlCMStore = setAttribute(xmlCMStore, "EventID", id);
					xmlCMStore = setAttribute(xmlCMStore, "ECMDocumentID", id);
					xmlCMStore = setAttribute(xmlCMStore, "ECMCaseID", id);
					xmlCMStore = setAttribute(xmlCMStore, "RequestLevel", String.valueOf(level));
					ClientProxyLogger.getLogger().info("id="+id);
					ClientProxyLogger.getLogger().debug("prepare store data.....");
					DataElement dataElement=XmlManager.parse(xmlCMStore);
					// Walks every Document in the parsed request and, inside each one, every
					// resource object.
					List documentList=dataElement.getElement(XMLPath.DOCUMENT_LIST_FULL).getElements();
					Iterator docIte=documentList.iterator();
					DataElement docDe=null;
					List resourceList=null;
					HashMap map=new HashMap();
					while(docIte.hasNext()) {
						docDe=(DataElement)docIte.next();
						resourceList=docDe.getElement(XMLPath.RESOURCE_OBJECT_LIST).getElements();
						Iterator rbs=resourceList.iterator();
						DataElement rb=null;
						String fullName=null,shortName=null;
						while(rbs.hasNext()) {
							rb=(DataElement)rbs.next();
							fullName=rb.getElement(XMLPath.RESOURCE_OBJECT_FULL_NAME).getStringValue();

							shortName=rb.getElement(XMLPath.RESOURCE_OBJECT_NAME).getStringValue();
							// The new name is the pass ID followed by the old name; for example,
							// ID abc and name p.jpg give abcp.jpg, and map records it against the
							// object's full name.
							shortName=id+shortName;
							//modify id here
							rb.getElement(XMLPath.RESOURCE_OBJECT_NAME).setValue(shortName);
							map.put(shortName, fullName);
						}
					}
					// The edited tree is serialised back, so the request that is sent carries the
					// prefixed names as well as the setAttribute changes.
					xmlCMStore=XmlManager.construct(dataElement);
					ClientProxyLogger.getLogger().debug("now invoke EcmClientProxy store start.....");

					long storetime=System.currentTimeMillis();
					ClientProxyLogger.getLogger().debug("CMStore request is :"+xmlCMStore);
					rspString=ep.executeECMOperation(xmlCMStore);

					ClientProxyLogger.getLogger().debug("now end EcmClientProxy store invoke.... cost "+(System.currentTimeMillis()-storetime));
					ClientProxyLogger.getLogger().info("CMStore(Get) : "+rspString);

					String msgCMStoreType=XmlManager.parse(rspString).getElement(XMLPath.MSG_TYPE_FULL).getStringValue();
					ClientProxyLogger.getLogger().info(msgCMStoreType);
					// break leaves only the pass loop; success=false then stops the level loop at
					// its next check.
					if (msgCMStoreType.equalsIgnoreCase("E")){
						ClientProxyLogger.getLogger().info(rspString);
						success=false;
						break;
					}
					
					ClientProxyLogger.getLogger().debug(" ecm server begin time=="+getAttribute(rspString, "TranStartTimeStamp"));
					ClientProxyLogger.getLogger().debug(" ecm server end time=="+ getAttribute(rspString, "TranEndTimeStamp"));

					xmlQuery = xmlQueryTemp;
					// The DocumentID returned by the store response is written into the query
					// template's Value tag, together with the same RequestLevel.
					String DocID=XmlManager.parse(rspString).getElement("ESBBody.AppResponse.AppRspBody.DocumentList.Document.DocumentID").getStringValue();
					xmlQuery = setAttribute(xmlQuery, "Value", DocID);
					xmlQuery = setAttribute(xmlQuery, "RequestLevel", String.valueOf(level));
					ClientProxyLogger.getLogger().debug("now invoke EcmClientProxy query start.....");

					Map queryMap=new HashMap();
					long querytime=System.currentTimeMillis();
					ClientProxyLogger.getLogger().info("Query request is:"+xmlQuery);
					queryMap = new HashMap();
					Object[] keys = queryMap.keySet().toArray();
					for(int k = 0; k<keys.length; k++){
						String key = (String)keys[k];
						ClientProxyLogger.getLogger().debug("key="+key+",value="+queryMap.get(key));
					}
					rspString=ep.executeECMOperation(xmlQuery);
					ClientProxyLogger.getLogger().info("Query(Get) : "+rspString);
					String msgType=XmlManager.parse(rspString).getElement(XMLPath.MSG_TYPE_FULL).getStringValue();
					ClientProxyLogger.getLogger().info(msgType);
					if (msgType.equalsIgnoreCase("E")){
						ClientProxyLogger.getLogger().info(rspString);
						success=false;
						break;
					}
					ClientProxyLogger.getLogger().debug("now end EcmClientProxy query invoke....cost "+(System.currentTimeMillis()-querytime));
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
	}
}
