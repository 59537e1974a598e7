/*
 * Stand-in for the WebSphere web services engine's generated service marker: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.multiprotocol;

/** Marks a service locator produced by the code generator. */
public interface GeneratedService {
}
