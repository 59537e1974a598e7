/*
 * Part of the stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here):
 * the MQ/JMS side. It takes requests and objects from the request queues of the settings and answers on
 * the response queues, in the message forms the client's senders write and its readers read.
 */
package ecm.standin;

import com.prirarix.ecm.client.utl.Constant;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.DeliveryMode;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

/**
 * Request metadata comes on metaReqQueue with JMSCorrelationID = the request's id; the objects of
 * that request come with the same correlation id on sdtReqQueue (base64 XML), sdtNonB64ReqQueue
 * (4-digit header length, IndexInfo header, bytes), segReqQueue / segNonB64ReqQueue (the same in
 * segments, put together by Offset) or ldtReqQueue (paths of local files). Every answer carries the
 * request's correlation id.
 */
final class MqPart {

	private static final Logger log = Logger.getLogger(MqPart.class);

	private static final String XML_DECL = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private static final Pattern SAFE_ID = Pattern.compile("[A-Za-z0-9._-]+");

	private final EcmStandIn standIn;
	private final StandInConfig conf;
	private final Map<String, String> queues;
	private final String brokerUrl;
	private final FtpPart ftp;
	private final long objectWait = Long.getLong("ecm.standin.wait", 30000L);
	private final ConcurrentHashMap<String, Pending> pending = new ConcurrentHashMap<String, Pending>();
	private final List<Session> sessions = new ArrayList<Session>();
	private Connection connection;
	private ExecutorService workers;

	MqPart(EcmStandIn standIn, StandInConfig conf, String brokerUrl, FtpPart ftp) {
		this.standIn = standIn;
		this.conf = conf;
		this.queues = conf.queues();
		this.brokerUrl = brokerUrl;
		this.ftp = ftp;
	}

	void start() throws JMSException {
		final AtomicInteger threads = new AtomicInteger();
		workers = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ecm-standin-mq-" + threads.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		connection = new ActiveMQConnectionFactory(brokerUrl).createConnection();
		listen("metaReqQueue", (corr, m) -> {
			final String xml = textOf(m);
			workers.execute(() -> onMeta(corr, xml));
		});
		listen("sdtReqQueue", (corr, m) -> onBase64Objects(corr, textOf(m)));
		listen("sdtNonB64ReqQueue", (corr, m) -> onBinaryObjects(corr, bytesOf(m)));
		listen("segReqQueue", (corr, m) -> onBase64Segments(corr, textOf(m)));
		listen("segNonB64ReqQueue", (corr, m) -> onBinarySegments(corr, bytesOf(m)));
		listen("ldtReqQueue", (corr, m) -> onFilePaths(corr, textOf(m)));
		connection.start();
	}

