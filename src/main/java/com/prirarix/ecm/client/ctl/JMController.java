/*
 * Runs one client exchange over a message queue. The request XML is always put on the meta request
 * queue under a fresh message ID, and upload trades then send images through a sender chosen by
 * total size, the base64 flag and the configured transport. The response XML is then taken from
 * the meta response queue. Download trades fetch images through a sender chosen by the
 * transmission type in that response, and synchronous uploads may take a second response. One
 * JMQProperty instance is shared by every send and get, so each call must first set the queue it
 * uses.
 */
package com.prirarix.ecm.client.ctl;

import com.prirarix.ecm.client.cfg.SystemConfig;
import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.mp.cd.ConnectDirectSender;
import com.prirarix.ecm.client.mp.jm.MQObjectNonBase64Sender;
import com.prirarix.ecm.client.mp.jm.MQObjectSender;
import com.prirarix.ecm.client.mp.jm.MQSegmentNonBase64Sender;
import com.prirarix.ecm.client.mp.jm.MQSegmentSender;
import com.prirarix.ecm.client.mp.jm.MetaSender;
import com.prirarix.ecm.client.mp.jm.ObjectNonBase64Sender;
import com.prirarix.ecm.client.mp.jm.ObjectSender;
import com.prirarix.ecm.client.mp.jm.PM4DataSender;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.NKUtility;
import com.nk.tool.exception.NullElementException;
import com.nk.tool.exception.XMLException;
import com.nk.tool.jm.mq.JMQProperty;
import com.nk.tool.jm.mq.MQManagerProperties;
import com.nk.tool.xml.inf.DataElement;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * JMController类.
 */
public abstract class JMController implements ECMClientController {

	/** 
	 * 日志实例.
	 */
	private Logger log = ClientProxyLogger.getLogger();

	/**
	 * 返回结果的方法.
	 * 
	 * @param requestXml
	 *            请求报文
	 * @param metaData
	 *            DataElement对象
	 * @param objectList
	 *            Map对象
	 * @param isFilePath
	 *            true:文件路径列表 false:文件列表.
	 * @return 结果对象的MAP对象
	 * @throws ClientProxyException
	 *             ClientProxyException
	 */
	@SuppressWarnings("unchecked")
	public Map executeOperation(final String requestXml, final DataElement metaData,
			final Map objectList, final boolean isFilePath) throws ClientProxyException {
		this.log.info("start executeOperation ...");
		long startTime = System.currentTimeMillis();
		Map resultMap = new HashMap();
		// Connection settings are copied from the configured queue manager into a new property
		// object; only that object is changed by the queue switches below.
		MQManagerProperties mqManProp = SystemConfig.getMQManager();
		JMQProperty mqProp = new JMQProperty();
		mqProp.setCcsid(mqManProp.getCcsid());
		mqProp.setChannel(mqManProp.getChannel());
		mqProp.setPort(mqManProp.getPort());
		mqProp.setQueueManager(mqManProp.getQManager());
		mqProp.setHost(mqManProp.getHostname());
		mqProp.setRequestQueue(SystemConfig.metaReqQueue);// 元数据请求队列
		mqProp.setConnFactory(SystemConfig.connFactoryName);
		mqProp.setSelectType(SystemConfig.selectType);
		// The unique ID is set as the message ID and is also passed to cdSender for file
		// transfers.
		String messageId = NKUtility.getUniqueID();
		mqProp.setMessageId(messageId.getBytes());

		MetaSender metaSender = MetaSender.getInstance();
		// 发送消息
		metaSender.send(requestXml, mqProp);
		this.log.info("sending, messageId:" + messageId);
		String tradeCode = null;
		try {
			tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL)
					.getStringValue();
		} catch (XMLException e1) {
			this.log.error(e1.getMessage());
			throw new ClientProxyException(e1.getMessage());
		}

		ObjectSender pm4dataSender = PM4DataSender.getInstance();
		ConnectDirectSender cdSender = ConnectDirectSender.getInstance();

