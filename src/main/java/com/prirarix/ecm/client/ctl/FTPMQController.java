/*
 * Sends each request over MQ with connection settings built from SystemConfig and a new unique
 * message ID per call. For trades that carry objects, it stages the objects on FTP first. In that
 * path the object map keys and the request's resource names both get the prefix <EventID>_, so the
 * uploaded names and the names in the metadata sent afterwards agree. The caller's DataElement is
 * modified in place, while its object map is copied. Responses come back in a map under
 * Constant.MAP_KEY_MSG.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.mp.jm.MQObjectStreamReceiver;
import com.prirarix.ecm.client.mp.jm.MetaSender;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.NKUtility;
import com.nk.tool.ftp.FtpClient;
import com.nk.tool.ftp.FtpClientEDTImpl;
import com.nk.tool.ftp.FtpException;
import com.nk.tool.jm.mq.JMQProperty;
import com.nk.tool.jm.mq.MQManagerProperties;
import com.nk.tool.xml.inf.DataElement;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Query and metadata-only trades go through MQ only. Other trades first upload objects by FTP to
 * <ftpRootPath>/<yyyyMMdd>/<EventID>/, then send metadata that names those FTP paths.
 */
public class FTPMQController  implements ECMClientController
{

	
	/**
	 * Each call opens and logs in a new connection and moves to ftpRootPath, the base of the date
	 * and event directories.
	 */
	private FtpClient getFtpClient() throws FtpException {
		FtpClient ftpClient = new FtpClientEDTImpl();
		ftpClient.initFfpClient(SystemConfig.ftpHost,SystemConfig.ftpPort);
		ftpClient.login(SystemConfig.ftpUser, SystemConfig.ftpPwd);
		ftpClient.cd(SystemConfig.ftpRootPath);
		return ftpClient;
	}
	
	/**
	 * Copies the MQ manager settings and the metadata queue pair into a new property object.
	 * messageId is stored as its bytes in the platform default charset, and the same object serves
	 * both the send and the get of one call.
	 */
	private JMQProperty getJMQProperty(String messageId)
	{
		    MQManagerProperties mqManProp = SystemConfig.getMQManager();
		    JMQProperty mqProp = new JMQProperty();
		    mqProp.setCcsid(mqManProp.getCcsid());
		    mqProp.setChannel(mqManProp.getChannel());
		    mqProp.setPort(mqManProp.getPort());
		    mqProp.setQueueManager(mqManProp.getQManager());
		    mqProp.setHost(mqManProp.getHostname());
		    mqProp.setRequestQueue(SystemConfig.metaReqQueue);
		    mqProp.setConnFactory(SystemConfig.connFactoryName);
		    mqProp.setSelectType(SystemConfig.selectType);
		    mqProp.setMessageId(messageId.getBytes());
		    mqProp.setResponseQueue(SystemConfig.metaRspQueue);
		    return mqProp;	
	}

	/**
	 * Calling cd(curDate) before mkDir(eventId) makes the event directory a child of the date
	 * directory. isFilePath selects uploadFiles2; otherwise uploadFiles is used.
	 */
	private boolean uploadFilesWithFtp(String curDate,String eventId,Map objectList, boolean isFilePath)
	throws ClientProxyException
	{
	    boolean success = false;
	    try {
	      FtpClient ftp = getFtpClient();
	      ftp.mkDir(curDate);
	      ftp.cd(curDate);
	      ftp.mkDir(eventId);
	      // An empty map leaves success false. The caller then sends no metadata and throws.
	      if (objectList.size() > 0) {
	    	  if(isFilePath)
	    	  {
	    		  success = ftp.uploadFiles2(objectList, eventId);
	    	  }else
	    	  {
	    		  success = ftp.uploadFiles(objectList, eventId);
	    	  }
	      }
	      ftp.quit();
	      return success;
	    } catch (FtpException e) {
	      throw new ClientProxyException(e.getLocalizedMessage());
	    }
 	}


    /**
     * Formats the current time in the JVM default time zone as eight digits, year, month and day.
     */
    private static String getCurDate() {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd"); 
        return formatter.format(new Date());
    } 

	/**
	 * 
	 * 资源对象名加上事件号前缀，资源对象全名改为FTP上的目录全名
	 * 
	 */
	private DataElement renewDataElement(DataElement metaData,String curDate,String eventId)
	{
	    // For example, root /r, curDate D, event E1 and name a.pdf give the name E1_a.pdf and the
	    // full name /r/D/E1/E1_a.pdf. Every resource object must have both elements. The same
	    // metaData object is returned.
	    List<DataElement> documents = metaData.getElements(XMLPath.DOCUMENT_LIST_FULL);
	    DataElement objname;
	    DataElement objFullName;
	    String newName;
	    // The outer loop has no braces; its body is the whole inner loop.
	    for (DataElement document:documents)
	    for (DataElement resource:document.getElements(XMLPath.RESOURCE_OBJECT_LIST))
	    {
	    	objname = resource.getElement(XMLPath.RESOURCE_OBJECT_NAME);
	    	newName = eventId + "_" + objname.getStringValue();
	    	objname.setValue(newName);
	    	objFullName = resource.getElement(XMLPath.RESOURCE_OBJECT_FULL_NAME);
	    	objFullName.setValue(
					SystemConfig.ftpRootPath
					+ "/"
					+ curDate
					+ "/"
					+ eventId
					+ "/"
					+ newName);
	    }
	    return metaData;

	}
	
