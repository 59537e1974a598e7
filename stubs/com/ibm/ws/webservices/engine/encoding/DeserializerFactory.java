/*
 * Stand-in for the WebSphere web services engine's deserializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

/** A JAX-RPC deserializer factory whose deserializers are engine {@link Deserializer}s. */
public interface DeserializerFactory extends javax.xml.rpc.encoding.DeserializerFactory {
}