	void stop() {
		if (workers != null) {
			workers.shutdownNow();
			try {
				workers.awaitTermination(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (JMSException e) {
				log.warn("Connection close: " + e.getMessage());
			}
			connection = null;
		}
		sessions.clear();
	}

	private interface Handler {
		void handle(String correlationId, Message message) throws Exception;
	}

	private void listen(final String key, final Handler handler) throws JMSException {
		String queue = queues.get(key);
		if (queue == null || queue.isEmpty()) {
			return;
		}
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		sessions.add(session);
		MessageConsumer consumer = session.createConsumer(session.createQueue(queue));
		consumer.setMessageListener(message -> {
			try {
				String corr = message.getJMSCorrelationID();
				handler.handle(corr == null ? message.getJMSMessageID() : corr, message);
			} catch (Exception e) {
				log.error("Message on " + queue + " not handled", e);
			}
		});
	}

	// ------------------------------------------------------------------ metadata

	private void onMeta(String corr, String xml) {
		try {
			Document req;
			try {
				req = EcmStandIn.parse(xml);
			} catch (DocumentException e) {
				sendMeta(corr, standIn.handle(xml, Collections.<String, byte[]>emptyMap()));
				return;
			}
			Element root = req.getRootElement();
			String kind = conf.kindOf(EcmStandIn.text(root, "ESBBody", "AppRequest", "AppReqHead", "TradeCode"));
			if (Constant.SEND_META_AND_OBJECT.equals(kind)) {
				if ("FTPMQ".equals(conf.transType)) {
					sendMeta(corr, fromFtp(xml, req));
					return;
				}
				int seq = 1;
				if ("1".equals(EcmStandIn.text(root, "ESBBody", "AppRequest", "AppReqBody", "CommonReq", "RequestLevel"))) {
					sendMeta(corr, standIn.received(xml));
					seq = 2;
				}
				long totalSize = toLong(EcmStandIn.text(root, "ESBBody", "AppRequest", "AppReqBody", "CommonReq", "TotalSize"));
				if (totalSize > conf.maxMQSend && "CD".equalsIgnoreCase(conf.objectTransType)) {
					// the objects go by Connect:Direct and never come here
					sendMeta(corr, standIn.handle(xml, Collections.<String, byte[]>emptyMap(), seq));
				} else {
					sendMeta(corr, awaitObjects(corr, xml, req, seq));
				}
				return;
			}
			Backend.Answer answer = standIn.handle(xml, Collections.<String, byte[]>emptyMap());
			if (Constant.SEND_META_RECV_OBJECT.equals(kind) && "N".equals(msgType(answer.xml))) {
				List<Object> messages;
				String queue;
				try {
					String type = transmissionOf(answer.xml);
					queue = objectQueue(type);
					messages = objectMessages(answer, type, req, corr);
				} catch (Exception e) {
					log.error("Cannot build the object messages", e);
					sendMeta(corr, standIn.failure(xml, 1, EcmStandIn.CODE_STORE, "Cannot send the objects: " + e.getMessage()));
					return;
				}
				sendMeta(corr, answer);
				send(queue, corr, messages);
			} else {
				sendMeta(corr, answer);
			}
		} catch (InterruptedException e) {
			log.info("Request " + corr + " not answered: the stand-in stops");
		} catch (Exception e) {
			log.error("Request " + corr + " not answered", e);
		}
	}

	/** Waits (bounded) until the request's objects have all come, then stores them and answers. */
	private Backend.Answer awaitObjects(String corr, String xml, Document req, int seq) throws InterruptedException {
		Pending p = pending(corr);
		int expected = EcmStandIn.countObjects(req);
		long deadline = System.currentTimeMillis() + objectWait;
		boolean complete;
		String problem;
		Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		int have;
		synchronized (p) {
			long left;
			while (!p.complete() && (left = deadline - System.currentTimeMillis()) > 0) {
				p.wait(left);
			}
			complete = p.complete();
			problem = p.problem;
			objects.putAll(p.objects);
			objects.putAll(namesOfPaths(req, p.byPath));
			have = p.objects.size() + p.byPath.size();
		}
		pending.remove(corr, p);
		if (problem != null) {
			return standIn.failure(xml, seq, EcmStandIn.CODE_OBJECTS, problem);
		}
		if (!complete) {
			return standIn.failure(xml, seq, EcmStandIn.CODE_OBJECTS, "Objects did not arrive within "
					+ objectWait + " ms: " + have + " of " + (p.declared >= 0 ? p.declared : expected));
		}
		return standIn.handle(xml, objects, seq);
	}

	/** FTPMQ: the objects were uploaded before the metadata; ResourceObjectFullName is their FTP path. */
	private Backend.Answer fromFtp(String xml, Document req) throws IOException {
		if (ftp == null) {
			return standIn.failure(xml, 1, EcmStandIn.CODE_OBJECTS, "No FTP server runs for FTPMQ");
		}
		Map<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		List<String> missing = new ArrayList<String>();
		for (Element document : EcmStandIn.documents(req)) {
			Element list = document.element("ResourceObjectList");
			if (list == null) {
				continue;
			}
			for (Element object : list.elements()) {
				String name = EcmStandIn.text(object, "ResourceObjectName");
				String fullName = EcmStandIn.text(object, "ResourceObjectFullName");
				File file = ftp.resolve(fullName);
				if (file == null || !file.isFile()) {
					missing.add(fullName);
				} else {
					objects.put(name, Files.readAllBytes(file.toPath()));
				}
			}
		}
		if (!missing.isEmpty()) {
			return standIn.failure(xml, 1, EcmStandIn.CODE_OBJECTS, "Objects not found on the FTP server: " + missing);
		}
		return standIn.handle(xml, objects, 1);
	}

	// ------------------------------------------------------------------ objects of requests

	/** sdtReqQueue: ResourceObjectBody/ResourceObjectList/ResourceObject/(Name, Content base64). */
	private void onBase64Objects(String corr, String text) {
		withPending(corr, "object message", "sdtReqQueue", p -> {
			Element list = EcmStandIn.parse(text).getRootElement().element("ResourceObjectList");
			int count = 0;
			if (list != null) {
				for (Element object : list.elements()) {
					p.objects.put(EcmStandIn.text(object, "Name"), decode(EcmStandIn.text(object, "Content")));
					count++;
				}
			}
			p.declare(count);
		});
	}

	/** sdtNonB64ReqQueue: 4-digit header length, IndexInfo header, the objects' bytes in FileList order. */
	private void onBinaryObjects(String corr, byte[] bytes) {
		withPending(corr, "object message", "sdtNonB64ReqQueue", p -> {
			int headerLength = headerLength(bytes);
			Element header = header(bytes, headerLength);
			List<Element> files = fileList(header);
			int index = 4 + headerLength;
			for (Element file : files) {
				int length = Integer.parseInt(EcmStandIn.text(file, "Length"));
				p.objects.put(EcmStandIn.text(file, "Name"), Arrays.copyOfRange(bytes, index, index + length));
				index += length;
			}
			p.declare(files.size());
		});
	}

	/** segReqQueue: IndexInfo with BatchInfo.TotalFile and File/(Name, Length, TotalPack, PackInfo/(Offset, Content)). */
	private void onBase64Segments(String corr, String text) {
		withPending(corr, "segment", "segReqQueue", p -> addPacks(p, EcmStandIn.parse(text).getRootElement(), null, 0));
	}

	/** segNonB64ReqQueue: header as segReqQueue without Content, then the packs' bytes in FileList order. */
	private void onBinarySegments(String corr, byte[] bytes) {
		withPending(corr, "segment", "segNonB64ReqQueue", p -> {
			int headerLength = headerLength(bytes);
			addPacks(p, header(bytes, headerLength), bytes, 4 + headerLength);
		});
	}

	/**
	 * The packs a segment header names: their data is PackInfo.Content (base64) when bytes is null,
	 * else the Length bytes of each File in bytes from index on, in FileList order.
	 */
	private static void addPacks(Pending p, Element header, byte[] bytes, int index) {
		for (Element file : fileList(header)) {
			int length = bytes == null ? 0 : Integer.parseInt(EcmStandIn.text(file, "Length"));
			String name = EcmStandIn.text(file, "Name");
			int offset = Integer.parseInt(EcmStandIn.text(file, "PackInfo", "Offset"));
			int totalPack = Integer.parseInt(EcmStandIn.text(file, "TotalPack"));
			p.addPack(name, offset, totalPack, bytes == null ? decode(EcmStandIn.text(file, "PackInfo", "Content"))
					: Arrays.copyOfRange(bytes, index, index + length));
			index += length;
		}
		p.declare(Integer.parseInt(EcmStandIn.text(header, "BatchInfo", "TotalFile")));
	}

	private interface ObjectReader {
		void read(Pending p) throws Exception;
	}

	/**
	 * Runs reader on the request's pending objects, holding their lock; a failure becomes their
	 * problem ("Bad <what> on <queue>: ..."). Then wakes the request's waiter.
	 */
	private void withPending(String corr, String what, String queueKey, ObjectReader reader) {
		Pending p = pending(corr);
		synchronized (p) {
			try {
				reader.read(p);
			} catch (Exception e) {
				p.problem = "Bad " + what + " on " + queues.get(queueKey) + ": " + e.getMessage();
			}
			p.notifyAll();
		}
	}

	/** ldtReqQueue: ResourceObjectBody/ResourceObjectList/ResourceObject = path of a local file. */
	private void onFilePaths(String corr, String text) {
		withPending(corr, "object message", "ldtReqQueue", p -> {
			Element list = EcmStandIn.parse(text).getRootElement().element("ResourceObjectList");
			int count = 0;
			if (list != null) {
				for (Element object : list.elements()) {
					String path = object.getTextTrim();
					try {
						p.byPath.put(path, Files.readAllBytes(new File(path).toPath()));
					} catch (IOException e) {
						p.problem = "Cannot read " + path + ": " + e.getMessage();
					}
					count++;
				}
			}
			p.declare(count);
		});
	}

	/** Names for objects that came as file paths: the request's ResourceObjectName of that full name. */
	private static Map<String, byte[]> namesOfPaths(Document req, Map<String, byte[]> byPath) {
		Map<String, byte[]> named = new LinkedHashMap<String, byte[]>();
		if (byPath.isEmpty()) {
			return named;
		}
		Map<String, String> names = new HashMap<String, String>();
		for (Element document : EcmStandIn.documents(req)) {
			Element list = document.element("ResourceObjectList");
			if (list == null) {
				continue;
			}
			for (Element object : list.elements()) {
				names.put(EcmStandIn.text(object, "ResourceObjectFullName"), EcmStandIn.text(object, "ResourceObjectName"));
				Element annotations = object.element("AnnotationList");
				if (annotations != null) {
					for (Element annotation : annotations.elements()) {
						names.put(EcmStandIn.text(annotation, "AnnotationFullName"), EcmStandIn.text(annotation, "AnnotationName"));
					}
				}
			}
		}
		for (Map.Entry<String, byte[]> e : byPath.entrySet()) {
			String name = names.get(e.getKey());
			named.put(name == null || name.isEmpty() ? EcmStandIn.safeName(e.getKey()) : name, e.getValue());
		}
		return named;
	}

	private Pending pending(String corr) {
		long old = System.currentTimeMillis() - Math.max(600000L, 2 * objectWait);
		pending.values().removeIf(p -> p.created < old);
		return pending.computeIfAbsent(corr == null ? "" : corr, k -> new Pending());
	}

	/** The objects of one request, as they come in. */
	private static final class Pending {
		final long created = System.currentTimeMillis();
		final LinkedHashMap<String, byte[]> objects = new LinkedHashMap<String, byte[]>();
		final LinkedHashMap<String, byte[]> byPath = new LinkedHashMap<String, byte[]>();
		final Map<String, TreeMap<Integer, byte[]>> packs = new HashMap<String, TreeMap<Integer, byte[]>>();
		/** The object count the object messages name; -1 until one came. */
		int declared = -1;
		String problem;

		void declare(int count) {
			declared = Math.max(declared, count);
		}

		/**
		 * True when all objects are here (or something went wrong). Every object message of the client
		 * names the count of the request's objects (its list size, or TotalFile); at least one message
		 * is awaited.
		 */
		boolean complete() {
			if (problem != null) {
				return true;
			}
			return declared >= 0 && objects.size() + byPath.size() >= declared;
		}

		/** One pack of a segmented object; when all packs are here the object is put together by offset. */
		void addPack(String name, int offset, int totalPack, byte[] data) {
			TreeMap<Integer, byte[]> parts = packs.computeIfAbsent(name, k -> new TreeMap<Integer, byte[]>());
			parts.put(offset, data);
			if (parts.size() < totalPack) {
				return;
			}
			int length = 0;
			for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
				length = Math.max(length, part.getKey() + part.getValue().length);
			}
			byte[] whole = new byte[length];
			for (Map.Entry<Integer, byte[]> part : parts.entrySet()) {
				System.arraycopy(part.getValue(), 0, whole, part.getKey(), part.getValue().length);
			}
			packs.remove(name);
			objects.put(name, whole);
		}
	}

	// ------------------------------------------------------------------ objects of answers

	/** The response queue the query objects go to. */
	private String objectQueue(String type) {
		if ("FTPMQ".equals(conf.transType)) {
			return queues.get("sdtRspQueue");
		}
		if (EcmStandIn.TRANS_MQ_DIRECT.equals(type)) {
			return queues.get("sdtNonB64RspQueue");
		} else if (EcmStandIn.TRANS_MQ_BASE64.equals(type)) {
			return queues.get("sdtRspQueue");
		} else if (EcmStandIn.TRANS_MQ_SEGMENT.equals(type)) {
			return queues.get("segNonB64RspQueue");
		} else if (EcmStandIn.TRANS_MQ_SEG_BASE64.equals(type)) {
			return queues.get("segRspQueue");
		}
		return queues.get("ldtRspQueue");
	}

	/** The messages (String for text, byte[] for bytes) that carry a query's objects. */
	private List<Object> objectMessages(Backend.Answer answer, String type, Document req, String corr) throws Exception {
		Map<String, byte[]> objects = answer.objects;
		Element root = req.getRootElement();
		String eventId = EcmStandIn.text(root, "ESBBody", "AppRequest", "AppReqBody", "CommonReq", "EventID");
		String level = EcmStandIn.text(root, "ESBBody", "AppRequest", "AppReqBody", "CommonReq", "RequestLevel");
		List<Object> messages = new ArrayList<Object>();
		if ("FTPMQ".equals(conf.transType)) {
			messages.add(streamForFtpMq(objects));
			return messages;
		}
		int segment = conf.maxPerSend > 0 ? conf.maxPerSend : 1048576;
		if (EcmStandIn.TRANS_MQ_DIRECT.equals(type)) {
			messages.add(directory(objects, eventId, level));
		} else if (EcmStandIn.TRANS_MQ_BASE64.equals(type)) {
			Element body = DocumentHelper.createElement("ResourceObjectBody");
			Element list = body.addElement("ResourceObjectList");
			for (Map.Entry<String, byte[]> object : objects.entrySet()) {
				Element e = list.addElement("ResourceObject");
				e.addElement("Name").setText(object.getKey());
				e.addElement("Content").setText(Base64.getEncoder().encodeToString(object.getValue()));
			}
			messages.add(XML_DECL + body.asXML());
		} else if (EcmStandIn.TRANS_MQ_SEGMENT.equals(type) || EcmStandIn.TRANS_MQ_SEG_BASE64.equals(type)) {
			boolean base64 = EcmStandIn.TRANS_MQ_SEG_BASE64.equals(type);
			// one pack per message, packs of a file in order: the client's readers count packs per file
			for (Map.Entry<String, byte[]> object : objects.entrySet()) {
				byte[] data = object.getValue();
				int totalPack = Math.max(1, (data.length + segment - 1) / segment);
				for (int k = 0; k < totalPack; k++) {
					int offset = k * segment;
					byte[] pack = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + segment));
					Element header = segmentHeader(eventId, level, objects.size());
					Element file = header.element("FileInfo").element("FileList").addElement("File");
					file.addElement("Name").setText(object.getKey());
					file.addElement("Length").setText(String.valueOf(pack.length));
					file.addElement("TotalPack").setText(String.valueOf(totalPack));
					Element packInfo = file.addElement("PackInfo");
					packInfo.addElement("Offset").setText(String.valueOf(offset));
					if (base64) {
						packInfo.addElement("Content").setText(Base64.getEncoder().encodeToString(pack));
						messages.add(XML_DECL + header.asXML());
					} else {
						messages.add(withHeader(header, Collections.singletonList(pack)));
					}
				}
			}
			if (objects.isEmpty()) {
				Element header = segmentHeader(eventId, level, 0);
				messages.add(base64 ? XML_DECL + header.asXML() : withHeader(header, Collections.<byte[]>emptyList()));
			}
		} else {
			messages.add(fileQueue(objects, corr));
		}
		return messages;
	}

	/** MQ/DIRECTORY over MQ/JMS: one message, IndexInfo header with FileInfo.FileList/File/(Name, Length), then the bytes. */
	private static byte[] directory(Map<String, byte[]> objects, String eventId, String level) throws IOException {
		Element header = segmentHeader(eventId, level, objects.size());
		Element list = header.element("FileInfo").element("FileList");
		for (Map.Entry<String, byte[]> object : objects.entrySet()) {
			Element file = list.addElement("File");
			file.addElement("Name").setText(object.getKey());
			file.addElement("Length").setText(String.valueOf(object.getValue().length));
		}
		header.addElement("SegmentInfo");
		return withHeader(header, new ArrayList<byte[]>(objects.values()));
	}

	/** FTPMQ: a root wrapping IndexInfo.FileInfo.FileList/File/(name, length), then the bytes. */
	private static byte[] streamForFtpMq(Map<String, byte[]> objects) throws IOException {
		Element root = DocumentHelper.createElement("ObjectStream");
		Element list = root.addElement("IndexInfo").addElement("FileInfo").addElement("FileList");
		for (Map.Entry<String, byte[]> object : objects.entrySet()) {
			Element file = list.addElement("File");
			file.addElement("name").setText(object.getKey());
			file.addElement("length").setText(String.valueOf(object.getValue().length));
		}
		return withHeader(root, new ArrayList<byte[]>(objects.values()));
	}

	/** The file queue: the objects written to a batch folder; BatchPath (ending in "/") and the names. */
	private String fileQueue(Map<String, byte[]> objects, String corr) throws IOException {
		String batch = corr != null && SAFE_ID.matcher(corr).matches() && !corr.matches("\\.+") ? corr
				: UUID.randomUUID().toString().replace("-", "");
		File dir = new File(new File(standIn.getStore(), "batch"), batch);
		Files.createDirectories(dir.toPath());
		Element body = DocumentHelper.createElement("ResourceObjectBody");
		body.addElement("BatchPath").setText(dir.getAbsolutePath().replace('\\', '/') + "/");
		Element list = body.addElement("ResourceObjectList");
		for (Map.Entry<String, byte[]> object : objects.entrySet()) {
			String name = EcmStandIn.safeName(object.getKey());
			Files.write(new File(dir, name).toPath(), object.getValue());
			list.addElement("ResourceObject").addElement("ResourceObjectName").setText(name);
		}
		return XML_DECL + body.asXML();
	}

	private static Element segmentHeader(String eventId, String level, int totalFile) {
		Element header = DocumentHelper.createElement("IndexInfo");
		Element batch = header.addElement("BatchInfo");
		batch.addElement("EventID").setText(eventId);
		batch.addElement("RequestLevel").setText(level);
		batch.addElement("TotalFile").setText(String.valueOf(totalFile));
		header.addElement("FileInfo").addElement("FileList");
		return header;
	}

	/**
	 * 4 digits of header length, the header (XML declaration and element, in the default charset as
	 * the client reads it), then the data.
	 */
	private static byte[] withHeader(Element header, List<byte[]> data) throws IOException {
		byte[] head = (XML_DECL + header.asXML()).getBytes(Charset.defaultCharset());
		if (head.length > 9999) {
			throw new IOException("Header of " + head.length + " bytes does not fit the 4-digit length field");
		}
		int total = 4 + head.length;
		for (byte[] d : data) {
			total += d.length;
		}
		byte[] bytes = new byte[total];
		System.arraycopy(String.format("%04d", head.length).getBytes(StandardCharsets.US_ASCII), 0, bytes, 0, 4);
		System.arraycopy(head, 0, bytes, 4, head.length);
		int index = 4 + head.length;
		for (byte[] d : data) {
			System.arraycopy(d, 0, bytes, index, d.length);
			index += d.length;
		}
		return bytes;
	}

	// ------------------------------------------------------------------ JMS helpers

	private void sendMeta(String corr, Backend.Answer answer) throws JMSException {
		send(queues.get("metaRspQueue"), corr, Collections.<Object>singletonList(answer.xml));
	}

	/** Sends text (String) and bytes (byte[]) messages in order, each with the correlation id. */
	private void send(String queue, String corr, List<Object> messages) throws JMSException {
		try (Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE)) {
			MessageProducer producer = session.createProducer(session.createQueue(queue));
			producer.setDeliveryMode(DeliveryMode.NON_PERSISTENT);
			for (Object body : messages) {
				Message message;
				if (body instanceof byte[]) {
					BytesMessage bytes = session.createBytesMessage();
					bytes.writeBytes((byte[]) body);
					message = bytes;
				} else {
					message = session.createTextMessage((String) body);
				}
				message.setJMSCorrelationID(corr);
				producer.send(message);
			}
		}
	}

	private static String textOf(Message m) throws JMSException {
		if (m instanceof TextMessage) {
			return ((TextMessage) m).getText();
		}
		return new String(bytesOf(m), StandardCharsets.UTF_8);
	}

	private static byte[] bytesOf(Message m) throws JMSException {
		if (m instanceof BytesMessage) {
			BytesMessage b = (BytesMessage) m;
			byte[] data = new byte[(int) b.getBodyLength()];
			b.readBytes(data);
			return data;
		}
		if (m instanceof TextMessage) {
			String text = ((TextMessage) m).getText();
			return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		}
		throw new JMSException("Unexpected message type " + m.getClass().getName());
	}

	private static int headerLength(byte[] bytes) {
		return Integer.parseInt(new String(bytes, 0, 4, StandardCharsets.US_ASCII).trim());
	}

	private static Element header(byte[] bytes, int headerLength) throws DocumentException {
		return EcmStandIn.parse(new String(bytes, 4, headerLength, Charset.defaultCharset())).getRootElement();
	}

	private static List<Element> fileList(Element header) {
		Element list = EcmStandIn.element(header, "FileInfo", "FileList");
		return list == null ? new ArrayList<Element>() : list.elements();
	}

	private static byte[] decode(String base64) {
		return Base64.getMimeDecoder().decode(base64);
	}

	private static String msgType(String answerXml) throws DocumentException {
		return EcmStandIn.text(EcmStandIn.parse(answerXml).getRootElement(), "ESBBody", "AppResponse", "AppRspHead",
				"StatusInfo", "MsgType");
	}

	private static String transmissionOf(String answerXml) throws DocumentException {
		return EcmStandIn.text(EcmStandIn.parse(answerXml).getRootElement(), "ESBBody", "AppResponse", "AppRspBody",
				"TransmissionType");
	}

	private static long toLong(String text) {
		try {
			return Long.parseLong(text.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
