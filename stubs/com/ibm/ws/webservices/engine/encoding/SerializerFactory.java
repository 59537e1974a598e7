/*
 * Stand-in for the WebSphere web services engine's serializer factory: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.encoding;

/** A JAX-RPC serializer factory whose serializers are engine {@link Serializer}s. */
public interface SerializerFactory extends javax.xml.rpc.encoding.SerializerFactory {
}
