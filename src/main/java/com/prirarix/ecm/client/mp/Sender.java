/*
 * Contract for sending a string message and reading one back, both driven by a Property.
 */
package com.prirarix.ecm.client.mp;

import com.prirarix.ecm.client.exp.ClientProxyException;
import com.nk.tool.jm.Property;

public interface Sender {

	void send(String message, Property prop) throws ClientProxyException;

	String get(Property prop) throws ClientProxyException;
}
