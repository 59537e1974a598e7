/*
 * Reads a request template from the class path under /requests/ as UTF-8 text; for an unknown name
 * the stream is null, and reading it throws NullPointerException.
 */
package com.prirarix.ecm.client;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Request templates of the tests (src/test/resources/requests).
 */
public final class Requests {

	private Requests() {
	}

	public static String read(String name) throws Exception {
		try (InputStream in = Requests.class.getResourceAsStream("/requests/" + name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
