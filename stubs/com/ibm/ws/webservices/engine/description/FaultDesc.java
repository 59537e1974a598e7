/*
 * Stand-in for the WebSphere web services engine's fault description: a small working
 * replacement, not the vendor's code.
 */
package com.ibm.ws.webservices.engine.description;

/**
 * A declared fault of an operation. The generated code only declares empty fault lists, so this
 * holds nothing yet.
 */
public class FaultDesc {
}
