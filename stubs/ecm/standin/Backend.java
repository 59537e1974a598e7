/*
 * Stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here).
 * This is what the stand-in's endpoints (MQ/JMS, FTP, HTTP, SOAP) ask of its document store.
 */
package ecm.standin;

import java.util.LinkedHashMap;
import java.util.Map;

public interface Backend {

	/**
	 * Handles one request: stores the objects that came with it (name to bytes, may be empty),
	 * then answers. For a trade of the receive list the answer carries the stored objects of the
	 * queried document; a document the store does not hold gets MsgType E.
	 */
	Answer handle(String requestXml, Map<String, byte[]> objects);

	/** The response XML and, for a query, the objects to send back. */
	class Answer {
		public final String xml;
		public final LinkedHashMap<String, byte[]> objects;

		public Answer(String xml, LinkedHashMap<String, byte[]> objects) {
			this.xml = xml;
			this.objects = objects;
		}
	}
}
