/*
 * Loads TransProperty.xml once, on first use of the class, into public static fields such as
 * objectPath, which AutoCleanUp reads. These fields hold paths, the transport choice in
 * selectType, that transport's endpoint and queue settings, and a map from operation type to trade
 * codes. The static block calls init; a failure there is logged and swallowed, so fields it did
 * not reach keep their defaults of null, 0 or false. For MQ, FTPMQ and JMS, init also fills the
 * list of queue managers that getMQManager hands out in turn.
 */
package com.prirarix.ecm.client.cfg;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.prirarix.ecm.client.utl.CPFileFinder;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.HttpURLHealthCheck;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.NKUtility;
import com.nk.tool.exception.NKToolException;
import com.nk.tool.jm.mq.MQManagerProperties;
import com.nk.tool.xml.inf.DataElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * 系统设置类。初始化MQ环境与信息转换需要的常量
 */
public class SystemConfig {
	private static final Logger log = ClientProxyLogger.getLogger();

	/**
	 * Index of the next manager getMQManager returns; read and changed only while holding the
	 * mqManagers lock.
	 */
	private static Integer mqManagerIndex = 0;

	/**
	 * Filled only by init; each MQ_MANAGERS entry is appended in document order.
	 */
	private static List<MQManagerProperties> mqManagers = Collections
			.synchronizedList(new ArrayList<MQManagerProperties>());

	/** mq元数据请求队列名称 */
	public static String metaReqQueue;

	/** mq元数据响应队列名称 */
	public static String metaRspQueue;

	/** mq保存对象请求队列名称 */
	public static String sdtReqQueue;

	/** mq保存对象响应队列名称 */
	public static String sdtRspQueue;

	public static String sdtNonB64ReqQueue;

	public static String sdtNonB64RspQueue;

	public static String segmentReqQueue;

	public static String segmentRspQueue;

	public static String segmentNonB64ReqQueue;

	public static String segmentNonB64RspQueue;
	
	/** mq大文件传输请求队列 */
	public static String ldtReqQueue;

	/** mq大文件传输响应队列 */
	public static String ldtRspQueue;

	/** 一次Mq传输操作的最大总长度 */
	public static long maxMQSend;

	/** 一次Mq传输操作的最大存储个数 */
	public static int maxPerSend;

	/** 传输控制器类名 */
	public static String controllerName;

	/** mq发送路径下对象与元数据 */
	public static String objectPath;

	/** 删除文件目录 */
	public static String deleteFileDir;

	/** 传输类型 */
	public static String transType;

	/** 连接工厂名 */
	public static String connFactoryName;

	/** 传输方式选择 */
	public static String selectType;

	/** 目的主机IP */
	public static String wsHost;

	/** 目的连接端口 */
	public static String wsPort;

	public static String wsServiceName;

	/** FTP目的服务器地址 */
	public static String ftpHost;

	/** FTP目的服务器端口 */
	public static int ftpPort;

	/** FTP目的服务器用户名 */
	public static String ftpUser;

	/** FTP密码 */
	public static String ftpPwd;

	/** FTP根目录 */
	public static String ftpRootPath;

	/** Connect:Direct用户名 */
	public static String cdUser;

	/** Connect:Direct密码 */
	public static String cdPwd;

	/** 是否进行base64编码 */
	public static boolean base64;

	/** 操作码对映射 . */
	public static Map<String, List> operTypeMap;

	/** HTTP目的服务器列表 */
	public static String[] httpUrls;

	/** HTTP地址健康检查配置 */
	public static int healthCheck;

	public static int timeout;

	
	
	static {
		try {
			init();
		} catch (ClientProxyException e) {
			// Not rethrown, so class loading succeeds even when the configuration cannot be read.
			log.fatal("ClientProxy初始化出错：", e);
		}
	}

