package com.prirarix.ecm.client.it.daemon;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.prirarix.ecm.client.Requests;
import com.prirarix.ecm.client.daemon.MainThread;
import com.prirarix.ecm.client.daemon.MainThreadStarter;
import com.prirarix.ecm.client.daemon.MainThreadStopper;
import com.prirarix.ecm.client.it.StandIn;
import com.prirarix.ecm.client.test.DefaultCallbackImpl;

/**
 * The daemon as its user runs it: MainThreadStarter in this JVM (-h8, with the scheduled jobs of
 * src/test/conf/daemon/quartzJob.xml), a second one as a child process (default 4-digit framing), the
 * ECM stand-in behind both. The stopper test runs last (it stops the daemon of this JVM).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DaemonTest {
	/**
	 * Separate ports, so the daemon of this JVM and the child daemon can listen at the same time.
	 */
	private static final int PORT = 30746;
	private static final int CHILD_PORT = 30747;
	/**
	 * Milliseconds; bounds connect retries, every socket read and the polling in await.
	 */
	private static final long WAIT = 30000;

	@BeforeClass
	public static void startDaemon() throws Exception {
		StandIn.get();
		// main has to return with the daemon still running, or no test could start.
		MainThreadStarter.main(new String[] { "-t4", "-p" + PORT, "-h8" });
	}

	@Test
	public void a_answersWithEightDigitFraming() throws Exception {
		// With -h8 the header is 8 digits, e.g. a 123-byte body goes out behind 00000123.
		assertAnswered(call(PORT, 8, request("A0001", ""), WAIT), "A0001");
	}

	/** The child runs on a platform charset other than UTF-8: the daemon still answers in UTF-8. */
	@Test
	public void b_childDaemonAnswersWithDefaultFourDigitFramingInUtf8() throws Exception {
		File dir = new File("child");
		dir.mkdirs();
		// The child uses the same java binary and class path with ISO-8859-1 as its default
		// charset, runs in the folder child, and writes all of its output to daemon.out.
		Process child = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Dfile.encoding=ISO-8859-1", "-cp", System.getProperty("java.class.path"),
				MainThreadStarter.class.getName(), "-t2", "-p" + CHILD_PORT).directory(dir)
				.redirectErrorStream(true).redirectOutput(new File(dir, "daemon.out")).start();
		try {
			// The non-ASCII serial fails unless both ends use UTF-8; a 4-digit header limits the
			// body to 9999 bytes.
			assertAnswered(call(CHILD_PORT, 4, request("B0001号", ""), WAIT), "B0001号");
		} finally {
			// destroy asks the child to end; after 10 seconds it is killed, so no daemon is left
			// on CHILD_PORT.
			child.destroy();
			if (!child.waitFor(10, TimeUnit.SECONDS)) {
				child.destroyForcibly();
			}
		}
	}

	@Test
	public void c_callbackRequestGetsExecutingAsynAndTheCallbackRuns() throws Exception {
		ByteArrayOutputStream seen = new ByteArrayOutputStream();
		PrintStream original = System.out;
		// System.out is teed: each byte still reaches the console and is also copied into seen,
		// where the callback's print can be searched.
		System.setOut(new PrintStream(new FilterOutputStream(original) {
			@Override
			public void write(int b) throws IOException {
				super.write(b);
				seen.write(b);
			}
		}, true, "UTF-8"));
		try {
			// With a callback class in Reserved the daemon answers at once with the plain text
			// Executing asyn, not with a framed XML reply.
			assertEquals("Executing asyn", call(PORT, 8, request("C0001", DefaultCallbackImpl.class.getName()), WAIT));
			// The callback's output arrives after that answer, so the captured text is polled
			// until its full reply for C0001 shows up.
			await("the callback printed its answer", () -> seen.toString(UTF_8).matches(
					"(?s).*callback rspxml:.*<ReqSerialNo>C0001</ReqSerialNo>.*</Transaction>.*"));
			String printed = seen.toString(UTF_8);
			int start = printed.indexOf("callback rspxml:");
			// Only the text from the callback marker to the first </Transaction> after it is
			// checked, so the MsgType N must belong to that reply.
			assertTrue(printed.substring(start, printed.indexOf("</Transaction>", start)).contains("<MsgType>N</MsgType>"));
		} finally {
			// Restores the console even when an assertion fails, so later tests do not print into
			// the tee.
			System.setOut(original);
		}
	}

	@Test
	public void d_nonCallbackClassGetsNoAnswerAndTheServerServesOn() throws Exception {
		// call returns null when the connection closes before any header byte; the second request
		// then shows that the daemon still serves.
		assertNull(call(PORT, 8, request("D0001", String.class.getName()), WAIT));
		assertAnswered(call(PORT, 8, request("D0002", ""), WAIT), "D0002");
	}

	@Test
	public void e_autoCleanUpRemovesListedExtensionsOnly() throws Exception {
		// Files are created under the working folder's objects directory and left for the
		// scheduled AutoCleanUp job.
		File dir = new File("objects");
		dir.mkdirs();
		File jpg = new File(dir, "scan.jpg");
		File pdf = new File(dir, "DOC.PDF");
		File kept = new File(dir, "notes.txt");
		for (File f : new File[] { jpg, pdf, kept }) {
			Files.write(f.toPath(), new byte[] { 1, 2, 3 });
		}
		// Both the .jpg file and the upper-case .PDF file must go, while notes.txt has to stay.
		await("AutoCleanUp removed scan.jpg and DOC.PDF", () -> !jpg.exists() && !pdf.exists());
		assertTrue(kept.exists());
	}

	@Test
	public void f_keepInTouchQuery2ReachesTheStandIn() throws Exception {
		// Counts the QUERY2 requests seen so far, so only one arriving after this point ends the
		// wait.
		int before = StandIn.get().getHandledCount("QUERY2");
		await("a QUERY2 reached the stand-in", () -> StandIn.get().getHandledCount("QUERY2") > before);
	}

	@Test
	public void z_stopperStopsTheSocketServerWaitingInAccept() throws Exception {
		MainThreadStopper.main(new String[0]);
		// The server thread is recognized by its name; the wait ends once no live thread carries
		// it.
		await("the server thread ended", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> MainThread.SF_MAIN_THREAD_NAME.equals(t.getName())));
		try {
			// connectWait 0 allows one attempt, so a refused connection throws ConnectException at
			// once, which is the expected outcome.
			call(PORT, 8, request("Z0001", ""), 0);
			fail("the daemon still accepts connections");
		} catch (ConnectException expected) {
		}
	}

	/** The metadata-only DELETE template with ReqSerialNo and the first (ESBHead) Reserved set. */
	private static String request(String serial, String reserved) throws Exception {
		// replace swaps each exact 000003 serial element, while replaceFirst fills only the first
		// empty Reserved element and leaves later ones empty.
		return Requests.read("delete.xml").replace("<ReqSerialNo>000003</ReqSerialNo>", "<ReqSerialNo>" + serial + "</ReqSerialNo>")
				.replaceFirst("<Reserved></Reserved>", "<Reserved>" + reserved + "</Reserved>");
	}

	private static void assertAnswered(String answer, String serial) {
		assertNotNull("no answer", answer);
		// Both the echoed serial and MsgType N must appear; the answer itself serves as the
		// failure message.
		assertTrue(answer, answer.contains("<ReqSerialNo>" + serial + "</ReqSerialNo>") && answer.contains("<MsgType>N</MsgType>"));
	}

	/**
	 * Sends xml behind a decimal length header of headLength digits and reads the answer framed the
	 * same way; null when the daemon closes the connection without one. Connecting is retried for
	 * connectWait ms.
	 */
	private static String call(int port, int headLength, String xml, long connectWait) throws Exception {
		// The deadline covers connecting only; once connected, reads are bounded by the WAIT
		// socket timeout.
		long deadline = System.currentTimeMillis() + connectWait;
		Socket socket;
		while (true) {
			try {
				socket = new Socket("127.0.0.1", port);
				break;
			} catch (ConnectException e) {
				if (System.currentTimeMillis() >= deadline) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
		try (Socket s = socket) {
			// A read blocking longer than WAIT throws SocketTimeoutException instead of hanging
			// the test.
			s.setSoTimeout((int) WAIT);
			byte[] body = xml.getBytes(UTF_8);
			OutputStream out = s.getOutputStream();
			// %0Nd pads the byte length of the UTF-8 body with zeros to N digits, e.g. 345 bytes
			// with N 8 give 00000345; a length with more digits than N is not cut off but widens
			// the header.
			out.write(String.format("%0" + headLength + "d", body.length).getBytes(US_ASCII));
			out.write(body);
			out.flush();
			DataInputStream in = new DataInputStream(s.getInputStream());
			// The first byte is read alone, so a close with no answer yields null instead of an
			// EOFException from readFully.
			int first = in.read();
			if (first < 0) {
				return null;
			}
			byte[] head = new byte[headLength];
			head[0] = (byte) first;
			in.readFully(head, 1, headLength - 1);
			// The header digits give the body length, e.g. 00000345 means 345 bytes follow; a
			// header that is not all digits throws NumberFormatException.
			byte[] answer = new byte[Integer.parseInt(new String(head, US_ASCII))];
			in.readFully(answer);
			// The daemon must close the connection after one answer; any further byte fails the
			// test.
			assertEquals("bytes after the framed answer", -1, in.read());
			return new String(answer, UTF_8);
		}
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT;
		while (!done.getAsBoolean()) {
			// Checked before each sleep: a condition that is already true passes at once, and one
			// still false after WAIT fails with what as its message.
			assertTrue(what, System.currentTimeMillis() < deadline);
			Thread.sleep(100);
		}
	}
}
