// Stand-in for the NK toolkit's JMS message processor: a small working replacement, not the vendor's code.
package com.nk.tool.jm.jms;

import com.nk.tool.jm.JavaMessage;
import com.nk.tool.jm.MessageException;
import com.nk.tool.jm.Property;
import com.nk.tool.jm.mq.JMQProperty;

import jakarta.jms.BytesMessage;
import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.MessageConsumer;
import jakarta.jms.MessageProducer;
import jakarta.jms.Queue;
import jakarta.jms.Session;
import jakarta.jms.TextMessage;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Supplier;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * JavaMessage over Jakarta JMS. The connection factory is looked up by the JNDI name in
 * JMQProperty.getConnFactory(); subclasses may pick it differently. A connection is opened per
 * call and closed afterwards. Receives wait at most the system property nk.jm.wait (ms, default
 * 60000).
 */
public class JMSProcessor implements JavaMessage {

	/** System property with the receive wait in milliseconds. */
	public static final String WAIT_PROPERTY = "nk.jm.wait";

	private static final long DEFAULT_WAIT = 60000L;

	private static final ConcurrentMap<String, ConnectionFactory> FACTORIES = new ConcurrentHashMap<String, ConnectionFactory>();

	public void send(String message, Property prop) throws MessageException {
		put(prop, session -> session.createTextMessage(message));
	}

	public void send(byte[] message, Property prop) throws MessageException {
		put(prop, session -> {
			BytesMessage msg = session.createBytesMessage();
			if (message != null) {
				msg.writeBytes(message);
			}
			return msg;
		});
	}

	/** Puts the message made in a session on the request queue, correlated to the message id. */
	private void put(Property prop, SessionWork<Message> maker) throws MessageException {
		JMQProperty p = settings(prop);
		execute(p, session -> {
			MessageProducer producer = session.createProducer(requestQueue(session, p));
			Message msg = maker.run(session);
			correlate(msg, p);
			producer.send(msg);
			return null;
		});
	}

	public String receive(Property prop, boolean byCorrelationId) throws MessageException {
		JMQProperty p = settings(prop);
		return execute(p, session -> {
			Message msg = take(session, p, byCorrelationId);
			if (msg instanceof TextMessage) {
				return ((TextMessage) msg).getText();
			}
			return new String(bytesOf(msg, p), StandardCharsets.UTF_8);
		});
	}

	public byte[] receiveBytes(Property prop, boolean byCorrelationId) throws MessageException {
		JMQProperty p = settings(prop);
		return execute(p, session -> {
			Message msg = take(session, p, byCorrelationId);
			if (msg instanceof TextMessage) {
				String text = ((TextMessage) msg).getText();
				return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
			}
			return bytesOf(msg, p);
		});
	}

	public void send(String xml, Property prop, int segSize, Map<?, ?> files, String batchId) throws MessageException {
		JMQProperty p = settings(prop);
		execute(p, session -> {
			MessageProducer producer = session.createProducer(requestQueue(session, p));
			TextMessage head = session.createTextMessage(xml);
			correlate(head, p);
			producer.send(head);
			if (files == null) {
				return null;
			}
			for (Map.Entry<?, ?> entry : files.entrySet()) {
				String name = String.valueOf(entry.getKey());
				try (InputStream in = open(entry.getValue())) {
					int offset = 0;
					byte[] chunk;
					do {
						chunk = segSize > 0 ? in.readNBytes(segSize) : in.readAllBytes();
						if (chunk.length == 0 && offset > 0) {
							break;
						}
						BytesMessage part = session.createBytesMessage();
						part.writeBytes(chunk);
						part.setStringProperty("FileName", name);
						part.setStringProperty("BatchID", batchId);
						part.setIntProperty("Offset", offset);
						correlate(part, p);
						producer.send(part);
						offset += chunk.length;
					} while (segSize > 0 && chunk.length == segSize);
				} catch (IOException e) {
					throw new MessageException("Cannot read file " + name + ": " + e.getMessage(), e);
				}
			}
			return null;
		});
	}

	/**
	 * The connection factory for these settings: a JNDI lookup of getConnFactory(), cached by name.
	 */
	protected ConnectionFactory connectionFactory(JMQProperty prop) throws MessageException {
		String name = prop.getConnFactory();
		if (name == null || name.isEmpty()) {
			throw new MessageException("No JMS connection factory name set");
		}
		return FACTORIES.computeIfAbsent("jndi:" + name, key -> lookup(name));
	}