		// query marks trades that receive images, and synchronization marks synchronous uploads; a
		// meta-only trade sets neither and just waits for the response.
		boolean query = false;// 标识是否为查询交易
		boolean synchronization = false;// 标识 是否为同步请求
		if (Utility.isSendMetaAndRecvObject(tradeCode)) {
			this.log.info(":isSendMetaAndRecvObject:");
			// 发送meta 接收文件
			query = true;
		} else if (!Utility.isSendMeta(tradeCode)) {
			this.log.info("SendMetaAndObject");
			long fileSize = 0;
			String requestLevel = null;
			try {
				fileSize = metaData.getElement(XMLPath.TOTAL_SIZE_FULL)
						.getLongValue();
				requestLevel = metaData.getElement(XMLPath.REQUEST_LEVEL_FULL)
						.getStringValue();
			} catch (XMLException e) {
				throw new ClientProxyException(e.getMessage());
			}
			// A request level equal to Constant.REQ_SYNCHRONIZATION marks the upload as
			// synchronous; only such uploads may read a second response below.
			if (Constant.REQ_SYNCHRONIZATION.equals(requestLevel)) {
				synchronization = true; // 同步交易
			}
			// Routes by declared total size: up to maxPerSend goes as one message, up to maxMQSend
			// goes segmented in maxPerSend chunks, and anything larger leaves MQ. With maxMQSend
			// 10 and maxPerSend 4, size 3 is one message, 6 is segmented and 12 takes the file
			// route.
			if (fileSize <= SystemConfig.maxMQSend) {// 文件不超过MQ传送上限
				if (fileSize <= SystemConfig.maxPerSend) {// 同时小于文件块大小
					this.log.info("send from mq don't segment...");
					if (SystemConfig.base64) {// 发送影像BASE64编码
						ObjectSender objectSender = MQObjectSender
								.getInstance();
						// Each branch points the request queue at its own queue before sending,
						// because mqProp still names the meta request queue.
						mqProp.setRequestQueue(SystemConfig.sdtReqQueue);
						objectSender.send(metaData, objectList, mqProp,
								isFilePath);
					} else {
						ObjectNonBase64Sender nonBase64ObjectSender = MQObjectNonBase64Sender
								.getInstance();
						mqProp.setRequestQueue(SystemConfig.sdtNonB64ReqQueue);
						nonBase64ObjectSender.send(metaData, objectList,
								mqProp, isFilePath);
					}
				} else {
					this.log.info(" send from mq segment sending ...");
					if (SystemConfig.base64) {// 发送影像BASE64编码
						MQSegmentSender segmentSender = MQSegmentSender
								.getInstance();
						mqProp
								.setRequestQueue(SystemConfig.segmentReqQueue);
						
						segmentSender.send(metaData, SystemConfig.maxPerSend,
								objectList, mqProp, isFilePath);
					} else {
						MQSegmentNonBase64Sender segmentNonBase64Sender = MQSegmentNonBase64Sender
								.getInstance();
						mqProp.setRequestQueue(SystemConfig.segmentNonB64ReqQueue);
						segmentNonBase64Sender.send(metaData,
								SystemConfig.maxPerSend, objectList, mqProp,
								isFilePath);
					}
				}
			} else if (Constant.TRANS_CD.equals(SystemConfig.transType)){
				
				String batchId=null;
				try {
					batchId = metaData.getElement(XMLPath.EVENT_ID_FULL).getStringValue();
				} catch (XMLException e) {
					throw new ClientProxyException(e.getMessage());
				}
				// Above the MQ limit with transport TRANS_CD, images go through cdSender, using
				// the event ID as the batch ID.
				cdSender.send(objectList, batchId, requestLevel,messageId);
			} else {//使用MQ+文件
				
				// Otherwise images go through PM4DataSender on the ldt queue, with isFilePath
				// passed as true whatever the caller gave.
				mqProp.setRequestQueue(SystemConfig.ldtReqQueue);// 文件队列
				pm4dataSender.send(metaData, objectList, mqProp, true);
			}
		}

