/*
 * Delimiters that AppTest combines with element names to build search tags.
 */
package com.prirarix.ecm.client.test;

public final class Constant {
	public static String TAG_S_START = "<";

	public static String TAG_END = ">";

	public static String TAG_E_START = "</";
}
