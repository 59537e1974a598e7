/*
 * Turns a parsed request message into a map from object short names to full names, tells which
 * send-mode category a trade code belongs to, and fills a response message tree in place.
 * parserObjectList goes from request text through XmlManager.parse to the document list and then
 * to each document's resource list. For the ANNOTATE trade code it reads the names under each
 * resource's annotation list instead of the resource names. The three is-methods read the shared
 * SystemConfig.operTypeMap, which must hold a collection for each category key before they are
 * called. constructElement copies values from the request head into a new response tree under the
 * same body.
 */
package com.prirarix.ecm.client.utl;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.XmlException;
import com.nk.tool.xml.Dom4jDataElementImpl;
import com.nk.tool.xml.inf.DataElement;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 实现报文内对象信息或者对象数据下载到本地文件系统的映射
 */
public final class Utility
{
	/**
	 * 解析文档级对象信息
	 * 
	 * @param requestXML
	 *            请求报文
	 * @return 结果Map
	 * @throws XmlException
	 */
	@SuppressWarnings("unchecked")
	public static Map parserObjectList(String requestXML) throws XmlException
	{

		DataElement dataElement = null;
		// Parse errors arrive as XmlException from XmlManager, already logged, and pass to the
		// caller unchanged.
		dataElement = XmlManager.parse(requestXML);
		//交易码
		String tradeCode = dataElement.getElement(XMLPath.TRADE_CODE_FULL).getStringValue();

		// 获取文档对象信息列表
		List documentList = dataElement.getElement(XMLPath.DOCUMENT_LIST_FULL).getElements();

		Iterator docIte = documentList.iterator();

		DataElement docDe = null;

		// 映射结果集
		Map<String, String> files = new HashMap<String, String>();

		// One result map serves all documents, so a short name repeated in any document or
		// resource replaces the earlier full name; no documents or no resources gives an empty
		// map.
		List resourceList = null;

		while (docIte.hasNext())
		{
			docDe = (DataElement) docIte.next();

			//资源对象清单
			resourceList = docDe.getElement(XMLPath.RESOURCE_OBJECT_LIST).getElements();

			Iterator rbs = resourceList.iterator();

			DataElement rb = null;

			String fullName = null;
			String shortName = null;

			while (rbs.hasNext())
			{
				rb = (DataElement) rbs.next();

				// The trade code is compared ignoring case, so "annotate" also takes the
				// annotation branch; every other code reads the resource object's own names.
				if (!tradeCode.equalsIgnoreCase("ANNOTATE"))
				{// 非批注
					fullName = rb.getElement(XMLPath.RESOURCE_OBJECT_FULL_NAME).getStringValue();
					shortName = rb.getElement(XMLPath.RESOURCE_OBJECT_NAME).getStringValue();
					files.put(shortName, fullName);
					// 构建结果Map

				} else
				{ // 批注
					Iterator annotateList;
					
				
						// In this branch the resource's own names are not read; only the entries
						// of its annotation list go into the map, keyed by annotation name.
						annotateList = rb.getElement(XMLPath.ANNOTATION_LIST).getElements().iterator();
				
					
					DataElement annotate = null;
					
					while (annotateList.hasNext())
					{
						annotate = (DataElement) annotateList.next();
						fullName = annotate.getElement(XMLPath.ANNOTATION_FULL_NAME).getStringValue();
						shortName = annotate.getElement(XMLPath.ANNOTATION_NAME).getStringValue();
						// 构建结果Map
						files.put(shortName, fullName);
					}
				}
			}
		}
		return files;
	}

	/**
	 * 判断是否仅仅发送元数据
	 * 
	 * @return true=仅仅发送元数据
	 */
	public static boolean isSendMeta(String tradeCode)
	{
		// Looks up the collection configured under the category key and tests membership; the
		// three is-methods differ only in that key.
		return SystemConfig.operTypeMap.get(Constant.SEND_META).contains(tradeCode);
	}