		// The meta response is read only after every upload has been sent.
		mqProp.setResponseQueue(SystemConfig.metaRspQueue);// 元数据响应队列
		String rspMeta = metaSender.get(mqProp);// 返回元数据
		this.log.info("meta rspMeta1:" + rspMeta);
		if (query) {
			// 取到返回的元数据解析判断
			DataElement dataElement = null;
            String msgType =null;
			try {
				dataElement = XmlManager.parse(rspMeta);
				msgType = dataElement.getElement(
						XMLPath.MSG_TYPE_FULL).getStringValue();
			} catch (XmlException e) {
				throw new ClientProxyException(e.getMessage());
			}
			
			// 是否正常，正常情况获取 具体文件
			if (Constant.MSG_TYPE_NORMAL.equals(msgType)) {
				String transType = null;
				// A missing transmission type is logged and leaves transType null, so no images
				// are fetched and only the response XML is returned.
				try {
					transType = dataElement.getElement(
							XMLPath.TRANS_TYPE_FULL).getStringValue();
				} catch (Exception e) {
					this.log.info(rspMeta);
				}
				this.log.info("transmission type:" + transType);
				if (transType != null) {
					long objStart = System.currentTimeMillis();
					// The response's transmission type chooses both the sender and its response
					// queue; each get replaces resultMap with the received file map.
					if (Constant.TRANS_MQ_DIRECT.equals(transType)) {
						ObjectNonBase64Sender nonBase64ObjectSender = MQObjectNonBase64Sender
								.getInstance();
						mqProp.setResponseQueue(SystemConfig.sdtNonB64RspQueue);
						resultMap = nonBase64ObjectSender.get(mqProp, true);
					} else if (Constant.TRANS_MQ_BASE64.equals(transType)) {
						ObjectSender objectSender = MQObjectSender
								.getInstance();
						mqProp.setResponseQueue(SystemConfig.sdtRspQueue);// 文件队列
						resultMap = objectSender.get(mqProp, true);
					} else if (Constant.TRANS_MQ_SEGMENT.equals(transType)) {
						this.log.debug("segmentRspQueue:"+SystemConfig.segmentNonB64RspQueue);
						MQSegmentNonBase64Sender segmentNonBase64Sender = MQSegmentNonBase64Sender
								.getInstance();
						mqProp.setResponseQueue(SystemConfig.segmentNonB64RspQueue);// 分段队列
						resultMap = segmentNonBase64Sender.get(mqProp, true);
					} else if (Constant.TRANS_MQ_SEG_BASE64.equals(transType)) {
						MQSegmentSender segmentSender = MQSegmentSender
								.getInstance();
						this.log.debug("segmentRspQueue:"+SystemConfig.segmentRspQueue);
						mqProp.setResponseQueue(SystemConfig.segmentRspQueue);// 分段队列
						resultMap = segmentSender.get(mqProp, true);
					} else {
						// Any other type reads from the ldt queue, and the local
						// SystemConfig.transType, not the response, decides between cdSender and
						// PM4DataSender.
						mqProp.setResponseQueue(SystemConfig.ldtRspQueue);// 文件队列
						//获取影像文件
						
						if (Constant.TRANS_CD.equals(SystemConfig.transType)) {
							resultMap = cdSender.get(mqProp, true);
						}
						else {
							resultMap = pm4dataSender.get(mqProp, true);
						}
						
					}
					this.log.fatal(" receive object cost: "
							+ (System.currentTimeMillis() - objStart) + "(ms)");
				}
			}
		} else if (synchronization) {
			try {
				// When MSG_RSP_SEQ is 1, a second response is read from the same queue and
				// replaces the first; parse errors are logged and the first response is kept.
				if (XmlManager.parse(rspMeta).getElement(XMLPath.MSG_RSP_SEQ)
						.getStringValue().trim().equalsIgnoreCase("1")) {
					rspMeta = metaSender.get(mqProp);
				}
			} catch (NullElementException e) {
				this.log.error("rsp XML error:", e);
			} catch (XmlException e) {
				this.log.error("rsp XML error:", e);
			}
			this.log.info("rspMeta2:" + rspMeta);
		}

		// Same condition as query: for normal responses the document path is pointed at the local
		// objectPath, and parse errors leave rspMeta unchanged.
		if (Utility.isSendMetaAndRecvObject(tradeCode)) {
			try {
				String msgType = XmlManager.parse(rspMeta).getElement(
						XMLPath.MSG_TYPE_FULL).getStringValue();
				if (msgType.equalsIgnoreCase("N")) {
					DataElement root = XmlManager.parse(rspMeta);
					root.getElement(XMLPath.DOCUMENT_PATH).setValue(
							SystemConfig.objectPath);
					rspMeta = XmlManager.construct(root);
				}
			} catch (NullElementException e) {
				this.log.error("", e);
			} catch (XmlException e) {
				this.log.error("", e);
			}
		}
		// The response XML is added last, so it is also included in a map returned by a sender.
		resultMap.put(Constant.MAP_KEY_MSG, rspMeta);
		this.log.info("resultMap:" + resultMap);
		long endTime = System.currentTimeMillis();
		this.log
				.info(" ClientProxy MQController.executeOpration costTime: "
						+ (endTime - startTime) + "(ms)");
		return resultMap;
	}

}
