/*
 * Part of the stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here):
 * the settings it takes from the same TransProperty.xml the client reads.
 */
package ecm.standin;

import com.prirarix.ecm.client.utl.CPFileFinder;
import com.prirarix.ecm.client.utl.Constant;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The sections of TransProperty.xml the stand-in serves. A section that is absent stays null or empty.
 */
final class StandInConfig {

	/** TransType, upper case (MQ, JMS, FTPMQ, SOAP, HTTP). */
	String transType = "";
	long maxMQSend = Long.MAX_VALUE;
	int maxPerSend = 1048576;
	/** objectTrans/transType (MQ or CD); EcmStandIn.setObjectTransType may change it while running. */
	volatile String objectTransType = "";
	/** Queue names of MQProperty, by element name (metaReqQueue, ...). */
	final Map<String, String> mqQueues = new HashMap<String, String>();
	/** Queue names of JMSProperty, by element name. */
	final Map<String, String> jmsQueues = new HashMap<String, String>();
	/** Distinct host:port of the MQManagers, in file order. */
	final Set<String> mqManagers = new LinkedHashSet<String>();
	String ftpHost;
	int ftpPort;
	String ftpUser;
	String ftpPwd;
	String ftpRootPath;
	boolean ftp;
	String wsHost;
	int wsPort;
	String wsName;
	boolean ws;
	final List<String> httpUrls = new ArrayList<String>();
	/** Trade code to operationType of OperationList. */
	final Map<String, String> operations = new LinkedHashMap<String, String>();

	/**
	 * TransProperty.xml from the class path (a conf folder put first on it wins).
	 */
	static StandInConfig load() throws IOException {
		URL url = CPFileFinder.getURL("TransProperty.xml");
		if (url == null) {
			throw new IOException("TransProperty.xml is not on the class path");
		}
		try (InputStream in = url.openStream()) {
			return parse(SAXReader.createDefault().read(in));
		} catch (DocumentException e) {
			throw new IOException("Cannot parse " + url + ": " + e.getMessage(), e);
		}
	}

	static StandInConfig parse(Document doc) {
		StandInConfig c = new StandInConfig();
		Element root = doc.getRootElement();
		c.transType = text(root, "TransType").toUpperCase();
		Element objectTrans = root.element("objectTrans");
		if (objectTrans != null) {
			c.maxMQSend = toLong(text(objectTrans, "maxMQSend"), c.maxMQSend);
			c.maxPerSend = (int) toLong(text(objectTrans, "maxPerSend"), c.maxPerSend);
			c.objectTransType = text(objectTrans, "transType");
		}
		queues(root.element("MQProperty"), c.mqQueues);
		queues(root.element("JMSProperty"), c.jmsQueues);
		Element managers = root.element("MQManagers");
		if (managers != null) {
			for (Element m : managers.elements()) {
				String host = text(m, "host");
				String port = text(m, "port");
				if (!port.isEmpty()) {
					c.mqManagers.add((host.isEmpty() ? "127.0.0.1" : host) + ":" + port);
				}
			}
		}
		Element ftp = root.element("FTPProperty");
		if (ftp != null) {
			c.ftp = true;
			c.ftpHost = text(ftp, "host");
			c.ftpPort = (int) toLong(text(ftp, "port"), 21);
			c.ftpUser = text(ftp, "user");
			c.ftpPwd = text(ftp, "pwd");
			c.ftpRootPath = text(ftp, "rootpath");
		}
		Element ws = root.element("WSProperty");
		if (ws != null) {
			c.ws = true;
			c.wsHost = text(ws, "host");
			c.wsPort = (int) toLong(text(ws, "port"), 80);
			c.wsName = text(ws, "wsName");
		}
		Element urls = root.element("HttpURLs");
		if (urls != null) {
			for (Element u : urls.elements()) {
				if (!u.getTextTrim().isEmpty()) {
					c.httpUrls.add(u.getTextTrim());
				}
			}
		}
		Element operations = root.element("OperationList");
		if (operations != null) {
			for (Element op : operations.elements()) {
				String type = text(op, "operationType");
				Element codes = op.element("tradeCodeList");
				if (codes != null) {
					for (Element code : codes.elements()) {
						c.operations.put(code.getTextTrim(), type);
					}
				}
			}
		}
		return c;
	}

	/** The queue names of the running transport: JMSProperty for JMS, else MQProperty (JMSProperty when absent). */
	Map<String, String> queues() {
		if ("JMS".equals(transType) || mqQueues.isEmpty()) {
			return jmsQueues;
		}
		return mqQueues;
	}

	/**
	 * The class of a trade as the client sees it: a listed receive or meta-only trade, anything else
	 * sends objects.
	 */
	String kindOf(String tradeCode) {
		String type = operations.get(tradeCode);
		if (Constant.SEND_META_RECV_OBJECT.equals(type) || Constant.SEND_META.equals(type)) {
			return type;
		}
		return Constant.SEND_META_AND_OBJECT;
	}

	private static void queues(Element section, Map<String, String> into) {
		if (section == null) {
			return;
		}
		for (Element e : section.elements()) {
			into.put(e.getName(), e.getTextTrim());
		}
	}

	private static String text(Element parent, String name) {
		Element e = parent.element(name);
		return e == null ? "" : e.getTextTrim();
	}

	private static long toLong(String text, long fallback) {
		try {
			return Long.parseLong(text);
		} catch (NumberFormatException e) {
			return fallback;
		}
	}
}