	private static void init() throws ClientProxyException {
		// Set before any file access, so it holds this value even when reading the configuration
		// fails.
		controllerName = "com.prirarix.ecm.client.MQController";
		// Empty default; if readFile throws, init leaves through the ClientProxyException before
		// the buffer is used.
		byte[] buffer = new byte[0];
		try {
			buffer = NKUtility.readFile(CPFileFinder.getURL("TransProperty.xml").getFile());

		} catch (NKToolException e1) {
			throw new ClientProxyException(e1.getMessage());

		}
		// Decoded with the platform default charset.
		String xmlString = new String(buffer);
		DataElement root = null;
		DataElement mq = null;
		try {
			root = XmlManager.parse(xmlString);
			base64 = root.getElement(XMLPath.BASE64).getBooleanValue();

			selectType = root.getElement(XMLPath.SELECT_TYPE).getStringValue();
			DataElement path = root.getElement(XMLPath.PATH_CONFIG);

			boolean useTemp = false;
			// A missing USE_TEMP element counts as false. With useTemp, objectPath becomes the JVM
			// temp directory, a separator and "img/", so "/tmp" gives "/tmp/img/".
			useTemp = (path.getElement(XMLPath.USE_TEMP) == null) ? false : path.getElement(XMLPath.USE_TEMP).getBooleanValue();
			if (useTemp) {
				objectPath = System.getProperty("java.io.tmpdir") + File.separator + "img/";
			} else {
				objectPath = path.getElement(XMLPath.OBJ_PATH).getStringValue();
			}

			// 判断对应的路径是否存在
			File objectDir = new File(objectPath);
			// Missing directories are created with their parents; the mkdirs result is not
			// checked.
			if (!objectDir.exists())
				objectDir.mkdirs();

			deleteFileDir = path.getElement(XMLPath.DEL_PATH).getStringValue();
			if (selectType.equalsIgnoreCase("SOAP")) {
				mq = root.getElement(XMLPath.WS_PROPERTY);
				wsHost = mq.getElement(XMLPath.WS_HOST).getStringValue();
				wsPort = mq.getElement(XMLPath.WS_PORT).getStringValue();
				wsServiceName = mq.getElement(XMLPath.WS_SERVER_NAME).getStringValue();

			}
			// Every selectType other than SOAP and HTTP, including MQ, FTPMQ and JMS, reads the
			// object-transfer limits; the Connect:Direct user and password are read only when that
			// element exists.
			if (!(selectType.equalsIgnoreCase("SOAP") || selectType.equalsIgnoreCase("HTTP"))) {
				DataElement objectTrans = root.getElement(XMLPath.OBJ_TRANS);
				maxMQSend = objectTrans.getElement(XMLPath.MAX_MQ_SEND).getLongValue();
				maxPerSend = objectTrans.getElement(XMLPath.MAX_PER_SEND).getIntValue();
				transType = objectTrans.getElement(XMLPath.TRANS_TYPE).getStringValue();
				DataElement cd = root.getElement(XMLPath.CD_PROPERTY);
				if (cd != null) {
					cdUser = cd.getElement(XMLPath.CD_USER).getStringValue();
					cdPwd = cd.getElement(XMLPath.CD_PWD).getStringValue();
				}

			}
			if (selectType.equalsIgnoreCase("FTPMQ")) {
				DataElement ftp = root.getElement(XMLPath.FTP_PROPERTY);
				ftpHost = ftp.getElement(XMLPath.FTP_HOST).getStringValue();
				ftpPort = ftp.getElement(XMLPath.FTP_PORT).getIntValue();
				ftpUser = ftp.getElement(XMLPath.FTP_USER).getStringValue();
				ftpPwd = ftp.getElement(XMLPath.FTP_PWD).getStringValue();
				ftpRootPath = ftp.getElement(XMLPath.FTP_ROOT_PATH).getStringValue();
			}
			// Each listed manager element supplies host, channel, queue manager, port and CCSID.
			// mq points at MQ_PROPERTY here, and the JMS branch below replaces it with
			// JMS_PROPERTY.
			if (selectType.equalsIgnoreCase("MQ") || selectType.equalsIgnoreCase("FTPMQ")
					|| selectType.equalsIgnoreCase("JMS")) {
				mq = root.getElement(XMLPath.MQ_PROPERTY);
				@SuppressWarnings({ "rawtypes" })
				List<DataElement> mqManagerElements = root.getElement(XMLPath.MQ_MANAGERS).getElements();
				for (@SuppressWarnings("rawtypes")
				Iterator iter = mqManagerElements.iterator(); iter.hasNext();) {
					DataElement element = (DataElement) iter.next();
					String host = element.getElement(XMLPath.HOST).getStringValue();
					String channel = element.getElement(XMLPath.CHANNEL).getStringValue();
					String qManager = element.getElement(XMLPath.QUEUE_MANAGER).getStringValue();
					int port = element.getElement(XMLPath.PORT).getIntValue();
					int ccsid = element.getElement(XMLPath.CCSID).getIntValue();
					MQManagerProperties mqManProp = new MQManagerProperties(host, channel, qManager,
							ccsid, port);
					mqManagers.add(mqManProp);
				}
			}

			if (selectType.equalsIgnoreCase("JMS")) {
				mq = root.getElement(XMLPath.JMS_PROPERTY);
				connFactoryName = mq.getElement(XMLPath.JMS_CONN_FACTORY).getStringValue();
			}

			// Queue names come from whichever element mq last held: MQ_PROPERTY for MQ and FTPMQ,
			// JMS_PROPERTY for JMS. All twelve queue names are read from it.
			if (selectType.equalsIgnoreCase("MQ") || selectType.equalsIgnoreCase("JMS")
					|| selectType.equalsIgnoreCase("FTPMQ")) {
				metaReqQueue = mq.getElement(XMLPath.META_REQ_QUEUE).getStringValue();
				metaRspQueue = mq.getElement(XMLPath.META_RSP_QUEUE).getStringValue();
				sdtReqQueue = mq.getElement(XMLPath.SDT_REQ_QUEUE).getStringValue();
				sdtRspQueue = mq.getElement(XMLPath.SDT_RSP_QUEUE).getStringValue();

				sdtNonB64ReqQueue = mq.getElement(XMLPath.SDT_NonB64_REQ_QUEUE).getStringValue();
				sdtNonB64RspQueue = mq.getElement(XMLPath.SDT_NonB64_RSP_QUEUE).getStringValue();

				segmentReqQueue = mq.getElement(XMLPath.SEGMENT_REQ_QUEUE).getStringValue();
				segmentRspQueue = mq.getElement(XMLPath.SEGMENT_RSP_QUEUE).getStringValue();
				segmentNonB64ReqQueue = mq.getElement(XMLPath.SEGMENT_NONB64_REQ_QUEUE).getStringValue();
				segmentNonB64RspQueue = mq.getElement(XMLPath.SEGMENT_NONB64_RSP_QUEUE).getStringValue();
				ldtReqQueue = mq.getElement(XMLPath.LDT_REQ_QUEUE).getStringValue();
				ldtRspQueue = mq.getElement(XMLPath.LDT_RSP_QUEUE).getStringValue();
			}

			// HTTP keeps the URLs in document order, then passes them and healthCheck to
			// HttpURLHealthCheck.startHttpURLHealthCheck; timeout is only stored here.
			if (selectType.equalsIgnoreCase("HTTP")) {
				List httpURLEs = root.getElements(XMLPath.HttpURLs);
				httpUrls = new String[httpURLEs.size()];
				for (int i = 0; i < httpUrls.length; i++) {
					httpUrls[i] = ((DataElement) httpURLEs.get(i)).getStringValue();
				}
				healthCheck = root.getElement(XMLPath.HealthCheck).getIntValue();
				timeout = root.getElement(XMLPath.Timeout).getIntValue();

				HttpURLHealthCheck.startHttpURLHealthCheck(httpUrls, healthCheck);
			}

			// 操作码对映射
			List operList = root.getElements(XMLPath.OPERATION_LIST);
			Iterator operIter = operList.iterator();
			operTypeMap = new HashMap();
			String operType = "";
			while (operIter.hasNext()) {

				List tradeCodeList = new Vector();
				DataElement operElement = (DataElement) operIter.next();
				DataElement tempElement = operElement.getElement("operationType");
				operType = tempElement.getStringValue();
				tempElement = operElement.getElement(XMLPath.TRADE_CODE_LIST);
				Iterator tradeCodeIter = tempElement.getElements().iterator();
				while (tradeCodeIter.hasNext()) {
					DataElement tradeCodeElement = (DataElement) tradeCodeIter.next();
					String s = tradeCodeElement.getStringValue();
					tradeCodeList.add(s);
				}
				operTypeMap.put(operType, tradeCodeList);
			}

		} catch (Exception e) {
			log.error("", e);
			throw new ClientProxyException(e.getMessage());
		}
	}

	/**
	 * 获取当前执行用的连接管理器，轮询使用配置的队列管理器。
	 * 
	 * @return 连接管理器
	 */
	public static final MQManagerProperties getMQManager() {
		// Round robin: with three managers, calls return indexes 0, 1, 2 and then 0 again, because
		// the index resets when it reaches the list size. With an empty list, get(0) throws
		// IndexOutOfBoundsException.
		MQManagerProperties prop = null;
		synchronized (mqManagers) {
			prop = mqManagers.get(mqManagerIndex);
			// Logged at fatal level on every call, so each choice is recorded under any threshold.
			log.fatal("使用队列管理器：" + prop.toString());
			mqManagerIndex++;

			if (mqManagerIndex == mqManagers.size()) {
				mqManagerIndex = 0;
			}
		}
		return prop;
	}
}
