/*
 * Marker interface with no methods, implemented by MQCommService.
 */
package com.prirarix.ecm.client.svc;

public interface CommService {
}