	/**
	 * Caches a connection factory under a key, creating it once.
	 */
	protected static ConnectionFactory cached(String key, Supplier<ConnectionFactory> creator) {
		return FACTORIES.computeIfAbsent(key, k -> creator.get());
	}

	private static ConnectionFactory lookup(String name) {
		InitialContext ctx = null;
		try {
			ctx = new InitialContext();
			Object found = ctx.lookup(name);
			if (!(found instanceof ConnectionFactory)) {
				throw new MessageException("JNDI name " + name + " is not a JMS connection factory: " + found);
			}
			return (ConnectionFactory) found;
		} catch (NamingException e) {
			throw new MessageException("JNDI lookup of " + name + " failed: " + text(e), e);
		} finally {
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException e) {
					// Nothing more to release.
				}
			}
		}
	}

	private interface SessionWork<T> {
		T run(Session session) throws JMSException;
	}

	private <T> T execute(JMQProperty prop, SessionWork<T> work) throws MessageException {
		ConnectionFactory factory = connectionFactory(prop);
		Connection connection = null;
		try {
			connection = factory.createConnection();
			connection.start();
			Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
			return work.run(session);
		} catch (JMSException e) {
			throw new MessageException("JMS failure (" + prop + "): " + text(e), e);
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (JMSException e) {
					// The work is done; a failed close changes nothing for the caller.
				}
			}
		}
	}

	private static JMQProperty settings(Property prop) throws MessageException {
		if (!(prop instanceof JMQProperty)) {
			throw new MessageException("Unsupported message property: " + prop);
		}
		return (JMQProperty) prop;
	}

	private static Queue requestQueue(Session session, JMQProperty p) throws JMSException {
		if (p.getRequestQueue() == null || p.getRequestQueue().isEmpty()) {
			throw new MessageException("No request queue set");
		}
		return session.createQueue(p.getRequestQueue());
	}

	private static String correlationId(JMQProperty p) {
		byte[] id = p.getMessageId();
		return id == null ? null : new String(id);
	}

	private static void correlate(Message msg, JMQProperty p) throws JMSException {
		String id = correlationId(p);
		if (id != null) {
			msg.setJMSCorrelationID(id);
		}
	}

	/**
	 * Waits for the next message, or the one correlated to the message id, on the response queue.
	 */
	private static Message take(Session session, JMQProperty p, boolean byCorrelationId) throws JMSException {
		String queueName = p.getResponseQueue();
		if (queueName == null || queueName.isEmpty()) {
			throw new MessageException("No response queue set");
		}
		String id = byCorrelationId ? correlationId(p) : null;
		MessageConsumer consumer = id == null
				? session.createConsumer(session.createQueue(queueName))
				: session.createConsumer(session.createQueue(queueName),
						"JMSCorrelationID = '" + id.replace("'", "''") + "'");
		long wait = Long.getLong(WAIT_PROPERTY, DEFAULT_WAIT);
		Message msg = wait > 0 ? consumer.receive(wait) : consumer.receiveNoWait();
		consumer.close();
		if (msg == null) {
			throw new MessageException("No message on queue " + queueName
					+ (id == null ? "" : " with correlation id " + id) + " within " + Math.max(wait, 0) + " ms");
		}
		return msg;
	}

	private static byte[] bytesOf(Message msg, JMQProperty p) throws JMSException {
		if (msg instanceof BytesMessage) {
			BytesMessage bm = (BytesMessage) msg;
			bm.reset();
			byte[] bytes = new byte[(int) bm.getBodyLength()];
			bm.readBytes(bytes);
			return bytes;
		}
		throw new MessageException("Unsupported message type on queue " + p.getResponseQueue() + ": "
				+ msg.getClass().getName());
	}

	private static InputStream open(Object content) throws IOException {
		if (content instanceof byte[]) {
			return new ByteArrayInputStream((byte[]) content);
		}
		if (content instanceof File) {
			return new BufferedInputStream(new FileInputStream((File) content));
		}
		if (content instanceof String) {
			return new BufferedInputStream(new FileInputStream((String) content));
		}
		throw new IOException("Unsupported file entry " + (content == null ? "null" : content.getClass().getName()));
	}

	private static String text(Exception e) {
		Throwable t = e;
		if (e instanceof JMSException && ((JMSException) e).getLinkedException() != null) {
			t = ((JMSException) e).getLinkedException();
		}
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}
}
