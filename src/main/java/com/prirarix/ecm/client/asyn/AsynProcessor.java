/*
 * Runs ECM requests off the caller's thread and reports each result through a Callback. execute
 * wraps the controller, request XML and callback in a new AsynProcessor and hands it to one shared
 * cached pool, whose threads come from AsynClientProxyThreadFactory. On a pool thread, run calls
 * executeOperation, which parses the request with ECMClientProxyImpl.updateResourceObjectName and
 * sends it through the controller. It returns either the reply message or an error reply built
 * from that same metadata, and the callback then receives the original request together with that
 * text.
 */
package com.prirarix.ecm.client.asyn;

import com.prirarix.ecm.client.cfg.XMLPath;
import com.prirarix.ecm.client.ctl.Constant;
import com.prirarix.ecm.client.ctl.ECMClientController;
import com.prirarix.ecm.client.ctl.ECMClientProxyImpl;
import com.prirarix.ecm.client.exp.ECMException;
import com.prirarix.ecm.client.exp.XmlException;
import com.prirarix.ecm.client.utl.ClientProxyLogger;
import com.prirarix.ecm.client.utl.Utility;
import com.prirarix.ecm.client.utl.XmlManager;
import com.nk.tool.xml.inf.DataElement;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

/**
 * ECM客户端代理异步任务提交。
 */
public class AsynProcessor implements Runnable {

	private static final Logger log = ClientProxyLogger.getLogger();
	/**
	 * Shared by every task in the JVM; a cached pool reuses idle threads and creates new ones
	 * without a bound, so each submitted request starts at once.
	 */
	private static final ExecutorService executorService = Executors.newCachedThreadPool(
			new AsynClientProxyThreadFactory(new ThreadGroup("Clientproxy Group"), "Asyn Clientproxy"));

	private String reqXml = null;
	private ECMClientController ecmController = null;
	private Callback cb = null;

	public AsynProcessor(ECMClientController controller, String reqXml, Callback cb) {
		this.ecmController = controller;
		this.reqXml = reqXml;
		this.cb = cb;
	}

	@Override
	public void run() {
		String rspXml = null;
		try {
			rspXml = executeOperation(ecmController, reqXml);
		} finally {
			// Placed in finally so the callback fires even when executeOperation throws an
			// unchecked exception; in that case rspXml is still null.
			cb.invoke(reqXml, rspXml);
			log.info("Callback " + cb.getClass().getName() + " invoked.");
		}
	}

	/**
	 * 提交异步任务到线程池执行。
	 * 
	 * @param controller
	 * @param reqXml
	 * @param cb
	 */
	public static void execute(ECMClientController controller, String reqXml, Callback cb) {
		AsynProcessor run = new AsynProcessor(controller, reqXml, cb);
		executorService.execute(run);
	}

	static class AsynClientProxyThreadFactory implements ThreadFactory {
		final ThreadGroup group;
		/**
		 * Starts at 1 and is shared across calls, giving thread names such as "Asyn
		 * Clientproxy-1", then "Asyn Clientproxy-2".
		 */
		final AtomicInteger count = new AtomicInteger(1);
		final String namePrefix;

		public AsynClientProxyThreadFactory(ThreadGroup group, String namePrefix) {
			this.group = group;
			this.namePrefix = namePrefix;
		}

		public Thread newThread(Runnable r) {
			StringBuffer buffer = new StringBuffer();
			buffer.append(namePrefix);
			buffer.append('-');
			buffer.append(count.getAndIncrement());
			Thread t = new Thread(group, r, buffer.toString());
			t.setPriority(Thread.NORM_PRIORITY);

			return t;
		}
	}

	/**
	 * @param controller
	 *            ECM客户端控制器
	 * @param reqXml
	 *            请求报文
	 * @return 返回报文，出错时为错误信息报文
	 */
	private String executeOperation(ECMClientController controller, String reqXml) {

		// Start time for the elapsed-milliseconds figure in the fatal-level timing log.
		long start = System.currentTimeMillis();

		log.info("start ECMClientProxy.executeECMOperation(String,Callback) with xml:\n" + reqXml);

		DataElement metaData = null;
		Map files = null;
		try {
			// 解析metaData
			metaData = ECMClientProxyImpl.updateResourceObjectName(reqXml);
			// 解析ECM_TRADE_CODE
			String tradeCode = metaData.getElement(XMLPath.TRADE_CODE_FULL).getStringValue();
			// 判断是否需要同时发送元数据与对象
			if (Utility.isSendMetaAndObject(tradeCode)) {
				// 解析文件列表
				files = Utility.parserObjectList(metaData.toString());
			}

			// files stays null unless the trade code needs metadata and objects sent together. For
			// the timing log, the status is cut from "<StatusInfo>" through the 13-character
			// "</StatusInfo>", and left empty when the reply has none. That log uses fatal level so
			// it appears under any threshold.
			Map resultHash = ecmController.executeOperation(metaData.toString(), metaData, files, true);
			// 拼凑返回
			String resultMessage = (String) resultHash.get(Constant.MAP_KEY_MSG);
			// Only For TimeCount
			log.fatal("ECMClientProxy.executeECMOperation(String) with "
					+ ecmController.getProtocol() + " protocol costs: "
					+ (System.currentTimeMillis() - start) + "(ms)" + ":trade status:"
					+ (resultMessage.contains("<StatusInfo>") ? resultMessage.substring(resultMessage.indexOf("<StatusInfo>"),
							resultMessage.indexOf("</StatusInfo>") + 13) : ""));

			return resultMessage;
		} catch (ECMException e) {
			log.error("", e);

			// 回写错误信息报文
			String[] strings = { "E", e.getMessage() };
			// The error reply is built by passing the exception code and the pair of "E" and the
			// message to Utility.constructElement on the parsed metadata, then serializing that
			// metadata with XmlManager.construct.
			Utility.constructElement(metaData, e.getCode(), strings);

			String xmlErr = null;
			try {
				xmlErr = XmlManager.construct(metaData);
			} catch (XmlException e1) {
				log.error("", e1);
			}
			// When serialization fails, the error is only logged and the callback receives null.
			return xmlErr;
		}
	}
}
