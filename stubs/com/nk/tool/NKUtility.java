// Stand-in for the NK toolkit's utility class: a small working replacement, not the vendor's code.
package com.nk.tool;

import com.nk.tool.exception.NKToolException;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

/**
 * File reading and unique id helpers.
 */
public final class NKUtility {

	private NKUtility() {
	}

	/**
	 * Reads a whole file. A path taken from a URL (with %xx escapes) is decoded when the literal
	 * path does not exist.
	 */
	public static byte[] readFile(String path) throws NKToolException {
		if (path == null) {
			throw new NKToolException("File path is null");
		}
		File file = new File(path);
		if (!file.isFile() && path.indexOf('%') >= 0) {
			File decoded = new File(URLDecoder.decode(path.replace("+", "%2B"), StandardCharsets.UTF_8));
			if (decoded.isFile()) {
				file = decoded;
			}
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new NKToolException("Cannot read file " + path + ": " + e.getMessage(), e);
		}
	}

	/**
	 * A new unique id: 32 lower case hex digits of a random UUID.
	 */
	public static String getUniqueID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
