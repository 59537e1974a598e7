/*
 * Stand-in for the WebSphere web services engine's HTTP transport: a small working replacement,
 * not the vendor's code.
 */
package com.ibm.ws.webservices.engine.client;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Posts SOAP 1.1 messages to one endpoint address over HTTP(S). */
public class Connection {

	/** The HTTP status, its reason phrase and the answer body (empty if there was none). */
	public record Reply(int status, String message, byte[] body) {
	}

	private final URL url;

	public Connection(URL url) {
		this.url = url;
	}

	public URL getURL() {
		return url;
	}

	/** soapAction null sends no SOAPAction header; user null sends no credentials. */
	public Reply post(byte[] message, String soapAction, int timeoutMillis, String user, String password)
			throws IOException {
		URLConnection uc = url.openConnection();
		if (!(uc instanceof HttpURLConnection)) {
			throw new IOException("Not an HTTP endpoint: " + url);
		}
		HttpURLConnection c = (HttpURLConnection) uc;
		try {
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setUseCaches(false);
			c.setConnectTimeout(timeoutMillis);
			c.setReadTimeout(timeoutMillis);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			c.setRequestProperty("Accept", "text/xml");
			if (soapAction != null) {
				c.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			}
			if (user != null) {
				String token = user + ":" + (password == null ? "" : password);
				c.setRequestProperty("Authorization",
						"Basic " + Base64.getEncoder().encodeToString(token.getBytes(StandardCharsets.UTF_8)));
			}
			c.setFixedLengthStreamingMode(message.length);
			try (OutputStream os = c.getOutputStream()) {
				os.write(message);
			}
			int status = c.getResponseCode();
			InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
			byte[] body = new byte[0];
			if (in != null) {
				try (InputStream is = in) {
					body = is.readAllBytes();
				}
			}
			return new Reply(status, c.getResponseMessage(), body);
		} finally {
			c.disconnect();
		}
	}
}