	/**
	 * 判断是否是发送元数据且接收对象数据
	 * 
	 * @return true=发送元数据且接收对象数据
	 */
	public static boolean isSendMetaAndRecvObject(String tradeCode)
	{
		return SystemConfig.operTypeMap.get(Constant.SEND_META_RECV_OBJECT).contains(tradeCode);
	}

	/**
	 * 判断是否是发送元数据和对象数据(不接收对象数据)
	 * 
	 * @return true=发送元数据和对象数据
	 */
	public static boolean isSendMetaAndObject(String tradeCode)
	{
		return SystemConfig.operTypeMap.get(Constant.SEND_META_AND_OBJECT).contains(tradeCode);
	}
	
	/**
	 * 构建返回对象
	 * 
	 * @param responseData
	 * @param errCode
	 * @param mesgInfo
	 */
	public static void constructElement(DataElement responseData, int errCode, String[] mesgInfo)
	{
		try
		{
			// The request head is read from inside the same body that receives the response, so
			// responseData must still hold the request elements when this is called.
			DataElement responseBody = responseData.getElement(XMLPath.ESB_BODY);
			DataElement requestHead = responseBody.getElement(XMLPath.APP_REQ_HEAD);
			// The response element is attached before its children are built, so if a later step
			// throws, the exception is only logged and the partly filled tree stays in
			// responseData.
			DataElement response = new Dom4jDataElementImpl(XMLPath.APP_RESPONSE);
			// add
			responseBody.addElement(response);
			DataElement head = new Dom4jDataElementImpl(XMLPath.APP_RSP_HEAD);
			//add
			response.addElement(head);
			DataElement temp = new Dom4jDataElementImpl(XMLPath.REQ_SERIAL_NO);
			temp.setValue(requestHead.getElement(XMLPath.REQ_SERIAL_NO).getStringValue());
			//add
			head.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.TRADE_CODE);
			temp.setValue(requestHead.getElement(XMLPath.TRADE_CODE).getStringValue());
			//add
			head.addElement(temp);
			DataElement status = new Dom4jDataElementImpl(XMLPath.STATUS_INFO);
			//add
			head.addElement(status);
			temp = new Dom4jDataElementImpl(XMLPath.MSG_TYPE);
			// mesgInfo carries the message type at index 0 and the message text at index 1, so it
			// needs at least two entries; the numeric errCode becomes the message code, e.g. 0
			// gives "0".
			temp.setValue(mesgInfo[0]);
			//add
			status.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.MSG_CODE);
			temp.setValue(String.valueOf(errCode));
			//add
			status.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.MSG_INFO);
			temp.setValue(mesgInfo[1]);
			//add
			status.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.TRADE_DATE);
			temp.setValue(requestHead.getElement(XMLPath.TRADE_DATE).getStringValue());
			//add
			head.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.TRADE_TIME);
			temp.setValue(requestHead.getElement(XMLPath.TRADE_TIME).getStringValue());
			//add
			head.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.RESERVED);
			temp.setValue("");
			//add
			head.addElement(temp);
			DataElement body = new Dom4jDataElementImpl(XMLPath.APP_RSP_BODY);
			//add
			response.addElement(body);
			temp = new Dom4jDataElementImpl(XMLPath.TRAN_START_TIMESTAMP);
			temp.setValue(requestHead.getElement(XMLPath.TRADE_DATE).getStringValue());
			//add
			body.addElement(temp);
			temp = new Dom4jDataElementImpl(XMLPath.TRAN_END_TIMESTAMP);
			// The end timestamp is the current time in Date.toString form, not in the format of
			// the copied request date.
			temp.setValue(String.valueOf(new Date()));
			//add
			body.addElement(temp);
		}catch(Exception e){
			ClientProxyLogger.getLogger().error(e.getMessage());
		}
		
	}
}
