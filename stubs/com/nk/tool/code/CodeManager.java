// Stand-in for the NK toolkit's encoder interface: a small working replacement, not the vendor's code.
package com.nk.tool.code;

import com.nk.tool.exception.NKToolException;

/**
 * Encodes files and bytes to text and back.
 */
public interface CodeManager {

	/**
	 * The encoded content of the file at filePath.
	 */
	String encode2String(String filePath) throws NKToolException;

	String encode2String(byte[] bytes) throws NKToolException;

	/**
	 * Decodes text and writes the bytes to filePath, creating missing parent folders.
	 */
	void decode2File(String encoded, String filePath) throws NKToolException;

	byte[] decode2Byte(String encoded) throws NKToolException;
}
