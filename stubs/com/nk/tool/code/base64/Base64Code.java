// Stand-in for the NK toolkit's Base64 encoder: a small working replacement, not the vendor's code.
package com.nk.tool.code.base64;

import com.nk.tool.NKUtility;
import com.nk.tool.code.CodeManager;
import com.nk.tool.exception.NKToolException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Base64 over java.util.Base64. Encodes without line breaks; decoding accepts line breaks and
 * other characters outside the alphabet (MIME decoder).
 */
public final class Base64Code implements CodeManager {

	private static final Base64Code INSTANCE = new Base64Code();

	private Base64Code() {
	}

	public static Base64Code getInstance() {
		return INSTANCE;
	}

	public String encode2String(String filePath) throws NKToolException {
		return encode2String(NKUtility.readFile(filePath));
	}

	public String encode2String(byte[] bytes) throws NKToolException {
		if (bytes == null) {
			throw new NKToolException("Nothing to encode");
		}
		return Base64.getEncoder().encodeToString(bytes);
	}

	public void decode2File(String encoded, String filePath) throws NKToolException {
		byte[] bytes = decode2Byte(encoded);
		File file = new File(filePath);
		try {
			File parent = file.getAbsoluteFile().getParentFile();
			if (parent != null) {
				Files.createDirectories(parent.toPath());
			}
			Files.write(file.toPath(), bytes);
		} catch (IOException e) {
			throw new NKToolException("Cannot write file " + filePath + ": " + e.getMessage(), e);
		}
	}

	public byte[] decode2Byte(String encoded) throws NKToolException {
		if (encoded == null) {
			throw new NKToolException("Nothing to decode");
		}
		try {
			return Base64.getMimeDecoder().decode(encoded);
		} catch (IllegalArgumentException e) {
			throw new NKToolException("Invalid Base64 text: " + e.getMessage(), e);
		}
	}
}
