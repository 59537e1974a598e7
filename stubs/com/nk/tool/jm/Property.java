// Stand-in for the NK toolkit's messaging property marker: a small working replacement, not the vendor's code.
package com.nk.tool.jm;

/**
 * Marker for the settings of one message exchange; JMQProperty is the implementation the
 * processors read.
 */
public interface Property {
}
