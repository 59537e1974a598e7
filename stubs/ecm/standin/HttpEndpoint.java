/*
 * Part of the stand-in for the ECM server (the back end the client proxy talks to; it cannot be had here):
 * the HTTP endpoint at one HttpURLs address, speaking the framing the client's HTTP controller uses.
 */
package ecm.standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers POSTs by the TradeType query parameter. Every part of a body is framed as 8 ASCII digits
 * (the byte length, left-padded with '0') and that many bytes:
 * 1: request metadata in, response metadata out;
 * 2: request metadata, file index and the objects' bytes in, response metadata out;
 * 3: request metadata in, response metadata, file index and the objects' bytes out.
 * The file index is {@code <FileList><File><Name>n</Name><Length>l</Length></File>...</FileList>}.
 * Other methods (health checks) get 200 with an empty body.
 */
public class HttpEndpoint {

	private static final Logger log = Logger.getLogger(HttpEndpoint.class);

	private static final int HEAD_LENGTH = 8;

	private final String url;
	private final Backend backend;
	private HttpServer server;
	private ExecutorService executor;

	public HttpEndpoint(String url, Backend backend) {
		this.url = url;
		this.backend = backend;
	}

	public synchronized void start() throws IOException {
		URI uri = URI.create(url);
		int port = uri.getPort() == -1 ? 80 : uri.getPort();
		String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), port), 0);
		server.createContext(path, this::exchange);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "ecm-http-" + port);
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.start();
		log.info("HTTP endpoint listening at " + url);
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			log.info("HTTP endpoint stopped at " + url);
		}
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				ex.getRequestBody().readAllBytes();
				ex.sendResponseHeaders(200, -1);
				return;
			}
			int tradeType = tradeType(ex.getRequestURI().getRawQuery());
			if (tradeType < 1 || tradeType > 3) {
				fail(ex, 400, "missing or unknown TradeType");
				return;
			}
			DataInputStream in = new DataInputStream(ex.getRequestBody());
			String requestXml;
			Map<String, byte[]> objects = Collections.emptyMap();
			try {
				requestXml = new String(readFramed(in), StandardCharsets.UTF_8);
				if (tradeType == 2) {
					objects = readObjects(in);
				}
			} catch (IOException | RuntimeException e) {
				log.warn("bad HTTP request body at " + url, e);
				fail(ex, 400, "bad request body: " + e.getMessage());
				return;
			}
			Backend.Answer answer = backend.handle(requestXml, objects);
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, 0);
			OutputStream out = ex.getResponseBody();
			if (tradeType == 3) {
				LinkedHashMap<String, byte[]> back = answer.objects == null
						? new LinkedHashMap<>() : answer.objects;
				writeFramed(out, answer.xml.getBytes(StandardCharsets.UTF_8));
				writeFramed(out, fileIndex(back).getBytes(StandardCharsets.UTF_8));
				for (byte[] bytes : back.values()) {
					out.write(bytes);
				}
			} else {
				writeFramed(out, answer.xml.getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
		} catch (RuntimeException e) {
			log.error("HTTP request failed at " + url, e);
			fail(ex, 500, String.valueOf(e));
		} finally {
			ex.close();
		}
	}

	private static int tradeType(String query) {
		if (query == null) {
			return -1;
		}
		for (String pair : query.split("&")) {
			if (pair.startsWith("TradeType=")) {
				try {
					return Integer.parseInt(pair.substring("TradeType=".length()).trim());
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	private static void fail(HttpExchange ex, int status, String message) {
		try {
			byte[] body = message.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
		} catch (IOException e) {
			// headers already sent: the client sees a broken body
		}
	}

	/** Reads 8 digits and that many bytes. */
	private static byte[] readFramed(DataInputStream in) throws IOException {
		byte[] head = new byte[HEAD_LENGTH];
		in.readFully(head);
		int length = Integer.parseInt(new String(head, StandardCharsets.US_ASCII));
		byte[] body = new byte[length];
		in.readFully(body);
		return body;
	}

	/** Reads the file index and then each object's bytes, in index order. */
	private static Map<String, byte[]> readObjects(DataInputStream in) throws IOException {
		String index = new String(readFramed(in), StandardCharsets.UTF_8);
		LinkedHashMap<String, byte[]> objects = new LinkedHashMap<>();
		// split as the client does: names are written unescaped
		String[] tokens = index.split("<File><Name>");
		for (int i = 1; i < tokens.length; i++) {
			String token = tokens[i];
			String name = token.substring(0, token.indexOf("</Name>"));
			String length = token.substring(token.indexOf("<Length>") + "<Length>".length(),
					token.indexOf("</Length>"));
			byte[] bytes = new byte[Math.toIntExact(Long.parseLong(length.trim()))];
			in.readFully(bytes);
			objects.put(name, bytes);
		}
		if (in.read() != -1) {
			throw new IOException("more bytes than the file index announces");
		}
		return objects;
	}

	private static void writeFramed(OutputStream out, byte[] body) throws IOException {
		String length = String.valueOf(body.length);
		if (length.length() > HEAD_LENGTH) {
			throw new IOException("too long for the 8-digit header: " + body.length);
		}
		out.write(("0".repeat(HEAD_LENGTH - length.length()) + length).getBytes(StandardCharsets.US_ASCII));
		out.write(body);
	}

	private static String fileIndex(Map<String, byte[]> objects) {
		StringBuilder sb = new StringBuilder("<FileList>");
		for (Map.Entry<String, byte[]> e : objects.entrySet()) {
			sb.append("<File><Name>").append(e.getKey()).append("</Name><Length>")
					.append(e.getValue().length).append("</Length></File>");
		}
		return sb.append("</FileList>").toString();
	}
}