	/**
	 * 变换objectList,将key全部变换为 eventId_objectName
	 */
	private Map transfer(String eventId, Map objectlist)
	{
	    // LinkedHashMap keeps the caller's iteration order and values are carried over unchanged.
	    // Keys must be Strings; for example, E1 with key a.pdf gives E1_a.pdf.
	    LinkedHashMap newObjectList = new LinkedHashMap();
	    String key;
	    Object obj;
	    for (Iterator iterator = objectlist.keySet().iterator(); iterator.hasNext(); )
	    {
	            key = (String)iterator.next();
	            obj = objectlist.get(key);
	            String newName = eventId + "_" + key;
	            newObjectList.put(newName, obj);
	    }
	    return newObjectList;
	}
	
	/**
	 * 
	 * 查询类及仅发送元数据的交易经MQ发送元数据，查询类按MQ/DIRECTORY模式接收对象；其他交易先经FTP上传对象，再经MQ发送元数据
	 */
	
	 @SuppressWarnings("unchecked")
	public Map executeOperation(String requestXml, DataElement metaData,
			Map objectList, boolean isFilePath) throws ClientProxyException 
	{
		ClientProxyLogger.getLogger().info("start executeOperation ...");
		MetaSender metaSender = MetaSender.getInstance();
		Map resultMap = new HashMap();
    	// This ID goes on the property object used for both the send and the get of this call.
    	String messageId = NKUtility.getUniqueID();
        JMQProperty mqProp = getJMQProperty(messageId);
        String tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL).getStringValue();
        String eventId = metaData.getElement(XMLPath.EVENT_ID_FULL).getStringValue();
        // Read once, so the upload directory and the rewritten full names use the same date even
        // across midnight.
        String curDate = getCurDate();
        // Query and metadata-only trades skip FTP entirely and are never renamed.
        boolean query = Utility.isSendMetaAndRecvObject(tradeCode);
		if(query || Utility.isSendMeta(tradeCode))
		{
			//send metaData
			metaSender.send(requestXml, mqProp);
			//get metaDataResponse
			String rspMeta = metaSender.get(mqProp);
			// The raw response is stored before parsing, but a parse failure still throws, so the
			// caller never receives this map.
			resultMap.put(Constant.MAP_KEY_MSG, rspMeta);
			String msgType = null;
			try {
				// Every response in this branch is parsed, so one without MsgType fails here even
				// when no objects are to be fetched.
				DataElement dataElement = XmlManager.parse(rspMeta);
				msgType = dataElement.getElement(XMLPath.MSG_TYPE_FULL).getStringValue();
				// Objects are fetched only for a query whose MsgType is "N" and whose transmission
				// type is MQ/DIRECTORY. Any other type receives nothing.
				if(query && Constant.MSG_TYPE_NORMAL.equals(msgType))   //当获取metaDataResponse成功后，再根据传输类型类型来获取文件
				{
					String transType = null;
					transType = dataElement.getElement(XMLPath.TRANS_TYPE_FULL).getStringValue();
					if( Constant.TRANS_MQ_DIRECT.equals(transType) )  //仅处理 MQ/DIRECTORY 传输协议
					{
						// The same property object is switched to the object response queue,
						// keeping the message ID used for the metadata exchange.
						mqProp.setResponseQueue(SystemConfig.sdtRspQueue);
						MQObjectStreamReceiver receiver = new MQObjectStreamReceiver(mqProp);
						// Objects received here are not added to resultMap; only the metadata
						// response is returned.
						receiver.receive();
					}
				}
			}
			catch (Exception e)
			{
				// Any Exception from parsing or receiving is rethrown as a ClientProxyException
				// carrying only its localized message, without the original as cause.
				e.printStackTrace();
				throw new ClientProxyException(e.getLocalizedMessage());
			}
		}
		else
		{
		    // objectList must not be null here. The prefixed copy is uploaded and the caller's map
		    // is left as it was.
		    Map newObjectList = transfer(eventId, objectList);
	        boolean uploadSuccess = false;
			uploadSuccess = uploadFilesWithFtp(curDate, eventId, newObjectList,isFilePath);
			// Metadata is sent only after a successful upload. A failed or empty upload throws.
			if(uploadSuccess)
			{
	            //new DataElement
	            DataElement newReq = renewDataElement(metaData,curDate,eventId);
	            // The caller's requestXml is replaced, so MQ receives the renamed XML.
	            requestXml = newReq.toString();
				metaSender.send(requestXml, mqProp);
				String rspMeta = metaSender.get(mqProp);
				resultMap.put(Constant.MAP_KEY_MSG, rspMeta);
				ClientProxyLogger.getLogger().info(
						"resultMap:" + resultMap);
			}
			else
			{
				throw new ClientProxyException("FTP upload of the objects failed or there were none");
			}
		}

		return resultMap;
	}

	/**
	 * Appears in the proxy's timing log.
	 */
	public String getProtocol() {
		return "ftp&mq";
	}

	
	 
}
