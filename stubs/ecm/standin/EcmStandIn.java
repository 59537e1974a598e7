/*
 * Stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here):
 * a small working replacement that stores and serves objects by document, not the vendor's code.
 */
package ecm.standin;

import com.prirarix.ecm.client.utl.Constant;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.activemq.broker.BrokerService;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * The ECM server stand-in. It reads TransProperty.xml from the class path (the file the client
 * reads) and runs, for the TransType there: the ActiveMQ broker on each MQManager's host:port with
 * the MQ/JMS listeners (MQ, JMS, FTPMQ), the FTP server of FTPProperty (FTPMQ), an HTTP endpoint at
 * each HttpURLs address (HTTP) or the SOAP endpoint of WSProperty (SOAP).
 * <p>
 * Start it from the project folder after {@code mvn package}:
 * {@code java -Dfile.encoding=UTF-8 -cp target/classes:target/lib/* ecm.standin.EcmStandIn}
 * (put a folder with another TransProperty.xml first on the class path to serve other settings).
 * System properties: {@code ecm.standin.store} (store folder, default {@code ecm-store} in the
 * working folder), {@code ecm.standin.transmission} (how query objects go back over MQ/JMS:
 * MQ/DIRECTORY (default), MQ/BASE64, MQ/SEGMENT, MQ/SEG/BASE64 or FILE for the file queue) and
 * {@code ecm.standin.wait} (ms to wait for the objects of a request, default 30000).
 * <p>
 * In tests: {@code EcmStandIn ecm = EcmStandIn.start(); ... ecm.stop();}
 * <p>
 * Store layout: {@code docs/<DocumentID>/<object name>}, {@code ftp/} (the FTP user's home),
 * {@code batch/} (objects handed out by the file queue), {@code broker/}.
 */
public class EcmStandIn implements Backend {

	private static final Logger log = Logger.getLogger(EcmStandIn.class);

	public static final String TRANS_MQ_DIRECT = "MQ/DIRECTORY";
	public static final String TRANS_MQ_BASE64 = "MQ/BASE64";
	public static final String TRANS_MQ_SEGMENT = "MQ/SEGMENT";
	public static final String TRANS_MQ_SEG_BASE64 = "MQ/SEG/BASE64";
	public static final String TRANS_FILE = "FILE";

	static final String CODE_OK = "0";
	static final String CODE_NOT_FOUND = "1001";
	static final String CODE_BAD_REQUEST = "1002";
	static final String CODE_OBJECTS = "1003";
	static final String CODE_STORE = "1004";

	/** Trades of the send-object list that work on an existing document; the others create one. */
	private static final Set<String> UPDATE_TRADES = new HashSet<String>(
			Arrays.asList("APPEND", "INSERT", "UPDOBJ", "ANNOTATE"));

	private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9._-]+");

	private static final AtomicInteger BROKERS = new AtomicInteger();

	private final StandInConfig conf;
	private final File store;
	private final File docs;
	private final Object storeLock = new Object();
	private volatile String transmission;
	private final Map<String, AtomicInteger> handled = new ConcurrentHashMap<String, AtomicInteger>();

	private BrokerService broker;
	private MqPart mq;
	private FtpPart ftp;
	private final List<HttpEndpoint> http = new ArrayList<HttpEndpoint>();
	private SoapEndpoint soap;

	EcmStandIn(StandInConfig conf, File store) {
		this.conf = conf;
		this.store = store.getAbsoluteFile();
		this.docs = new File(this.store, "docs");
		setTransmission(System.getProperty("ecm.standin.transmission", TRANS_MQ_DIRECT));
	}

	/** Runs the stand-in until the process is killed. */
	public static void main(String[] args) throws InterruptedException {
		final EcmStandIn standIn = start();
		Runtime.getRuntime().addShutdownHook(new Thread(standIn::stop, "ecm-standin-stop"));
		System.out.println("ECM stand-in running (TransType " + standIn.conf.transType + ", store "
				+ standIn.store + "); stop it with Ctrl-C");
		new CountDownLatch(1).await();
	}

	/**
	 * Reads TransProperty.xml from the class path and starts the parts it names.
	 *
	 * @throws IllegalStateException when the settings cannot be read or a part cannot start
	 */
	public static EcmStandIn start() {
		StandInConfig conf;
		try {
			conf = StandInConfig.load();
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		EcmStandIn standIn = new EcmStandIn(conf, new File(System.getProperty("ecm.standin.store", "ecm-store")));
		try {
			standIn.startParts();
		} catch (Exception e) {
			standIn.stop();
			throw new IllegalStateException("ECM stand-in cannot start: " + e.getMessage(), e);
		}
		return standIn;
	}

	private void startParts() throws Exception {
		Files.createDirectories(docs.toPath());
		String type = conf.transType;
		boolean messaging = "MQ".equals(type) || "JMS".equals(type) || "FTPMQ".equals(type);
		if ("FTPMQ".equals(type) && conf.ftp) {
			ftp = new FtpPart(conf, new File(store, "ftp"));
			ftp.start();
		}
		if (messaging && !conf.mqManagers.isEmpty()) {
			String name = "ecm-standin-" + BROKERS.incrementAndGet();
			broker = new BrokerService();
			broker.setBrokerName(name);
			broker.setPersistent(false);
			broker.setUseJmx(false);
			broker.setUseShutdownHook(false);
			broker.setSchedulerSupport(false);
			broker.setDataDirectoryFile(new File(store, "broker"));
			broker.setTmpDataDirectory(new File(store, "broker/tmp"));
			for (String hostPort : conf.mqManagers) {
				broker.addConnector("tcp://" + hostPort);
			}
			broker.start();
			broker.waitUntilStarted();
			mq = new MqPart(this, conf, "vm://" + name + "?create=false", ftp);
			mq.start();
		}
		if ("HTTP".equals(type)) {
			for (String url : conf.httpUrls) {
				HttpEndpoint endpoint = new HttpEndpoint(url, this);
				http.add(endpoint);
				endpoint.start();
			}
		}
		if ("SOAP".equals(type) && conf.ws) {
			soap = new SoapEndpoint(conf.wsHost, conf.wsPort, conf.wsName, this);
			soap.start();
		}
		log.info("ECM stand-in started: TransType " + type + ", store " + store);
	}

	/** Stops every part that runs. */
	public synchronized void stop() {
		if (soap != null) {
			soap.stop();
			soap = null;
		}
		for (HttpEndpoint endpoint : http) {
			endpoint.stop();
		}
		http.clear();
		if (mq != null) {
			mq.stop();
			mq = null;
		}
		if (broker != null) {
			try {
				broker.stop();
				broker.waitUntilStopped();
			} catch (Exception e) {
				log.warn("Broker stop: " + e.getMessage());
			}
			broker = null;
		}
		if (ftp != null) {
			ftp.stop();
			ftp = null;
		}
	}

	/**
	 * How query objects go back over MQ/JMS: MQ/DIRECTORY, MQ/BASE64, MQ/SEGMENT, MQ/SEG/BASE64,
	 * or anything else (e.g. FILE) for the file queue. It is the TransmissionType of the answers.
	 */
	public void setTransmission(String transmission) {
		this.transmission = transmission == null || transmission.trim().isEmpty() ? TRANS_MQ_DIRECT : transmission.trim();
	}

	public String getTransmission() {
		return transmission;
	}

	/**
	 * objectTrans/transType as the stand-in takes it (read from TransProperty.xml): with CD, the objects
	 * of a request over maxMQSend come by Connect:Direct, never over MQ, and the request is answered
	 * at once. For a client in the same JVM whose setting is switched while it runs.
	 */
	public void setObjectTransType(String objectTransType) {
		conf.objectTransType = objectTransType == null ? "" : objectTransType.trim();
	}

	/** The store folder. */
	public File getStore() {
		return store;
	}

	/** The running HTTP endpoints in HttpURLs order; each can be stopped and started again. */
	public List<HttpEndpoint> getHttpEndpoints() {
		return Collections.unmodifiableList(http);
	}

	/** The FTP user's home (FTP paths resolve below it), or null when no FTP server runs. */
	public File getFtpHome() {
		return ftp == null ? null : ftp.home();
	}

	/** The stored objects of a document, by name, or null when the store does not hold it. */
	public LinkedHashMap<String, byte[]> getStoredObjects(String documentId) {
		File dir = docDir(documentId);
		if (dir == null || !dir.isDirectory()) {
			return null;
		}
		try {
			return readObjects(dir);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	/** How many requests of a trade code have reached the back end (e.g. the daemon's KeepInTouch QUERY2). */
	public int getHandledCount(String tradeCode) {
		AtomicInteger count = handled.get(tradeCode);
		return count == null ? 0 : count.get();
	}

	public Answer handle(String requestXml, Map<String, byte[]> objects) {
		return handle(requestXml, objects, 1);
	}

	/** As {@link #handle(String, Map)} with the ResponseSeq given. */
	Answer handle(String requestXml, Map<String, byte[]> objects, int responseSeq) {
		Document req;
		try {
			req = parse(requestXml);
		} catch (DocumentException e) {
			return failure((Document) null, responseSeq, CODE_BAD_REQUEST, "Request is not XML: " + e.getMessage());
		}
		String tradeCode = text(req.getRootElement(), "ESBBody", "AppRequest", "AppReqHead", "TradeCode");
		if (tradeCode.isEmpty()) {
			return failure(req, responseSeq, CODE_BAD_REQUEST, "Request has no TradeCode");
		}
		handled.computeIfAbsent(tradeCode, k -> new AtomicInteger()).incrementAndGet();
		try {
			String kind = conf.kindOf(tradeCode);
			if (Constant.SEND_META_RECV_OBJECT.equals(kind)) {
				return query(req, responseSeq);
			} else if (Constant.SEND_META_AND_OBJECT.equals(kind)) {
				return storeObjects(req, tradeCode, objects == null ? Collections.<String, byte[]>emptyMap() : objects,
						responseSeq);
			}
			Document answer = answer(req, responseSeq, "N", CODE_OK, "success");
			addDocumentList(answer, documents(req), null);
			return new Answer(answer.getRootElement().asXML(), new LinkedHashMap<String, byte[]>());
		} catch (IOException e) {
			log.error("Store failure", e);
			return failure(req, responseSeq, CODE_STORE, "Store failure: " + e.getMessage());
		}
	}

	/** The first answer of a synchronous send-object request: received, objects not stored yet. */
	Answer received(String requestXml) {
		try {
			Document answer = answer(parse(requestXml), 1, "N", CODE_OK, "received");
			return new Answer(answer.getRootElement().asXML(), new LinkedHashMap<String, byte[]>());
		} catch (DocumentException e) {
			return failure((Document) null, 1, CODE_BAD_REQUEST, "Request is not XML: " + e.getMessage());
		}
	}

	/** An answer with MsgType E. */
	Answer failure(String requestXml, int responseSeq, String code, String info) {
		Document req = null;
		try {
			req = parse(requestXml);
		} catch (DocumentException e) {
			// answered without the request's head
		}
		return failure(req, responseSeq, code, info);
	}

	private Answer failure(Document req, int responseSeq, String code, String info) {
		Document answer = answer(req, responseSeq, "E", code, info);
		return new Answer(answer.getRootElement().asXML(), new LinkedHashMap<String, byte[]>());
	}

	private Answer query(Document req, int responseSeq) throws IOException {
		String docId = queriedDocumentId(req);
		File dir = docDir(docId);
		if (dir == null || !dir.isDirectory()) {
			return failure(req, responseSeq, CODE_NOT_FOUND, "Document not found: " + docId);
		}
		LinkedHashMap<String, byte[]> objects = readObjects(dir);
		Document answer = answer(req, responseSeq, "N", CODE_OK, "success");
		Element body = body(answer);
		body.addElement("TransmissionType").setText(answerTransmission());
		Element document = body.addElement("Document");
		document.addElement("DocumentPath");
		Element list = document.addElement("ResourceObjectList");
		for (String name : objects.keySet()) {
			list.addElement("ResourceObject").addElement("ResourceObjectName").setText(name);
		}
		List<Element> requested = documents(req);
		String caseId = requested.isEmpty() ? "" : text(requested.get(0), "CaseID");
		Element listed = body.addElement("DocumentList").addElement("Document");
		listed.addElement("DocumentID").setText(docId);
		if (!caseId.isEmpty()) {
			listed.addElement("CaseID").setText(caseId);
		}
		return new Answer(answer.getRootElement().asXML(), objects);
	}

	private Answer storeObjects(Document req, String tradeCode, Map<String, byte[]> objects, int responseSeq)
			throws IOException {
		boolean annotate = "ANNOTATE".equalsIgnoreCase(tradeCode);
		boolean create = !UPDATE_TRADES.contains(tradeCode.toUpperCase());
		List<Element> requested = documents(req);
		List<String> ids = new ArrayList<String>();
		List<Map<String, byte[]>> parts = new ArrayList<Map<String, byte[]>>();
		for (Element document : requested) {
			if (create) {
				ids.add(newDocumentId());
			} else {
				String id = text(document, "DocumentID");
				File dir = docDir(id);
				if (dir == null || !dir.isDirectory()) {
					return failure(req, responseSeq, CODE_NOT_FOUND, "Document not found: " + id);
				}
				ids.add(id);
			}
			parts.add(new LinkedHashMap<String, byte[]>());
		}
		if (ids.isEmpty()) {
			if (!create) {
				return failure(req, responseSeq, CODE_BAD_REQUEST, "Request names no document");
			}
			ids.add(newDocumentId());
			parts.add(new LinkedHashMap<String, byte[]>());
		}
		// each object goes to the document that lists it, else to the first one
		for (Map.Entry<String, byte[]> object : objects.entrySet()) {
			int target = 0;
			for (int i = 0; i < requested.size(); i++) {
				if (objectNames(requested.get(i), annotate).contains(object.getKey())) {
					target = i;
					break;
				}
			}
			parts.get(target).put(object.getKey(), object.getValue());
		}
		synchronized (storeLock) {
			for (int i = 0; i < ids.size(); i++) {
				File dir = new File(docs, ids.get(i));
				Files.createDirectories(dir.toPath());
				for (Map.Entry<String, byte[]> object : parts.get(i).entrySet()) {
					Files.write(new File(dir, safeName(object.getKey())).toPath(), object.getValue());
				}
			}
		}
		log.info(tradeCode + ": stored " + objects.size() + " object(s) for " + ids);
		Document answer = answer(req, responseSeq, "N", CODE_OK, "success");
		addDocumentList(answer, requested, ids);
		return new Answer(answer.getRootElement().asXML(), new LinkedHashMap<String, byte[]>());
	}

	/** A DocumentID for a new document: the day and 16 hex digits. */
	private static String newDocumentId() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date()) + "_"
				+ UUID.randomUUID().toString().replace("-", "").substring(0, 16);
	}

	/** TransmissionType of query answers: FTPMQ clients only take MQ/DIRECTORY. */
	private String answerTransmission() {
		return "FTPMQ".equals(conf.transType) ? TRANS_MQ_DIRECT : transmission;
	}

	/** The answer skeleton: head copied from the request, StatusInfo, CommonRsp. */
	private static Document answer(Document req, int responseSeq, String msgType, String code, String info) {
		Element reqRoot = req == null ? null : req.getRootElement();
		Document doc = DocumentHelper.createDocument();
		Element root = doc.addElement(reqRoot == null ? "Transaction" : reqRoot.getName());
		Element esbHead = reqRoot == null ? null : reqRoot.element("ESBHead");
		if (esbHead != null) {
			root.add(esbHead.createCopy());
		}
		Element reqHead = element(reqRoot, "ESBBody", "AppRequest", "AppReqHead");
		Element response = root.addElement("ESBBody").addElement("AppResponse");
		Element head = response.addElement("AppRspHead");
		head.addElement("ReqSerialNo").setText(text(reqHead, "ReqSerialNo"));
		head.addElement("TradeCode").setText(text(reqHead, "TradeCode"));
		Element status = head.addElement("StatusInfo");
		status.addElement("MsgType").setText(msgType);
		status.addElement("MsgCode").setText(code);
		status.addElement("MsgInfo").setText(info == null ? "" : info);
		Date now = new Date();
		head.addElement("TradeDate").setText(new SimpleDateFormat("yyyyMMdd").format(now));
		head.addElement("TradeTime").setText(new SimpleDateFormat("HHmmss").format(now));
		head.addElement("Reserved").setText(text(reqHead, "Reserved"));
		Element common = response.addElement("AppRspBody").addElement("CommonRsp");
		common.addElement("ResponseSeq").setText(String.valueOf(responseSeq));
		common.addElement("EventID").setText(text(reqRoot, "ESBBody", "AppRequest", "AppReqBody", "CommonReq", "EventID"));
		return doc;
	}

	private static Element body(Document answer) {
		return element(answer.getRootElement(), "ESBBody", "AppResponse", "AppRspBody");
	}

	/** DocumentList/Document/(DocumentID, CaseID) for each requested document; ids replace the request's. */
	private static void addDocumentList(Document answer, List<Element> requested, List<String> ids) {
		int count = ids == null ? requested.size() : ids.size();
		if (count == 0) {
			return;
		}
		Element list = body(answer).addElement("DocumentList");
		for (int i = 0; i < count; i++) {
			Element document = list.addElement("Document");
			Element source = i < requested.size() ? requested.get(i) : null;
			document.addElement("DocumentID").setText(ids == null ? text(source, "DocumentID") : ids.get(i));
			String caseId = text(source, "CaseID");
			if (source != null && source.element("CaseID") != null) {
				document.addElement("CaseID").setText(caseId);
			}
		}
	}

	/** The request's DocumentList/Document elements. */
	static List<Element> documents(Document req) {
		Element list = element(req.getRootElement(), "ESBBody", "AppRequest", "AppReqBody", "DocumentList");
		return list == null ? new ArrayList<Element>() : list.elements("Document");
	}

	/** Names of the objects a document of the request lists (AnnotationName for ANNOTATE). */
	static Set<String> objectNames(Element document, boolean annotate) {
		Set<String> names = new LinkedHashSet<String>();
		Element list = document.element("ResourceObjectList");
		if (list == null) {
			return names;
		}
		for (Element object : list.elements()) {
			if (annotate) {
				Element annotations = object.element("AnnotationList");
				if (annotations != null) {
					for (Element annotation : annotations.elements()) {
						names.add(text(annotation, "AnnotationName"));
					}
				}
			} else {
				names.add(text(object, "ResourceObjectName"));
			}
		}
		return names;
	}

	/** How many objects come with a send-object request: the distinct names its documents list. */
	static int countObjects(Document req) {
		String tradeCode = text(req.getRootElement(), "ESBBody", "AppRequest", "AppReqHead", "TradeCode");
		Set<String> names = new HashSet<String>();
		for (Element document : documents(req)) {
			names.addAll(objectNames(document, "ANNOTATE".equalsIgnoreCase(tradeCode)));
		}
		return names.size();
	}

	/** The Value of a QueryInfo whose Key is DOC_ID, else DocumentList/Document/DocumentID. */
	private static String queriedDocumentId(Document req) {
		Element body = element(req.getRootElement(), "ESBBody", "AppRequest", "AppReqBody");
		String id = findDocIdValue(body);
		if (id != null) {
			return id;
		}
		for (Element document : documents(req)) {
			if (!text(document, "DocumentID").isEmpty()) {
				return text(document, "DocumentID");
			}
		}
		return "";
	}

	private static String findDocIdValue(Element e) {
		if (e == null) {
			return null;
		}
		if ("DOC_ID".equals(text(e, "Key")) && e.element("Value") != null) {
			return text(e, "Value");
		}
		for (Element child : e.elements()) {
			String found = findDocIdValue(child);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private File docDir(String documentId) {
		if (documentId == null || !SAFE_ID.matcher(documentId).matches() || documentId.matches("\\.+")) {
			return null;
		}
		return new File(docs, documentId);
	}

	private LinkedHashMap<String, byte[]> readObjects(File dir) throws IOException {
		LinkedHashMap<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		synchronized (storeLock) {
			File[] files = dir.listFiles();
			if (files != null) {
				Arrays.sort(files);
				for (File file : files) {
					if (file.isFile()) {
						objects.put(file.getName(), Files.readAllBytes(file.toPath()));
					}
				}
			}
		}
		return objects;
	}

	/** A plain file name: the last part of a path, never empty, "." or "..". */
	static String safeName(String name) {
		String n = name == null ? "" : name.replace('\\', '/');
		n = n.substring(n.lastIndexOf('/') + 1).trim();
		return n.isEmpty() || n.matches("\\.+") ? "object" : n;
	}

	static Document parse(String xml) throws DocumentException {
		if (xml == null) {
			throw new DocumentException("no XML");
		}
		return SAXReader.createDefault().read(new StringReader(xml));
	}

	static Element element(Element from, String... path) {
		Element e = from;
		for (String step : path) {
			if (e == null) {
				return null;
			}
			e = e.element(step);
		}
		return e;
	}

	/** Trimmed text of the element at path, "" when absent. */
	static String text(Element from, String... path) {
		Element e = element(from, path);
		return e == null ? "" : e.getTextTrim();
	}
}
