// Stand-in for the NK toolkit's messaging interface: a small working replacement, not the vendor's code.
package com.nk.tool.jm;

import java.util.Map;

/**
 * Request/response messaging. Requests go to the request queue with the property's message id as
 * correlation id; responses are read from the response queue.
 */
public interface JavaMessage {

	/**
	 * Sends a text message.
	 */
	void send(String message, Property prop) throws MessageException;

	/**
	 * Sends a bytes message.
	 */
	void send(byte[] message, Property prop) throws MessageException;

	/**
	 * Receives a message as text. With byCorrelationId the message whose correlation id is the
	 * property's message id, otherwise the next message.
	 */
	String receive(Property prop, boolean byCorrelationId) throws MessageException;

	/**
	 * Receives a message as bytes; see receive.
	 */
	byte[] receiveBytes(Property prop, boolean byCorrelationId) throws MessageException;

	/**
	 * Sends xml as a text message, then every file (map name to local path, File or byte[]) in
	 * bytes messages of at most segSize bytes with the string properties FileName and BatchID and
	 * the int property Offset.
	 */
	void send(String xml, Property prop, int segSize, Map<?, ?> files, String batchId) throws MessageException;
}
